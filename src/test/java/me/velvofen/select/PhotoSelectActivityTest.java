package me.velvofen.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.time.Duration;

import me.velvofen.R;
import me.velvofen.album.SignedInUser;
import me.velvofen.crop.CropActivity;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
     * file comes through the image pipeline and goes to the crop screen.
     */
    @Test
    public void libraryPhotoGoesToTheAvatarCrop() throws Exception {
        signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "portrait.jpg"));
        Intent intent = new Intent(signedIn.app, PhotoSelectActivity.class)
                .putExtra("key_select_mode", 8).putExtra("outputX", 50).putExtra("outputY", 50);
        PhotoSelectActivity screen = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
        RecyclerView grid = ((RecyclerWithHeaderView) screen.findViewById(R.id.gv_select_photo_photos)).getRecyclerView();
        frames(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // The photo below the day's header is tapped.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view).performClick();
        SignedInUser.await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getData().getPath()).isFile());
        assertEquals(50, crop.getIntExtra("outputX", 0));
    }

    private static void frames(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor lets the clock reach the next frame, which lays out lists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
