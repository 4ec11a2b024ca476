// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served: a WeChat Pay
// request, filled from the server's order. With no WeChat app it is never sent, so nothing is paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
