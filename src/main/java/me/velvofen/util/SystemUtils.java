/*
 * Static checks of the device and of this app's role as camera: manufacturer and build-increment
 * matches, which package resolves the image capture intent, and a stored flag for a guide tip.
 */
package me.velvofen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.MediaStore;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.PreferenceStore;

public class SystemUtils {
    /**
     * Returns the package the system resolves for ACTION_IMAGE_CAPTURE, or an empty string instead
     * of null when nothing resolves, so isDefaultCameraApp can call equals directly.
     */
    public static String getDefaultCameraPackage(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, 0);

        if (resolveInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return "";
    }

    public static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (manufacturer.equals("XIAOMI")) {
            return true;
        }
        return false;
    }

    /**
     * Exact match on the upper-cased manufacturer, so "oppo" matches but "OPPO Mobile" does not.
     */
    public static boolean isSpecialBrand() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (manufacturer.equals("MEIZU")) {
            return true;
        }
        if (manufacturer.equals("BBK")) {
            return true;
        }
        if (manufacturer.equals("OPPO")) {
            return true;
        }
        if (manufacturer.equals("LGE")) {
            return true;
        }
        return false;
    }

    public static boolean isSpecialRom() {
        // Substring match on the upper-cased build increment; for example, "abc.jxd.1" contains
        // JXD and returns true.
        String rom = Build.VERSION.INCREMENTAL.toUpperCase();
        if (rom.contains("JXD")) {
            return true;
        }
        if (rom.contains("JLB")) {
            return true;
        }
        if (rom.contains("JHF")) {
            return true;
        }
        if (rom.contains("KXD")) {
            return true;
        }
        return false;
    }

    public static boolean isDefaultCameraApp() {
        // Needs SolsatorSdk.appContext to be set; the result is true when this app's own package
        // resolves the capture intent.
        return getDefaultCameraPackage(SolsatorSdk.appContext).equals(SolsatorSdk.appContext.getPackageName());
    }

    public static boolean isClickGuideShown() {
        return PreferenceStore.getBoolean("is_click_guide_default_camrera_tip", false);
    }
}
