/*
 * Reports the result of a share started through the Tencent SDK listener with a Toast and posts
 * "YES" or "NO" through EventPoster.
 */
package me.velvofen.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import me.velvofen.R;
import me.velvofen.event.EventPoster;

public class ShareResultListener implements IUiListener {
    private Context context;

    public ShareResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object o) {
        Toast.makeText(context, context.getString(R.string.shareto_status_success), Toast.LENGTH_LONG).show();
        EventPoster.postSharePhotoCallBack("YES");
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(context, context.getString(R.string.shareto_status_failure), Toast.LENGTH_LONG).show();
        EventPoster.postSharePhotoCallBack("NO");
    }

    /**
     * Cancel posts "NO", as an error does, so subscribers cannot tell the two apart.
     */
    @Override
    public void onCancel() {
        Toast.makeText(context, context.getString(R.string.shareto_status_cancel), Toast.LENGTH_LONG).show();
        EventPoster.postSharePhotoCallBack("NO");
    }
}
