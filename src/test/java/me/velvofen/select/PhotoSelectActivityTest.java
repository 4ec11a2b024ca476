/*
 * Runs the avatar flow across the profile, photo library and crop screens in one test, with a
 * signed-in user and server started before each test and stopped after it. Each screen is built
 * from the intent the previous one started. Results are handed back by hand with receiveResult,
 * crop to library and then library to profile, because separately built activities do not pass
 * results to each other. frames() advances the main looper in small steps until a condition holds
 * or fifteen seconds pass.
 */
package me.velvofen.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solsator.sdk.SolsatorSdk;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import me.velvofen.R;
import me.velvofen.album.SignedInUser;
import me.velvofen.crop.CropActivity;
import me.velvofen.login.AccountServer;
import me.velvofen.profile.MyProfileActivity;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser signedIn;

    @Before
    public void setUp() throws Exception {
        signedIn = new SignedInUser(folder.getRoot(), "ava@example.com").start();
    }

    @After
    public void tearDown() {
        signedIn.stop();
    }

    /**
     * The avatar "from Velvofen": the profile opens the library in mode 8; the tapped photo's large
     * file comes through the image pipeline to the crop screen, whose 50 by 50 cut the profile
     * uploads and sets as the user's avatar.
     */
    @Test
    public void libraryPhotoBecomesTheAvatar() throws Exception {
        signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "portrait.jpg"));
        MyProfileActivity profile = AccountServer.route("velvofen://myprofile");
        // Drops intents started while the profile was set up, so the next one read is the library
        // pick.
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.click_profile_headpic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_from_velvofen).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        PhotoSelectActivity screen = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        // Position 0 is the day's header, so the first photo cell is at position 1; the grid fills
        // asynchronously, hence the wait in frames().
        RecyclerView grid = ((RecyclerWithHeaderView) screen.findViewById(R.id.gv_select_photo_photos)).getRecyclerView();
        frames(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // The photo below the day's header is tapped.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view).performClick();
        SignedInUser.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult cut = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cut.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cut.intent).setup().get();
        // The first frame drawn lays the crop frame over the picture, which eases to 1:1; then OK
        // (the bar's second button) cuts.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Drawing into an ARGB_8888 bitmap the size of the root runs the first draw without a
        // screen; idling one second then gives the easing time to finish before OK is pressed.
        root.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // Order matters: the library must receive the crop result before it can set its own result
        // for the profile.
        shadowOf(screen).receiveResult(cut.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(profile).receiveResult(pick.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The avatar counts as set only once its URL points at the test server, which means the
        // upload has finished.
        SignedInUser.await(() -> SolsatorSdk.currentUser.getHeadpic() != null
                && SolsatorSdk.currentUser.getHeadpic().startsWith(signedIn.server.url()));
        Bitmap avatar;
        try (InputStream in = new URL(SolsatorSdk.currentUser.getHeadpic()).openStream()) {
            avatar = BitmapFactory.decodeStream(in);
        }
        assertEquals(50, avatar.getWidth());
        assertEquals(50, avatar.getHeight());
        // The centre pixel (25, 25) of the 50 by 50 cut must be strongly blue and weakly red; its
        // hex value is the failure message.
        int middle = avatar.getPixel(25, 25);
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 60);
    }

    private static void frames(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A 15000 ms wall-clock deadline: each round moves the looper clock 20 ms and sleeps 10 ms
        // of real time so background threads can progress. The final assert fails if the deadline
        // came first.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor lets the clock reach the next frame, which lays out lists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
