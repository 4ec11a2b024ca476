/*
 * Connects a SdcardSettingsActivity to its layout. The list view is stored in mListView, and its
 * item clicks call onItemClick with the row position. Debounced clicks on the left view call
 * clickLeft. unbind clears the field and both listeners, and it throws if the binding was already
 * cleared.
 */
package me.velvofen.sdcard.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class SdcardSettingsActivity_ViewBinding implements Unbinder {
    private SdcardSettingsActivity target;

    private View listView;
    private View leftView;

    public SdcardSettingsActivity_ViewBinding(final SdcardSettingsActivity target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the item-click method, so the same view is cast,
        // assigned and kept for unbind.
        view = Utils.findRequiredView(source, R.id.listview, "field 'mListView' and method 'onItemClick'");
        target.mListView = Utils.castView(view, R.id.listview, "field 'mListView'", ListView.class);
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the position argument is passed on; the row view and the row id are
                // dropped.
                target.onItemClick(p2);
            }
        });
        view = Utils.findRequiredView(source, R.id.left, "method 'clickLeft'");
        leftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLeft();
            }
        });
    }

    @Override
    public void unbind() {
        SdcardSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;

        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;
        leftView.setOnClickListener(null);
        leftView = null;
    }
}
