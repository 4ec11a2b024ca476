// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served: a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
