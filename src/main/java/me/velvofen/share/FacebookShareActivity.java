/*
 * Shares one item on Facebook and reports the outcome. onCreate reads a Share from the
 * "share_data" extra and presents either a link dialog for web pages or a photo dialog for a local
 * image file. The pending call is tracked in a UiLifecycleHelper that gets every lifecycle
 * callback. When the Facebook app returns, onActivityResult lets the helper dispatch to a
 * callback. The callback shows a toast, posts "YES" or "NO" through EventPoster and finishes the
 * activity.
 */
package me.velvofen.share;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.solsator.sdk.model.Share;

import java.io.File;
import java.util.Arrays;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.event.EventPoster;

public class FacebookShareActivity extends BaseActivity {
    private Share shareData;
    private UiLifecycleHelper uiHelper;

    @Override
    public String getPageName() {
        return "FacebookShareActivity";
    }

    public void shareToFacebook() {
        Application application;
        int messageRes;
        try {
            FacebookDialog dialog;
            if(this.shareData.isWebPage()) {
                dialog = new FacebookDialog.ShareDialogBuilder(this).setName(this.shareData.getShareTitle()).setLink(this.shareData.getWebpageUrl()).build();
            } else {
                // The photo dialog gets a one-element list built from the share's image path.
                dialog = new FacebookDialog.PhotoShareDialogBuilder(this).addPhotoFiles(Arrays.asList(new File[]{new File(this.shareData.getImagePath())})).build();
            }

            // Tracking the call lets uiHelper match the later onActivityResult to this dialog and
            // route it to the callback.
            this.uiHelper.trackPendingDialogCall(dialog.present());
            return;
        } catch (FacebookException e) {
            this.finish();
            application = this.getApplication();
            messageRes = R.string.shareto_not_install_facebook;
        } catch (Exception e) {
            this.finish();
            application = this.getApplication();
            messageRes = R.string.shareto_status_exception;
        }
        // Uses the application context because the activity has already been asked to finish.
        Toast.makeText(application, this.getString(messageRes), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                // The completion gesture decides the outcome. Null or "cancel" shows the cancel
                // toast, and "post" shows success and sets "YES". Any other gesture shows no toast
                // but still posts "NO".
                String state = data.getString("com.facebook.platform.extra.COMPLETION_GESTURE");
                String shareState = "NO";
                if(state == null || state.equals("cancel")) {
                    Toast.makeText(FacebookShareActivity.this.getApplication(), FacebookShareActivity.this.getString(R.string.shareto_status_cancel), Toast.LENGTH_SHORT).show();
                } else if(state.equals("post")) {
                    Toast.makeText(FacebookShareActivity.this.getApplication(), FacebookShareActivity.this.getString(R.string.shareto_status_success), Toast.LENGTH_SHORT).show();
                    shareState = "YES";
                }

                EventPoster.postSharePhotoCallBack(shareState);
                FacebookShareActivity.this.finish();
            }

            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                FacebookShareActivity.this.finish();
                // Falls back to the generic exception text when the error has no message.
                String tip = TextUtils.isEmpty(error.getMessage())?FacebookShareActivity.this.getString(R.string.shareto_status_exception):error.getMessage();
                EventPoster.postSharePhotoCallBack("NO");
                Toast.makeText(FacebookShareActivity.this.getApplication(), tip, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to exist before shareToFacebook runs, because the dialog call is tracked through it.
        this.uiHelper = new UiLifecycleHelper(this, null);
        this.uiHelper.onCreate(savedInstanceState);
        this.shareData = getIntent().getParcelableExtra("share_data");
        this.shareToFacebook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.uiHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.uiHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.uiHelper.onResume();
    }
}
