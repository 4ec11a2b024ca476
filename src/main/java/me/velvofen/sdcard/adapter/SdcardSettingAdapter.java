/*
 * Renders a settings list from Menu entries, where each entry's tag string picks the row's look:
 * spacer, section title, plain item, or item with a switch. setMenus must be called before the
 * list asks for a count, and it does not notify, so later replacements need a separate refresh.
 * Switch rows carry their menu target as the switch's tag and share one click listener, which can
 * read that tag to tell rows apart.
 */
package me.velvofen.sdcard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.model.Menu;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class SdcardSettingAdapter extends BaseAdapter {

    private ArrayList<Menu> menus;
    private Context context;
    private final LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public SdcardSettingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int i) {
        return menus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.listview_sdcard_setting, null);
        }

        RelativeLayout item = (RelativeLayout) ViewFinder.findView(view, R.id.item);

        TextView title = ViewFinder.findView(view, R.id.title);
        TextView item_title = ViewFinder.findView(view, R.id.item_title);
        TextView item_subtitle = ViewFinder.findView(view, R.id.item_subtitle);
        SwitchCompat switchBtn = ViewFinder.findView(view, R.id.switch_button);

        View divider = ViewFinder.findView(view, R.id.line);

        Menu menu = menus.get(i);
        // Every optional view is hidden first because rows are recycled; each case below turns on
        // only what it needs.
        title.setVisibility(View.GONE);
        item_title.setVisibility(View.GONE);
        item_subtitle.setVisibility(View.GONE);
        switchBtn.setVisibility(View.GONE);

        divider.setVisibility(menu.isDivider() ? View.VISIBLE : View.GONE);

        // These defaults give a 20dp transparent spacer, used for tag_block and for any tag that
        // matches no case. A null tag throws NullPointerException in the string switch.
        int itemHeight = CoordinateValidator.dpToPx(context, 20.0f);
        int bgColor = Color.TRANSPARENT;

        switch (menu.getTag()) {
            case "tag_block":
                break;
            case "tag_title":
                itemHeight = CoordinateValidator.dpToPx(context, 42f);
                title.setVisibility(View.VISIBLE);
                title.setText(menu.getTitle());
                break;
            case "tag_item_switch":
                switchBtn.setVisibility(View.VISIBLE);
                switchBtn.setTag(menu.getTarget());
                switchBtn.setChecked(menu.isChecked());
                if (clickListener != null) {
                    switchBtn.setOnClickListener(clickListener);
                }
                // a switch row is also laid out like a plain item
            case "tag_item":
                // Item rows size to their content on a white background, and the subtitle appears
                // only when it is non-empty.
                itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                bgColor = Color.parseColor("#FFFFFF");
                item_title.setVisibility(View.VISIBLE);
                item_title.setText(menu.getTitle());
                if (!TextUtils.isEmpty(menu.getSubTitle())) {
                    item_subtitle.setVisibility(View.VISIBLE);
                    item_subtitle.setText(menu.getSubTitle());
                }
                break;
        }

        // Height is written for every row, so a recycled row drops its previous type's height. For
        // example, a 42dp title row reused as an item row gets wrap_content.
        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
        layoutParams.height = itemHeight;
        item.setLayoutParams(layoutParams);

        item.setBackgroundColor(bgColor);

        return view;
    }
}
