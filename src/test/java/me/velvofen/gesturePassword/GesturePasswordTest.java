/*
 * Robolectric tests that drive the gesture-lock screen with real touch events, against a local
 * account server that AccountServer starts for each test. setUp signs a user up and confirms the
 * email with a code read from the server's output, and tearDown stops everything. draw finds the
 * grid and the path view inside the body layout, feeds the path view one finger stroke through the
 * chosen nodes, then idles the main looper so the screen's reaction can be read. The tests cover
 * setting a gesture and then verifying it to turn the lock off, a change that fails while the
 * server is down, and a launch that asks for the gesture before opening the album.
 */
package me.velvofen.gesturePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;

import java.time.Duration;

import me.velvofen.R;
import me.velvofen.about.SettingActivity;
import me.velvofen.album.TabsActivity;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.gesturePassword.view.GestureGrid;
import me.velvofen.gesturePassword.view.GesturePathView;
import me.velvofen.login.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // The constructor starts the server in the temporary folder and points the SDK at it, so
        // it must run before any SDK call, signUp included.
        server = new AccountServer(folder.getRoot());
        server.signUp("di@example.com", "secret-1");
        // A gesture can be recovered only by a confirmed email or phone: confirm the email.
        AccountServer.<JSONObject>call(cb -> new UserApi().bindEmail("di@example.com", cb));
        // The code exists only after bindEmail has made the server print it, so this line must
        // follow the request above.
        String code = server.code("email:di@example.com");
        AccountServer.<JSONObject>call(cb -> new UserApi().bindEmailConfirm("di@example.com", code, "BIND", cb));
        // 2 is the email state the server reports once an email is confirmed; setting it on the
        // local user lets the app see the confirmation too.
        SolsatorSdk.currentUser.setEmailState(2);
    }

    @After
    public void tearDown() {
        // stop also restores System.out and clears the server property, so the next test starts
        // with a fresh server.
        server.stop();
    }

    /** Draws through the grid's nodes (1 to 9) with one finger, as the path view receives it. */
    private static void draw(GesturePassword screen, int... nodes) {
        ViewGroup body = screen.findViewById(R.id.body_layout);
        GestureGrid grid = null;
        GesturePathView path = null;
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof GestureGrid) {
                grid = (GestureGrid) child;
            } else if (child instanceof GesturePathView) {
                path = (GesturePathView) child;
            }
        }
        // The loop runs nodes.length + 1 times: DOWN on the first node, MOVE on each later node,
        // then UP on the last node again. For 1, 2, 3, 5 this gives DOWN 1, MOVE 2, MOVE 3, MOVE
        // 5, UP 5.
        for (int i = 0; i <= nodes.length; i++) {
            // Node numbers are 1 to 9, while the grid's children are indexed from 0, hence the
            // minus one.
            View node = grid.getChildAt(nodes[Math.min(i, nodes.length - 1)] - 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            // Each event lands at the centre of the node's laid-out bounds, with a metastate of 0.
            path.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    (node.getLeft() + node.getRight()) / 2f, (node.getTop() + node.getBottom()) / 2f, 0));
        }
        // Runs whatever the stroke posted, so the tip text and any finish can be checked straight
        // after draw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tip(GesturePassword screen) {
        return ((TextView) screen.findViewById(R.id.tv_password_tip)).getText().toString();
    }

    @Test
    public void aGestureSetInTheSettingsIsKeptAndVerifiedToTurnTheLockOff() throws Exception {
        SettingActivity settings = AccountServer.route("velvofen://setting");
        settings.findViewById(R.id.rl_set_password).performClick();
        GesturePassword set = AccountServer.next(settings, GesturePassword.class);
        // On the first drawing the gesture is only held; the tip then asks for it again.
        draw(set, 1, 2, 3, 5);
        assertEquals(set.getString(R.string.re_enter_gesture_password), tip(set));
        draw(set, 1, 2, 3, 5);
        // The second, matching drawing saves the gesture through the server; waiting on the local
        // flag covers the network round trip.
        AccountServer.await(() -> GesturePasswordUtil.isSetPasswordEnabled());
        // The screen finishes after a delay, so the clock is advanced one second before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(set.isFinishing());
        String kept = AccountServer.call(cb -> new UserApi().getHandPassword(cb));
        // The server keeps the encoding of the node numbers joined in drawing order: 1, 2, 3, 5
        // becomes "1235".
        assertEquals(GesturePasswordUtil.encodePassword("1235"), kept);

        SwitchCompat lock = settings.findViewById(R.id.clickLookPhotoNeedGesturePassword);
        // Turning the lock on writes the preference directly. Turning it off at the next step
        // first starts a verify screen, and the preference stays true until that screen returns
        // OK.
        lock.setChecked(true);
        assertTrue(PreferenceStore.getBoolean("setting_gesture_password"));
        lock.setChecked(false);
        Intent verifyIntent = shadowOf(settings).getNextStartedActivity();
        GesturePassword verify = Robolectric.buildActivity(GesturePassword.class, verifyIntent).setup().get();
        // 1, 4, 7 is not the saved gesture, so the tip reports it as incorrect.
        draw(verify, 1, 4, 7);
        assertEquals(verify.getString(R.string.password_incorrect), tip(verify));
        // One second passes before the retry, letting the incorrect-password state clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(verify, 1, 2, 3, 5);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Robolectric does not carry a result back on its own, so the verify screen's OK is handed
        // to the settings screen here, which then clears the preference.
        shadowOf(settings).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertFalse(PreferenceStore.getBoolean("setting_gesture_password"));
    }

    /**
     * Changing the gesture while the server cannot be reached keeps nothing; the next drawing of
     * the new gesture is taken as its first entry again.
     */
    @Test
    public void aNewGestureNotKeptIsDrawnAgainFromItsFirstEntry() throws Exception {
        // The gesture is stored both on the server and locally, so the same settings entry opens
        // the screen in change mode rather than set mode.
        String gesture = GesturePasswordUtil.encodePassword("1235");
        AccountServer.<Boolean>call(cb -> new UserApi().createHandPassword(gesture, cb));
        GesturePasswordUtil.saveGesturePassword(gesture);
        SettingActivity settings = AccountServer.route("velvofen://setting");
        settings.findViewById(R.id.rl_set_password).performClick();
        GesturePassword change = AccountServer.next(settings, GesturePassword.class);
        // Drawing the current gesture first is what makes the tip ask for a new one.
        draw(change, 1, 2, 3, 5);
        assertEquals(change.getString(R.string.input_new_gesture_password), tip(change));
        // This is the new gesture's first entry; the following one would confirm and save it.
        draw(change, 1, 4, 7, 8);
        // With the server stopped, the confirming drawing cannot be saved, and a network-error
        // toast appears.
        server.server.stop();
        draw(change, 1, 4, 7, 8);
        AccountServer.await(() -> change.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));

        // The failed save left nothing pending, so this drawing counts as the first entry again
        // and the tip asks for a re-entry.
        draw(change, 1, 4, 7, 8);
        assertEquals(change.getString(R.string.re_enter_gesture_password), tip(change));
    }

    /** With the lock on and the album as first screen, a start asks for the gesture, then opens the photos. */
    @Test
    public void aStartIntoTheAlbumAsksForTheGestureFirst() throws Exception {
        String gesture = GesturePasswordUtil.encodePassword("1235");
        AccountServer.<Boolean>call(cb -> new UserApi().createHandPassword(gesture, cb));
        GesturePasswordUtil.saveGesturePassword(gesture);
        // The lock is on and the album is the first screen. The guide preference is set to "1.0",
        // the version AccountServer.installed reports, so that the launcher goes on toward the
        // album.
        PreferenceStore.putBoolean("setting_gesture_password", true);
        PreferenceStore.putString("setting_first_screen", "album");
        PreferenceUtil.putString("guide_first_in_string", "1.0");
        // A new process, where no gesture has been checked yet.
        GesturePasswordUtil.verified = false;

        Activity launcher = Robolectric.buildActivity(VelvofenLauncher.class).setup().get();
        // Instead of the album, the launcher starts the gesture screen.
        GesturePassword verify = AccountServer.next(launcher, GesturePassword.class);
        draw(verify, 1, 2, 3, 5);
        // Once the correct gesture is drawn, the gesture screen itself starts TabsActivity.
        assertEquals(TabsActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
