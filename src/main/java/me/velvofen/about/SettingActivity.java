/*
 * Shows the camera and privacy settings screen and keeps each control in step with stored values
 * in PreferenceStore and PushSettings. onCreate finds the views and wires every switch to the
 * shared onCheckedChanged listener and the rows to click handlers. onResume reloads all stored
 * values into the controls while the refreshing flag is true, so those reloads are not written
 * back. User toggles go through onCheckedChanged, which logs an analytics event and either writes
 * the value directly or, for the gesture password, starts a check whose outcome arrives in
 * onActivityResult. The save-option and JPEG-quality dialogs and the cache-clearing task each
 * write their own values and update their labels.
 */
package me.velvofen.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.camera2.core.CameraController;
import me.velvofen.gesturePassword.GesturePassword;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.analytics.Analytics;
import me.velvofen.roll.FirstScreenActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.SystemUtils;
import me.velvofen.util.UiHelper;

/**
 * The activity is its own listener for every switch, so one switch on the view id in
 * onCheckedChanged handles them all.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingActivity";
    private SwitchCompat gridSwitch;
    private SwitchCompat muteSwitch;
    private SwitchCompat locationSwitch;
    private SwitchCompat storageSwitch;
    private SwitchCompat hiddenSwitch;
    private SwitchCompat gesturePasswordSwitch;
    /**
     * Holds the checked row of the save dialog, not the stored value; refreshSaveAndQuality
     * converts between the two orders.
     */
    private int saveOption;
    private TextView gesturePasswordStatus;
    private TextView firstScreenText;
    private TextView saveOptionText;
    private TextView jpegQualityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(R.string.setting_camera);

        // These casts assume the layout declares these ids as SwitchCompat; a different widget
        // type would throw ClassCastException here.
        gridSwitch = (SwitchCompat) findViewById(R.id.click_camera_grid);
        muteSwitch = (SwitchCompat) findViewById(R.id.click_camera_mute);
        locationSwitch = (SwitchCompat) findViewById(R.id.click_camera_location);
        storageSwitch = (SwitchCompat) findViewById(R.id.click_upload_delete);
        hiddenSwitch = (SwitchCompat) findViewById(R.id.click_hidden_photo);
        gesturePasswordSwitch = (SwitchCompat) findViewById(R.id.clickLookPhotoNeedGesturePassword);
        // Both dialogs open with the row chosen from saveOption or jpegQualityIndex, which
        // onResume sets before any click can happen.
        findViewById(R.id.setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveOptionDialog();
            }
        });
        findViewById(R.id.setting_jpeg_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJpegQualityDialog();
            }
        });
        firstScreenText = (TextView) findViewById(R.id.text_first_screen);
        saveOptionText = (TextView) findViewById(R.id.tv_setting_save_option);
        jpegQualityText = (TextView) findViewById(R.id.tv_setting_jpeg_quality_option);
        findViewById(R.id.rl_set_default_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, DefaultCameraActivity.class);
                ActivityNavigator.startIntent(SettingActivity.this, intent, 0, false);
            }
        });
        gesturePasswordStatus = (TextView) findViewById(R.id.click_set_gesture_password);
        // The extra depends on whether a password has already been stored: "3" when
        // setting_set_gesture_password is true, "2" when it is not.
        findViewById(R.id.rl_set_password).setOnClickListener(new View.OnClickListener() {//密码设置按钮
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, GesturePassword.class);
                if (PreferenceStore.getBoolean("setting_set_gesture_password", false)) {
                    intent.putExtra("mode_type", "3");
                    Logger.debug(TAG, "mode3");
                } else {
                    intent.putExtra("mode_type", "2");
                    Logger.debug(TAG, "mode2");
                }
                UiHelper.startActivity(SettingActivity.this, intent, true);
            }
        });
        // The listeners are attached before onResume's first refresh, so the flag in refreshing
        // has to be true by then to keep those setChecked calls from being saved.
        gridSwitch.setOnCheckedChangeListener(this);
        muteSwitch.setOnCheckedChangeListener(this);
        locationSwitch.setOnCheckedChangeListener(this);
        storageSwitch.setOnCheckedChangeListener(this);
        hiddenSwitch.setOnCheckedChangeListener(this);
        gesturePasswordSwitch.setOnCheckedChangeListener(this);


        findViewById(R.id.rl_first_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openActivityClass(SettingActivity.this, FirstScreenActivity.class, 0, false);
            }
        });
        // The confirm dialog comes first, so the slow cache clearing only starts after the user
        // agrees.
        findViewById(R.id.rl_set_cache_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_setting_clean_cache_onclick");
                showClearCacheDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked calls onCheckedChanged only when a switch's state actually changes, so the
        // flag only has to cover the calls made inside refreshSettings.
        refreshing = true;
        refreshSettings();
        refreshing = false;
        initAnalytics();
    }

    @Override
    public String getPageName() {
        return "SettingActivity";
    }

    @Override
    protected void onActivityResult(int reqCode, int result, Intent data) {
        // A cancelled gesture or verify screen writes nothing. Android delivers this result before
        // onResume, so the refresh that follows puts the switch back to the stored value.
        if (result != Activity.RESULT_OK) {
            return;
        }
        Logger.debug(TAG, "requs" + reqCode);
        // Request 1002 is the verify step started when protection is turned off, and 1000 is the
        // setup step started when it is turned on; only a successful result changes the stored
        // flag.
        if (reqCode == 1002) {
            PreferenceStore.putBoolean("setting_gesture_password", false);
        } else if (reqCode == 1000) {
            PreferenceStore.putBoolean("setting_gesture_password", true);
        }
    }

    /**
     * True while refreshSettings runs, so its setChecked calls, which fire onCheckedChanged, are
     * ignored and nothing is written back or logged to analytics. onResume sets it before each
     * refresh and clears it after.
     */
    private boolean refreshing = true;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Logger.debug(TAG, "onCheckedChanged");
        // While refreshing is true, a switch change is a programmatic refresh, not a user action,
        // so it is dropped.
        if (refreshing) {
            return;
        }
        // setting stays null for switches whose value lives in PushSettings, so the applySetting
        // call at the end is skipped for them.
        String setting = null;
        String event;
        switch (compoundButton.getId()) {
            case R.id.click_camera_grid:
                setting = "setting_camera_grid";
                event = isChecked ? "event_setting_grid_open_onclick" : "event_setting_grid_close_onclick";
                Analytics.onEvent(event);
                break;

            case R.id.click_camera_mute:
                setting = "setting_camera_mute";
                event = isChecked ? "event_setting_mute_open_onclick" : "event_setting_mute_close_onclick";
                Analytics.onEvent(event);
                break;

            case R.id.click_camera_location:
                setting = "setting_camera_location";
                event = isChecked ? "event_setting_location_open_onclick" : "event_setting_location_close_onclick";
                Analytics.onEvent(event);
                break;

            // Returns early instead of breaking because this value is stored and synced through
            // PushSettings, not under a PreferenceStore key.
            case R.id.click_upload_delete:
                PushSettings.setUploadDeleteLocal(this, isChecked);
                event = isChecked ? "event_setting_save_stroage_open_onclick" : "event_setting_save_stroage_close_onclick";
                Analytics.onEvent(event);
                PushSettings.syncPushSettings(SettingActivity.this);
                return;
            case R.id.click_hidden_photo:
                setting = "setting_hiden";
                event = isChecked ? "event_setting_hide_open_onclick" : "event_setting_hide_close_onclick";
                Analytics.onEvent(event);
                break;

            case R.id.clickLookPhotoNeedGesturePassword:
                setting = "setting_gesture_password";
                event = isChecked ? "event_setting_look_photo_need_gesturepassword_open_onclick" : "event_setting_look_photo_need_gesturepassword_close_onclick";
                Analytics.onEvent(event);
                break;

            // The value is saved through PushSettings and setting stays null, so nothing is also
            // written to PreferenceStore.
            case R.id.click_auto_upload:
                event = isChecked ? "event_setting_auto_upload_open_onclick" : "event_setting_auto_upload_close_onclick";
                Analytics.onEvent(event);
                onAutoUploadChanged(isChecked);
                PushSettings.setAutoUploadEnabled(this, isChecked);
                PushSettings.syncPushSettings(SettingActivity.this);
                break;
        }
        // TextUtils.isEmpty treats null as empty, which makes this check also cover the cases that
        // never assign setting.
        if (!TextUtils.isEmpty(setting)) {
            applySetting(setting, isChecked);
        }
    }

    private void onPhotoSettingChanged(boolean isChecked) {
    }

    private void onAutoUploadChanged(boolean isChecked) {
    }

    /**
     * 刷新开关的状态
     */
    private void refreshSettings() {
        boolean grid = PreferenceStore.getBoolean("setting_camera_grid", false);
        boolean mute = PreferenceStore.getBoolean("setting_camera_mute", false);
        boolean location = PreferenceStore.getBoolean("setting_camera_location", true);//默认开启打标
        boolean wifi = PushSettings.isUploadWifiOnly(this);
        boolean autoUpload = PushSettings.isAutoUploadEnabled(this);
        boolean delete = PushSettings.isUploadDeleteLocal(this);
        boolean set = PreferenceStore.getBoolean("setting_set_gesture_password", false);//默认没有设置密码
        // Without a stored password, protection is forced off before it is read, so the switch can
        // never show protection as on when no password exists.
        if (!set) {
            PreferenceStore.putBoolean("setting_gesture_password", false);
        }
        boolean gesturePassword = PreferenceStore.getBoolean("setting_gesture_password", false);//默认没有开启密码保护
        // The hidden-photo switch defaults to on when the key has never been written.
        boolean show = PreferenceStore.getBoolean("setting_hiden", true);
        String firstScreenOption = PreferenceStore.getString("setting_first_screen", FirstScreenActivity.getDefaultOption());

        // All of these setChecked calls happen while refreshing is true, so they only repaint the
        // switches.
        gridSwitch.setChecked(grid);
        locationSwitch.setChecked(location);
        muteSwitch.setChecked(mute);
        updateAutoUpload(autoUpload);
        updateFirstScreen(firstScreenOption);
        onPhotoSettingChanged(wifi);
        storageSwitch.setChecked(delete);
        hiddenSwitch.setChecked(show);
        gesturePasswordSwitch.setChecked(gesturePassword);
        Logger.debug(TAG, set);
        gesturePasswordStatus.setText(set ? getText(R.string.setting_set_status_done) : getText(R.string.setting_set_status_un_done));
        refreshSaveAndQuality();
        refreshDefaultStatus();
    }

    private void refreshSaveAndQuality() {
        // Stored values and dialog rows are in different orders: stored 0 (part) is row 1, stored
        // 1 (none) is row 0, and 2 (all) is row 2. For example, a stored 0 shows the "part" label
        // and opens the dialog on row 1.
        switch (PushSettings.getAutoSave(this)){
            case 0:
                saveOptionText.setText(getString(R.string.setting_auto_save_part));
                saveOption = 1;
                break;
            case 1:
                saveOptionText.setText(getString(R.string.setting_auto_save_none));
                saveOption = 0;
                break;
            case 2:
                saveOptionText.setText(getString(R.string.setting_auto_save_all));
                saveOption = 2;
                break;
        }

        // Maps the stored quality back to its row in setting_jpeg_quality_options: 100 gives row
        // 0, 95 row 1, 90 row 2 and 85 row 3.
        switch (PushSettings.getCameraJpegQuality(this)){
            case 100:
                jpegQualityText.setText(getString(R.string.setting_camera_jpeg_quality_original));
                jpegQualityIndex = 0;
                break;
            case 95:
                jpegQualityText.setText(getString(R.string.setting_camera_jpeg_quality_high));
                jpegQualityIndex = 1;
                break;
            case 90:
                jpegQualityText.setText(getString(R.string.setting_camera_jpeg_quality_normal));
                jpegQualityIndex = 2;
                break;
            case 85:
                jpegQualityText.setText(getString(R.string.setting_camera_jpeg_quality_optimize));
                jpegQualityIndex = 3;
                break;
            // Any other stored quality, for example 80, shows the normal label and selects row 2,
            // the same as 90.
            default:
                jpegQualityText.setText(getString(R.string.setting_camera_jpeg_quality_normal));
                jpegQualityIndex = 2;
        }
    }

    private void refreshDefaultStatus() {
        ((TextView) findViewById(R.id.tv_set_default_status))
                .setText(SystemUtils.isDefaultCameraApp() || SystemUtils.isClickGuideShown() ?
                        getString(R.string.setting_set_status_done) :
                        getString(R.string.setting_set_status_un_done));
    }

    /**
     * Every key except setting_gesture_password is saved at once. That key may instead be deferred
     * to onActivityResult.
     */
    private void applySetting(String item, boolean isChecked) {
        switch (item) {
            case "setting_gesture_password":
                // Turning protection on with no password set launches setup and returns without
                // saving; request 1000 saves true only if setup succeeds.
                if (isChecked && !GesturePasswordUtil.isSetPasswordEnabled()) {
                    Logger.debug(TAG, "SETTING_LOOK_PHOTO_NEED_GESTURE_PASSWORD");
                    GesturePasswordUtil.launchGesture(this, 1000);
                    return;
                }
                // Turning protection off while a password is set needs verification first; request
                // 1002 saves false only if verification succeeds.
                if (!isChecked && GesturePasswordUtil.isSetPasswordEnabled()) {
                    GesturePasswordUtil.launchVerify(this, 1002);
                    return;
                }
                break;
        }
        // Reached for ordinary keys, and for the gesture key when neither branch above starts a
        // check.
        PreferenceStore.putBoolean(item, isChecked);
    }

    private void updateAutoUpload(boolean isAutoUpload) {
        onAutoUploadChanged(isAutoUpload);
    }

    private void updateFirstScreen(String selectedItem) {
        // "camera".equals is safe when selectedItem is null; any value other than "camera", null
        // included, shows the album label.
        firstScreenText.setText("camera".equals(selectedItem) ? R.string.setting_first_screen_camera : R.string.setting_first_screen_album);
    }

    /**
     * Row of setting_jpeg_quality_options that the quality dialog opens on, set by
     * refreshSaveAndQuality and after each choice.
     */
    private int jpegQualityIndex;
    private void showJpegQualityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The row index `which` is what gets stored, and setCameraJpegQuality returns the matching
        // quality number.
        builder.setSingleChoiceItems(R.array.setting_jpeg_quality_options, jpegQualityIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The returned quality is also mirrored into PreferenceStore and added to the
                // analytics event name, for example "event_setting_jpeg_quality_95".
                int quality = PushSettings.setCameraJpegQuality(SettingActivity.this, which);
                PreferenceStore.setJpegQuality(quality);
                Analytics.onEvent("event_setting_jpeg_quality_" + quality);
                // The label is taken straight from the same string array the dialog lists, so
                // label and row always agree.
                if(jpegQualityText != null) {
                    String[] jpegQualityOptions = getResources().getStringArray(R.array.setting_jpeg_quality_options);
                    jpegQualityText.setText(jpegQualityOptions[which]);
                    jpegQualityIndex = which;
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSaveOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.setting_save_options, saveOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts the dialog row to the stored value, the reverse of the mapping in
                // refreshSaveAndQuality: row 0 (none) stores 1 and row 1 (part) stores 0.
                switch (which) {
                    case 0: //save_none
                        setSaveOption(1, "event_setting_save_none", getString(R.string.setting_auto_save_none));
                        break;
                    case 1: //save_part
                        setSaveOption(0, "event_setting_save_part", getString(R.string.setting_auto_save_part));
                        break;
                    case 2: //save_all
                        setSaveOption(2, "event_setting_save_all", getString(R.string.setting_auto_save_all));
                        break;
                }
                // Keeps the row index, not the stored value, so the next dialog opens on the row
                // just chosen.
                saveOption = which;
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The parameter hides the saveOption field; what is passed here is the stored PushSettings
     * value, not the dialog row.
     */
    private void setSaveOption(int saveOption, String event, String saveText){
        PushSettings.setAutoSave(this,saveOption);
        PushSettings.syncPushSettings(SettingActivity.this);
        Analytics.onEvent(event);
        saveOptionText.setText(saveText);
    }

    private void showClearCacheDialog() {
        // DialogUtil.dismiss is called in both callbacks before anything else, so the dialog
        // closes whether the user confirms or cancels.
        DialogUtil.showCustomDialog(this, getString(R.string.tip), getString(R.string.setting_cache_clean_dialog_title)
                , getString(R.string.cancel), getString(R.string.setting_cache_clean_dialog_confirm), new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        DialogUtil.dismiss();
                        clearCache();
                    }

                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                    }
                }, true, false);
    }

    private void clearCache(){
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread, so the loading indicator wraps the disk work without blocking the screen.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CoordinateValidator.showLoading(SettingActivity.this, null, getResources().getString(R.string.clear_cache_setting));
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Three caches are cleared one after another on the worker thread: the image
                // pipeline's default disk cache, the downloaded pictures and the camera
                // controller's cache.
                ImageCacheHelper.trimDiskCache(ImageRequest.CacheChoice.DEFAULT);
                PushSettings.clearDownloadPictures(VelvofenApp.instance);
                CameraController.getInstance().clearCache();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The loading indicator is dismissed after the background work returns; the
                // Boolean result is not checked.
                super.onPostExecute(aBoolean);
                CoordinateValidator.dismissLoading();
            }
        }.execute();
    }
}
