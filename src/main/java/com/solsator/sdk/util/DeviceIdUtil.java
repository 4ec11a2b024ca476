/*
 * Supplies persistent pseudo identifiers for the device: a 15-character pseudo IMEI and IMSI built
 * from the clock, the model and random hex, and a device id made from slices of three MD5 digests.
 * Each value is cached in a static field. A getter that finds its field empty first reloads from
 * the "deviceId_store" preferences, then from a JSON file of the same name in
 * StorageUtil.getVelvofenDir(). Only then does it generate a value, and it writes all four fields
 * back to both stores. getDeviceId reaches getImei and getImsi through buildDeviceId, so one call
 * can generate and save all three.
 */
package com.solsator.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Keeps pseudo device identifiers in static fields and mirrors them to SharedPreferences and to a
 * file in the Velvofen directory. Loading reads the preferences first and falls back to the file.
 */
public class DeviceIdUtil {
    /**
     * An empty string means not yet loaded or generated; saveDeviceInfo always writes all four
     * fields together.
     */
    private static String imei = "";
    private static String imsi = "";
    private static String macAddress = "";
    private static String deviceId = "";

    /**
     * Reads the ro.serialno property through reflection on SystemProperties.get(key, default),
     * giving "unknown" when the property is unset and null when the reflective call throws.
     */
    public static String getSerialNo() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the stored pseudo IMEI, generating and persisting one when none is stored.
     */
    public static String getImei(Context appContext) {
        if (TextUtils.isEmpty(imei)) {
            loadDeviceInfo(appContext);

            if (TextUtils.isEmpty(imei)) {
                String id = generateRandomId().replaceAll(" ", "").trim();
                while (id.length() < 15) {
                    id = "0" + id;
                }
                imei = id.trim();
                // Persists all four fields, not only the IMEI.
                saveDeviceInfo(appContext);
            }

        }
        return imei;
    }

    /**
     * Builds 15 characters: the last 5 digits of the current millisecond time, the first 6
     * characters of Build.MODEL without spaces (zero-padded when shorter), and the first 4 hex
     * digits of a random long; for example, a time ending in 12345 and model "Pixel 7" give
     * "12345Pixel7" plus 4 hex digits.
     */
    private static String generateRandomId() {
        StringBuilder sb = new StringBuilder();
        long timeStamp = System.currentTimeMillis();
        String milli = Long.toString(timeStamp);

        sb.append(milli.substring(milli.length() - 5));

        StringBuilder buid = new StringBuilder();

        buid.append(Build.MODEL.replaceAll(" ", ""));
        while (buid.length() < 6) {
            buid.append('0');
        }
        sb.append(buid.substring(0, 6));

        // Seeding with the same timestamp makes the result depend only on the millisecond and the
        // model, so two calls in one millisecond return equal strings.
        Random random = new Random(timeStamp);
        long val = 0;
        // Negative longs also fail this test, so only positive values of at least 0x1000 pass;
        // their hex form has at least 4 digits, which keeps substring(0, 4) in range.
        while (val < 0x1000) {
			/*
			 * Keep looping until we get a value of at least 0x1000. Thus long
			 * and variable strings of '0' are avoided.
			 */
            val = random.nextLong();
        }
        sb.append(Long.toHexString(val).substring(0, 4));
        return sb.toString();
    }

    /**
     * Returns the stored pseudo IMSI, generating and persisting one when none is stored.
     */
    public static String getImsi(Context appContext) {
        if (TextUtils.isEmpty(imsi)) {
            loadDeviceInfo(appContext);
            if (TextUtils.isEmpty(imsi)) {
                String id = generateRandomId().replaceAll(" ", "").trim();
                while (id.length() < 15) {
                    id = "0" + id;
                }
                imsi = id.trim();
                saveDeviceInfo(appContext);
            }
        }
        return imsi;
    }

    public static String getAndroidId(Context appContext) {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context appContext) {
        if (TextUtils.isEmpty(deviceId)) {
            loadDeviceInfo(appContext);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = buildDeviceId(appContext);
                saveDeviceInfo(appContext);
            }
        }
        return deviceId;
    }

    /**
     * Joins characters 4–15 of the MD5 of brand plus model, characters 8–23 of the MD5 of Android
     * ID plus serial, and characters 16 onward of the MD5 of IMEI plus IMSI; a null serial is
     * concatenated as the text "null".
     */
    private static String buildDeviceId(Context appContext) {
        String BIT1 = Md5Utils.md5HexOfString(Build.BRAND + Build.MODEL).substring(4, 16);
        String BIT2 = Md5Utils.md5HexOfString(getAndroidId(appContext)
                + getSerialNo()).substring(8, 24);
        String BIT3 = Md5Utils.md5HexOfString(getImei(appContext) + getImsi(appContext)).substring(16);
        return BIT1 + BIT2 + BIT3;
    }

    private static void saveDeviceInfo(Context appContext) {
        // When all four fields are empty nothing is written, so both stores keep their earlier
        // contents.
        if (TextUtils.isEmpty(imsi) && TextUtils.isEmpty(imei) && TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(macAddress)) {
            return;
        }
        String path = StorageUtil.getVelvofenDir().getPath() + File.separator + "deviceId_store";
        // A failed file write is swallowed, so the preferences below are still updated.
        try {
            JSONObject object = new JSONObject();
            object.put("imsi", imsi);
            object.put("imei", imei);
            object.put("deviceId", deviceId);
            object.put("mac_address", macAddress);
            String json = object.toJSONString();
            FileUtils2.writeBytesToFile(path, json.getBytes());
        } catch (Exception err) {
        }

        SharedPreferences.Editor editor =  appContext.getSharedPreferences("deviceId_store", Context.MODE_PRIVATE).edit();
        editor.putString("imsi", imsi);
        editor.putString("imei", imei);
        editor.putString("deviceId", deviceId);
        editor.putString("mac_address", macAddress);
        // apply updates the in-memory preferences at once, so a following loadDeviceInfo already
        // sees these values.
        editor.apply();

    }

    private static void loadDeviceInfo(Context appContext) {
        // The MAC address is not required, so its absence alone never triggers a reload.
        if (!TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(deviceId)) {
            return;
        }
        SharedPreferences pref = appContext.getSharedPreferences("deviceId_store", Context.MODE_PRIVATE);
        // Replaces all four fields with what the preferences hold, empty when absent.
        imsi = pref.getString("imsi", "");
        imei = pref.getString("imei", "");
        deviceId = pref.getString("deviceId", "");
        macAddress = pref.getString("mac_address", "");
        if (!TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(deviceId)) {
            return;
        }

        String path = StorageUtil.getVelvofenDir().getPath() + File.separator + "deviceId_store";

        String attrJson = FileUtils2.readTextFile(path);
        if (!TextUtils.isEmpty(attrJson)) {
            try {
                // File values replace the preference values, and keys missing from the JSON come
                // back as null, which the getters treat as empty; if parsing throws, the
                // preference values stay.
                JSONObject object = JSON.parseObject(attrJson);
                imsi = object.getString("imsi");
                imei = object.getString("imei");
                deviceId = object.getString("deviceId");
                macAddress = object.getString("mac_address");
            } catch (Exception err) {
            }

        }
    }

}
