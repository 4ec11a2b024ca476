// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served: the login request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
