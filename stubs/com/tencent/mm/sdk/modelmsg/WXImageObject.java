// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served: a shared image, given
// by its bytes, a local path or a URL.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;
    public String imageUrl;
}
