/*
 * Lets the user pick which screen opens first, camera or album, and persists the choice under the
 * preference key setting_first_screen as the string camera or album. onCreate finds the two rows
 * and their check icons, attaches one shared click listener, then shows the check beside the
 * stored option. A click writes the new value, logs an analytics event and toggles the icons
 * together, so the screen and the stored value stay in agreement.
 */
package me.velvofen.roll;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;

public class FirstScreenActivity extends BaseActivity {

    private RelativeLayout cameraLayout;
    private RelativeLayout albumLayout;
    private ImageView cameraIcon;
    private ImageView albumIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);

        setupToolbar(R.string.setting_first_screen);

        findViews();
        bindListeners();

        restoreOption();
    }

    @Override
    public String getPageName() {
        return "FirstScreenActivity";
    }

    private void findViews() {
        cameraLayout = (RelativeLayout) findViewById(R.id.click_first_camera);
        albumLayout = (RelativeLayout) findViewById(R.id.click_first_album);
        cameraIcon = (ImageView) findViewById(R.id.icon_first_camera);
        albumIcon = (ImageView) findViewById(R.id.icon_first_album);
    }

    private void bindListeners() {
        cameraLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
    }

    private void restoreOption() {
        // With nothing stored, the value from getDefaultOption is used, which is camera.
        String currentOption = PreferenceStore.getString("setting_first_screen", getDefaultOption());
        // Any stored value other than camera, including an unknown one, shows the album check.
        boolean isCameraOption = "camera".equals(currentOption);
        if (isCameraOption) {
            cameraIcon.setVisibility(View.VISIBLE);
            albumIcon.setVisibility(View.GONE);
        } else {
            cameraIcon.setVisibility(View.GONE);
            albumIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so the same fallback can be read without an instance of this screen.
     */
    public static String getDefaultOption() {
        return "camera";
    }

    /**
     * Callers pass the two visibilities as opposites, so exactly one check icon is shown after a
     * click.
     */
    private void applyOption(String option, String event, int cameraVisibility, int albumVisibility) {
        PreferenceStore.putString("setting_first_screen", option);
        Analytics.onEvent(event);
        cameraIcon.setVisibility(cameraVisibility);
        albumIcon.setVisibility(albumVisibility);
    }

    /**
     * Assigned as a field initializer, so it already exists when bindListeners runs in onCreate.
     * The clicked row's id selects the option, and clicks on other views are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.click_first_camera:
                    applyOption("camera", "event_setting_first_camera", View.VISIBLE, View.GONE);
                    break;
                case R.id.click_first_album:
                    applyOption("album", "event_setting_first_album", View.GONE, View.VISIBLE);
                    break;
            }
        }
    };
}
