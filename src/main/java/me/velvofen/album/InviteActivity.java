/*
 * Shows the user's reward code, an invite subtitle and a list of share targets. Tapping a target
 * builds a gift-code share and sends it with a title, and for some targets a description, that
 * embed the per-invite space and the code. The code and space values are read once in onCreate for
 * display and read again on each tap.
 */
package me.velvofen.album;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareMenu;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.share.ShareMenus;
import me.velvofen.service.ShareHelper;
import me.velvofen.util.ConfigUtil;
import me.velvofen.util.ShareHelper2;

public class InviteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView rewardCodeView;
    private TextView inviteSubtitleView;

    private String perSpace;
    private String totalSpace;
    private String rewardCode;

    private Share share;

    /**
     * The code appears alone in its own view and again inside the subtitle, which is formatted
     * with the per-invite space.
     */
    private void updateViews() {
        rewardCodeView.setText(rewardCode);
        String subTitle = String.format(getResources().getString(R.string.freespace_invite_subtitle), rewardCode, perSpace);
        inviteSubtitleView.setText(subTitle);
    }

    private void setupShareList() {
        ShareMenuAdapter adapter = new ShareMenuAdapter(this, getShareMenus());
        ListView shareMenus = (ListView) findViewById(R.id.share_list);
        shareMenus.setAdapter(adapter);
        shareMenus.setOnItemClickListener(this);
    }

    private void loadShare() {
        share = ShareHelper2.buildGiftCodeShare(this);
    }

    /**
     * Returns a new list on every call. onItemClick indexes such a list by the tapped position, so
     * createShareMenus must return the same order as the list given to the adapter.
     */
    private ArrayList<ShareMenu> getShareMenus() {
        return ShareMenus.createShareMenus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setupToolbar(R.string.invite_title);

        perSpace = ConfigUtil.getConfig().getPerSpace();
        totalSpace = ConfigUtil.getConfig().getTotalSpace();
        rewardCode = SolsatorSdk.currentUser.getRewardCode();

        rewardCodeView = (TextView) findViewById(R.id.reward_code);
        inviteSubtitleView = (TextView) findViewById(R.id.invite_subtitle);


        updateViews();
        setupShareList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The share is rebuilt on every tap; when isSave() is false, nothing is sent and a failure
        // toast appears instead.
        loadShare();
        if (share.isSave()) {
            ShareMenu item = getShareMenus().get(position);

            String perSpace = ConfigUtil.getConfig().getPerSpace();
            String rewardCode = SolsatorSdk.currentUser.getRewardCode();
            String shareTitleCommon = String.format(getResources().getString(R.string.invite_share_title_common), perSpace, rewardCode);
            String shareTitleOthers = String.format(getResources().getString(R.string.invite_share_title_others), perSpace, rewardCode);
            String description = getResources().getString(R.string.invite_share_description);

            // The five listed target keys get the common title and any other key gets the
            // alternative; both titles embed the per-invite space and the code.
            if (item.getShareTo().equals("ATShareToTwitter") ||
                    item.getShareTo().equals("ATShareToWechatSession") ||
                    item.getShareTo().equals("ATShareToWechatTimeline") ||
                    item.getShareTo().equals("ATShareToFacebook") ||
                    item.getShareTo().equals("ATShareToSina")) {
                share.setTitle(shareTitleCommon);
            } else {
                share.setTitle(shareTitleOthers);
            }
            // Only these three keys also get the description; for every other key the share's
            // description is left unchanged.
            if (item.getShareTo().equals("ATShareToWechatTimeline") ||
                    item.getShareTo().equals("ATShareToWechatSession") ||
                    item.getShareTo().equals("ATShareToFacebook")) {
                share.setDescription(description);
            }
            ShareHelper.startShare(item.getShareTo(), share, InviteActivity.this);
        } else {
            Toast.makeText(InviteActivity.this, "failure image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getPageName() {
        return InviteActivity.class.getSimpleName();
    }
}
