/*
 * Robolectric tests of the baby-face feature, each run with a user that SignedInUser signs in
 * before the test and signs out after it. Photos reach the feature's dialog as results faked for
 * the PhotoSelectActivity it starts, and pick writes a 200 by 200 single-colour JPEG for each one.
 * waitFor advances the main looper's clock, so the dialog's timed progress and server replies go
 * on running. click walks a view tree and presses every TextView whose text matches.
 */
package me.velvofen.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.velvofen.R;
import me.velvofen.album.DiscoverFragmentTest;
import me.velvofen.album.SignedInUser;
import me.velvofen.album.TabsActivity;
import me.velvofen.login.AccountServer;
import me.velvofen.select.PhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeMonkeyActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser user;

    @Before
    public void signIn() throws Exception {
        user = new SignedInUser(folder.getRoot(), "monkey@example.com").start();
    }

    @After
    public void signOut() {
        user.stop();
    }

    /**
     * From the discover tile, the father's and the mother's photos from the album go to the
     * server, whose face engine finds each face and makes the baby face from the two; the preview
     * shows how alike the parents are and saves the picture.
     */
    @Test
    public void theTileMakesTheBabyFaceOfTwoPhotosAndSavesIt() throws Exception {
        // The discover tab is opened through DiscoverFragmentTest's helper, and its tile starts
        // MakeMonkeyActivity.
        TabsActivity tabs = DiscoverFragmentTest.discover();
        tabs.findViewById(R.id.rl_discover_monkey).performClick();
        MakeMonkeyActivity index = AccountServer.next(tabs, MakeMonkeyActivity.class);
        index.findViewById(R.id.monkey_index_start_btn).performClick();
        idle();
        // The dialog is shown only once the looper has run, and it is found by its tag.
        Fragment dialog = index.getFragmentManager().findFragmentByTag("MonkeyDialogFragment");
        assertTrue(dialog.isAdded());
        TextView tip = dialog.getView().findViewById(R.id.tv_monkey_tip_total);

        pick(index, dialog, "father.jpg", Color.BLUE);
        // Right after the father's photo is picked, the dialog shows its analysing view while the
        // server looks for a face.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.monkey_dialog_analysing).getVisibility());
        String mother = index.getString(R.string.monkey_dialog_tip_mother);
        // The tip changes to the mother's prompt only after the father's face has been found.
        waitFor(() -> mother.contentEquals(tip.getText()));
        pick(index, dialog, "mother.jpg", Color.RED);
        // peek does not consume the intent, so it is still there for the next line.
        waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);

        Intent show = shadowOf(index).getNextStartedActivity();
        assertEquals(MonkeyPreviewActivity.class.getName(), show.getComponent().getClassName());
        // Blue and red faces are a third alike.
        int score = show.getIntExtra("kid_score", -1);
        assertTrue("score " + score, score >= 30 && score <= 36);
        // The subtitle is built from the same score as the extra.
        assertEquals("Parents " + score + "% alike", show.getStringExtra("kid_subtitle"));
        MonkeyPreviewActivity preview = Robolectric.buildActivity(MonkeyPreviewActivity.class, show).setup().get();
        idle();
        File roll = new File(MediaStoreUtils.getCameraRollDir());
        // Files in the camera roll are counted before the save; pressing OK must add exactly one.
        int before = count(roll);
        // The OK button is found by its text anywhere in the preview's window.
        click(preview.getWindow().getDecorView(), preview.getString(android.R.string.ok));
        assertTrue(preview.isFinishing());
        assertEquals(before + 1, count(roll));
    }

    /** "From Velvofen": the library photo's large file comes through the image pipeline to the face engine. */
    @Test
    public void takesALibraryPhoto() throws Exception {
        MakeMonkeyActivity index = Robolectric.buildActivity(MakeMonkeyActivity.class,
                new Intent(user.app, MakeMonkeyActivity.class)).setup().get();
        index.findViewById(R.id.monkey_index_start_btn).performClick();
        idle();
        Fragment dialog = index.getFragmentManager().findFragmentByTag("MonkeyDialogFragment");
        // This entry opens the same PhotoSelectActivity as the local one, but the photo comes from
        // the user's library.
        dialog.getView().findViewById(R.id.ll_monkey_dialog_pick_velvofen).performClick();
        Intent pick = shadowOf(index).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File father = new File(index.getFilesDir(), "library.jpg");
        try (FileOutputStream out = new FileOutputStream(father)) {
            face(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // importPhoto adds the file to the signed-in user's library and returns the Photo the
        // picker would hand back.
        Photo picked = user.importPhoto(father);
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("source_photo_key", picked));

        // The face is found: the dialog asks for the mother.
        TextView tip = dialog.getView().findViewById(R.id.tv_monkey_tip_total);
        String mother = index.getString(R.string.monkey_dialog_tip_mother);
        waitFor(() -> mother.contentEquals(tip.getText()));
    }

    /** A photo of one colour picked from the album for the parent the dialog asks for. */
    private static void pick(Activity index, Fragment dialog, String name, int color) throws Exception {
        dialog.getView().findViewById(R.id.ll_monkey_dialog_pick_local).performClick();
        Intent pick = shadowOf(index).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File file = new File(index.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            face(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo picked = new Photo();
        picked.setName(file.getName());
        picked.setAssetPath(file.getAbsolutePath());
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("source_photo_key", picked));
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // list returns null when the folder does not exist yet, which counts as 0 files.
        return names == null ? 0 : names.length;
    }

    private static Bitmap face(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void click(View root, String text) {
        // getText gives a CharSequence, hence contentEquals. Every matching view is pressed, not
        // only the first one found.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Runs the main looper, its clock going on so the dialog's progress bars run, until done. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Each round moves the clock 100 ms while sleeping only 20 ms, so timed UI work runs
            // faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
