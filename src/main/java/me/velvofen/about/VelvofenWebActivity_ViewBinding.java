/*
 * ButterKnife view binding for VelvofenWebActivity: it looks up the required views in the source
 * view, assigns mTipsTV and sends clicks on the forget-password link to gotoForgetPassword. unbind
 * drops these references and may be called only once.
 */
package me.velvofen.about;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

/**
 * ButterKnife binding for VelvofenWebActivity. It fills mTipsTV and wires the forget-password
 * click.
 */
public class VelvofenWebActivity_ViewBinding implements Unbinder {
    private VelvofenWebActivity target;
    private View forgetPasswordView;

    public VelvofenWebActivity_ViewBinding(VelvofenWebActivity target, View source) {
        this.target = target;

        // If the view is missing, ButterKnife fails with an error that names the field and method
        // given in these strings.
        target.mTipsTV = Utils.findRequiredViewAsType(source, R.id.tv_web_velvofen_tips, "field 'mTipsTV'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_web_velvofen_forget_password, "method 'gotoForgetPassword'");
        forgetPasswordView = view;
        // The debouncing listener ignores a second tap that comes while the first is still being
        // handled, so the screen does not open twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoForgetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        VelvofenWebActivity target = this.target;
        // A second call throws, because the target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTipsTV = null;

        // Removing the listener releases the click handler's hold on the activity.
        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;
    }
}
