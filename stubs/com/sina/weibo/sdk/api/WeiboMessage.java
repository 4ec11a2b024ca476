// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: a one-part post.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
