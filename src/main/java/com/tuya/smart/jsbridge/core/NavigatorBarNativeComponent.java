/*
 * Maps navigator actions onto the container's title bar: the title, toolbar visibility, background
 * colour and the right-side option menu. Its one piece of state, mSetTitle, records an explicitly
 * chosen title from the set-title action or the _ty_navTitle query parameter. A later page-title
 * reset only applies while no such title is recorded. doAction returns null for every action.
 */
package com.tuya.smart.jsbridge.core;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;

public class NavigatorBarNativeComponent implements INativeComponent {
    /**
     * A null value means no explicit title is in force. setTitle and startTitleByPage write it,
     * and resetTitleByPage reads it.
     */
    private String mSetTitle = null;

    @Override
    public Object doAction(HybridContext environment, int action, Object params) {
        if (action == R.id.navigator_set_title_action) {
            setTitle(environment, (String)params);
        } else if (action == R.id.navigator_show_toolbar_action) {
            showToolbar(environment);
        } else if (action == R.id.navigator_hide_toolbar_action) {
            hideToolbar(environment);
        } else if(action == R.id.navigator_rest_title_by_page_action) {
            resetTitleByPage(environment, (String) params);
        } else if (action == R.id.navigator_close_icon_display_action) {
            // no action is taken for the close icon display
        } else if (action == R.id.navigator_set_righturl_clickurl_action) {
            // Expects the title and a click listener, with the red point always off. A wrong
            // length is skipped, and a wrong element type throws ClassCastException, which the
            // empty catch swallows.
            try {
                Object[] args = (Object[]) params;
                if (args != null && args.length == 2) {
                    setRightTitleWitchClickUrl(environment, (String) args[0], false, (View.OnClickListener) args[1]);
                }
            } catch (Exception exception) {
            }
        }
        else if (action == R.id.navigator_set_toolbar_bg_color_action) {
            setToolBarBgColor(environment, (String)params);
        } else if (action == R.id.navigator_start_title_page_action) {
            startTitleByPage(environment, (String) params);
        }
        else if (action == R.id.navigator_set_righturl_notification_clickurl_action) {
            // Expects the title, a Boolean red-point flag and a listener. A null flag throws on
            // unboxing, and the catch swallows that as well.
            try {
                Object[] args = (Object[]) params;
                if (args != null && args.length == 3) {
                    setRightTitleWitchClickUrl(environment, (String) args[0], (Boolean) args[1], (View.OnClickListener) args[2]);
                }
            } catch (Exception exception) {
            }
        }
        return null;
    }

    @Override
    public int getId() {
        return R.id.navigator_component;
    }

    private void setTitle(HybridContext env, String title) {
        if (env == null) {
            return ;
        }
        // Storing a null title also reopens the title slot, so later page titles will apply again.
        mSetTitle = title;
        env.getContainerInstance().setTitle(title);
    }

    private void showToolbar(HybridContext environment) {
        if (environment == null) {
            return ;
        }
        environment.getContainerInstance().showToolbar();
    }

    private void hideToolbar(HybridContext environment) {
        if (environment == null) {
            return ;
        }
        environment.getContainerInstance().hideToolbar();
    }

    /**
     * 未设置标题时使用page标题
     */
    private void resetTitleByPage(HybridContext environment, String pageTitle) {
        if (environment == null) {
            return ;
        }
        if (mSetTitle == null) {
            environment.getContainerInstance().setTitle(pageTitle);
       }
    }

    /**
     * 开始获取page标题
     * @param targetUrl
     */
    private void startTitleByPage(HybridContext environment, String targetUrl) {
        if (environment == null) {
            return ;
        }
        Uri uri = Uri.parse(targetUrl);
        // A URL without a query leaves mSetTitle unchanged.
        if (uri == null || TextUtils.isEmpty(uri.getQuery())) {
            return;
        }
        String title = uri.getQueryParameter("_ty_navTitle");
        // A query without _ty_navTitle clears mSetTitle to null. For example,
        // ...?_ty_navTitle=Home sets "Home", ...?a=1 clears the recorded title, and a URL with no
        // query keeps it.
        mSetTitle = title;
        if (title != null) {
            environment.getContainerInstance().setTitle(title);
        }
    }

    /**
     * Toggles the close icon between VISIBLE and GONE, so a hidden icon takes no layout space.
     */
    private void showOrHideCloseIcon(HybridContext environment, boolean isShow) {
        if (environment == null) {
            return ;
        }
        View closeImage = environment.getContainerInstance().getCloseIcon();
        closeImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setRightTitleWitchClickUrl(HybridContext environment, String title, boolean showRedPoint, View.OnClickListener clickListener) {
        if (environment == null) {
            return ;
        }
        // A null or empty title hides the right title, and it is normalised to "" so the container
        // never receives null.
        boolean showRightTitle = !TextUtils.isEmpty(title);
        if(!showRightTitle){
            title = "";
        }
        environment.getContainerInstance().updateOptionMenu(showRightTitle, title, showRedPoint, clickListener);
    }

    private void setToolBarBgColor(HybridContext environment, String color) {
        if (environment == null) {
            return;
        }
        // The colour string is passed on unchanged, and the container does any parsing.
        environment.getContainerInstance().setTitleBgColor(color);
    }
}
