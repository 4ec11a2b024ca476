/*
 * Classifies the active connection into one of four integer codes and answers connectivity
 * questions from that code. getNetworkType queries ConnectivityManager on each call, and the
 * context-taking helpers pass its result to the matching code test. isNetworkUsable also consults
 * the Wi-Fi-only upload setting in PushSettings.
 */
package com.solsator.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solsator.sdk.provider.dao.PushSettings;

public class NetworkUtils {

    /**
     * Unknown network class
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;

    /**
     * WIFI network
     */
    public static final int NETWORK_WIFI = 1;
    /**
     * Class 2G
     */
    public static final int NETWORK_CLASS_2_G = 2;

    /**
     * Class 3G, also used for any other mobile subtype
     */
    public static final int NETWORK_CLASS_3_G = 3;

    /**
     * Get current network type, one of {@link NetworkUtils#NETWORK_CLASS_UNKNOWN},
     * {@link NetworkUtils#NETWORK_WIFI}, {@link NetworkUtils#NETWORK_CLASS_2_G},
     * {@link NetworkUtils#NETWORK_CLASS_3_G}
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = null;

        // Any exception while fetching the service is swallowed and reported as unknown, as is the
        // absence of an active network.
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }

        if (connectivityManager == null)
            return NETWORK_CLASS_UNKNOWN;

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null)
            return NETWORK_CLASS_UNKNOWN;

        int netType = info.getType();
        switch (netType) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                int subType = info.getSubtype();
                return getGenerationFromSubtype(subType);
            // Connection types other than Wi-Fi and mobile, such as Ethernet, are reported as
            // unknown.
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    public static boolean isWifi(int networkType) {
        return (networkType == NETWORK_WIFI);
    }

    /**
     * True for Wi-Fi, 2G and 3G. Because getNetworkType returns only the four codes, this agrees
     * with isConnectedType for its results.
     */
    public static boolean isWifiOrMobile(int networkType) {
        boolean ret = false;
        switch (networkType) {
            case NETWORK_WIFI:
            case NETWORK_CLASS_2_G:
            case NETWORK_CLASS_3_G:
                ret = true;
                break;
        }
        return ret;
    }

    public static boolean isConnectedType(int networkType) {
        return (networkType != NETWORK_CLASS_UNKNOWN);
    }

    public static boolean isMobileType(int networkType) {
        return (networkType == NETWORK_CLASS_2_G) ||
                (networkType == NETWORK_CLASS_3_G);
    }

    /**
     * Wi-Fi is always usable, mobile is usable only when uploads are not restricted to Wi-Fi, and
     * unknown never is.
     */
    public static boolean isNetworkTypeUsable(Context context, int networkType) {
        boolean result = false;
        switch (networkType) {
            case NETWORK_WIFI:
                result = true;
                break;
            case NETWORK_CLASS_2_G:
            case NETWORK_CLASS_3_G:
                result = !PushSettings.isUploadWifiOnly(context);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Each call performs a fresh lookup, so two calls in a row can disagree if the connection
     * changes between them.
     */
    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifi(getNetworkType(context));
    }

    public static boolean isWifiOrMobileConnected(Context context) {
        return NetworkUtils.isWifiOrMobile(getNetworkType(context));
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnectedType(getNetworkType(context));
    }

    public static boolean isMobileConnected(Context context) {
        return NetworkUtils.isMobileType(getNetworkType(context));
    }

    public static boolean isNetworkUsable(Context context) {
        return NetworkUtils.isNetworkTypeUsable(context, getNetworkType(context));
    }

    /**
     * Only CDMA, EDGE and GPRS count as 2G. Every other subtype, including LTE and an unknown
     * subtype, is classed as 3G.
     */
    private static int getGenerationFromSubtype(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NETWORK_CLASS_2_G;
            default:
                return NETWORK_CLASS_3_G;
        }
    }

    /**
     * Both mobile classes report "gprs", and unknown reports "none".
     */
    public static String getNetworkTypeName(Context context) {
        int type = getNetworkType(context);
        String name = "";
        switch (type) {
            case NETWORK_WIFI:
                name = "wifi";
                break;
            case NETWORK_CLASS_2_G:
            case NETWORK_CLASS_3_G:
                name = "gprs";
                break;
            default:
                name = "none";
                break;
        }
        return name;
    }
}
