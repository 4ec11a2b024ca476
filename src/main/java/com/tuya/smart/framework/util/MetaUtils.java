/*
 * Reads one string from the application's manifest meta-data bundle. It returns the caller's
 * default when the package info can't be loaded, when there is no meta-data bundle, or when the
 * key is absent.
 */
package com.tuya.smart.framework.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tuya.smart.api.logger.LogUtil;

public class MetaUtils {
    public static String getMetaData(Application application, String key,String defaultVal) {
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed because without it the returned ApplicationInfo has a null
            // metaData bundle, so every lookup would fall back to the default.
            applicationInfo = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("MetaUtils", "getMetaData failed: ", e);
        }
        if (applicationInfo == null) {
            return defaultVal;
        }
        if (applicationInfo.metaData == null) {
            return defaultVal;
        }
        // Bundle.getString returns defaultVal both when the key is missing and when it maps to
        // null.
        return applicationInfo.metaData.getString(key, defaultVal);
    }
}
