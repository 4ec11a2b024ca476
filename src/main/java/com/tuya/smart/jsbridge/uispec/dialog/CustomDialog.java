/*
 * Dialog subclass whose show() can hide the system navigation bar while the dialog is on screen.
 * It skips that work when the dialog is marked centered, when the host activity already shows no
 * navigation bar, or when the device brand is vivo. Otherwise it makes the window unfocusable and
 * shows it. It then hides the navigation bar, installs a listener that reapplies the hiding on
 * every system UI change, and makes the window focusable again. The window is cached by every
 * constructor, and setIsCenter must be called before show() to affect which path runs.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog  {


    /**
     * When true, show() goes straight to super.show(); FamilyDialog sets this to !isBottom, so
     * only bottom dialogs take the hiding path.
     */
    private boolean isCenter;
    // 判断华为手机的区分标识
    private static final String BRAND_HUAWEI = "HUAWEI";
    // 判断OPPO手机的区分标识
    private static final String BRAND_OPPO = "OPPO";
    // 判断小米手机的区分标识
    private static final String BRAND_XIAOMI = "Xiaomi";

    private static final String BRAND_VIVO = "vivo";

    /**
     * Taken from getWindow() in each constructor and passed to the flag and navigation-bar helpers
     * in show().
     */
    private Window window = null;

    public CustomDialog(Context context) {
        super(context);
        window = getWindow();
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        window = getWindow();
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        window = getWindow();
    }

    /**
     * Result comes only from the device key map: true when a physical back key is reported by
     * KeyCharacterMap.deviceHasKey.
     */
    public static boolean checkDeviceHasNavigationBar2(Context activity) {

        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);


    }


    /**
     * 华为手机
     */
    private static boolean isHuawei() {
        // Both sides are lower-cased, so a brand reported as "huawei" or "HUAWEI" matches alike.
        return TextUtils.equals(BRAND_HUAWEI.toLowerCase(), Build.BRAND.toLowerCase());
    }

    /**
     * OPPO手机
     */
    private static boolean isOppo() {
        return TextUtils.equals(BRAND_OPPO.toLowerCase(), Build.BRAND.toLowerCase());
    }
    /**
     *vivo手机
     */
    public static boolean isVivo(){
        // Public and called from show(): a vivo brand makes show() skip the navigation-bar
        // handling entirely.
        return TextUtils.equals(BRAND_VIVO.toLowerCase(),Build.BRAND.toLowerCase());
    }

    /**
     * 小米手机
     */
    private static boolean isXiaomi() {
        return TextUtils.equals(BRAND_XIAOMI.toLowerCase(), Build.BRAND.toLowerCase());
    }

    private void focusNotAle(Window window) {
        // Passing FLAG_NOT_FOCUSABLE as both value and mask turns on just that bit and leaves
        // every other window flag as it was.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void clearFocusNotAle(Window window) {
        // Undoes focusNotAle after show() so the dialog window can take focus and key input again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 隐藏底部虚拟键盘
     *
     * @param window
     */
    public void hideNavigationBar(final Window window) {
        // Hides the bar right away; the listener registered next reapplies the flags whenever the
        // system reports a visibility change, such as after the user brings the bar back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // LAYOUT_HIDE_NAVIGATION is added on each change so content is laid out as if the
                // bar were absent, keeping the layout from shifting when the bar toggles.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                // IMMERSIVE_STICKY exists from KitKat. Older versions fall back to LOW_PROFILE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    /**
     * True only on Lollipop or later when the dialog's context unwraps to an Activity whose decor
     * view has no navigationBarBackground view, or has one that is INVISIBLE or GONE; an older
     * API, a context that is not a ContextThemeWrapper, or a base context that is not an Activity
     * all give false.
     */
    public boolean isFullScreenMode() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context dialogContext = getContext();
            if (dialogContext instanceof ContextThemeWrapper) {
                // Only one wrapper level is unwrapped; if the Activity sits deeper than one
                // getBaseContext() call, the check falls through to false.
                Context baseContext = ((ContextThemeWrapper) dialogContext).getBaseContext();
                if (baseContext instanceof Activity) {
                    View decorView = ((Activity) baseContext).getWindow().getDecorView();
                    View navigationBarBackground = decorView.findViewById(android.R.id.navigationBarBackground);
                    // Example: a VISIBLE navigationBarBackground makes both parts false, so the
                    // method returns false and show() hides the bar itself.
                    boolean hasNoNavigationBar = navigationBarBackground != null && (navigationBarBackground.getVisibility() == View.INVISIBLE || navigationBarBackground.getVisibility() == View.GONE);
                    return navigationBarBackground == null || hasNoNavigationBar;
                }
            }
        }
        return false;
    }

    public void setIsCenter(boolean isCenter){
        // Has no effect on a dialog that is already showing; it is read only inside show().
        this.isCenter=isCenter;
    }

    @Override
    public void show() {
        //判断是否隐藏底部虚拟按键,如果隐藏了 那么后面的处理没有意义
        if (isCenter||isFullScreenMode()||isVivo()) {
            super.show();
        } else {
            // Order matters: the window is unfocusable while it is shown, then the bar is hidden,
            // and focus is restored only afterwards.
            focusNotAle(window);
            super.show();
            hideNavigationBar(window);
            clearFocusNotAle(window);
        }

    }
}
