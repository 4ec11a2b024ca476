package me.velvofen.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.IMenu;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.about.GuideActivity;
import me.velvofen.album.TabsActivity;
import me.velvofen.camera2.CameraActivity;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.login.LoginActivity;
import me.velvofen.roll.FirstScreenActivity;
import me.velvofen.service.ClientPushService;

/**
 * The launcher screen. It records the start time, then opens the guide on a first run, the login
 * screen for a signed-out user, or, after starting the user's services, the chosen first screen
 * (camera or album; the album behind the gesture lock when it is on).
 */
public class VelvofenLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by ClientPushService, which skips the backup reminder on days the app was opened.
        PreferenceStore.putLong("last_start_up_time", System.currentTimeMillis());
        Class<? extends Activity> next;
        if (CoordinateValidator.isFirstGuideRun()) {
            next = GuideActivity.class;
        } else if (!SolsatorSdk.currentUser.isLogin()) {
            next = LoginActivity.class;
        } else {
            AppInitializer.init();
            String firstScreen = PreferenceStore.getString("setting_first_screen", FirstScreenActivity.getDefaultOption());
            next = "camera".equals(firstScreen) ? CameraActivity.class : TabsActivity.class;
            if (next == TabsActivity.class && GesturePasswordUtil.isGestureActive()) {
                // As the camera's way to the photos: the pattern is asked first
                GesturePasswordUtil.launchVerifyJump(this, "photos");
                finish();
                return;
            }
        }
        startActivity(new Intent(this, next));
        finish();
    }

    public static void startLauncher(Context context) {
        Intent intent = new Intent(context, VelvofenLauncher.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Schedules the daily low-storage and backup reminders of ClientPushService.
     */
    public static void registerPush(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int type : new int[]{0, 2}) {
            Intent intent = new Intent(context, ClientPushService.class).putExtra("type", type);
            PendingIntent pending = PendingIntent.getService(context, type, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pending);
        }
    }

    public static String getTermsOfServiceUrl() {
        return getStaticUrl() + "terms.html";
    }

    public static String getPrivacyPolicyUrl() {
        return getStaticUrl() + "privacy.html";
    }

    private static String getStaticUrl() {
        return SolsatorSdk.isAzService() ? SolsatorSdk.usStaticUrl : SolsatorSdk.cnStaticUrl;
    }

    /**
     * The About screen's rows: version, update check, terms of service and privacy policy.
     */
    public static ArrayList<IMenu> getAboutMenus() {
        ArrayList<IMenu> menus = new ArrayList<>();
        menus.add(createMenu(R.string.about_version, "version", null));
        menus.add(createMenu(R.string.about_check_update, "checkversion", null));
        menus.add(createMenu(R.string.service_agreement, getTermsOfServiceUrl(), "Terms of Service"));
        menus.add(createMenu(R.string.privacy, getPrivacyPolicyUrl(), "Privacy Policy"));
        return menus;
    }

    private static IMenu createMenu(int titleRes, String target, String click) {
        IMenu menu = new IMenu();
        menu.setTitle(VelvofenApp.context.getString(titleRes));
        menu.setTarget(target);
        menu.setClick(click);
        return menu;
    }
}
