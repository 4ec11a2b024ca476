/*
 * Receives the Weibo SDK's share response and reports its outcome. The SDK handle is created in
 * onCreate and handles the launching intent; onNewIntent passes later intents to the same handle.
 * Each response shows a toast, posts "YES" or "NO" through EventPoster, and closes the screen.
 */
package me.velvofen.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.event.EventPoster;

public class WeiboShareActivity extends BaseActivity implements IWeiboHandler.Response {
    private IWeiboShareAPI shareApi;

    @Override
    public String getPageName() {
        return "WeiboShareActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before either handleWeiboResponse call, since both intent paths use it.
        this.shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        this.shareApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles intents delivered to an already running instance, as well as the one that
        // created it.
        this.shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        String message = null;
        // Starts at "NO", so any error code other than 0 is reported as a failure.
        String callbackState = "NO";

        switch (baseResp.errCode) {
            case 0: // success
                message = getResources().getString(R.string.shareto_status_success);
                callbackState = "YES";
                break;
            case 1: // cancelled
                message = getResources().getString(R.string.shareto_status_cancel);
                break;
            case 2: // failed
                message = getResources().getString(R.string.shareto_status_failure);
                break;
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        EventPoster.postSharePhotoCallBack(callbackState);

        // Closes after every response, whatever its code.
        finish();
    }
}
