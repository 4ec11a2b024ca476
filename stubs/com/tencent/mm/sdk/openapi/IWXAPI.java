// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served: the client the app
// talks to. Only the members this tree calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    /**
     * Returns whether the request was handed to WeChat.
     */
    boolean sendReq(BaseReq req);
}
