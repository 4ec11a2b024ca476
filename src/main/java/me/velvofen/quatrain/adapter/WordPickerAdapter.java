/*
 * Feeds RotateMenuAdapter a list of words, each shown as an icon that FrameManager looks up from
 * the word. Tapping an item selects it in the base adapter and reports the word to an optional
 * listener.
 */
package me.velvofen.quatrain.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.quatrain.frame.FrameManager;
import me.velvofen.widget.editor.RotateMenuAdapter;

public class WordPickerAdapter extends RotateMenuAdapter {
    public interface OnWordPickedListener {
        void onWordPicked(String word);
    }

    private List<String> words;
    private OnWordPickedListener listener;

    public WordPickerAdapter(Context context) {
        super(context);
        // itemClickListener is already set here, because field initializers run before the rest of
        // the constructor.
        setClickListener(itemClickListener);
        words = new ArrayList<>();
        // Tag mode 1 and the cover are settings of RotateMenuAdapter, applied once at
        // construction.
        setTagMode(1);
        setShowCover(true);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * Returns the first equal word, or -1 when the word is absent.
     */
    public int indexOf(String word) {
        for (int i = 0; i < words.size(); ++i)
            if (words.get(i).equals(word))
                return i;
        return -1;
    }

    public void setWords(List<String> words) {
        // The old selection is cleared before the list changes, so it cannot point at a different
        // word. The words are copied into the adapter's own list.
        setSelectedPosition(-1);
        this.words.clear();
        this.words.addAll(words);
        notifyDataSetChanged();
    }

    public void setOnWordPickedListener(OnWordPickedListener l) {
        listener = l;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the view's tag; a stale position outside the list is
            // ignored.
            int pos = (Integer) v.getTag();
            if (pos < 0 || pos >= words.size())
                return;

            String word = words.get(pos);
            setSelectedPosition(pos);
            if (listener != null)
                listener.onWordPicked(word);
        }
    };

    @Override
    protected int getImageResource(int i) {
        // Out-of-range positions and words with no icon, where FrameManager returns -1, both fall
        // back to at_filter_back_middle.
        if (i >= 0 && i < words.size()) {
            int res = FrameManager.getIconResId(words.get(i));
            if (res != -1)
                return res;
        }
        return R.drawable.at_filter_back_middle;
    }
}
