// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: the Weibo app's answer
// to a share, 0 success, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
