/*
 * Two screen helpers: one shows a toast from a string resource, the other starts an activity for a
 * result, with a right-to-left slide when asked.
 */
package me.velvofen.edit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import me.velvofen.R;

public final class EditUtils {
    private EditUtils() {
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showToast(Context context, int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }

    /**
     * With slideIn the new screen slides in from the right.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, boolean slideIn) {
        activity.startActivityForResult(intent, requestCode);
        // Without slideIn, the system's default transition is left in place.
        if (slideIn) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
