/*
 * Shows the outcome of a storage scan whose results are read back from preferences. It lets the
 * user delete either every found item or a smaller subset, then share the result. loadSizes picks
 * one of two layouts: sizes, counts and two delete actions when the stored releasable size is
 * positive, or a nothing-to-clean state with a share row otherwise. Each delete action parses a
 * JSON list of photo keys, asks for confirmation, then deletes on an AsyncTask behind a
 * cancellable progress dialog. After the task finishes successfully, the after-clean layout
 * appears and the cached scan keys are removed. cleanAll and cancelled carry state from the click,
 * through the task, to its result.
 */
package me.velvofen.roll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ShareHelper2;

public class ScanResultActivity extends BaseActivity {

    @BindView(R.id.ll_releasable_result_before_clean)
    LinearLayout mBeforeCleanLL;
    @BindView(R.id.tv_releasable_result_total_size_tip)
    TextView mTotalSizeTipTV;
    @BindView(R.id.tv_releasable_result_total_size)
    TextView mTotalSizeTV;
    @BindView(R.id.tv_releasable_result_detail)
    TextView mDetailTV;
    @BindView(R.id.tv_releasable_result_clean_result)
    TextView mCleanResultTV;
    @BindView(R.id.tv_releasable_result_history_saved_storage)
    TextView mHistorySavedStorgaeTV;
    @BindView(R.id.btn_releasable_result_total_size)
    Button mTotalSizeBtn;
    @BindView(R.id.rl_releasable_result_after_clean)
    RelativeLayout mAfterCleanLL;

    @BindView(R.id.ll_releasable_result_share)
    LinearLayout mShareLL;

    @BindView(R.id.ll_releasable_result_release_velvofen)
    LinearLayout mReleaseVelvofenLL;

    @BindView(R.id.tv_releasable_result_velvofen_size)
    TextView mVelvofenSizeTV;

    @BindView(R.id.tv_releasable_result_after_clean_result_size)
    TextView mAfterCleanResultTV;

    /**
     * Both are passed to formatFileSize as byte counts. velvofenReleasableSize stays 0 until
     * showReleasableSizes reads it.
     */
    private long releasableSize;
    private long velvofenReleasableSize;

    /**
     * True for the delete-all action and false for the subset. showCleanedResult uses it to pick
     * which size to report as freed.
     */
    private boolean cleanAll;
    /**
     * Set when the progress dialog is cancelled. From then on, that delete's results no longer
     * update this screen. Reset when a new delete starts.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasable_result);
        ButterKnife.bind(this);

        setupToolbar();
        loadSizes();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ScanResultActivity.class));
        // Pairs with onBackPressed, which plays the reverse zoom when this screen is left.
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    @Override
    public String getPageName() {
        return "ScanResultActivity";
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
    }

    private void setupToolbar() {
        setupToolbar(R.string.at_release_title);
    }

    private void loadSizes() {
        releasableSize = PreferenceStore.getLong("sp_releasable_releasableSize");
        // A size of zero or less means the scan found nothing, so the nothing-to-clean state is
        // shown instead of sizes.
        if (releasableSize > 0) {
            showReleasableSizes();
        } else {
            showNothingToClean();
        }
    }

    private void showReleasableSizes() {
        String sizeFormatted = Formatter.formatFileSize(this, releasableSize);
        mTotalSizeTV.setText(sizeFormatted);
        mCleanResultTV.setText(getString(R.string.at_release_can_release_result_android, sizeFormatted));
        mTotalSizeBtn.setText(getString(R.string.at_release_btn_release_all_android, sizeFormatted));

        velvofenReleasableSize = PreferenceStore.getLong("sp_releasable_velvofenReleasableSize");
        // With no subset to delete, its row is hidden, leaving only the delete-all button.
        if (velvofenReleasableSize > 0) {
            mVelvofenSizeTV.setText(Formatter.formatFileSize(this, velvofenReleasableSize));
        } else {
            mReleaseVelvofenLL.setVisibility(View.GONE);
        }

        setDetailInfo();
    }

    private void setDetailInfo() {
        int videoCount = PreferenceStore.getInt("sp_releasable_video_count");
        int imageCount = PreferenceStore.getInt("sp_releasable_image_count");

        String detail;
        // The counts pick the wording: 3 images and 2 videos give the combined text, and 0 images
        // with 2 videos give the video-only text. Any case without videos, even 0 and 0, gives the
        // image-only text.
        if (videoCount > 0 && imageCount > 0) {
            detail = getString(R.string.at_release_result_both, imageCount, videoCount);
        } else if (videoCount > 0) {
            detail = getString(R.string.at_release_result_only_video, videoCount);
        } else {
            detail = getString(R.string.at_release_result_only_image, imageCount);
        }

        mDetailTV.setText(detail);
    }

    private void showNothingToClean() {
        mTotalSizeTipTV.setVisibility(View.INVISIBLE);
        mTotalSizeTV.setText(getString(R.string.at_release_result_great));
        mDetailTV.setText(getString(R.string.at_release_result_great_state));
        // Multiplying by 1024L does the arithmetic in long and scales the cached total into the
        // byte count that formatFileSize takes. The result is shown in the saved-storage history
        // view.
        long totalSize = PhotoCache.getInstance().getTotalSize() * 1024L;
        mCleanResultTV.setText(getString(R.string.at_release_result_great_state_num_android));
        mHistorySavedStorgaeTV.setVisibility(View.VISIBLE);
        mHistorySavedStorgaeTV.setText(Formatter.formatFileSize(this, totalSize));
        mTotalSizeBtn.setVisibility(View.GONE);
        mReleaseVelvofenLL.setVisibility(View.GONE);
        mShareLL.setVisibility(View.VISIBLE);
    }

    private void showCleanedResult() {
        mBeforeCleanLL.setVisibility(View.GONE);
        mAfterCleanLL.setVisibility(View.VISIBLE);
        // Reports the size of whichever action ran, as chosen by cleanAll.
        mAfterCleanResultTV.setText(Formatter.formatFileSize(this, cleanAll ? releasableSize : velvofenReleasableSize));
        mTotalSizeBtn.setVisibility(View.GONE);
        mReleaseVelvofenLL.setVisibility(View.GONE);
        mShareLL.setVisibility(View.VISIBLE);
        // Removes every scan key this screen reads, so the stored lists of deleted items are not
        // offered again.
        clearScanCache();
    }

    private void clearScanCache() {
        PreferenceStore.remove("sp_releasable_all_type_photos");
        PreferenceStore.remove("sp_releasable_velvofen_photos");
        PreferenceStore.remove("sp_releasable_releasableSize");
        PreferenceStore.remove("sp_releasable_velvofenReleasableSize");
        PreferenceStore.remove("sp_releasable_image_count");
        PreferenceStore.remove("sp_releasable_video_count");
    }

    @OnClick(R.id.btn_releasable_result_total_size)
    public void onReleaseAllClicked() {
        Analytics.onEvent("event_scan_result_clean_all");
        String json = PreferenceStore.getString("sp_releasable_all_type_photos");
        // Without a stored list the click does nothing, and cleanAll keeps its previous value.
        if (TextUtils.isEmpty(json)) {
            return ;
        }

        // Set before the confirm dialog, so showCleanedResult later reports the total size.
        cleanAll = true;
        List<String> photos = JSON.parseArray(json, String.class);
        confirmDelete(photos);
    }

    @OnClick(R.id.ll_releasable_result_share)
    public void share() {
        // Whether the scan found anything decides the event name, which separates sharing after a
        // clean from sharing the nothing-to-clean state.
        Analytics.onEvent(releasableSize > 0 ? "event_scan_result_share_after_clean" : "event_scan_result_share_after_great");
        // Region decides both the shared image and the language code appended to the link. The
        // link host depends on the SDK service mode.
        String imagePath = CoordinateValidator.isChinaRegion() ? "http://images.photoapp.example/misc/2048-cn.png" : "http://images.photoapp.example/misc/2048-en.png";
        Map<String, String> shareParams = new HashMap<>();
        shareParams.put("icon", imagePath);
        // The title shows the cumulative cached total, not the size freed by this run.
        String sizeFormatted = Formatter.formatFileSize(this, PhotoCache.getInstance().getTotalSize() * 1024L);
        shareParams.put("title", getString(R.string.at_release_succ_share_title_android, sizeFormatted));
        shareParams.put("content", getString(R.string.at_release_succ_share_content));

        String host = SolsatorSdk.isAzService() ? "http://ev.photoapp-global.example/clean?lang=" : "http://ev.photoapp.example/clean?lang=";
        shareParams.put("url", new StringBuilder().append(host).append(CoordinateValidator.isChinaRegion() ? "cn" : "en").toString());
        ShareHelper2.share(shareParams, this);
    }

    @OnClick(R.id.ll_releasable_result_release_velvofen)
    public void onReleaseVelvofenClicked() {
        Analytics.onEvent("event_scan_result_clean_velvofen");
        String json = PreferenceStore.getString("sp_releasable_velvofen_photos");
        // cleanAll is set before parsing. confirmDelete answers a null or empty list with a toast
        // instead of a dialog.
        cleanAll = false;
        List<String> photos = JSON.parseArray(json, String.class);
        confirmDelete(photos);
    }

    private void confirmDelete(final List<String> photos) {
        // A null or empty list shows only a done toast and starts no deletion.
        if (photos != null && photos.size() != 0) {
            DialogUtil.showConfirm(this, getString(R.string.at_release_succ_del_android, photos.size()), getString(R.string.at_release_succ_del_state), new DialogUtil.ConfirmCallback() {
                @Override
                public void onCancel() {
                    DialogUtil.dismiss();
                }

                @Override
                public void onConfirm() {
                    DialogUtil.dismiss();
                    deletePhotos(photos);
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.done), Toast.LENGTH_SHORT).show();
        }
    }

    private void deletePhotos(final List<String> photos){
        // Reset so that a cancel from an earlier run does not suppress this run's result.
        cancelled = false;
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // One progress step per key.
        dialog.setMax(photos.size());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only hides the dialog and silences the result on screen. Nothing in
                // the background loop checks this flag, so deletion runs on to the end.
                cancelled = true;
            }
        });

        new AsyncTask<List<String>,Integer,Boolean>(){
            // Count of keys fully handled. It is written by the background loop and read in
            // onPostExecute, which AsyncTask runs after doInBackground with its writes visible.
            private int done = 0;

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(List<String>... batch) {
                List<String> keys = batch[0];
                try {
                    for (int i = 0; i < keys.size(); i++){
                        String key = keys.get(i);
                        Photo photo = PhotoCache.getInstance().findPhotoByKey(key);
                        // Published before the item is handled, so the bar shows i items already
                        // done.
                        publishProgress(i);
                        // Only photos whose getIndexSync() returns 1 get their file deleted.
                        // Others are skipped, yet they still count in done and are later marked
                        // missing.
                        if (photo.getIndexSync() == 1) {
                            PhotoUtil.deletePhotoFile(ScanResultActivity.this, photo);
                        }
                        done = i + 1;
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... params) {
                dialog.setProgress(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Index entries are removed only for keys the loop finished processing.
                if (done > 0) {
                    // Example: five keys with a failure at index 3 leave done at 3, so keys 0 to 2
                    // are marked and the task reports failure.
                    PhotoStore.markMissingByKeys(photos.subList(0, done), ScanResultActivity.this);
                }
                // The index update above runs even after a cancel. Only the screen changes are
                // skipped, and the cancel has already dismissed the dialog.
                if (cancelled) return;
                dialog.dismiss();
                if(result) {
                    showCleanedResult();
                } else {
                    Toast.makeText(ScanResultActivity.this, getString(R.string.delete_photo_failure), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(photos);
    }
}
