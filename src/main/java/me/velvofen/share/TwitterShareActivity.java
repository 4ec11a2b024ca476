/*
 * Edits and posts a tweet built from a Share passed in the intent: a title that fills the text box
 * and an image preview. A countdown shows the characters left. Posting goes through TwitterShare,
 * whose result code either starts a login, reports cancel, or reports success. Login runs as
 * request code 1 and is checked in onActivityResult. The outcome is reported as "YES" or "NO"
 * through EventPoster.
 */
package me.velvofen.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.model.Share;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.event.EventPoster;
import me.velvofen.login.T4JTwitterLoginActivity;
import me.velvofen.share.twitter.TwitterShare;
import me.velvofen.util.ShareHelper2;

public class TwitterShareActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private TextView cancelView;

    private TextView postView;

    private EditText textInput;

    private TextView countText;

    private ImageView imageView;

    /**
     * Read from the "share_data" extra. Its title and image path fill the editor.
     */
    private Share shareData;

    @Override
    public String getPageName() {
        return "TwitterShareActivity";
    }

    /**
     * Shows 88 minus the current length. A 30-character text shows "58", and text longer than 88
     * shows a negative number.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        int leftCharacterCount = 88 - editable.length();
        countText.setText("" + leftCharacterCount);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a login result with data is examined. When the login succeeded, the progress dialog
        // is dismissed and the screen stays open; otherwise the screen reports cancel and closes.
        // Any other case falls straight through to finish.
        if (requestCode == 1 && data != null) {
            boolean isSuccess = TwitterShare.isLoggedIn();
            if (true == isSuccess) {
                CoordinateValidator.dismissProgress();
                return;
            }else{
                Toast.makeText(this, getString( R.string.shareto_status_cancel),
                        Toast.LENGTH_LONG).show();
                EventPoster.postSharePhotoCallBack("NO");
            }

        }
        finish();
    }

    private void moveCursorToEnd() {
        textInput.setSelection(textInput.length());
    }

    private void bindShareData() {
        textInput.setText(shareData.getShareTitle());
        imageView.setImageBitmap(ShareHelper2.loadShareBitmap(shareData.getImagePath()));

        // Starts the counter from the title length, using the same 88-character limit as
        // afterTextChanged.
        int result = 88 - shareData.getShareTitle().length();
        countText.setText("" + result);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        postView.setOnClickListener(this);
        findViewById(R.id.twitter_share).setOnClickListener(this);
        textInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        // The share area and the cancel button close the screen. Post shows a progress dialog and
        // starts sharing without closing. Any other view is ignored.
        switch (view.getId()){
            case R.id.twitter_share:
                break;
            case R.id.click_post:
                CoordinateValidator.showProgress(this, null, R.string.sharing, true);
                postShare();
                return;
            case R.id.click_cancel:
                break;
            default:
                return;
        }
        finish();
    }

    /**
     * Opens the login screen with request code 1, the code onActivityResult checks.
     */
    private void startTwitterLogin(){
        Intent startLoginIntent = new Intent(this, T4JTwitterLoginActivity.class);
        startLoginIntent.putExtra("twitter_consumer_key", "YOUR_TWITTER_CONSUMER_KEY");
        startLoginIntent.putExtra("twitter_consumer_secret", "YOUR_TWITTER_CONSUMER_SECRET");
        startActivityForResult(startLoginIntent, 1);
    }

    /**
     * Sends the current text and share data. Result 1 opens the login screen and posts no event.
     * Result 2 closes with a cancel message and posts "NO". Result 3 closes with a success message
     * and posts "YES". Any other code does nothing.
     */
    private void postShare() {
        TwitterShare.share(getApplicationContext(),
                this,
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET",
                textInput.getText().toString(), shareData, new TwitterShare.ShareCallback() {
                    @Override
                    public void onResult(int result) {
                        String callbackState = null;
                        switch (result) {
                            case 1:
                                startTwitterLogin();
                                break;
                            case 2:
                                finish();
                                CoordinateValidator.dismissProgress();
                                Toast.makeText(getApplication(), getResources().getString(R.string.shareto_status_cancel),
                                        Toast.LENGTH_SHORT).show();
                                callbackState = "NO";
                                break;
                            case 3:
                                finish();
                                CoordinateValidator.dismissProgress();
                                Toast.makeText(getApplication(), getResources().getString(R.string.shareto_status_success),
                                        Toast.LENGTH_SHORT).show();
                                callbackState = "YES";
                                break;
                        }

                        // Skipped for the login case, so the login outcome is reported later from
                        // onActivityResult.
                        if (callbackState != null) {
                            EventPoster.postSharePhotoCallBack(callbackState);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_twitter_share);

        // The window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        textInput = (EditText) findViewById(R.id.twitter_text);
        imageView = (ImageView) findViewById(R.id.twitter_image);
        countText = (TextView) findViewById(R.id.twitter_hasnum);
        cancelView = (TextView) findViewById(R.id.click_cancel);
        postView = (TextView) findViewById(R.id.click_post);
        shareData = (Share) getIntent().getParcelableExtra("share_data");

        // Fills the text before moving the cursor, so the cursor lands after the title.
        bindShareData();
        moveCursorToEnd();
        bindListeners();

        // Login starts immediately when the user is not already logged in, before any post is
        // tried.
        if(!TwitterShare.isLoggedIn()){
            startTwitterLogin();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
