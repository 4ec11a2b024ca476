/*
 * Static session hooks called with an activity or a context. As written, onActivity does nothing,
 * and startSession and endSession only read SolsatorSdk.currentUser into a local variable.
 */
package me.velvofen.stats.session;

import android.app.Activity;
import android.content.Context;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.User;

public class UserSession {

    public static void onActivity(Activity activity) {
    }

    public static final void startSession(Context context) {
        User currentUser = SolsatorSdk.currentUser;
    }

    public static final void endSession(Context context) {
        User currentUser = SolsatorSdk.currentUser;
    }
}
