/*
 * Wires MakeMonkeyActivity's views in the ButterKnife style. The constructor looks up five
 * required ImageViews into the activity's fields. It attaches debounced click listeners that call
 * showPickDialog and close, and keeps the two clickable views. unbind undoes all of this and may
 * run only once, since it clears the target it checks.
 */
package me.velvofen.monkey;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class MakeMonkeyActivity_ViewBinding implements Unbinder {
    private MakeMonkeyActivity target;
    private View closeView;
    private View startButtonView;

    /**
     * Each description string names the field or method that needs the view and appears in the
     * error ButterKnife raises when a required id is missing from the layout.
     */
    public MakeMonkeyActivity_ViewBinding(final MakeMonkeyActivity makeMonkeyActivity, View view) {
        this.target = makeMonkeyActivity;
        makeMonkeyActivity.mMonkeyIndexHeart1 = Utils.findRequiredViewAsType(view, R.id.monkey_index_heart1, "field 'mMonkeyIndexHeart1'", ImageView.class);
        makeMonkeyActivity.mMonkeyIndexHeart2 = Utils.findRequiredViewAsType(view, R.id.monkey_index_heart2, "field 'mMonkeyIndexHeart2'", ImageView.class);
        makeMonkeyActivity.mMonkeyIndexHeart3 = Utils.findRequiredViewAsType(view, R.id.monkey_index_heart3, "field 'mMonkeyIndexHeart3'", ImageView.class);
        makeMonkeyActivity.mMonkeyIndexCloud = Utils.findRequiredViewAsType(view, R.id.monkey_index_cloud, "field 'mMonkeyIndexCloud'", ImageView.class);
        makeMonkeyActivity.mMonkeyIndexMonkey = Utils.findRequiredViewAsType(view, R.id.monkey_index_monkey, "field 'mMonkeyIndexMonkey'", ImageView.class);
        View clickableView = Utils.findRequiredView(view, R.id.monkey_index_start_btn, "method 'showPickDialog'");
        this.startButtonView = clickableView;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so rapid taps on start do not open several dialogs.
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                makeMonkeyActivity.showPickDialog();
            }
        });
        // The same local is reused for the close view, so the start view must already be stored in
        // startButtonView.
        clickableView = Utils.findRequiredView(view, R.id.monkey_index_close, "method 'close'");
        this.closeView = clickableView;
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                makeMonkeyActivity.close();
            }
        });
    }

    @Override
    public void unbind() {
        MakeMonkeyActivity makeMonkeyActivity = this.target;
        if (makeMonkeyActivity == null) {
            // A second call finds target null and throws instead of clearing again.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        makeMonkeyActivity.mMonkeyIndexHeart1 = null;
        makeMonkeyActivity.mMonkeyIndexHeart2 = null;
        makeMonkeyActivity.mMonkeyIndexHeart3 = null;
        makeMonkeyActivity.mMonkeyIndexCloud = null;
        makeMonkeyActivity.mMonkeyIndexMonkey = null;
        // Removing the listeners stops the views from holding the anonymous classes that capture
        // the activity.
        this.startButtonView.setOnClickListener(null);
        this.startButtonView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
