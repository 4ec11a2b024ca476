/*
 * Fills a ListView-style menu from a list of Menu models; each row shows either a remote image or
 * a titled entry with an icon, an optional red dot and a subtitle. getView reuses or inflates a
 * row, finds its children through ViewCache, hides them all, then shows only the parts this entry
 * needs, so recycled rows carry no leftover state. Rows whose data has a click action have their
 * subtitle view recorded by action in clickViews. Red dots for the feedback and about actions are
 * switched by two flags that take effect the next time rows are drawn.
 */
package me.velvofen.widget.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.Menu;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.util.MenuIconMap;

public class MenuListAdapter extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final Context context;
    private ArrayList<Menu> menus = new ArrayList<Menu>();
    /**
     * Maps a click action to the subtitle view of the row last bound for it. A later row with the
     * same action replaces the earlier entry, and recycled views stay mapped under old actions.
     */
    private HashMap<String, TextView> clickViews = new HashMap<String, TextView>();
    private boolean feedbackRedDot = false;
    private boolean aboutRedDot = false;

    public MenuListAdapter(Context context) {
        // Passes a null list, so setMenus must supply one before getCount or getItem is called.
        this(context, null);
    }

    public MenuListAdapter(Context context, ArrayList<Menu> menus) {
        super();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.menus = menus;
    }

    private void putClickView(String action, TextView view) {
        if (clickViews == null) {
            clickViews = new HashMap<String, TextView>();
        }
        clickViews.put(action, view);
    }

    public void setMenus(ArrayList<Menu> menus) {
        // Does not notify observers; call notifyDataSetChanged afterwards for the list to redraw.
        this.menus = menus;
    }

    public void setFeedbackRedDot(boolean feedbackRedDot) {
        this.feedbackRedDot = feedbackRedDot;
    }

    public boolean isFeedbackRedDot() {
        return feedbackRedDot;
    }

    public void setAboutRedDot(boolean aboutRedDot) {
        this.aboutRedDot = aboutRedDot;
    }

    public boolean isAboutRedDot() {
        return aboutRedDot;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.menu_list_item, parent, false);
        }
        View divider_block = ViewCache.findCachedView(view, R.id.menu_list_divider_block);
        View divider_mid = ViewCache.findCachedView(view, R.id.menu_list_divider_mid);
        View layout = ViewCache.findCachedView(view, R.id.menu_list_layout);
        TextView title = (TextView) ViewCache.findCachedView(view, R.id.menu_list_title);
        TextView subTitle = (TextView) ViewCache.findCachedView(view, R.id.menu_list_sub_title);
        SimpleDraweeView image = (SimpleDraweeView) ViewCache
            .findCachedView(view, R.id.menu_list_image_high);

        // Hidden first because convertView may still show the visible parts of a different entry.
        divider_block.setVisibility(View.GONE);
        divider_mid.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        image.setVisibility(View.GONE);

        Menu menu = (Menu) getItem(position);
        String click = null;
        if (menu.getData() != null) {
            click = menu.getData().getClick();
        }
        if (!TextUtils.isEmpty(click)) {
            putClickView(click, subTitle);
        }

        // Divider entries show the block separator in place of the middle one.
        if (menu.isDivider()) {
            divider_mid.setVisibility(View.GONE);
            divider_block.setVisibility(View.VISIBLE);
        } else {
            divider_mid.setVisibility(View.VISIBLE);
            divider_block.setVisibility(View.GONE);
        }

        // An image menu replaces the whole text layout: only the image is shown, loaded from its
        // URL.
        if (menu.getData() != null && !TextUtils.isEmpty(menu.getData().getImageMenu())) {
            image.setVisibility(View.VISIBLE);
            ImageCacheHelper.showUrl(menu.getData().getImageMenu(), image);
        } else {
            layout.setVisibility(View.VISIBLE);
            title.setText(menu.getTitle());
            Drawable redDot = null;
            // The red dot sits to the right of the title, only for the feedback or about action
            // and only when its flag is set.
            if (("feedback".equals(click) && feedbackRedDot) || ("about".equals(click) && isAboutRedDot())) {
                redDot = context.getResources().getDrawable(R.drawable.at_global_reddot);
            }
            Drawable icon = null;
            if (!TextUtils.isEmpty(menu.getIcon())) {
                // The icon name is mapped to a drawable resource through MenuIconMap.
                icon = context.getResources()
                           .getDrawable(MenuIconMap.iconResources.get(menu.getIcon()));
            }
            title.setCompoundDrawablesWithIntrinsicBounds(icon, null, redDot, null);

            CharSequence text = "";
            if (!TextUtils.isEmpty(menu.getSubTitle())) {
                // A subtitle matching the profile storage offer string is drawn in orange; any
                // other is drawn in grey.
                if (TextUtils
                        .equals(menu.getSubTitle(), context.getString(R.string.profile_fragment_getfree_upto2TB))) {
                    subTitle.setTextColor(0xFFff6600);
                } else {
                    subTitle.setTextColor(0xFF9B9B9B);
                }

                text = menu.getSubTitle();
            }

            // Blank text clears a subtitle left by a recycled row when this entry has none.
            subTitle.setText(text);
            // Clears any compound drawables that a reused subtitle view may carry.
            subTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        return view;

    }

    @Override
    public void onClick(View v) {
        // Only logs the clicked view's id.
        Log.v("MenuListAdapter", "" + v.getId());
    }

    /**
     * Caches child views by id so repeated getView calls on a recycled row skip findViewById.
     */
    public static class ViewCache {

        // caches child views by id in the parent's tag
        public static <T extends View> T findCachedView(View parentView, int id) {
            // The row's tag must hold only this cache; any other tag object fails this cast.
            SparseArray<View> cachedViews = (SparseArray<View>) parentView.getTag();
            if (cachedViews == null) {
                cachedViews = new SparseArray<View>();
                parentView.setTag(cachedViews);
            }
            T childView = (T) (cachedViews.get(id));
            if (childView == null) {
                childView = (T) parentView.findViewById(id);
                // A missing id is cached as null, so it is looked up again on the next call.
                cachedViews.put(id, childView);
            }
            return childView;
        }
    }
}
