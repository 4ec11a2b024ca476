// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: the common part of the
// requests sent through IWeiboShareAPI.sendRequest.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
