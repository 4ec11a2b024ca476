/*
 * Lists filter packages in a RecyclerView. Each row shows an icon, a filter count on the package's
 * mask colour, the name, the description and an operation button. The button's text, look and
 * click action come from the status FilterManager reports for the package, and tapping the row
 * itself opens the package page. A download's progress is posted as a FilterDownloadEventModel on
 * the app event bus. updateDownloadProgress stores a percent on the matching package and posts a
 * message, so the row is rebound on the handler's thread. setPackages and setOfflineMode do not
 * notify, so callers refresh the list themselves.
 */
package me.velvofen.filter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.FilterPackage;

import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.FilterDownloadEventModel;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.widget.filter.FilterManager;

public class FilterPackageAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private List<FilterPackage> packages;

    private boolean offlineMode;

    private RecyclerView recyclerView;

    private Handler handler;

    /**
     * All rows share this one listener. It maps the tapped row view back to its adapter position,
     * so it opens whichever package is bound there now, not one captured earlier.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            FilterPackage filterPackage = packages.get(position);
            ActivityNavigator.openFilterPackage(
                    activity, JSON.toJSONString(filterPackage), false, offlineMode);
            Analytics.onEvent("event_filter_package_view");
        }
    };

    public FilterPackageAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        // A Handler built without a Looper is tied to the thread running this constructor. Rows
        // are therefore refreshed on that thread even when updateDownloadProgress is called from
        // another one.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                // 1000: download progress changed, arg1 holds the item position
                if (message.what == 1000) {
                    notifyItemChanged(message.arg1);
                }
                return false;
            }

        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPackage((FilterPackageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Before setPackages is called the list counts as empty.
        return packages == null ? 0 : packages.size();
    }

    public FilterPackageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.listview_filter_package, parent, false);
        // The listener is attached once per inflated view; recycled rows keep it, and rebinding
        // only changes the data it looks up.
        view.setOnClickListener(itemClickListener);
        return new FilterPackageViewHolder(view);
    }

    public void bindPackage(final FilterPackageViewHolder holder, int position) {
        FilterPackage filterPackage = packages.get(position);

        // In offline mode a built-in package stores its icon as a resource id written as text,
        // parsed here with Integer.parseInt. Other packages load the icon by URL, and online rows
        // always use getMiddleUrl.
        if (offlineMode) {
            if (filterPackage.isIntern()) {
                ImageCacheHelper.showResource(Integer.parseInt(filterPackage.getIconUrl()), holder.icon);
            } else if (filterPackage.getIconUrl() != null) {
                // With a null icon URL the previous image is cleared below.
                ImageCacheHelper.showUrl(filterPackage.getIconUrl(), holder.icon);
            } else {
                holder.icon.setImageURI((Uri) null);
            }
        } else {
            ImageCacheHelper.showUrl(filterPackage.getMiddleUrl(), holder.icon);
        }
        // A package with a null filter list shows a count of 0.
        holder.countText.setText(String.format(
                activity.getString(R.string.filter_package_filters_count),
                filterPackage.getFilters() == null ? 0 : filterPackage.getFilters().size()));
        // Built-in offline packages keep the mask colour as a decimal integer, for example
        // "-16777216" is opaque black. Other packages use a colour string such as "#FF0000", read
        // by Color.parseColor. A value in the wrong form throws.
        if (offlineMode && filterPackage.isIntern()) {
            holder.countText.setBackgroundColor(Integer.parseInt(filterPackage.getMaskColor()));
        } else {
            holder.countText.setBackgroundColor(Color.parseColor(filterPackage.getMaskColor()));
        }
        holder.nameText.setText(filterPackage.getName());
        holder.describeText.setText(filterPackage.getDescribe());

        // The status is queried on every bind, so a row rebound after a progress message or a
        // finished download picks up its new state.
        int status = FilterManager.getInstance().getPackageStatus(filterPackage, activity);
        updateOperationButton(holder, filterPackage, status);
    }

    public void updateDownloadProgress(String packageId, int sentToPercent) {

        // Only the first package with a matching id is considered; the loop stops there whether or
        // not that package was updated.
        for (int i = 0; i < packages.size(); i++) {
            FilterPackage filterPackage = packages.get(i);

            if (TextUtils.equals(packageId, filterPackage.getPackageId())) {
                // Throttles redraws. With 10 stored, a report of 14 is ignored, while 16 is stored
                // and redrawn. Any report of 95 or more always goes through, so the end of the
                // download is shown.
                if (sentToPercent - filterPackage.getDownloadProgress() > 5
                        || sentToPercent >= 95) {
                    filterPackage.setDownloadProgress(sentToPercent);

                    Message msg = new Message();
                    msg.what = 1000;
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                }
                break;
            }
        }
    }

    /**
     * A status other than 0 to 3 leaves the row's button as it was from its previous binding. In
     * cases 0, 1 and 2, setOnClickListener also makes the layout clickable again after case 3
     * turned that off.
     */
    private void updateOperationButton(final FilterPackageViewHolder holder, final FilterPackage filterPackage, int status) {
        switch (status) {
            case 1: // downloaded
                holder.operationText.setText(activity.getString(R.string.filter_package_set_favor));
                holder.operationText.setTextColor(activity.getResources().getColor(R.color.filter_package_button_text));
                holder.redDotView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.operationLayout.setBackgroundResource(R.drawable.bg_package_view_normal);
                holder.operationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openFilterPackage(
                                activity, JSON.toJSONString(filterPackage), false, offlineMode);
                        Analytics.onEvent("event_filter_package_view");
                    }
                });
                break;
            case 0: // not downloaded
                holder.operationText.setText(activity.getString(R.string.filter_package_free_download));
                holder.redDotView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.operationText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                holder.operationLayout.setBackgroundResource(R.drawable.bg_package_view_un_download);
                holder.operationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent("event_filter_package_download");
                        FilterPackageLoader.downloadPackage(filterPackage, activity, new ResponseAdapter.ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // The position is looked up again when the download ends because
                                // rows may have moved since the click; if the package is no longer
                                // in the list, nothing is refreshed.
                                int index = packages.indexOf(filterPackage);
                                if (index >= 0) notifyItemChanged(index);
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(activity,
                                        activity.getString(R.string.filter_package_download_failed),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(long sent, long total) {
                                // The percent is computed in double and truncated: 1023 of 2048
                                // bytes gives 49. A total of 0 yields Integer.MAX_VALUE, or 0 when
                                // sent is also 0.
                                FilterDownloadEventModel progressEventModel = new FilterDownloadEventModel(
                                        (int) ((double) sent * 100 / total),
                                        filterPackage.getPackageId()
                                );
                                VelvofenApp.getInstance().getEventBus().post(progressEventModel);
                            }
                        });
                    }
                });
                break;
            case 2: // update available
                holder.operationText.setText(activity.getString(R.string.filter_package_has_update));
                holder.operationText.setTextColor(activity.getResources().getColor(R.color.filter_package_button_text));
                holder.operationLayout.setBackgroundResource(R.drawable.bg_package_view_normal);
                // The red dot appears only in this update state; every other case hides it.
                holder.redDotView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.operationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openFilterPackage(
                                activity, JSON.toJSONString(filterPackage), false, offlineMode);
                        Analytics.onEvent("event_filter_package_view");
                    }
                });
                break;
            case 3: // downloading
                holder.redDotView.setVisibility(View.GONE);
                holder.operationText.setText(activity.getString(R.string.downloading));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.operationLayout.setBackgroundResource(R.drawable.bg_package_view_un_download);
                // The bar shows the last percent stored by updateDownloadProgress, so below 95 it
                // moves in steps of more than 5.
                holder.progressBar.setProgress(filterPackage.getDownloadProgress());
                // Not clickable, so a tap goes to the row as on a row never bound before.
                holder.operationLayout.setOnClickListener(null);
                holder.operationLayout.setClickable(false);
                break;
        }
    }

    public void setPackages(List<FilterPackage> packages) {
        this.packages = packages;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Holds each row's subviews, found once when the row is inflated so binding does not search
     * the layout again. The outer adapter reads its private fields directly.
     */
    class FilterPackageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout operationLayout;

        private SimpleDraweeView icon;

        private TextView countText;

        private TextView nameText;

        private TextView describeText;

        private TextView operationText;

        private ImageView redDotView;

        private ProgressBar progressBar;

        public FilterPackageViewHolder(View itemView) {
            super(itemView);

            icon = (SimpleDraweeView) itemView.findViewById(R.id.spiv_filter_package_icon);
            countText = (TextView) itemView.findViewById(R.id.tv_filter_package_count);
            nameText = (TextView) itemView.findViewById(R.id.tv_filter_package_name);
            describeText = (TextView) itemView.findViewById(R.id.tv_filter_package_describe);
            operationLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_package_operation);
            operationText = (TextView) itemView.findViewById(R.id.tv_filter_package_operation_name);
            redDotView = (ImageView) itemView.findViewById(R.id.iv_filter_package_red_dot);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_package_filter_package_operation_download);
        }
    }
}
