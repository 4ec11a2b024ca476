/*
 * Forwards start, stop and onActivityResult unchanged to the one ShareClient created from the
 * constructor's context. onActivityResult returns the client's boolean as is.
 */
package me.velvofen.util;

import android.content.Context;
import android.content.Intent;

import com.solsator.sdk.BaseApi.BusinessCallback;

import me.velvofen.util.share.ShareClient;

public class ShareHelper {

    private ShareClient delegate;

    public ShareHelper(Context context) {
        delegate = new ShareClient(context);
    }

    public void stop() {
        delegate.stop();
    }

    public void start(String media, BusinessCallback<Boolean> callback) {
        delegate.start(media, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return delegate.onActivityResult(requestCode, resultCode, data);
    }
}
