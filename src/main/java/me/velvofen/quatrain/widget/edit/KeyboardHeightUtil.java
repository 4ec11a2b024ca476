/*
 * Hands out view ids from a process-wide counter, hides the soft keyboard for whichever view has
 * focus in an Activity, and keeps a keyboard height in a static field that is mirrored to the
 * default shared preferences under DEF_KEYBOARDHEIGHT. Reading the height prefers a positive
 * stored value and otherwise falls back to the in-memory one.
 */
package me.velvofen.quatrain.widget.edit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicInteger;

public class KeyboardHeightUtil {

    /**
     * Next id to hand out; it starts at 1 and stays within 1..0x00FFFFFF.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * In-process height, returned whenever no positive value has been stored; 256 is what callers
     * get if nothing was ever saved.
     */
    private static int keyboardHeight = 256;

    /**
     * Compare-and-set loop: it returns the current value and stores the next one, retrying if
     * another thread moved the counter first. At 0x00FFFFFF it returns that value and stores 1.
     * Ids therefore stay below 0x01000000, apart from resource ids, whose top byte is nonzero.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = idCounter.get();

            int newValue = result + 1;

            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }

            if (idCounter.compareAndSet(result, newValue)) {

                return result;

            }
        }
    }

    /**
     * The context must be an Activity or the cast throws; nothing happens when no view has focus.
     */
    public static void hideSoftKeyboard(Context context) {
        // Hide the soft keyboard
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            Activity activity = (Activity) context;
            if (activity.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

    }

    /**
     * Writes with a synchronous commit only when the value differs from the cached one, then
     * caches it either way.
     */
    public static void saveKeyboardHeight(Context context, int keyboardHeight) {
        if (KeyboardHeightUtil.keyboardHeight != keyboardHeight) {
            //update Keyboard Height
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt("DEF_KEYBOARDHEIGHT", keyboardHeight).commit();
        }
        KeyboardHeightUtil.keyboardHeight = keyboardHeight;
    }

    /**
     * Example: a stored value of 0 or a missing key returns the cached value; a stored 800 with a
     * cache of 256 updates the cache and returns 800.
     */
    public static int getKeyboardHeight(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int height = sp.getInt("DEF_KEYBOARDHEIGHT", 0);
        if (height > 0) {
            if (KeyboardHeightUtil.keyboardHeight != height) {
                saveKeyboardHeight(context, height);
            }
        }
        return KeyboardHeightUtil.keyboardHeight;
    }


}
