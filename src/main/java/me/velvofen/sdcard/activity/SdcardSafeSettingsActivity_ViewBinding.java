/*
 * Binds a SdcardSafeSettingsActivity to its layout. The constructor looks up four text views by id
 * and assigns them to the activity's fields. It also wires the left and sure buttons to clickLeft
 * and confirmButton through debouncing listeners. unbind undoes all of this and works only once
 * per binding, because a second call finds target null and throws.
 */
package me.velvofen.sdcard.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class SdcardSafeSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private SdcardSafeSettingsActivity target;

    /**
     * Kept so unbind can remove the click listener that the constructor set on this view.
     */
    private View leftView;
    private View buttonSureView;

    public SdcardSafeSettingsActivity_ViewBinding(final SdcardSafeSettingsActivity target, View source) {
        this.target = target;

        View view;
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
        target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", TextView.class);
        target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", TextView.class);
        target.confirmNewPassword = Utils.findRequiredViewAsType(source, R.id.confirm_new_password, "field 'confirmNewPassword'", TextView.class);
        // findRequiredView throws if source has no view with this id; the description string names
        // the method in that error.
        view = Utils.findRequiredView(source, R.id.left, "method 'clickLeft'");
        leftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLeft();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_sure, "method 'confirmButton'");
        buttonSureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmButton();
            }
        });
    }

    @Override
    public void unbind() {
        SdcardSafeSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the null check above rejects any later call.
        this.target = null;

        target.mainTitle = null;
        target.oldPassword = null;
        target.newPassword = null;
        target.confirmNewPassword = null;

        leftView.setOnClickListener(null);
        leftView = null;
        buttonSureView.setOnClickListener(null);
        buttonSureView = null;
    }
}
