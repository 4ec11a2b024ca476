package me.velvofen.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import me.velvofen.R;
import me.velvofen.select.PhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MakeMonkeyActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(0, folder.newFolder("server"));
        server.start();
        System.setProperty("velvofen.server", server.url());
        SolsatorSdk.setEnvironment(SolsatorSdk.Environment2.ONLINE);
        AtomicReference<User> user = new AtomicReference<>();
        new UserApi().registerWithFetchedToken("monkey@example.com", "secret-4", "monkey@example.com",
                new BaseApi.BusinessCallback<User>() {
                    @Override
                    public void onSuccess(BusinessResponse response, User result, String apiName) {
                        user.set(result);
                    }

                    @Override
                    public void onFailure(BusinessResponse response, User result, String apiName) {
                    }
                });
        waitFor(() -> user.get() != null);
        // Kept as sign-in keeps it, so the SDK restores the same user when the photo store opens.
        User.saveData(user.get());
        SolsatorSdk.currentUser = user.get();
    }

    @After
    public void stopServer() {
        System.clearProperty("velvofen.server");
        server.stop();
    }

    /**
     * The monkey screen sends the father's photo from the album to the server for analysis. The
     * face engine is the server's and the stand-in finds no face, so the kid's face it would send
     * back is made here and handed on as the dialog does, and the preview saves it.
     */
    @Test
    public void opensOnPhotoAndSavesMonkeyFace() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MakeMonkeyActivity index = Robolectric.buildActivity(MakeMonkeyActivity.class,
                new Intent(app, MakeMonkeyActivity.class)).setup().get();
        click(index.getWindow().getDecorView(), index.getString(R.string.monkey_start));
        idle();
        Fragment dialog = index.getFragmentManager().findFragmentByTag("MonkeyDialogFragment");
        assertTrue(dialog.isAdded());

        dialog.getView().findViewById(R.id.ll_monkey_dialog_pick_local).performClick();
        Intent pick = shadowOf(index).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File father = new File(app.getFilesDir(), "father.jpg");
        try (FileOutputStream out = new FileOutputStream(father)) {
            face(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo picked = new Photo();
        picked.setName(father.getName());
        picked.setAssetPath(father.getAbsolutePath());
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("source_photo_key", picked));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.monkey_dialog_analysing).getVisibility());
        TextView tip = dialog.getView().findViewById(R.id.tv_monkey_tip_total);
        String failed = app.getString(R.string.monkey_dialog_analysing_failed);
        waitFor(() -> failed.contentEquals(tip.getText()));
        // The photo reached the server's monkey bucket before the analysis answered.
        try (Stream<Path> files = Files.walk(new File(folder.getRoot(), "server/objects/private-bucket/00/21/0021/monkey").toPath())) {
            assertEquals(1, files.filter(Files::isRegularFile).count());
        }

        MonkeyFrameFactory.applyPortraits(face(Color.BLUE), face(Color.RED), face(Color.YELLOW));
        Intent show = new Intent(app, MonkeyPreviewActivity.class)
                .putExtra("kid_score", 88)
                .putExtra("kid_subtitle", "Little one");
        MonkeyPreviewActivity preview = Robolectric.buildActivity(MonkeyPreviewActivity.class, show).setup().get();
        idle();
        File roll = new File(MediaStoreUtils.getCameraRollDir());
        int before = count(roll);
        click(preview.getWindow().getDecorView(), preview.getString(android.R.string.ok));
        assertTrue(preview.isFinishing());
        assertEquals(before + 1, count(roll));
    }

    /** "From Velvofen": the library photo's large file comes through the image pipeline to the analysis. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takesALibraryPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MakeMonkeyActivity index = Robolectric.buildActivity(MakeMonkeyActivity.class,
                new Intent(app, MakeMonkeyActivity.class)).setup().get();
        index.findViewById(R.id.monkey_index_start_btn).performClick();
        idle();
        Fragment dialog = index.getFragmentManager().findFragmentByTag("MonkeyDialogFragment");
        dialog.getView().findViewById(R.id.ll_monkey_dialog_pick_velvofen).performClick();
        Intent pick = shadowOf(index).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File father = new File(app.getFilesDir(), "library.jpg");
        try (FileOutputStream out = new FileOutputStream(father)) {
            face(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo picked = MediaStoreUtils.buildImportedPhoto(father.getAbsolutePath(), 0);
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("source_photo_key", picked));

        TextView tip = dialog.getView().findViewById(R.id.tv_monkey_tip_total);
        String failed = app.getString(R.string.monkey_dialog_analysing_failed);
        waitFor(() -> failed.contentEquals(tip.getText()));
        try (Stream<Path> files = Files.walk(new File(folder.getRoot(), "server/objects/private-bucket/00/21/0021/monkey").toPath())) {
            assertEquals(1, files.filter(Files::isRegularFile).count());
        }
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    private static Bitmap face(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
