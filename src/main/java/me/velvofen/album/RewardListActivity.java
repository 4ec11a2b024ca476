/*
 * Shows the user's reward history and lets them share their total reward space. onCreate puts up a
 * loading dialog and starts one history request. The callback then reveals one of two layouts: the
 * list with a share line when entries arrive, or the invite prompt when the list is empty or the
 * request fails. The fields rewards and totalSpace are filled by that callback and read later by
 * shareReward, so sharing reflects the last load that succeeded.
 */
package me.velvofen.album;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.RewardApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Reward;
import com.solsator.sdk.model.RewardHistory;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.ConfigUtil;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.SpanHelper;
import me.velvofen.util.UrlRouter;

public class RewardListActivity extends BaseActivity {

    /**
     * Stays hidden until the callback picks it; shown when there are no rewards or the request
     * fails.
     */
    private LinearLayout noLayout;
    private LinearLayout existLayout;
    /**
     * Stays null until a successful response supplies a list.
     */
    private ArrayList<Reward> rewards;
    /**
     * Sum of reward space and free space from the last response, left at 0 if that part could not
     * be read; both the share line and the share title use it.
     */
    private long totalSpace = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rewardlist);

        setupToolbar(R.string.rewardlist_title);

        // Cancelling the loading dialog closes the screen instead of waiting for the request.
        CoordinateValidator.showProgressDialog(this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActivityNavigator.finishWithTransition(RewardListActivity.this, 1);
            }
        });

        noLayout = (LinearLayout) findViewById(R.id.reward_list_no);
        existLayout = (LinearLayout) findViewById(R.id.reward_list_exist);

        // Runs after both layouts are looked up, because the callback makes one of them visible.
        loadRewardHistory();
    }

    /**
     * Created with the activity instance, so it already exists when onCreate starts the request.
     */
    private BaseApi.BusinessCallback<RewardHistory> callback = new BaseApi.BusinessCallback<RewardHistory>() {
        @Override
        public void onSuccess(BusinessResponse response, RewardHistory result, String rawData) {
            try {
                rewards = result.getList();
                totalSpace = result.getUserSpace().getRewardSpace()
                        + result.getUserSpace().getFreeSpace();
            } catch (Exception e) {
                // an incomplete history keeps whatever was read so far
            }
            // A null list and an empty list both take the invite path.
            if (rewards == null || rewards.size() <= 0) {
                refreshInviteView();
                noLayout.setVisibility(View.VISIBLE);
            } else {
                existLayout.setVisibility(View.VISIBLE);
                final RewardAdapter adapter = new RewardAdapter(RewardListActivity.this, rewards);
                ((ListView) findViewById(R.id.reward_list)).setAdapter(adapter);

                ((TextView) findViewById(R.id.rewardlist_share)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareReward();
                    }
                });

                TextView shareText = (TextView) findViewById(R.id.rewardlist_share_text);
                // The same formatted string formattedSize goes into the title and into highlight,
                // so the highlighted span matches the text exactly.
                String formattedSize = CoordinateValidator.formatSize(totalSpace);
                String shareTitle = String.format(getString(R.string.rewardlist_share_item_title), formattedSize);
                CharSequence formatedText = SpanHelper.highlight(shareTitle, formattedSize, Color.rgb(255, 0, 102));
                shareText.setText(formatedText);
            }
            // The dialog is dismissed on both branches, after the views are set.
            CoordinateValidator.dismissProgressDialog();
        }

        @Override
        public void onFailure(BusinessResponse response, RewardHistory result, String rawData) {
            // Shows the server's description of the failure, then falls back to the same invite
            // view as an empty history.
            Toast.makeText(RewardListActivity.this, response.getDescription(),
                    Toast.LENGTH_LONG).show();

            CoordinateValidator.dismissProgressDialog();

            refreshInviteView();
            noLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Fills the no-reward subtitle with the configured total space and routes the invite button to
     * the "invite" target.
     */
    private void refreshInviteView() {
        final TextView noRewardText = (TextView) findViewById(R.id.item_subtitle);
        final TextView gotoView = (TextView) findViewById(R.id.goto_invite);
        noRewardText.setText(String.format(getResources().getString(R.string.rewardlist_text_two),
                ConfigUtil.getConfig().getTotalSpace()));
        gotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.openUrl(v.getContext(), "invite");
            }
        });
    }

    private void loadRewardHistory() {
        RewardApi api = new RewardApi();
        // The response, success or failure, reaches callback, which picks the layout to show.
        api.getRewardHistory(0, 50, callback);
    }

    private void shareReward() {
        // The icon depends on the Chinese locale check; the title uses totalSpace, so before a
        // successful load it formats 0.
        String icon = "http://images.photoapp.example/misc/2048-en.png";
        if (CoordinateValidator.isChinese()) {
            icon = "http://images.photoapp.example/misc/2048-cn.png";
        }
        Map<String, String> shareVal = new HashMap<>();
        shareVal.put("icon", icon);
        shareVal.put("title", String.format(
                getString(R.string.rewardlist_shareto_title), CoordinateValidator.formatSize(totalSpace)));
        String url = ConfigUtil.getConfig().getPromotionUrl();
        // An empty promotion URL falls back to the website string resource.
        shareVal.put("url", TextUtils.isEmpty(url)?getResources().getString(R.string.overall_website_url):url);
        ShareHelper2.share(shareVal, this);
    }

    @Override
    public String getPageName() {
        return "RewardListActivity";
    }
}
