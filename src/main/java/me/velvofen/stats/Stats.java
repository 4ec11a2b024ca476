/*
 * Forwards an activity to UserSession.onActivity as the tracking entry point.
 */
package me.velvofen.stats;

import android.app.Activity;

import me.velvofen.stats.session.UserSession;

public class Stats {
    public static void trackActivity(Activity activity) {
        UserSession.onActivity(activity);
    }

}
