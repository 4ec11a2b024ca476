/*
 * Feeds a pinned-section list of transfer records for either uploads or downloads, as chosen by
 * the TransferCache given at construction. refreshItems flattens two groups into one list: a
 * header plus the running transfers from the cache, then a header plus the completed rows queried
 * from TransferDao. Headers are Transfer objects typed as titles that carry their label in
 * cloudKey. getView binds each row to a header holder or an item holder. Clicks on the progress
 * circle, the delete-all text and long presses change or remove records through TransferDao, and
 * reload rereads the network state and both groups, then redraws.
 */
package me.velvofen.transfer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;
import com.solsator.sdk.transfer.VipFailCache;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.cache.TransferCache;
import me.velvofen.edit.util.FormatUtils;
import me.velvofen.view.CircleProgress;
import me.velvofen.view.PinnedSectionListView;

class TransferAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, PinnedSectionListView.PinnedSectionAdapter {

    private final Context context;

    /**
     * Source of the running list, the network flag and the content Uri; this same instance decides
     * upload or download.
     */
    private final TransferCache transferManager;

    private final boolean isUpload;

    /**
     * The Uri of the download or upload records
     */
    private final Uri transferUri;

    private ArrayList<Transfer> items;

    /**
     * Snapshot of network readiness, taken at construction and on each reload; bindItem reads it
     * to show the wait-for-wifi text on uploads.
     */
    private boolean networkReady;

    /**
     * Header rows reused on every refresh. The in-progress header is given loading status and the
     * completed one finish status, and bindHeader uses that status to decide whether to show
     * delete.
     */
    private Transfer inProgressHeader;

    private Transfer completedHeader;

    public TransferAdapter(Context context, TransferCache transferManager) {
        this.context = context;
        this.transferManager = transferManager;
        this.isUpload = transferManager.isUpload();
        this.transferUri = transferManager.getContentUri();
        items = new ArrayList<Transfer>();
        networkReady = transferManager.isNetworkReady();
        // The headers must exist before refreshItems adds them to the list.
        initInProgressHeader();
        initCompletedHeader();
        refreshItems();
    }

    private void bindItem(ItemHolder itemHolder, Transfer transfer) {
        // The Transfer is stored on the progress view before any early return, so onClick and
        // onLongClick can read it back from any bound row.
        itemHolder.progressView.setTag(transfer);
        itemHolder.progressView.setOnClickListener(this);

        // Try to find photo object
        Photo photo = PhotoCache.getInstance().findPhotoByKey(transfer.cloudKey);
        // The database is queried only on a cache miss; if neither source has the photo, the row
        // gets its tag and click listener and nothing else is updated.
        if (photo == null) {
            photo = PhotoStore.queryByCloudKey(context, transfer.cloudKey);
        }

        if (photo == null) {
            return;
        }

        // The stored date is multiplied by 1000 in long arithmetic before formatting.
        itemHolder.dateView.setText(FormatUtils.formatDate(photo.getDate() * 1000L));
        itemHolder.photoView.loadPhoto(photo, "small");
        itemHolder.videoIcon.setVisibility(Photo.isVideo(photo) ? View.VISIBLE : View.GONE);

        // The stored size is scaled by 1024 into a long: a value of 2048 becomes 2,097,152, and
        // the progress maths below works from that total.
        long photoSize = photo.getSize() * 1024L;
        String totalText = FormatUtils.formatSize(photoSize);
        String progressText;
        String statusText;
        itemHolder.errorView.setVisibility(View.GONE);
        switch (transfer.status) {
            case Transfer.STATUS_LOADING:
            case Transfer.STATUS_FILTER:
                itemHolder.progressIcon.setImageResource(R.drawable.at_transfer_white_bg);
                statusText = "";
                // A positive speed is shown as size per second. Otherwise an upload with
                // networkReady false shows the wait-for-wifi text; anything else shows empty text.
                if (transfer.getSpeed() * 1000L > 0L) {
                    statusText = FormatUtils.formatSize(transfer.getSpeed()) + "/S";
                    itemHolder.statusView.setText(statusText);
                } else {
                    if (isUpload && !networkReady) {
                        statusText = context.getString(R.string.upload_and_download_wait_wifi);
                    }
                    itemHolder.statusView.setText(statusText);
                }
                break;
            case Transfer.STATUS_FILTER_PAUSE:
            case Transfer.STATUS_PAUSE:
            case Transfer.STATUS_FAIL:
                // Paused and failed rows show the upload or download arrow; a click on the circle
                // then moves them to loading.
                itemHolder.progressIcon.setImageResource(isUpload ? R.drawable.at_transfer_upload : R.drawable.at_transfer_download);
                int errorTips = R.string.upload_and_download_retry;
                if (transfer.status == Transfer.STATUS_PAUSE || transfer.status == Transfer.STATUS_FILTER_PAUSE) {
                    errorTips = R.string.upload_and_download_paused;
                }
                itemHolder.statusView.setText(errorTips);
                // The VIP hint appears only when the cloud key is in VipFailCache and the current
                // user is not a valid VIP.
                itemHolder.errorView.setVisibility(isVipRequired(transfer) ? View.VISIBLE : View.GONE);
                break;
            case Transfer.STATUS_FINISH:
                // Finished rows hide progress and status and return before the shared progress
                // code. The visibility calls at the end bring both views back when a recycled row
                // later binds an unfinished transfer.
                itemHolder.progressView.setVisibility(View.GONE);
                itemHolder.statusView.setVisibility(View.GONE);
                itemHolder.progressIcon.setImageResource(R.drawable.at_down_up_ok);
                return;
            case Transfer.STATUS_NO_NETOWK:
                itemHolder.progressIcon.setImageResource(R.drawable.at_transfer_white_bg);
                statusText = context.getString(R.string.upload_and_download_wait_wifi);
                itemHolder.statusView.setText(statusText);
                itemHolder.errorView.setVisibility(isVipRequired(transfer) ? View.VISIBLE: View.GONE);
                break;
            default:
                break;
        }
        int progress = transfer.getPercent();
        // The multiply happens before the divide, in long arithmetic: 40 percent of 2,097,152
        // gives 83,886,080 / 100 = 838,860.
        long loaded = progress * photoSize / 100L;
        progressText = FormatUtils.formatSize(loaded) + "/" + totalText;
        itemHolder.progressView.setPercent(progress);
        itemHolder.progressView.setVisibility(View.VISIBLE);
        itemHolder.statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Check if the photo needs VIP to continue
     */
    private boolean isVipRequired(Transfer transfer) {
        return VipFailCache.containsFailedKey(transfer.getCloudKey()) && !SolsatorSdk.currentUser.isValidVip();
    }

    public static class HeaderHolder {
        public TextView titleView;

        public TextView deleteView;

        HeaderHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            deleteView = (TextView) itemView.findViewById(R.id.tv_title_delete);
        }
    }

    private void bindHeader(HeaderHolder headerHolder, Transfer transfer) {
        // For header rows, cloudKey holds the title text set in the init methods.
        headerHolder.titleView.setText(transfer.cloudKey);
        // Only the completed header shows the delete text, because the in-progress header is
        // created with loading status.
        if (transfer.status == Transfer.STATUS_FINISH) {
            headerHolder.deleteView.setVisibility(View.VISIBLE);
            headerHolder.deleteView.setOnClickListener(this);
        } else {
            headerHolder.deleteView.setVisibility(View.GONE);
        }
    }

    private void initInProgressHeader() {
        int titleResId = isUpload ? R.string.upload_and_download_uploading : R.string.upload_and_download_downloading;
        String title = context.getString(titleResId);
        inProgressHeader = new Transfer(title, 0L, Transfer.STATUS_LOADING);
        inProgressHeader.setType(Transfer.TYPE_TITLE);
    }
    private void confirmDelete(final Transfer item){
        String title = isUpload ?context.getString(R.string.upload_delete_photo) :context.getString(R.string.down_delete_photo);
        String message = isUpload ? context.getString(R.string.upload_delete_photo_confirm)
                : context.getString(R.string.down_delete_photo_confirm);
        DialogUtil.showConfirm(context, title, message,
                new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        DialogUtil.dismiss();
                        String message;
                        // The record is removed by Uri, cloud key and status, and the toast
                        // reports whether TransferDao says the removal succeeded.
                        if (TransferDao.removeTransfer(context, transferUri, item.cloudKey, item.status)) {
                            message = context.getString(R.string.delete_photo_success);
                        } else {
                            message = context.getString(R.string.delete_photo_failure);
                        }
                        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                    }
                });
    }
    private void initCompletedHeader() {
        int titleResId = isUpload ? R.string.upload_and_download_uploaded : R.string.upload_and_download_downloaded;
        String title = context.getString(titleResId);
        completedHeader = new Transfer(title, 0L, Transfer.STATUS_FINISH);
        completedHeader.setType(Transfer.TYPE_TITLE);
    }

    private void refreshItems() {
        items.clear();

        // Each group is added with its header only when it is non-empty, so an empty group leaves
        // no bare header and an adapter with no transfers has zero rows.
        ArrayList<Transfer> list = transferManager.getTransferList();
        if (list != null && list.size() > 0) {
            items.add(inProgressHeader);
            items.addAll(list);
        }

        list = TransferDao.queryCompleted(context, transferUri);
        if (list != null && list.size() > 0) {
            items.add(completedHeader);
            items.addAll(list);
        }
    }

    public Transfer getTransfer(int position) {
        return items.get(position);
    }

    public void reload() {
        networkReady = transferManager.isNetworkReady();
        refreshItems();
        notifyDataSetChanged();
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Only the first row is pinned; when items exist, that row is the header of whichever
        // group comes first.
        return position == 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTransfer(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Transfer transfer = getTransfer(position);
        // Title rows are type 0 and items type 1, matching the two view types reported by
        // getViewTypeCount.
        return transfer.getType() == Transfer.TYPE_TITLE ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Transfer transfer = items.get(position);
        if (transfer.getType() == Transfer.TYPE_ITEM) {
            // The tag check stops a recycled header view from being bound as an item; the header
            // branch below makes the same check the other way round.
            if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.upload_download_item,
                        parent,
                        false);
                convertView.setTag(new ItemHolder(convertView));
            }
            bindItem((ItemHolder) convertView.getTag(), transfer);

            // Long click asks to delete the item
            convertView.setOnLongClickListener(this);
        } else {
            if (convertView == null || !(convertView.getTag() instanceof HeaderHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.upload_and_download_heard,
                        parent,
                        false);
                convertView.setTag(new HeaderHolder(convertView));
            }
            bindHeader((HeaderHolder) convertView.getTag(), transfer);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_delete) {
            // The header delete text removes every finished record for this Uri at once, without a
            // confirm dialog.
            TransferDao.deleteByStatus(context, transferUri, Transfer.STATUS_FINISH);
        } else {
            Transfer transfer = (Transfer) v.getTag();
            int status = transfer.status;
            // Switches the state the circle shows. Loading and no-network become pause, with the
            // transfer cleared first. Filter becomes filter-pause. Pause and fail resume to
            // loading.
            switch (transfer.status) {
                case Transfer.STATUS_LOADING:
                    transfer.clear();
                    status = Transfer.STATUS_PAUSE;
                    break;
                case Transfer.STATUS_FILTER:
                    status = Transfer.STATUS_FILTER_PAUSE;
                    break;
                case Transfer.STATUS_FILTER_PAUSE:
                    // A filter-paused item goes back to filter only when the photo's index sync
                    // value is 3, otherwise to loading. If the photo is not found, the unchanged
                    // status is written back.
                    Photo photo = PhotoStore.queryByCloudKey(context, transfer.getCloudKey());
                    if(photo != null){
                        if(photo.getIndexSync() != 3){
                            status = Transfer.STATUS_LOADING;
                        }else{
                            status = Transfer.STATUS_FILTER;
                        }
                    }
                    break;
                case Transfer.STATUS_PAUSE:
                case Transfer.STATUS_FAIL:
                    status = Transfer.STATUS_LOADING;
                    break;
                case Transfer.STATUS_NO_NETOWK:
                    transfer.clear();
                    status = Transfer.STATUS_PAUSE;
                    break;
                default: {
                    // Statuses with no transition, such as finished, are logged and get no
                    // database write or redraw.
                    Log.e("TransferAdapter", "item status error:" + transfer.status);
                    return;
                }
            }
            // The in-memory object is updated as well as the database, so the redraw below shows
            // the new state at once.
            transfer.status = status;
            TransferDao.updateStatusByCloudKey(context, transferUri, transfer.cloudKey, status);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-pressed row's Transfer is read from its progress view tag, which bindItem sets
        // on its first line.
        confirmDelete((Transfer)((ItemHolder)v.getTag()).progressView.getTag());
        return true;
    }

    public static class ItemHolder {
        public PhotoDraweeView photoView;

        public ImageView videoIcon;

        public TextView dateView;

        public TextView errorView;

        public TextView statusView;

        public CircleProgress progressView;

        public ImageView progressIcon;

        public View progressLayout;

        ItemHolder(View itemView) {
            photoView = (PhotoDraweeView) itemView.findViewById(R.id.iv_photo);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_icon);
            dateView = (TextView) itemView.findViewById(R.id.tv_date_time);
            errorView = (TextView) itemView.findViewById(R.id.tv_error_tips);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            progressView = (CircleProgress) itemView.findViewById(R.id.ds_progress);
            progressIcon = (ImageView) itemView.findViewById(R.id.iv_progress);
            progressLayout = itemView.findViewById(R.id.rl_progress);
        }
    }
}
