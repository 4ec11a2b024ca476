package me.velvofen.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.SolsatorSdk;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.camera2.CameraActivity;
import me.velvofen.login.LoginActivity;
import me.velvofen.stats.Stats;
import me.velvofen.widget.titlebar.TitleBar;

/**
 * Base of the app's screens. Each screen is tracked by AppManager while it exists, reports its page
 * to Analytics under getPageName() while it is in front, and can bind the shared toolbar.
 */
public class BaseActivity extends Activity {
    /**
     * True from onPause until the next onResume.
     */
    protected boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        initAnalytics();
    }

    /**
     * Screens that must not count for the user's session override this with an empty body.
     */
    protected void initAnalytics() {
        Stats.trackActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Analytics.onPageStart(this, getPageName());
    }

    @Override
    protected void onPause() {
        paused = true;
        Analytics.onPageEnd(this, getPageName());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Shows the title in the layout's toolbar, whose left button closes the screen. Call after
     * setContentView.
     */
    protected void setupToolbar(int titleRes) {
        View toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.title)).setText(titleRes);
        toolbar.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the camera; a signed-out user gets the login screen instead.
     */
    protected void goToCameraIfLoggedIn() {
        Class<? extends Activity> target = SolsatorSdk.currentUser.isLogin() ? CameraActivity.class : LoginActivity.class;
        startActivity(new Intent(this, target));
    }

    public TitleBar getTitleBar() {
        return (TitleBar) findViewById(R.id.title_bar);
    }
}
