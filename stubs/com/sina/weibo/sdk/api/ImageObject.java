// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: an image for a post,
// by its local path.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
