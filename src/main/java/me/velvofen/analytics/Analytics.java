/*
 * Static hooks for lifecycle, page, error and event reporting that callers use without holding an
 * instance. As written, the lifecycle, page and logEvent-style methods have empty bodies, so
 * calling them has no effect. reportError acts only when the SDK debug flag is set, and onEvent
 * forwards to logEvent with a null activity.
 */
package me.velvofen.analytics;

import android.app.Activity;
import android.content.Context;

import com.solsator.sdk.SolsatorSdk;

import java.util.Map;

public class Analytics {
    public static void onResume(Context context) {
    }

	public static void onPageStart(Context context, String viewId) {
	 }
	
	public static void onPageStart(String viewId) {
	 }

    /**
     * In debug builds the error is printed and is rethrown wrapped, so it crashes. Otherwise it
     * is ignored.
     */
    public static void reportError(Throwable e) {
        if (SolsatorSdk.debug) {
            e.printStackTrace();
            // Wrapping in RuntimeException lets any Throwable, including a checked one, escape a
            // method that declares no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static void onPause(Context context) {
    }


	public static void onPageEnd(Context context, String viewId) {
	 }
	
	public static void onPageEnd(String viewId) {
	 }


    public static void onEvent(String id) {
        // Passes null for the activity, so logEvent must tolerate a missing activity.
        logEvent(null, id);
    }

    public static void logEvent(Activity context, String eventId) {
	}

	public static void logEventWithLabel(Activity context, String eventId, String eventAttrName, String eventAttrValue) {
	}

	public static void logEventWithParams(Activity context, String eventId, Map<String, String> params) {
	}
}
