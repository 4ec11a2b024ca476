/*
 * Checks that the camera grid switch on the settings screen starts off, writes its preference when
 * tapped, and shows as on when the screen is opened again.
 */
package me.velvofen.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.login.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theCameraGridSwitchIsKeptForTheCamera() throws Exception {
        SettingActivity settings = AccountServer.route("velvofen://cameraSetting");
        SwitchCompat grid = settings.findViewById(R.id.click_camera_grid);
        assertEquals(settings.getString(R.string.setting_camera_grid), grid.getText().toString());
        assertFalse(grid.isChecked());
        grid.performClick();
        // The camera reads the same preference; the screen shows it when opened again.
        assertTrue(PreferenceStore.getBoolean("setting_camera_grid", false));
        // A new screen is built here, so its checked state can only come from the stored
        // preference and not from the first screen's view.
        SettingActivity again = AccountServer.route("velvofen://cameraSetting");
        assertTrue(((SwitchCompat) again.findViewById(R.id.click_camera_grid)).isChecked());
    }
}
