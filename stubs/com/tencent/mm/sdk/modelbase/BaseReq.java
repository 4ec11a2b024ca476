// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served: the common part of
// the requests sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
