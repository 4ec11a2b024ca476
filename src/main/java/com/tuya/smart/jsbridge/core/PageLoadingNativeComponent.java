/*
 * When the page-loading display action arrives, this shows or hides an in-page loading animation,
 * but only if the container has page loading enabled. It always returns null.
 */
package com.tuya.smart.jsbridge.core;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;
import com.tuya.smart.jsbridge.uispec.ProgressUtils;

public class PageLoadingNativeComponent implements INativeComponent {
    @Override
    public Object doAction(HybridContext environment, int action, Object params) {
        if (action == R.id.pageloading_display_action) {
            // params must be a non-null Boolean; unboxing a null throws before showOrHideLoading
            // runs.
            showOrHideLoading(environment, (Boolean) params);
        }
        return null;
    }

    @Override
    public int getId() {
        return R.id.pageloading_component;
    }

    private void showOrHideLoading(HybridContext hybridContext, boolean isShow) {
        if (hybridContext.getContainerInstance().isEnablePageLoading()) {
            // Any exception from ProgressUtils is swallowed, so a loading-UI failure never reaches
            // the caller. Hiding needs no activity.
            try {
                if (isShow) {
                    ProgressUtils.showLoadingAnimViewInPage(hybridContext.getCurrentActivity());
                } else {
                    ProgressUtils.hideLoadingAnimViewInPage();
                }
            } catch (Exception e) {
            }
        }
    }
}
