package me.velvofen.sdcard.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.b.xml.DeviceClient;
import com.b.xml.DeviceConfig;
import com.b.xml.FileEntry;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.dao.SdcardPhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import me.velvofen.R;
import me.velvofen.sdcard.activity.ConfigWifiActivity;
import me.velvofen.sdcard.connect.SdcardWifiPresenter;
import me.velvofen.sdcard.util.SdcardEventBus;
import me.velvofen.util.ActivityNavigator;

/**
 * What the app keeps about the Wi-Fi SD card: the network it joined, the card's settings, where
 * its photos go on the phone and how a file listed by the card becomes a photo.
 */
public class SdcardPathHelper {
    private static final String KEY_SSID = "sdcard_connected_ssid";
    private static final String KEY_PASSWORD_MODIFIED = "sdcard_password_modified";
    private static final String KEY_SAVE_TO_PHONE = "sdcard_settings_save_to_phone";
    // SdcardConnectManager reads these two to choose what auto push imports.
    private static final String KEY_AUTO_PUSH_JPG = "sdcard_settings_auto_push_jpg";
    private static final String KEY_AUTO_PUSH_RAW = "sdcard_settings_auto_push_raw";

    /**
     * Imports stop when less than this would be left, as in SdcardDownloader.
     */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

    /**
     * The card's settings, read once the admin password was accepted.
     */
    private static volatile DeviceConfig deviceConfig;

    public static String getSavedSsid() {
        return PreferenceStore.getString(KEY_SSID);
    }

    public static void saveSsid(String ssid) {
        PreferenceStore.putString(KEY_SSID, ssid);
    }

    /**
     * The card's address once a card has been joined, else empty.
     */
    public static String getDeviceAddress() {
        return TextUtils.isEmpty(getSavedSsid()) ? "" : DeviceClient.deviceAddress;
    }

    /**
     * The card's Wi-Fi stays up only while the phone is awake, so a screen that loads from the card
     * keeps it awake.
     */
    public static void attach(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Makes the folder the card's photos are saved to. Runs off the main thread.
     */
    public static void makeDownloadFolder(Context context) {
        PhotoUtil.ensureDirectory(PhotoUtil.getDefaultDirPath());
    }

    /**
     * Forgets what the last probe found, so the next DeviceClient call asks the card again.
     */
    public static void resetSdcardState() {
        DeviceClient.macUnknown = true;
        DeviceClient.cachedMac = null;
        DeviceClient.connectionStale = true;
    }

    /**
     * Closes the other card screens and joins the saved network again; with none saved the user
     * chooses one. context must be an Activity.
     */
    public static void restartConnection(Context context) {
        Activity activity = (Activity) context;
        SdcardEventBus.resetConnection(activity);
        if (TextUtils.isEmpty(getSavedSsid())) {
            ActivityNavigator.openActivityClass(activity, ConfigWifiActivity.class, 5, true);
        } else {
            new SdcardWifiPresenter(context).connect();
        }
    }

    public static void clearConfig(Context context) {
        deviceConfig = null;
        PreferenceStore.remove(KEY_SSID);
    }

    /**
     * The card restarted with other settings, so the saved network no longer holds: the user
     * joins it again.
     */
    public static void onDeviceConfigChanged(Context context) {
        clearConfig(context);
        restartConnection(context);
    }

    public static void onDeviceError(Context context) {
        Toast.makeText(context, R.string.at_sdcard_network_error, Toast.LENGTH_LONG).show();
    }

    public static DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public static void setDeviceConfig(DeviceConfig config) {
        deviceConfig = config;
    }

    /**
     * The card's Wi-Fi password is no longer the one it came with.
     */
    public static void markPasswordModified() {
        PreferenceStore.putBoolean(KEY_PASSWORD_MODIFIED, true);
    }

    public static void onPasswordChanged() {
        markPasswordModified();
    }

    public static boolean isAutoPushJpgEnabled() {
        return PreferenceStore.getBoolean(KEY_AUTO_PUSH_JPG);
    }

    public static void setAutoPushJpg(boolean enabled) {
        PreferenceStore.putBoolean(KEY_AUTO_PUSH_JPG, enabled);
    }

    public static boolean isAutoPushRawEnabled() {
        return PreferenceStore.getBoolean(KEY_AUTO_PUSH_RAW);
    }

    public static void setAutoPushRaw(boolean enabled) {
        PreferenceStore.putBoolean(KEY_AUTO_PUSH_RAW, enabled);
    }

    public static boolean isSaveToSystemAlbum() {
        return PreferenceStore.getBoolean(KEY_SAVE_TO_PHONE, true);
    }

    public static void setSaveToPhone(boolean enabled) {
        PreferenceStore.putBoolean(KEY_SAVE_TO_PHONE, enabled);
    }

    /**
     * True when imported photos are not to stay in the phone's album: the downloaded copy then
     * leaves the system gallery once the library holds the photo.
     */
    public static boolean isSystemPhotoSource() {
        return !isSaveToSystemAlbum();
    }

    /**
     * The photo for a file the card lists, saved under the card's album folder; null without a
     * name or a URL. The key stays the same for the same file of the same card (mac).
     */
    public static SdcardPhotoBean toPhotoBean(Context context, FileEntry entry, String mac) {
        String name = entry.getName();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(entry.getImgUrl())) {
            return null;
        }
        long millis = toMillis(DeviceClient.getInstance(context), entry.getCreateTime());
        SdcardPhotoBean bean = new SdcardPhotoBean();
        bean.setName(name);
        bean.setCloudKey(ImageUrlBuilder.buildKeyedUrl(
                ImageUrlBuilder.formatUuid(mac + "/" + name + "/" + entry.getCreateTime()), millis));
        // Card folders list photos as type 0 and videos as type 1; the client tells raw files.
        int type = entry.getType() == 1 ? 1 : DeviceClient.getInstance(context).isImageFile(name) ? 3 : 0;
        bean.setType(type);
        bean.setDate(millis / 1000);
        bean.setDay(PhotoUtil.formatDate(millis));
        bean.setSize(Photo.formatSize(entry.getSize()));
        bean.setAssetPath(PhotoUtil.getDefaultDirPath() + File.separator + name);
        bean.setFrom("sdcard");
        bean.setFilter("");
        bean.setLatitude("");
        bean.setLongitude("");
        bean.setImageUrl(entry.getImgUrl());
        bean.setThumbUrl(entry.getThumbUrl());
        return bean;
    }

    /**
     * createTime is a DOS date and time; one that does not parse counts as now.
     */
    private static long toMillis(DeviceClient client, String createTime) {
        try {
            String text = client.formatDosTime(Long.parseLong(createTime));
            return new SimpleDateFormat("yyyy:MM:dd  HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (NumberFormatException | ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * The photos already queued or imported from the card, by cloud key.
     */
    public static HashMap<String, SdcardPhotoBean> loadStatusMap(Context context) {
        HashMap<String, SdcardPhotoBean> map = new HashMap<>();
        for (SdcardPhotoBean bean : SdcardPhotoStore.queryAll(context)) {
            map.put(bean.getCloudKey(), bean);
        }
        return map;
    }

    /**
     * size is in KB, as Photo keeps it. False, with a toast, when the phone would be left with
     * less than 10 MB.
     */
    public static boolean checkStorage(Activity activity, long size) {
        if (StorageUtil.getTotalUsableSpace() - size * 1000L < MIN_FREE_SPACE) {
            Toast.makeText(activity, R.string.at_space_not_enough, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The queued photos download over the card's Wi-Fi, so the screen that queued them keeps the
     * phone awake.
     */
    public static void keepAwakeForDownload(Activity activity) {
        attach(activity);
    }
}
