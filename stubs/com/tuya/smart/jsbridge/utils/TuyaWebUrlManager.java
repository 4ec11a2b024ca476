// Stand-in for the Tuya hybrid container's page launcher, which is not served: only the members this tree
// calls. The container's own activity is not in this app, so the page opens in the device's
// browser; the title and the login need are the container's and are not used.
package com.tuya.smart.jsbridge.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TuyaWebUrlManager {

    public static void startWebViewActivity(Context context, String url) {
        open(context, url);
    }

    public static void startWebViewActivityNoLoginNeed(Context context, String url) {
        open(context, url);
    }

    public static void startWebViewActivityNoLoginNeedWithTitle(Context context, String title, String url) {
        open(context, url);
    }

    private static void open(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
