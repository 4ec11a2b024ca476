/*
 * Supplies share targets to a list or grid view, one row per ShareMenu showing its icon and title.
 * Rows use base_photo_share_item unless the second constructor names another layout. Recycled
 * views are filled again on each call.
 */
package me.velvofen.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.model.ShareMenu;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class ShareMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ShareMenu> shareMenus;
    private int layoutId = R.layout.base_photo_share_item;

    public ShareMenuAdapter(Context context, ArrayList<ShareMenu> shareMenuMenus) {
        this.shareMenus = shareMenuMenus;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The given layout must contain item_image and item_text views, because getView looks up both.
     */
    public ShareMenuAdapter(Context context, ArrayList<ShareMenu> shareMenuMenus, int layoutId) {
        this.shareMenus = shareMenuMenus;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getView is never reached in that case.
        return (shareMenus == null) ? 0 : shareMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no view is offered for reuse. A recycled view is filled with this
        // position's icon and text.
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
        }
        ImageView image = (ImageView)ViewFinder.findView(view, R.id.item_image);
        TextView text = (TextView)ViewFinder.findView(view, R.id.item_text);
        ShareMenu shareMenu = shareMenus.get(position);
        image.setImageResource(shareMenu.getIcon());
        text.setText(shareMenu.getTitle());
        return view;
    }
}
