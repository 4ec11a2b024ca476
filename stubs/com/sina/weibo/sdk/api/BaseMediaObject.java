// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: the common type of
// the contents of a Weibo message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
