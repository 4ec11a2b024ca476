/*
 * Shows a feedback conversation from the local message store, then fetches newer messages from the
 * server using a persisted cursor. onCreate binds the list, and setupList loads stored messages
 * into the adapter, restores the cursor, and starts a fetch. The callback writes returned messages
 * to the store, and refreshWithTime reloads the list and saves the server's new cursor. Coming
 * back from the compose screen with a message triggers another fetch. The FAQ row opens a
 * locale-specific page through UrlRouter.
 */
package me.velvofen.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.FeedbackApi;
import com.solsator.sdk.model.FeedbackMsgList;
import com.solsator.sdk.provider.dao.FeedbackMsgDao;
import com.solsator.sdk.provider.model.FeedbackMsg;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.UrlRouter;

public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private FeedbackAdapter adapter;
    /**
     * The adapter receives this list in setupList, and reloadLocalMsgs then clears and refills it
     * in place instead of assigning a new list.
     */
    private List<FeedbackMsg> feedbackMsgs;
    /**
     * Sync cursor sent with each fetch and replaced by the server's getLastTime() after each
     * successful response; it starts at 0 until restored from preferences.
     */
    private int lastUpdateTime = 0;

    @Override
    public String getPageName() {
        return "FeedbackListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        setupToolbar(R.string.feedback_title);

        listView = (ListView) findViewById(R.id.feedback_qa_list);
        setupList();
        bindQaButtons();
    }

    private void setupList() {
        feedbackMsgs = FeedbackMsgDao.queryAll(this);
        adapter = new FeedbackAdapter(this, feedbackMsgs);
        listView.setAdapter(adapter);
        // This must run before fetchFeedback, which reads lastUpdateTime, so that the first
        // request resumes from the last saved cursor.
        saveUpdateTime(0);
        fetchFeedback();
    }

    // A time of 0 restores the stored value instead of overwriting it
    private void saveUpdateTime(int time) {
        if (0 == time) {
            lastUpdateTime = PreferenceStore.getInt("feedback_update_time");
        } else {
            lastUpdateTime = time;
            PreferenceStore.putInt("feedback_update_time", time);
        }
    }

    private void bindQaButtons() {
        findViewById(R.id.feedback_qa_btn).setOnClickListener(this);
        findViewById(R.id.feedback_qa_layout).setOnClickListener(this);
    }

    private void fetchFeedback() {
        CoordinateValidator.showLoading(this, null, R.string.loading, true);
        FeedbackApi feedbackApi = new FeedbackApi();
        // The callback receives the response in onFeedbackLoaded.
        feedbackApi.getFeedbackList(lastUpdateTime, 1000, new FeedbackLoadCallback(this));
    }

    private synchronized void reloadLocalMsgs() {
        if (feedbackMsgs == null) {
            feedbackMsgs = new ArrayList<>();
        }
        feedbackMsgs.clear();
        feedbackMsgs.addAll(FeedbackMsgDao.queryAll(this));
        adapter.notifyDataSetChanged();
        // Jumps to the newest (last) row; for an empty adapter getCount() - 1 is -1, so Math.max
        // clamps the position to 0.
        listView.setSelection(Math.max(0, adapter.getCount() - 1));
    }

    private String buildFaqUrl() {
        boolean isChinese = CoordinateValidator.isChinese();
        String faqUrl = CoordinateValidator.getBaseUrl(!isChinese);
        // For example, a Chinese locale gives the base URL plus "/faq/faq_cn.html", and any other
        // locale gives "/faq/faq_en.html".
        if (isChinese) {
            faqUrl = faqUrl + "/faq/faq_cn.html";
        } else {
            faqUrl = faqUrl + "/faq/faq_en.html";
        }
        return faqUrl;
    }

    /**
     * Static nested class that reaches the activity only through a WeakReference, so it keeps no
     * strong reference to the activity while the request is pending.
     */
    private static class FeedbackLoadCallback extends BaseApi.Callback<FeedbackMsgList> {
        private WeakReference<FeedbackListActivity> activityRef;

        public FeedbackLoadCallback(FeedbackListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFeedbackLoaded(boolean success, FeedbackMsgList msgList) {
            FeedbackListActivity activity = activityRef.get();
            // If the activity is gone or finishing, the method returns before any UI work, so the
            // list is not refreshed and the cursor is not saved.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            CoordinateValidator.hideLoading();
            if (success) {
                ArrayList<FeedbackMsg> list = msgList.getList();
                if (null != list && list.size() > 0) {
                    Logger.debug("FeedbackListActivity", "getFeedback size:" + list.size());
                    FeedbackMsgDao.insertFeedbackMsgs(activity, list);
                } else {
                    // Nothing stored yet: insert a default message
                    if (null == activity.feedbackMsgs || activity.feedbackMsgs.size() == 0) {
                        // The placeholder has id 0, ctime set to the current epoch time in
                        // seconds, and type 1. It is written only when the server returned no
                        // messages and the in-memory list is empty.
                        FeedbackMsg defaultContent = new FeedbackMsg();
                        defaultContent.setId(0);
                        defaultContent.setContent(activity.getString(R.string.feedback_default_content_desc));
                        defaultContent.setCtime((int) (System.currentTimeMillis() / 1000));
                        defaultContent.setType(1);

                        FeedbackMsgDao.insertFeedbackMsg(activity, defaultContent);
                    }
                }
                // This runs on every success, including an empty response. If getLastTime()
                // returns 0, saveUpdateTime treats it as "restore" and reloads the stored cursor
                // instead of saving 0.
                activity.refreshWithTime(msgList.getLastTime());
            } else {
                // On failure the list and cursor stay as they were.
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void refreshWithTime(int lastTime) {
        reloadLocalMsgs();
        saveUpdateTime(lastTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20001 matches the request code used to start FeedbackActivity in onClick.
        if (Activity.RESULT_OK == resultCode && 20001 == requestCode) {
            FeedbackMsg feedbackMsg = data.getParcelableExtra("feedback_qa_data");
            if (null != feedbackMsg) {
                // The returned message is only checked for null; the list picks it up through a
                // fresh server fetch and store reload.
                fetchFeedback();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_qa_btn:
                Intent qaIntent = new Intent(this, FeedbackActivity.class);
                startActivityForResult(qaIntent, 20001);
                break;
            case R.id.feedback_qa_layout:
                UrlRouter urlRouter = new UrlRouter(buildFaqUrl());
                urlRouter.putParam("title", getString(R.string.feedback_faq_title));
                urlRouter.start(this);
                break;
            default:
                break;
        }
    }
}
