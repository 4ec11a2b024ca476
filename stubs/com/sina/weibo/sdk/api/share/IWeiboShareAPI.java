// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which is not served: the share client.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    /**
     * Passes a response that the Weibo app sent back in the intent to the handler.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
