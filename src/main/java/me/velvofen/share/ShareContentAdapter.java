/*
 * Binds a list of share-content entries to recycled item views. Image entries show a photo with an
 * optional caption, and every other entry shows only a text line. getCount and getItem treat an
 * unset list as empty.
 */
package me.velvofen.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareContentData;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class ShareContentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ShareContentData> shareContents;

    public ShareContentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored by reference, and notifyDataSetChanged is not called here, so a caller
     * that swaps or edits the list while it is shown must refresh the view.
     */
    public void setShareContents(ArrayList<ShareContentData> shareContents) {
        this.shareContents = shareContents;
    }

    @Override
    public int getCount() {
        return shareContents == null ? 0 : shareContents.size();
    }

    @Override
    public Object getItem(int position) {
        return shareContents == null ? null : shareContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs change whenever entries are inserted or removed
        // before an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_sort_photo_story, parent, false);
        }

        PhotoDraweeView photoView = ViewFinder.findView(convertView, R.id.image_photo);
        TextView imageText = ViewFinder.findView(convertView, R.id.image_text);
        TextView textView = ViewFinder.findView(convertView, R.id.text);

        // getView reads the list without a null check; it is only reached when getCount is above
        // zero, which needs a non-null list.
        ShareContentData shareContentData = shareContents.get(position);
        ShareContent shareContent = shareContentData.getShareContent();
        Photo photo = shareContentData.getPhoto();

        // Both branches set the visibility of all three views because a recycled view may still
        // carry the other branch's state.
        if ("img".equals(shareContent.getType())) {
            // An image entry can lack a photo; the photo view is then hidden and no load is
            // started.
            photoView.setVisibility(photo != null ? View.VISIBLE : View.GONE);
            textView.setVisibility(View.GONE);

            if (photo != null) photoView.loadPhoto(photo, "small");

            if (TextUtils.isEmpty(shareContent.getText())) {
                imageText.setVisibility(View.GONE);
            } else {
                imageText.setVisibility(View.VISIBLE);
                imageText.setText(shareContent.getText());
            }
        } else {
            photoView.setVisibility(View.GONE);
            imageText.setVisibility(View.GONE);

            textView.setVisibility(View.VISIBLE);
            // Non-image entries show the cloud key rather than their text field.
            textView.setText(shareContent.getCloudKey());
        }

        return convertView;
    }
}
