/*
 * Guides the user to make this app the default camera. On every resume, refreshState reads the
 * default camera package through SystemUtils and sorts it into cameraState: this app, another
 * camera app, or none. updateViews then picks the title, the explanation and the illustration from
 * that state, the device brand and ROM checks, and the language. Tapping the title while another
 * app is the default opens that app's details, or general settings on the special Xiaomi ROM. With
 * no default, the tap fires an image-capture intent. defaultStep remembers that the state was seen
 * unset, so the success event is logged once when the user comes back with the default set.
 */
package me.velvofen.about;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import java.util.List;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.SystemUtils;

/**
 * 设置默认相机帮助页
 *
 */
public class DefaultCameraActivity extends BaseActivity {

    // 1: 本应用是默认相机, 2: 其他相机应用是默认相机, 3: 需要设置
    private int cameraState = 3;
    // 0: 初始, 2: 未设置为默认相机, 1: 已设置成功
    private int defaultStep = 0;

    /**
     * The only clickable view; bindClickListener attaches the tap handling here.
     */
    private TextView titleView;
    private ImageView imageView;
    private TextView explanationView;

    /**
     * Returns true when any activity that handles ACTION_IMAGE_CAPTURE in the default category
     * belongs to cameraPackage. An empty or null package returns false without querying.
     */
    public static boolean isCameraApp(String cameraPackage, Context context) {
        if (TextUtils.isEmpty(cameraPackage)) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ActivityInfo ai = list.get(i).activityInfo;
            if (ai != null) {
                String packageName = ai.packageName;
                if (!TextUtils.isEmpty(packageName) && cameraPackage.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshState() {
        String defaultPackage = SystemUtils.getDefaultCameraPackage(this);
        // Checked before isCameraApp, so this app counts as state 1 even though it may also handle
        // image capture.
        if (defaultPackage.equals(this.getPackageName())) {
            this.cameraState = 1;
        } else if (isCameraApp(defaultPackage, this)){
            this.cameraState = 2;
        } else {
            this.cameraState = 3;
        }

        // Any state other than 1 sets step 2. The next refresh in state 1 moves step 2 to step 1
        // and logs the event. For example, the user opens in state 3 (step 2), sets the default,
        // and resumes in state 1: the event is logged once, and later resumes log nothing. Opening
        // already in state 1 leaves step 0 and logs nothing.
        if (this.cameraState == 1) {// 点亮
            if (defaultStep == 2) {
                defaultStep = 1;
                Analytics.onEvent("event_set_default_camera_set_succeed");
            }
        } else {// 未点亮
            defaultStep = 2;
        }
    }

    /**
     * State 1 has no action, so tapping the title once set does nothing.
     */
    private void bindClickListener() {
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (cameraState) {
                    case 2:
                        Analytics.onEvent("event_set_default_camera_goto_set");
                        // On the special Xiaomi ROM, general settings open instead of the app
                        // details page.
                        if (SystemUtils.isXiaomi() && SystemUtils.isSpecialRom()) {
                            openSettings();
                        } else {
                            openAppDetails();
                        }
                        break;
                    case 3:
                        Analytics.onEvent("event_set_default_camera_goto_set");
                        openCamera();
                        break;
                    case 1:
                    default:
                        break;
                }
            }
        });
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void findViews() {
        this.titleView = ((TextView) findViewById(R.id.tv_set_default_camera));
        this.imageView = ((ImageView) findViewById(R.id.iv_set_camera));
        this.explanationView = ((TextView) findViewById(R.id.tv_set_default_explanation));
    }

    /**
     * States 1 and 3 share the same image and explanation choice; only the title text differs.
     */
    private void updateViews() {
        Logger.debug("DefaultCameraActivity", "language " + CoordinateValidator.isChinese());
        switch (cameraState){
            case 1:
            case 3:
                if (SystemUtils.isXiaomi()) {
                    if (SystemUtils.isSpecialRom()) {
                        // On the special Xiaomi ROM the explanation is hidden and only the
                        // illustration guides the user.
                        this.explanationView.setVisibility(View.GONE);
                        if (CoordinateValidator.isChinese()) {
                            this.imageView.setImageResource(R.drawable.set_default_camera_set03);
                        } else {
                            this.imageView.setImageResource(R.drawable.set_default_camera_set03_eng);
                        }
                    } else {
                        this.explanationView.setText(R.string.set_default_method);
                        if (CoordinateValidator.isChinese()) {
                            this.imageView.setImageResource(R.drawable.set_default_camera_set02);
                        } else {
                            this.imageView.setImageResource(R.drawable.set_default_camera_set02_eng);
                        }
                    }
                } else if (SystemUtils.isSpecialBrand()) {
                    this.explanationView.setText(R.string.set_default_method);
                    if (CoordinateValidator.isChinese()) {
                        this.imageView.setImageResource(R.drawable.set_default_camera_set02);
                    } else {
                        this.imageView.setImageResource(R.drawable.set_default_camera_set02_eng);
                    }
                } else {
                    this.explanationView.setText(R.string.set_default_method2);
                    if (CoordinateValidator.isChinese()) {
                        this.imageView.setImageResource(R.drawable.set_default_camera_set);
                    } else {
                        this.imageView.setImageResource(R.drawable.set_default_camera_set_eng);
                    }
                }

                if (this.cameraState == 1) {
                    this.titleView.setText(Html.fromHtml(getResources().getString(R.string.has_set_default_camera)));
                } else {
                    this.titleView.setText(Html.fromHtml(getResources().getString(R.string.set_default_camera_setting)));
                }
                break;
            case 2:
                // Mirrors the state-2 click path: the special Xiaomi ROM shows the settings
                // guidance and other devices show the clear-default guidance.
                if (SystemUtils.isXiaomi() && SystemUtils.isSpecialRom()) {
                    this.titleView.setText(Html.fromHtml(getResources().getString(R.string.set_default_camera_setting)));
                    this.explanationView.setVisibility(View.GONE);
                    if (CoordinateValidator.isChinese()) {
                        this.imageView.setImageResource(R.drawable.set_default_camera_set03);
                    } else {
                        this.imageView.setImageResource(R.drawable.set_default_camera_set03_eng);
                    }
                } else {
                    this.explanationView.setText(getResources().getString(R.string.before_set_default_camera_tip));
                    this.titleView.setText(Html.fromHtml(getResources().getString(R.string.clear_default_setting)));
                    if (CoordinateValidator.isChinese()) {
                        this.imageView.setImageResource(R.drawable.set_default_camera_clear);
                    } else {
                        this.imageView.setImageResource(R.drawable.set_default_camera_clear_eng);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public String getPageName() {
        return "DefaultCameraActivity";
    }

    /**
     * Reads the default camera package again rather than using refreshState's value. It then opens
     * the settings app's installed-app details page for that package through a package: URI, so
     * the user can clear its default there.
     */
    public void openAppDetails() {
        String defaultPackage = SystemUtils.getDefaultCameraPackage(this);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
        intent.setData(Uri.parse("package:" + defaultPackage));
        startActivity(intent);
    }

    public void openCamera() {
        // The intent has no component, so the system resolves which camera app handles it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_camera);
        setupToolbar(R.string.default_camera_setting);
        Logger.debug("DefaultCameraActivity", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
        // Views are found and the listener is bound once; state and texts are refreshed in
        // onResume.
        findViews();
        bindClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from settings or the camera picks up the new
        // default before the views are redrawn.
        refreshState();
        updateViews();
    }
}
