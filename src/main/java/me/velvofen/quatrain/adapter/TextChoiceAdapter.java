/*
 * Gives TextAdapter a list of names, labelled through string resources that FrameManager looks up
 * for each name. Clicking a row marks it selected in the base adapter and reports its name to an
 * optional listener.
 */
package me.velvofen.quatrain.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.quatrain.frame.FrameManager;
import me.velvofen.widget.editor.TextAdapter;

public class TextChoiceAdapter extends TextAdapter {

    public interface OnTextChoiceListener {
        void onTextChoice(String fn);
    }

    private List<String> items;
    private OnTextChoiceListener listener;

    public TextChoiceAdapter(Context context) {
        super(context);
        items = new ArrayList<>();
        // Field initializers run before the constructor body, so itemClickListener is already set
        // here even though it is declared lower down.
        setClickListener(itemClickListener);
    }

    @Override
    protected String getTextString(int i) {
        return "";
    }

    /**
     * Linear search by equals: returns the first match for duplicate names, or -1 when the name is
     * absent.
     */
    public int indexOf(String n) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(n)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    // 返回所有文字项的数量
    public int getItemCount() {
        return items.size();
    }

    @Override
    /**
     * i:position in items
     */
    protected int getTextResource(int i) {
        // An out-of-range position and a name that FrameManager.getStringResId maps to -1 both show
        // R.string.quatrain.
        if (i < 0 || i >= items.size()) {
            return R.string.quatrain;
        }
        int res = FrameManager.getStringResId(items.get(i));
        if (res != -1) {
            return res;
        }
        else {
            return R.string.quatrain;
        }
    }

    public void setItems(List<String> items) {
        // The list is stored as passed, not copied. The span count is set to the item count, one
        // span per item.
        this.items = items;
        setSpanCount(this.items.size());
        notifyDataSetChanged();
    }

    public void setOnTextChoiceListener(OnTextChoiceListener l) {
        listener = l;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the clicked view's tag; a stale position outside the current
            // list is ignored.
            int pos = (Integer) v.getTag();
            if (pos < 0 || pos >= items.size())
                return;

            String word = items.get(pos);
            setSelectedPosition(pos);
            if (listener != null)
                listener.onTextChoice(word);
        }
    };
}
