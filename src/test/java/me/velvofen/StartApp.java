package me.velvofen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.solsator.sdk.SolsatorSdk;

import me.velvofen.app.VelvofenApp;
import me.velvofen.app.VelvofenLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its host does: Robolectric creates the Application that the manifest
 * names, then the manifest's launcher runs and the screen it opens comes up. Prints what came up.
 * Run it with `mvn -B test -Dtest=StartApp` (add -Dvelvofen.server=http://127.0.0.1:PORT/ to
 * reach a running server replacement).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VelvofenApp);
        System.out.println("[start] application " + VelvofenApp.class.getName() + " started, server "
                + SolsatorSdk.getApiUrl());

        Activity launcher = Robolectric.buildActivity(VelvofenLauncher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        Activity screen = show(next);
        assertNotNull(screen);
    }

    /** Brings up the screen an intent names and prints its class and texts. */
    public static Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("[start] first screen " + type.getName() + ": " + texts(screen));
        return screen;
    }

    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
