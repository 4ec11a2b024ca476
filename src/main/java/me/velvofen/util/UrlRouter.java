/*
 * Turns a URL string into an explicit activity launch. Custom-scheme URLs are resolved by name
 * through DeepLinkRouter.routes, and some names add a tab extra. http and https URLs go to the
 * "browser" entry, with the full URL kept as the "url" parameter. Every params entry becomes a
 * String extra. start, startWithTransition and startWithAnimations all call launch with request
 * code 0 and differ only in the animation they request.
 */
package me.velvofen.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import me.velvofen.R;

public class UrlRouter extends UrlParser {

    private Class <? extends Activity> activityClass;

    public UrlRouter(String url) {
        super(url);
        // parse runs after super(url) has returned, so it sees whatever the superclass constructor
        // set up, including params and baseUrl.
        parse(url);
    }

    public static void openUrl(Context context, String url) {
        // Prefixing the app's custom scheme sends the string down the route-name branch of parse.
        UrlRouter router = new UrlRouter("velvofen://" + url);
        router.start(context);
    }

    private void parse(String url) {

        if (url == null)
            return;

        if (url.startsWith("velvofen://")) {
            parseQuery();
        }
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            // The full web URL is handed on as an extra, so the browser route needs no further
            // parsing.
            params.put("url", url);
            activityClass = DeepLinkRouter.routes.get("browser");
        }
    }

    private void parseQuery() {
        applyTabParams(baseUrl);
        activityClass = DeepLinkRouter.routes.get(baseUrl);
    }

    /**
     * Tab screens get "extra_tab" values ("0" photos, "1" album, "2" location, "3" profile), while
     * the photo story names set "current_tab" instead. Any other name adds nothing.
     */
    private void applyTabParams(String baseUrl) {
        if (baseUrl.equals("photos")) {
            params.put("extra_tab", "0");
        }

        else if (baseUrl.equals("location")) {
            params.put("extra_tab", "2");
        }

        else if (baseUrl.equals("profile")) {
            params.put("extra_tab", "3");
        }

        else if (baseUrl.equals("album")) {
            params.put("extra_tab", "1");
        }

        else if (baseUrl.equals("photostory")) {
            params.put("current_tab", "0");
        }

        else if (baseUrl.equals("photostory_choice")) {
            params.put("current_tab", "1");
        }
    }

    @Override
    protected String getPrefix(String url) {
        String prefix = "";

        if (url.startsWith("velvofen://"))
            prefix = "velvofen://";
        else if (url.startsWith("http://"))
            prefix = "http://";
        else if (url.startsWith("https://"))
            prefix = "https://";

        return prefix;
    }

    public void start(Context context) {
        startWithTransition(context, true);
    }

    public void startWithAnimations(Context context, int inAnimId, int outAnimId) {
        launch(context, false, 0, inAnimId, outAnimId);
    }

    public void startFromFragment(Context context, Fragment fragment, int requestCode) {
        if (context == null)
            return;

        if (activityClass == null)
            return;

        Intent intent = new Intent(context, activityClass);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // A non-Activity context cannot start an activity into an existing task, so NEW_TASK is
        // added. setFlags replaces any earlier flags.
        boolean isFromActivity = context instanceof Activity;

        if (!isFromActivity)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A zero request code means a plain start with no result expected.
        if (requestCode != 0) {
            fragment.startActivityForResult(intent, requestCode);
        }
        else {
            fragment.startActivity(intent);
        }
    }

    public void startWithTransition(Context context, boolean animated) {
        launch(context, animated, 0, 0, 0);
    }

    public void launch(Context context, boolean animated, int requestCode, int enterAnimationId, int exitAnimationId) {
        if (context == null)
            return;

        if (activityClass == null)
            return;

        Intent intent = new Intent(context, activityClass);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        boolean isFromActivity = context instanceof Activity;
        if (!isFromActivity)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A result is requested only when the context is an Activity; otherwise the request code
        // is dropped and a plain start happens.
        if (requestCode != 0 && isFromActivity) {
            // only support context init from activity
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
        else {
            context.startActivity(intent);
        }

        // overridePendingTransition exists only on Activity, so other contexts get no animation
        // override.
        if (!isFromActivity) {
            return;
        }

        // animated true forces the forward slide and ignores the passed ids. false uses them as
        // given, and 0 for both means no animation.
        if (animated) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else {
            ((Activity) context).overridePendingTransition(enterAnimationId, exitAnimationId);
        }
    }

}
