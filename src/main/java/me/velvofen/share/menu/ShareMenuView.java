package me.velvofen.share.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.solsator.sdk.model.ShareMenu;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.edit.widget.HorizontalListView;
import me.velvofen.share.ShareMenuAdapter;

/**
 * Holds the horizontal share list inside a panel. Call setShareMenus before addListView, because
 * the adapter is built from whatever list is held at that moment.
 */
public class ShareMenuView {

    private Context context;

    private ViewGroup container;

    private HorizontalListView listView;

    private ArrayList<ShareMenu> shareMenus;

    /**
     * Bind the share list container inside the given panel
     */
    public ShareMenuView(Context context, ViewGroup container) {
        // Views are added to the shareto_list child of the given panel, not to the panel itself.
        this.container = (ViewGroup) container.findViewById(R.id.shareto_list);
        this.context = context;
    }

    /**
     * Create the horizontal menu list and fill it with the share menus
     */
    public void addListView() {
        listView = new HorizontalListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        listView.setLayoutParams(params);
        container.addView(listView);
        // The adapter keeps the list reference passed here, so a later setShareMenus does not
        // reach it.
        ShareMenuAdapter shareAdapter = new ShareMenuAdapter(context, shareMenus,
                R.layout.base_photo_share_horizontal_item);
        listView.setAdapter(shareAdapter);
    }

    /**
     * Set listener for each menu item
     */
    public void setItemClickListener(AdapterView.OnItemClickListener l) {
        // Only valid after addListView; before that listView is null.
        listView.setOnItemClickListener(l);
    }

    /**
     * Set the share menu from outside
     */
    public void setShareMenus(ArrayList<ShareMenu> menus) {
        shareMenus = menus;
    }
}
