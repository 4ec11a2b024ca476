package me.velvofen.app;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.broadcast.ReceiverManager;
import com.solsator.sdk.model.User;

import java.util.ArrayList;

import me.velvofen.cache.ServerController;
import me.velvofen.login.LoginActivity;
import me.velvofen.stats.session.UserSession;

/**
 * Keeps the open screens in the order they were created, so they can be closed together, and
 * handles exit and logout.
 */
public class AppManager {
    private static final ArrayList<Activity> activities = new ArrayList<>();

    public interface LogoutCallback {
        void onResult(boolean result);
    }

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes the count most recently created screens, the current one included.
     */
    public static synchronized void finishRecent(int count) {
        for (int i = 0; i < count && !activities.isEmpty(); i++) {
            activities.remove(activities.size() - 1).finish();
        }
    }

    /**
     * Closes every screen; with stopServices the local server and transfer receivers stop too.
     */
    public static void exit(boolean stopServices) {
        finishAll();
        if (stopServices) {
            ServerController.stopServer(VelvofenApp.context);
            ReceiverManager.stop();
        }
    }

    /**
     * Logs out on the server, then locally whatever the answer, and opens the login screen.
     */
    public static void logout(Activity activity) {
        logout(activity, null);
    }

    /**
     * Like logout(Activity), but the callback gets the server's answer and opens the next screen
     * itself.
     */
    public static void logout(final Activity activity, final LogoutCallback callback) {
        new UserApi().logout(new BaseApi.ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                clearUser(activity);
                if (callback != null) {
                    callback.onResult(success);
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });
    }

    private static void clearUser(Activity activity) {
        UserSession.endSession(activity);
        exit(true);
        SolsatorSdk.currentUser = new User();
        User.saveData(SolsatorSdk.currentUser);
    }
}
