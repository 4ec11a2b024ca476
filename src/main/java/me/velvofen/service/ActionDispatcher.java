/*
 * Routes a small set of named actions to their handlers. dispatch ignores any host not registered
 * in ACTIONS. For a known host it does one of three things: records an analytics event and opens
 * app rating, runs the upgrade guide check, or opens a social page. The page opener prefers the
 * installed com.facebook.katana app, picks a link form by its version code, and falls back to a
 * web URL when that fails.
 */
package me.velvofen.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.analytics.Analytics;
import me.velvofen.util.UrlRouter;
import me.velvofen.util.Upgrade2tbUtils;

public class ActionDispatcher {
    /**
     * Registered hosts; dispatch returns early for any host not listed here, so a new action needs
     * both an entry here and a branch in dispatch.
     */
    private static final List<String> ACTIONS = new ArrayList<>();

    static {
        ACTIONS.add("rateVelvofen");
        ACTIONS.add("upgrade2tb");
        ACTIONS.add("facebook");
    }

    private Context context;

    public ActionDispatcher(Context context) {

        this.context = context;
    }

    public static void dispatch(String host, Context context) {
        if (!ACTIONS.contains(host)) {
            return;
        }

        ActionDispatcher dispatcher = new ActionDispatcher(context);

        if (TextUtils.equals(host, "rateVelvofen")) {
            dispatcher.rateVelvofen();
        } else if (TextUtils.equals(host, "upgrade2tb")) {
            Upgrade2tbUtils.checkPushGuide(context);
        } else if (TextUtils.equals(host, "facebook")) {
            dispatcher.openFacebook(context);
        }
    }


    public void rateVelvofen() {
        Analytics.onEvent("event_profile_rate");
        CoordinateValidator.rateApp(context);
    }

    public void openFacebook(Context context) {
        try {
            int versionCode = 3002850;

            PackageManager packageManager = context.getPackageManager();

            // Throws PackageManager.NameNotFoundException when the app is not installed, which
            // lands in the catch and opens the web page instead.
            PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);

            // newer Facebook apps open web pages through the facewebmodal scheme
            if (info.versionCode >= versionCode) {
                String url = "fb://facewebmodal/f?href=" + "https://www.facebook.com/examplebrand";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else {
                String url = "fb://page/ExampleBrand";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }

        } catch (Exception e) {
            // Any failure ends here with the plain web address, including a missing app or no
            // activity for the fb link.
            new UrlRouter("https://www.facebook.com/examplebrand").start(context);
        }
    }
}
