// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: text for a post.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
