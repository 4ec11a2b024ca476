/*
 * Shows the user's storage quota and photo usage, lets the user enter a reward code, and links to
 * the invite and reward-history pages. onCreate fills the usage rows from local caches and the
 * stored user and fills the invite texts from config. It then asks the server for the current
 * space through SpaceUpdateCallback, which refreshes both sections only when the total space has
 * changed. A confirmed code goes through submitRewardCode, which on success shows a result dialog,
 * switches to the entered state and fetches space again. The field totalSpace, set by
 * updateInviteInfo, is read later by that dialog.
 */
package me.velvofen.album;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.RewardApi;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Space;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.util.CoordinateValidator;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.util.ConfigUtil;
import me.velvofen.util.SpanHelper;
import me.velvofen.util.UrlRouter;

public class FreeSpaceActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Set when a reward code request starts so that repeated confirm taps are ignored; only the
     * error callback clears it.
     */
    private boolean submitting = false;

    private TextView rewardCodeView;
    private TextView rewardCodeSubtitleView;
    private ImageView rewardCodeEnteredImage;
    private TextView rewardCodeEnteredView;
    private EditText rewardCodeInput;
    private TextView rewardCodeConfirmView;
    private LinearLayout gotoInviteView;
    private LinearLayout gotoRewardListView;

    private TextView totalSpaceView;
    private TextView spaceUsedView;
    private TextView totalFileView;
    private TextView fileUsedView;
    /**
     * Config text for the total reward space, stored by updateInviteInfo and highlighted in the
     * inviter result dialog; it is null until updateInviteInfo has run.
     */
    private String totalSpace;

    /**
     * Switches the reward-code section between two exclusive states. A positive invitedSpace shows
     * the entered message and image and hides the input and confirm button; zero or a negative
     * value does the reverse.
     */
    private void updateRewardCodeState(long invitedSpace) {
        if (invitedSpace > 0) {
            String template = getResources().getString(R.string.freespace_rewardcode_title_exist);
            rewardCodeEnteredView.setText(String.format(template, CoordinateValidator.formatSize(invitedSpace)));
            rewardCodeEnteredView.setVisibility(View.VISIBLE);
            rewardCodeEnteredImage.setVisibility(View.VISIBLE);

            rewardCodeInput.setVisibility(View.GONE);
            rewardCodeConfirmView.setVisibility(View.GONE);
        } else {
            rewardCodeEnteredView.setVisibility(View.GONE);
            rewardCodeEnteredImage.setVisibility(View.GONE);

            rewardCodeInput.setVisibility(View.VISIBLE);
            rewardCodeConfirmView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the four usage rows from local data only: the used size from PhotoCache, the quota
     * from the current user, and the photo counts from PhotoCache and PhotoStore. It runs on
     * create and again whenever the server reports a different total space.
     */
    private void updateSpaceInfo() {
        // For example, a cached total of 500 becomes 512000 here, and that scaled value is both
        // shown and used against the quota for the percentage text.
        long totalSize = PhotoCache.getInstance().getTotalSize() * 1024L;
        long currentSpace = SolsatorSdk.getCurrentUser().getTotalSpace();

        String percentPanelText = CoordinateValidator.formatPercent(totalSize, currentSpace);

        //Get total space
        String[] totalSpaceStr = CoordinateValidator.splitSize(currentSpace);
        // Groups thousands with commas and drops decimals, e.g. 2048.0 becomes "2,048"; the same
        // format is reused for the photo counts below.
        DecimalFormat df = new DecimalFormat(",###");
        // The first element of the split is parsed as a double and grouped, and the second is
        // appended unchanged.
        String totalSpace = df.format(Double.valueOf(totalSpaceStr[0])) + totalSpaceStr[1];
        totalSpaceView.setText(String.format(getString(R.string.freespace_get_total_space), totalSpace));

        //Space used
        String[] spaceUsed = CoordinateValidator.splitSize(totalSize);
        spaceUsedView.setText(String.format(getString(R.string.freespace_get_space_used), spaceUsed[0] + spaceUsed[1], percentPanelText));

        //Total file
        int totalPhoto = PhotoCache.getInstance().getCount();
        // The file-used row shows totalPhoto minus this count beside the count itself, e.g. 120
        // photos with 45 counted gives "75" and "45".
        int totalUploaded = PhotoStore.countSyncable(this);
        totalFileView.setText(String.format(getString(R.string.freespace_get_toatal_file), df.format(totalPhoto)));

        //File used
        fileUsedView.setText(String.format(getString(R.string.freespace_get_file_used), df.format(totalPhoto - totalUploaded), df.format(totalUploaded)));
    }

    /**
     * Builds a dialog from dialog_inviter_result that shows the space gained and a subtitle with
     * the field totalSpace highlighted, so updateInviteInfo must have run first. The close icon
     * only dismisses; the invite link opens the invite route and then dismisses.
     */
    private void showInviterResultDialog(long inviterSpace) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_inviter_result, null);

        ImageView closeView = (ImageView) dialogView.findViewById(R.id.click_close_inviter_result);
        TextView freeSpaceView = (TextView) dialogView.findViewById(R.id.inviter_result_free_space);
        TextView subtitleView = (TextView) dialogView.findViewById(R.id.inviter_result_subtitle);
        TextView gotoInviteView = (TextView) dialogView.findViewById(R.id.goto_invite);

        freeSpaceView.setText(CoordinateValidator.formatSize(inviterSpace));
        subtitleView.setText(SpanHelper.highlight(String.format(getString(R.string.freespace_inviter_result_subtitle), totalSpace), totalSpace, 24, Color.rgb(62, 62, 62)));

        final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog_Animation);
        dialog.setContentView(dialogView);
        // Both listeners are attached later in this same call, before any click on the shown
        // dialog can be handled on the main thread.
        dialog.show();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        gotoInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlRouter.openUrl(view.getContext(), "invite");
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the per-invite and total reward space from ConfigUtil and the reward code from the
     * current user. It writes both subtitles with the code highlighted in the first, then sets the
     * entered or input state from the user's invited space.
     */
    private void updateInviteInfo() {
        totalSpace = ConfigUtil.getConfig().getTotalSpace();
        String perSpace = ConfigUtil.getConfig().getPerSpace();
        String rewardCode = SolsatorSdk.currentUser.getRewardCode();

        String subTitle = String.format(getResources().getString(R.string.freespace_invite_subtitle), rewardCode, perSpace);
        rewardCodeView.setText(SpanHelper.highlight(subTitle, rewardCode, Color.rgb(62, 62, 62)));

        String rewardCodeSubtitleTemplate = getResources().getString(R.string.freespace_rewardcode_subtitle);
        rewardCodeSubtitleView.setText(String.format(rewardCodeSubtitleTemplate, perSpace));

        updateRewardCodeState(SolsatorSdk.currentUser.getInvitedSpace());
    }

    /**
     * The activity itself handles all four clicks in onClick and watches the code input through
     * afterTextChanged.
     */
    private void bindClickListeners() {
        gotoInviteView.setOnClickListener(this);
        gotoRewardListView.setOnClickListener(this);

        rewardCodeInput.setOnClickListener(this);
        rewardCodeInput.addTextChangedListener(this);

        rewardCodeConfirmView.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The confirm button is dimmed to 0.2 alpha while the input is empty and made opaque
        // otherwise; it stays clickable, so submitRewardCode repeats the empty check.
        if (editable.length() > 0) {
            rewardCodeConfirmView.setAlpha(1);
        } else {
            rewardCodeConfirmView.setAlpha(0.2f);
        }
    }

    /**
     * Dispatches by view id: the two link rows open the invite and reward-history routes, a tap on
     * the input shows its cursor, and the confirm button submits; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_invite:
                UrlRouter.openUrl(v.getContext(), "invite");
                break;
            case R.id.goto_rewardlist:
                UrlRouter.openUrl(v.getContext(), "rewardHistory");
                break;
            case R.id.rewardcode_input:
                rewardCodeInput.setCursorVisible(true);
                break;
            case R.id.rewardcode_input_confirm:
                submitRewardCode();
                break;
        }
    }

    /**
     * Sends the typed code to RewardApi unless a request is already running or the text is empty,
     * with a progress indicator shown meanwhile. Both callback paths cast the result object to
     * Space, and a null object passes that cast.
     */
    private void submitRewardCode() {
        String inputString = rewardCodeInput.getText().toString();
        if (submitting || TextUtils.isEmpty(inputString)) {
            return;
        }

        submitting = true;
        CoordinateValidator.showProgress(this, null, getResources().getString(R.string.feed_back_submiting));

        new RewardApi().getRewardInviter(inputString, new BaseApi.BusinessCallback() {
            @Override
            public void onFailure(BusinessResponse response, Object object, String extra) {
                onError(response, (Space) object, extra);
            }

            // Shows the server's description as a long toast, clears submitting so the user can
            // retry, and makes the input focusable again.
            public void onError(BusinessResponse response, Space extra, String originApi) {
                Toast.makeText(FreeSpaceActivity.this, response.getDescription(), Toast.LENGTH_LONG)
                        .show();
                submitting = false;
                rewardCodeInput.setFocusable(true);
                CoordinateValidator.hideProgress();
            }

            @Override
            public void onSuccess(BusinessResponse response, Object object, String extra) {
                onSpaceUpdated(response, (Space) object, extra);
            }

            // Progress is hidden before the isFinishing check, so it goes away even when the
            // activity is closing. The dialog and the entered state then use the returned invited
            // space, and fetchSpaceInfo asks for the new totals.
            public void onSpaceUpdated(BusinessResponse response, Space space, String originApi) {
                CoordinateValidator.hideProgress();
                if (isFinishing()) {
                    return;
                }
                showInviterResultDialog(space.getInvitedSpace());
                updateRewardCodeState(space.getInvitedSpace());
                fetchSpaceInfo();
            }
        });
    }

    /**
     * Each call starts a new request with its own callback that holds the activity weakly, so a
     * reply that arrives after the activity is gone is dropped.
     */
    private void fetchSpaceInfo() {
        UserApi userApi = new UserApi();
        userApi.getSpace(new SpaceUpdateCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freespace);
        setupToolbar(R.string.freespace_title);

        rewardCodeView = (TextView) findViewById(R.id.reward_code);
        rewardCodeSubtitleView = (TextView) findViewById(R.id.rewardcode_subtitle);
        rewardCodeEnteredView = (TextView) findViewById(R.id.rewardcode_entered);
        rewardCodeInput = (EditText) findViewById(R.id.rewardcode_input);
        rewardCodeConfirmView = (TextView) findViewById(R.id.rewardcode_input_confirm);
        rewardCodeEnteredImage = (ImageView) findViewById(R.id.rewardcode_entered_image);

        gotoInviteView = (LinearLayout) findViewById(R.id.goto_invite);
        gotoRewardListView = (LinearLayout) findViewById(R.id.goto_rewardlist);

        totalSpaceView = (TextView) findViewById(R.id.tv_freespace_total_space);
        spaceUsedView = (TextView) findViewById(R.id.tv_freespace_space_used);
        totalFileView = (TextView) findViewById(R.id.tv_freespace_total_file);
        fileUsedView = (TextView) findViewById(R.id.tv_freespace_file_used);

        // Views must be found before these calls because they write to them without null checks.
        // Local values appear first, and fetchSpaceInfo runs last to replace them if the server's
        // total differs.
        updateSpaceInfo();
        updateInviteInfo();
        bindClickListeners();
        fetchSpaceInfo();
    }

    // Prevent memory leak
    private static class SpaceUpdateCallback implements BaseApi.BusinessCallback {

        /**
         * get() returns null once the activity has been collected, and onSpaceUpdated checks this
         * before touching any view or the stored user.
         */
        private WeakReference<FreeSpaceActivity> activityRef;

        public SpaceUpdateCallback(FreeSpaceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void onError(BusinessResponse response, Space extra, String originApi) {
            // do nothing already get local space info
        }

        @Override
        public void onFailure(BusinessResponse response, Object object, String extra) {
            onError(response, (Space) object, extra);
        }

        public void onSpaceUpdated(BusinessResponse response, Space space, String extra) {
            FreeSpaceActivity activity = activityRef.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }
            long totalSpace = space.getTotalSpace();
            // Only a changed total space is stored in the session, persisted, and used to refresh
            // the usage rows and invite texts; an equal value changes nothing.
            if (totalSpace != SolsatorSdk.currentUser.getTotalSpace()) {
                SolsatorSdk.currentUser.setSpace(space);
                User.saveData(SolsatorSdk.currentUser);
                activity.updateSpaceInfo();
                activity.updateInviteInfo();
            }
        }

        @Override
        public void onSuccess(BusinessResponse response, Object object, String extra) {
            onSpaceUpdated(response, (Space) object, extra);
        }
    }

    @Override
    public String getPageName() {
        return FreeSpaceActivity.class.getSimpleName();
    }
}
