package me.velvofen.edit.navigation;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    /**
     * Opens the screen with the given enter and exit animations.
     */
    public static void startActivity(Activity activity, Class<? extends Activity> target, int enterAnim, int exitAnim) {
        activity.startActivity(new Intent(activity, target));
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
