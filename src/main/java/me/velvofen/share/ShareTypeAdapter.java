/*
 * Renders share types as rows of a name with a leading icon and a selection marker. The row whose
 * type ID equals selectedTypeId gets the selected colour, the selected icon and a visible marker,
 * and every other row gets the unselected versions. Callers set the list and the selected ID, then
 * refresh the list themselves, since neither setter notifies.
 */
package me.velvofen.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.model.ShareType;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class ShareTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ShareType> shareTypes;
    /**
     * This field defaults to 0 until it is set, so a type whose ID is 0 shows as selected from the
     * start.
     */
    private int selectedTypeId;

    public ShareTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        this.context = context;
    }

    public void setSelectedTypeId(int typeId) {
        this.selectedTypeId = typeId;
    }

    public void setShareTypes(ArrayList<ShareType> shareTypes) {
        this.shareTypes = shareTypes;
    }

    @Override
    public int getCount() {
        return shareTypes == null ? 0 : shareTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return shareTypes == null ? null : shareTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_share_type, parent, false);
        }

        ImageView typeSelected = ViewFinder.findView(convertView, R.id.type_selected);
        TextView typeName = ViewFinder.findView(convertView, R.id.type_name);

        ShareType shareType = shareTypes.get(position);
        int textColor, iconId;
        // The selected and unselected paths pick a colour resource and an icon resource; both are
        // resolved together below, so each row ends with a consistent pair.
        if (selectedTypeId == shareType.getTypeId()) {
            textColor = R.color.share_front_choose_type_tc;
            iconId = shareType.getSelectedStyle();

            typeSelected.setVisibility(View.VISIBLE);
        } else {
            textColor = R.color.share_front_choose_type_bg_tc;
            iconId = shareType.getUnSelectedStyle();

            // INVISIBLE, unlike GONE, keeps the marker's space reserved, so the row's layout does
            // not shift when the selection moves.
            typeSelected.setVisibility(View.INVISIBLE);
        }

        typeName.setTextColor(context.getResources().getColor(textColor));
        Drawable drawable = context.getResources().getDrawable(iconId);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set from
        // its minimum size first; without them the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        typeName.setCompoundDrawables(drawable, null, null, null);

        typeName.setText(shareType.getTypeName());

        return convertView;
    }
}
