/*
 * Starts activities and shows short toast messages, returning quietly when the context is null.
 * The slide-in-right/slide-out-left transition is applied only after the start call and only when
 * the caller is an Activity. When the launch comes from a non-Activity context, the methods add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires for starting an activity outside an activity
 * task.
 */
package me.velvofen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import me.velvofen.R;

/**
 * UiHelper class provides some helper methods for Android UI common usage.
 */
public class UiHelper {

	public static void openActivityForResult(Activity activity, Intent intent,
			int reqCode, boolean animated) {
		if (activity == null) {
			return;
		}
		activity.startActivityForResult(intent, reqCode);
		if (animated) {
			// overridePendingTransition must follow startActivityForResult to affect the
			// transition that call just began.
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	public static void startActivity(Context context, Intent intent, boolean animated) {
		if (context == null) {
			return;
		}
		boolean originContextIsActivity = false;
		if (context instanceof Activity) {
			originContextIsActivity = true;
		} else {
			// setFlags replaces every flag already on the caller's intent with
			// FLAG_ACTIVITY_NEW_TASK alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (animated && originContextIsActivity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	public static void startActivityWithClass(Context context, Class<? extends Activity> cls, Intent intent, boolean animated) {
		if (context == null) {
			return;
		}
		// When an intent is passed, cls is ignored and no NEW_TASK flag is added, even for a
		// non-Activity context.
		if (intent == null) {
			intent = new Intent(context, cls);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		context.startActivity(intent);
		if (animated && (context instanceof Activity)) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
	
	public static void showToast(Context context, int msgId) {
		if (context == null) {
			return;
		}
		// msgId must be a string resource id, since it is resolved through getString before the
		// toast is built.
		Toast.makeText(context, context.getString(msgId), Toast.LENGTH_SHORT).show();
	}

    public static void showToastMessage(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

	/**
	 * duration is passed straight to Toast, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG are the
	 * expected values.
	 */
	public static void showToastWithDuration(Context context, int msgId, int duration) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, context.getString(msgId), duration).show();
	}

}
