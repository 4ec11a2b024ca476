/*
 * Result page shown after a photo is saved. It offers share targets in a grid, two action buttons
 * and left/right header actions, whose texts, visibility and behavior all switch on the int
 * "extra_source" from the intent. onCreate binds views, then loadIntentExtras reads the cloud key,
 * share URL, Share and source, and setupViews configures the page for that source. Each click
 * handler logs a per-source analytics event and then returns a result code, starts another page,
 * or opens the share URL or print flow. The grid sends targets to ShareHelper with the Share,
 * except Qzone for non-web shares, which goes through PhotoShareTask with the cached photo.
 */
package me.velvofen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.ShareHelper;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.UrlRouter;
import me.velvofen.monkey.MakeMonkeyActivity;
import me.velvofen.quatrain.activity.QuatrainActivity;

/**
 * 分享保存完成页面
 */
public class ShareSaveDoneActivity extends BaseActivity {

    /**
     * Drives every per-source switch here; the handled values are 1 to 6 and 10, and the default
     * from the intent is 0.
     */
    private int source;
    /**
     * Key of the saved photo; it is used to look the photo up in PhotoCache and is passed on to
     * the photo browser, the quatrain page and the URL router.
     */
    private String cloudKey;
    private String shareUrl;
    private Share share;

    /**
     * Built once per instance; the adapter and the grid click listener both index this same list,
     * so a grid position maps straight to its menu.
     */
    private ArrayList<ShareMenu> shareMenus = ShareMenus.createPhotoShareMenus();

    @BindView(R.id.gv_share_and_save_icons)
    GridView mGridView;

    @BindView(R.id.left)
    TextView mLeftTV;

    @BindView(R.id.right)
    TextView mRightTV;

    @BindView(R.id.title)
    TextView mTitleTV;

    @BindView(R.id.tv_share_and_save_button1)
    TextView mButton1TV;

    @BindView(R.id.tv_share_and_save_button2)
    TextView mButton2TV;

    @BindView(R.id.tv_share_and_save_description)
    TextView mDescriptionTV;

    @BindView(R.id.tv_share_and_save_share_tip)
    TextView mShareTipTV;

    /**
     * 分享到指定渠道
     */
    private void shareTo(String to) {
        // Wraps the single photo cached under cloudKey in an H5ShareProperty and lets
        // PhotoShareTask share it to the given channel.
        H5ShareProperty property = new H5ShareProperty();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(PhotoCache.getInstance().findPhotoByKey(this.cloudKey));
        property.setPhotos(photos);
        PhotoShareTask.Builder builder = new PhotoShareTask.Builder(this, property);
        builder.setShareTo(to);
        PhotoShareTask task = builder.build();
        task.share();
    }

    /**
     * 获得所有意图中的传递的数据
     */
    private void loadIntentExtras() {
        this.cloudKey = getIntent().getStringExtra("extra_cloud_key");
        this.shareUrl = getIntent().getStringExtra("extra_share_url");
        this.share = (Share) getIntent().getParcelableExtra("extra_share");
        this.source = getIntent().getIntExtra("extra_source", 0);
        //如果分享是空的，那么返回失败,证明传递的数据有问题
        if(this.share == null) {
            Toast.makeText(this, R.string.failure, Toast.LENGTH_LONG).show();
            // finish only schedules closing, so onCreate still goes on to setupViews with share
            // null.
            finish();
        }
    }

    private void setupViews() {
        //返回和完成
        mLeftTV.setText(R.string.share_save_done_edit);
        mRightTV.setText(R.string.done);

        //根据不同的来源而操作
        switch (source) {
            //编辑
            case 1:
            // Sources 1 and 6 get the same view setup but split apart in the click handlers.
            case 6:
                mLeftTV.setVisibility(View.GONE);
                mTitleTV.setText(R.string.share_save_done_title_edit);
                mButton1TV.setText(R.string.share_save_done_quatrain);
                mButton2TV.setText(R.string.share_save_done_print);
                mButton2TV.setVisibility(View.GONE);
                break;
            //猴子
            case 10:
                mLeftTV.setText(R.string.action_back);
                mTitleTV.setText(R.string.share_save_done_title_edit);
                mButton1TV.setVisibility(View.GONE);
                mButton2TV.setVisibility(View.GONE);
                break;
            //拼图
            case 4:
                mTitleTV.setText(R.string.share_save_done_title_piccollage);
                mLeftTV.setVisibility(View.GONE);
                mButton1TV.setText(R.string.share_save_done_quatrain);
                mButton2TV.setText(R.string.share_save_done_print);
                mButton2TV.setVisibility(View.GONE);
                break;
            //故事
            case 5:
                mTitleTV.setText(R.string.share_save_done_title_story);
                mButton2TV.setVisibility(View.GONE);
                mButton1TV.setText(R.string.share_save_done_preview);
                break;
            //四句诗
            case 2:
                mTitleTV.setText(R.string.share_save_done_title_quatrain);

                mButton1TV.setText(R.string.share_save_done_print);
                mButton1TV.setVisibility(View.GONE);

                mButton2TV.setText(getString(R.string.share_save_done_quatrain_again));
                mButton2TV.setVisibility(View.VISIBLE);
                break;
            //快速发送
            case 3:
                mTitleTV.setText(R.string.share_save_done_title_quick_send);

                mDescriptionTV.setVisibility(View.VISIBLE);
                String text;
                int videoCount = getIntent().getIntExtra("quick_send_video_count", 0);
                int imageCount = getIntent().getIntExtra("quick_send_image_count", 0);
                // Picks one of three strings by which counts are positive. Example: 3 images and 2
                // videos give the combined string formatted (3, 2); 2 videos and 0 images give the
                // video string; 0 and 0 give the photos string with 0.
                if (videoCount > 0 && imageCount > 0) {
                    text = getString(R.string.at_quicksend_created_android, imageCount, videoCount);
                } else if (videoCount > 0) {
                    text = getString(R.string.at_quicksend_created_video, videoCount);
                } else {
                    text = getString(R.string.at_quicksend_created_photos, imageCount);
                }
                mDescriptionTV.setText(text);

                mButton1TV.setText(R.string.action_preview);
                mButton2TV.setVisibility(View.GONE);
                mShareTipTV.setText(getString(R.string.action_send_to));
                break;
        }

        //设置adapter
        ShareMenuAdapter adapter = new ShareMenuAdapter(this, shareMenus);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String shareTo = shareMenus.get(position).getShareTo();
                //非网页分享到QQ空间时，单独处理
                if((share.isWebPage() && !TextUtils.isEmpty(share.getWebpageUrl())) || !"ATShareToQzone".equals(shareTo)){
                    ShareHelper.startShare(shareTo, share, ShareSaveDoneActivity.this);
                }else{
                    shareTo(shareTo);
                }
            }
        });
    }

    /**
     * 通过分享地址跳转，并传递 cloudKey 和标题
     */
    private void openShareUrl() {
        // The result is set to canceled before leaving. Quick send (3) keeps this page open under
        // the routed page; every other source finishes it first.
        setResult(Activity.RESULT_CANCELED);
        if(source != 3) {
            finish();
        }
        UrlRouter router = new UrlRouter(shareUrl);
        // The router carries the tab, cloud key and the Share's title as params for the opened
        // page.
        router.putParam("TAB", "tab_share");
        router.putParam("cloudKey", cloudKey);
        router.putParam("title", share.getTitle());
        router.start(this);
    }

    private void openPrint() {
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(PhotoCache.getInstance().findPhotoByKey(this.cloudKey));
        ActivityNavigator.openPrint(this, photos, 0, true);
        // Finishing right after opening print makes the print page take this one's place.
        finish();
    }
    @Override
    public String getPageName() {
        return "ShareSaveDoneActivity";
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so for a source missing from this switch the back
        // key does nothing.
        switch(source) {
            case 1:
                Analytics.onEvent("event_share_save_done_edit_back_pressed");
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 2:
                Analytics.onEvent("event_share_save_done_quatrain_back_pressed");
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 4:
            case 6:
                //统计
                String event = 6 == source ? "event_share_save_done_edit_back_pressed" : "event_share_save_done_collage_back_pressed";
                Analytics.onEvent(event);
                // For 4 and 6 the photo browser is opened without finishing this page or setting a
                // result.
                ActivityNavigator.openPhotoBrowserByKey(this, cloudKey, true);
                break;
            case 10:
                Analytics.onEvent("event_share_save_done_monkey_back_pressed");
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case 3:
                Analytics.onEvent("event_share_save_done_quick_share_back_pressed");
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case 5:
                Analytics.onEvent("event_share_save_done_story_back_pressed");
                // No setResult here, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
        }
    }

    //点击第一个按钮
    @OnClick(R.id.tv_share_and_save_button1)
    void onButton1Clicked() {
        switch(source) {
            case 1:
                Analytics.onEvent("event_share_save_done_edit_quatrain");
                // For source 1 this Intent is not started; it goes back to the caller as result
                // data naming QuatrainActivity with the return flag set.
                Intent result = new Intent(this, QuatrainActivity.class);
                result.putExtra("return_to_add_quatrain", true);
                result.putExtra("extra_share", this.share);
                result.putExtra("extra_cloud_key", this.cloudKey);
                setResult(Activity.RESULT_OK, result);
                finish();
                break;
            case 4:
                Analytics.onEvent("event_share_save_done_collage_quatrain");
                Intent intent = new Intent(this, QuatrainActivity.class);
                intent.putExtra("request_key_from", 23);
                intent.putExtra("source_cloud_key", cloudKey);
                intent.putExtra("source_path_key", this.share.getImagePath());
                startActivity(intent);
                finish();
                break;
            case 6:
                Analytics.onEvent("event_share_save_done_edit_quatrain");
                // Source 6 returns only the cloud key and image path, with no target component,
                // for the caller to act on.
                Intent data = new Intent();
                data.putExtra("source_cloud_key", this.cloudKey);
                data.putExtra("source_path_key", this.share.getImagePath());
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case 10:
                Analytics.onEvent("event_share_save_done_monkey_again");
                //重新开始猴子页面
                Intent intent2Monkey = new Intent(this, MakeMonkeyActivity.class);
                startActivity(intent2Monkey);
                finish();
                break;
            case 3:
                Analytics.onEvent("event_share_save_done_quick_share_view");
                openShareUrl();
                break;
            case 5:
                Analytics.onEvent("event_share_save_done_story_view");
                openShareUrl();
                break;
            case 2:
                Analytics.onEvent("event_share_save_done_quatrain_print");
                // Set before openPrint, which finishes this page.
                setResult(Activity.RESULT_OK);
                openPrint();
                break;

        }
    }

    //点击第二个按钮
    @OnClick(R.id.tv_share_and_save_button2)
    void onButton2Clicked() {
        // The default event serves 1 and 6. Case 4 overwrites it and has no break, so it falls
        // into the shared print branch. Example: source 4 logs the collage print event and then
        // opens print.
        String event = "event_share_save_done_edit_print";
        switch(source) {
            case 4:
                event = "event_share_save_done_collage_print";
            case 1:
            case 6:
                Analytics.onEvent(event);
                openPrint();
                break;
            case 2:
                Analytics.onEvent("event_share_save_done_quatrain_again");
                //通知调用方重新制作四句诗
                setResult(12288);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_share_save_done);
        // Binding must come before loadIntentExtras and setupViews, because the failure path and
        // setupViews use the bound views.
        ButterKnife.bind(this);
        loadIntentExtras();
        setupViews();
    }

    @OnClick(R.id.left)
    void onLeftClicked() {
        switch(source) {
            case 3:
                Analytics.onEvent("event_share_save_done_quick_share_edit");
                // Another custom result code, separate from OK and canceled, which the caller must
                // check for itself.
                setResult(512);
                finish();
                break;
            case 5:
                Analytics.onEvent("event_share_save_done_story_edit");
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 2:
            case 10:
                String event = 10 == source ? "event_share_save_done_monkey_back" : "event_share_save_done_quatrain_edit";
                Analytics.onEvent(event);

                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @OnClick(R.id.right)
    void onRightClicked() {
        switch(source) {
            case 4:
            case 6:
                String event = 6 == source ? "event_share_save_done_edit_done" : "event_share_save_done_collage_done";
                Analytics.onEvent(event);
                ActivityNavigator.openPhotoBrowserByKey(this, this.cloudKey, true);
                break;
            case 1:
                Analytics.onEvent("event_share_save_done_edit_done");
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 10:
                Analytics.onEvent("event_share_save_done_monkey_done");
                setResult(Activity.RESULT_OK);
                finish();
                // Uses return instead of break, so the monkey case skips the slide-down transition
                // at the end.
                return;
            case 3:
                Analytics.onEvent("event_share_save_done_quick_share_done");
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case 5:
                Analytics.onEvent("event_share_save_done_story_done");
                finish();
                break;
            case 2:
                Analytics.onEvent("event_share_save_done_quatrain_done");

                // The extra key is read exactly as spelled. When it is true, the photo browser
                // opens with no result and no transition.
                boolean fromQuatrainShare = getIntent().getBooleanExtra("quatrain_form_share", false);
                if (fromQuatrainShare) {
                    ActivityNavigator.openPhotoBrowserByKey(this, cloudKey, true);
                    return;
                }
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                return;
        }
        // Reached only by the cases that break: 4, 6, 1, 3, 5, and 2 without the share flag.
        overridePendingTransition(R.anim.slide_none_medium_time, R.anim.slide_top_to_bottom);
    }
}
