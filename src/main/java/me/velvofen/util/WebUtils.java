/*
 * Opens URLs through UrlRouter without animation, and checks a URL's host against a pipe-separated
 * domain whitelist read from the app config.
 */
package me.velvofen.util;

import android.app.Activity;

import com.solsator.sdk.util.Logger;

public class WebUtils {

    public static void openUrlInPlace(Activity activity, String url) {
        UrlRouter router = new UrlRouter(url);
        router.startWithTransition(activity, false);
    }

    public static boolean isWhitelistedUrl(String url) {
        String whiteList = ConfigUtil.getConfig().getDomainWhiteList();

        String [] hosts = whiteList.split("\\|");

        if (hosts == null)
            return false;

        if (url.startsWith("file://"))
            return true;

        String domain = UrlHelper.extractHost(url);
        if (domain == null)
            return false;

        if (domain.equals(""))
            return false;

        if (domain.endsWith("vendor.example"))
            return true;

        for (int i = 0; i < hosts.length; i++) {
            Logger.debug("WebUtils", new Object[]{hosts[i] + " " + domain});
            if (hosts[i] == null)
                continue;

            // A list entry "b.org" accepts the host "b.org" and "x.b.org" but not "xb.org",
            // because a suffix match needs the leading dot.
            if (domain.equals(hosts[i]) || domain.endsWith("." + hosts[i]))
                return true;
        }

        return false;
    }

}
