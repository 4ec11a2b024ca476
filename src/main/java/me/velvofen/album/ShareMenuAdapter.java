/*
 * Shows share menu entries as rows, each with an icon and a title taken from resource ids on the
 * ShareMenu. Row views are reused from convertView, and ViewFinder looks up the subviews on each
 * bind. The divider line is hidden on the last row.
 */
package me.velvofen.album;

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

public class ShareMenuAdapter extends BaseAdapter
{
    private ArrayList<ShareMenu> menus;
    private LayoutInflater inflater;

    public ShareMenuAdapter(Context context, ArrayList<ShareMenu> menuList)
    {
        this.menus = menuList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Only called for positions below getCount(), so a non-null list has the index.
        return menus == null ? null : menus.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.base_item_one, viewGroup, false);
        }
        ImageView iconIv = (ImageView) ViewFinder.findView(view, R.id.item_left);
        TextView titleTv = (TextView) ViewFinder.findView(view, R.id.item_middle);
        View line = ViewFinder.findView(view, R.id.item_line);
        ShareMenu menu = (ShareMenu) getItem(i);

        // getIcon's Integer is unboxed for setImageResource, so a null icon would throw.
        Integer icon = menu.getIcon();
        iconIv.setImageResource(icon);
        // getTitle holds a string resource id, resolved through the row view's resources.
        String title = view.getResources().getString(menu.getTitle());
        titleTv.setText(title);
        // Visibility is set in both branches because a reused row may have been the last one
        // before.
        if (i == getCount() - 1) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
