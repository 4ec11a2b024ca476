/*
 * Collects a text message and submits it as feedback. The toolbar's left button goes back, and the
 * right button logs an analytics event and calls submitFeedback, which sends the text through
 * FeedbackApi behind a loading dialog. On success the returned FeedbackMsg, with the typed text
 * set on it, goes back to the caller as the "feedback_qa_data" extra with RESULT_OK, and the
 * activity finishes. On failure a network error toast is shown and the text stays in place for
 * another try.
 */
package me.velvofen.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.FeedbackApi;
import com.solsator.sdk.provider.model.FeedbackMsg;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;

/**
 * Activity that submits user's feedback to the backend server.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentInput;

    /**
     * Both buttons route to this activity's onClick, which tells them apart by view id.
     */
    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);

        TextView rightBtn = (TextView)toolbar.findViewById(R.id.right);
        rightBtn.setText(R.string.action_send);
        rightBtn.setOnClickListener(this);

        TextView title = (TextView)toolbar.findViewById(R.id.title);
        title.setText(R.string.feedback_edit_title);
    }

    private void submitFeedback() {
        // Kept final so the callback can put the exact submitted text on the returned message.
        final String content = contentInput.getEditableText().toString();
        // Only a zero-length text is rejected; text made only of spaces is still sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getString(R.string.at_feedback_content_is_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        CoordinateValidator.showLoading(this, null,
                getResources().getString(R.string.feed_back_submiting), true);
        FeedbackApi api = new FeedbackApi();
        api.submit(content, new BaseApi.ResultCallback<FeedbackMsg>() {
            @Override
            public void onResult(boolean success, FeedbackMsg qa) {
                if (success) {
                    Toast.makeText(FeedbackActivity.this,
                            getString(R.string.feedback_success_result),
                            Toast.LENGTH_LONG).show();
                    CoordinateValidator.dismissLoading();

                    // 将反馈数据返回给调用方
                    qa.setContent(content);
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus the feedback.
                    Intent data = FeedbackActivity.this.getIntent();
                    data.putExtra("feedback_qa_data", qa);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    // The loading dialog is dismissed in both branches so the screen is usable
                    // again after a failure.
                    Toast.makeText(FeedbackActivity.this,
                            getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    CoordinateValidator.dismissLoading();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "FeedbackActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right:
                Analytics.logEvent(this, "event_send_feedback");
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        contentInput = (EditText)findViewById(R.id.message);
    }
}
