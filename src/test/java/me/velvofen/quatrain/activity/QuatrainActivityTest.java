package me.velvofen.quatrain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import me.velvofen.R;
import me.velvofen.album.SignedInUser;
import me.velvofen.login.AccountServer;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.quatrain.caption.DataManager;
import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.base.Describe;
import me.velvofen.quatrain.widget.QuatrainView;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.widget.ViewPagerWithDot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class QuatrainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A shot handed over by the camera gets a caption picked from the library; the saved frame
     * shows the caption where the frame puts its words.
     */
    @Test
    public void rendersCaptionOverPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(40, 160, 60));
        // As the camera does before it opens the frame screen for the quatrain guide.
        CaptionRenderer.getInstance().setBaseBitmap(shot);
        Intent intent = new Intent(app, QuatrainActivity.class)
                .putExtra("request_key_from", 19)
                .putExtra("source_need_load_file_key", false);
        QuatrainActivity screen = Robolectric.buildActivity(QuatrainActivity.class, intent).setup().get();
        idle();
        pickSecondFrame(screen);
        ViewPagerWithDot pager = screen.findViewById(R.id.vp_quatrain);
        assertEquals(1, pager.getCurrentItem());
        QuatrainView frame = pager.getCurrentQuatrainView();
        Bitmap bare = frame.captureBitmap().copy(Bitmap.Config.ARGB_8888, false);

        screen.findViewById(R.id.bt_quatrain_lib).performClick();
        Intent library = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuatrainLibActivity.class.getName(), library.getComponent().getClassName());
        Intent picked = new Intent()
                .putExtra("quatrain_lib_select_data_key", "WWWW MMMM\nHHHH NNNN")
                .putExtra("quatrain_lib_select_id_key", 7);
        shadowOf(screen).receiveResult(library, 4368, picked);
        idle();

        screen.findViewById(R.id.edit_ok).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertNotNull(done);
        assertEquals(ShareSaveDoneActivity.class.getName(), done.getComponent().getClassName());
        File file = new File(((Share) done.getParcelableExtra("extra_share")).getImagePath());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(bare.getWidth(), saved.getWidth());
        assertEquals(bare.getHeight(), saved.getHeight());

        RectF words = frame.getParam().getWordsFrameRect();
        assertTrue(changedPixels(bare, saved, words) > 50);
    }

    /**
     * A short non-CJK run (here a space) that ends just inside a column's bottom by its advances,
     * but not by its measured width (at least 20 px), stays in that column; the caption is saved.
     */
    @Test
    public void shortRunAtTheColumnsBottomIsSaved() throws Exception {
        CaptionRenderer.getInstance().setBaseBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuatrainActivity.class)
                .putExtra("request_key_from", 19)
                .putExtra("source_need_load_file_key", false);
        QuatrainActivity screen = Robolectric.buildActivity(QuatrainActivity.class, intent).setup().get();
        idle();
        // The second frame's column holds 770 px: "May" (55) and 24 characters (29 each) take 751,
        // so the space fits by its 18 px advance, though its width is measured as 20 px.
        pickSecondFrame(screen);
        screen.findViewById(R.id.bt_quatrain_lib).performClick();
        Intent picked = new Intent()
                .putExtra("quatrain_lib_select_data_key", "May春眠不觉晓处处闻啼鸟夜来风雨声花落知多少床前明月 春");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 4368, picked);
        idle();

        screen.findViewById(R.id.edit_ok).performClick();
        // A failed save closes the screen and opens nothing.
        SignedInUser.await(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null);
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the save failed", done);
        assertEquals(ShareSaveDoneActivity.class.getName(), done.getComponent().getClassName());
    }

    /** A photo picked from the app's library loads through the image pipeline and is saved framed. */
    @Test
    public void framesALibraryPhoto() throws Exception {
        SignedInUser signedIn = new SignedInUser(folder.getRoot(), "quinn@example.com").start();
        try {
            Photo photo = signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "library.jpg"));
            // As the library picker opens a cloud photo.
            Intent intent = new Intent(signedIn.app, QuatrainActivity.class)
                    .putExtra("source_photo_key", photo)
                    .putExtra("source_need_load_key", true)
                    .putExtra("request_key_from", 20);
            QuatrainActivity screen = Robolectric.buildActivity(QuatrainActivity.class, intent).setup().get();
            SignedInUser.await(() -> CaptionRenderer.getInstance().getBaseBitmap() != null);
            idle();
            pickSecondFrame(screen);
            screen.findViewById(R.id.edit_ok).performClick();
            SignedInUser.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent done = shadowOf(screen).getNextStartedActivity();
            assertEquals(ShareSaveDoneActivity.class.getName(), done.getComponent().getClassName());
            assertTrue(new File(((Share) done.getParcelableExtra("extra_share")).getImagePath()).isFile());
        } finally {
            signedIn.stop();
        }
    }

    /** A shared collage that has no cloud key yet cannot be framed: the screen says so and closes. */
    @Test
    public void sharedPictureWithoutCloudKeyClosesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuatrainActivity.class)
                .putExtra("request_key_from", 23)
                .putExtra("source_path_key", folder.newFile("collage.jpg").getAbsolutePath());
        QuatrainActivity screen = Robolectric.buildActivity(QuatrainActivity.class, intent).setup().get();
        idle();
        assertTrue(screen.isFinishing());
    }

    /** The guide sends the camera off in caption mode; the caption library opens and closes. */
    /**
     * The guide sends the camera off in caption mode; the caption library shows a tab for each of
     * the server's libraries that holds captions, and picking a caption closes it with that caption.
     */
    @Test
    public void guideAndTheServersCaptionLibraries() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QuatrainGuideActivity guide = Robolectric.buildActivity(QuatrainGuideActivity.class,
                new Intent(app, QuatrainGuideActivity.class)).setup().get();
        click(guide.getWindow().getDecorView(), guide.getString(R.string.quatrain_from_camera));
        Intent camera = shadowOf(guide).getNextStartedActivity();
        assertEquals(4134, camera.getIntExtra("request_code_key", -1));
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        File data = folder.newFolder("server");
        new File(data, "captions").mkdirs();
        // A library with no captions is the operator's slip: it gets no tab.
        Files.write(new File(data, "captions/captions.json").toPath(), ("[{\"tagId\":2,\"tagName\":\"Travel\",\"orderNum\":1,"
                + "\"captionListV3\":[{\"captionId\":71,\"caption\":\"Far away\"},{\"captionId\":72,\"caption\":\"Home again\"}]},"
                + "{\"tagId\":3,\"tagName\":\"Empty\",\"orderNum\":2,\"captionListV3\":[]}]").getBytes(StandardCharsets.UTF_8));
        AccountServer server = new AccountServer(data);
        try {
            server.signUp("cora@example.com", "secret-1");
            // The captions are kept process-wide; this app's start loads them from its server.
            DataManager.destroy();
            QuatrainLibActivity library = Robolectric.buildActivity(QuatrainLibActivity.class,
                    new Intent(app, QuatrainLibActivity.class)).setup().get();
            TabHost tabs = library.findViewById(R.id.tabhost);
            // The host's TabHost keeps its tabs as specs.
            ShadowTabHost host = shadowOf(tabs);
            AccountServer.await(() -> host.getSpecByTag("Travel") != null);
            assertNull(host.getSpecByTag("Empty"));
            RecyclerView rows = (RecyclerView) shadowOf(host.getSpecByTag("Travel")).getContentView();
            RecyclerView.Adapter<RecyclerView.ViewHolder> captions = rows.getAdapter();
            assertEquals(2, captions.getItemCount());
            RecyclerView.ViewHolder row = captions.createViewHolder(rows, captions.getItemViewType(1));
            captions.bindViewHolder(row, 1);
            assertEquals("Home again", ((TextView) row.itemView.findViewById(R.id.tv_quatrain_lib_data)).getText().toString());
            row.itemView.performClick();
            assertTrue(library.isFinishing());
            assertEquals(72, shadowOf(library).getResultIntent().getIntExtra("quatrain_lib_select_id_key", 0));
        } finally {
            server.stop();
        }
    }

    /** The editor's view, shown again for a second edit, holds the photo at the frame's scale. */
    @Test
    public void secondEditShowsThePhotoAtTheFramesScale() throws Exception {
        CaptionRenderer.getInstance().setBaseBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuatrainActivity.class)
                .putExtra("request_key_from", 19)
                .putExtra("source_need_load_file_key", false);
        QuatrainActivity screen = Robolectric.buildActivity(QuatrainActivity.class, intent).setup().get();
        idle();
        pickSecondFrame(screen);
        FrameLayout2 frame = ((ViewPagerWithDot) screen.findViewById(R.id.vp_quatrain)).getCurrentQuatrainView().getParam();
        // As EditLayout.show builds the editor's view once and hands it the frame on each show.
        QuatrainView editor = new QuatrainView(screen, frame);
        editor.setEditParam(frame);
        editor.setEditParam(frame);
        // The editor's pan and zoom are written back to the frame.
        assertEquals(frame.getScale(), editor.getParam().getLastScale(), 0.001f);
    }

    /** A frame whose background names a pattern that has no polaroid tile is filled with its colour. */
    @Test
    public void backgroundNamingAnotherPatternIsFilledWithItsColour() {
        Describe describe = JSON.parseObject("{\"ID\":\"egg_01\",\"background\":{\"color\":4294901760,"
                + "\"shaderName\":\"at_egg_bg_parchment\"},\"size\":{\"width\":100,\"height\":100},"
                + "\"photoFrame\":{\"width\":60,\"height\":60},\"wordsFrame\":{\"width\":60,\"height\":20}}", Describe.class);
        FrameLayout2 frame = new FrameLayout2(describe);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CaptionRenderer.getInstance().drawBackground(RuntimeEnvironment.getApplication(), new Canvas(drawn), frame,
                new Paint(), frame.getSizeRect());
        assertEquals(Color.RED, drawn.getPixel(50, 50));
    }

    private static int changedPixels(Bitmap before, Bitmap after, RectF area) {
        int changed = 0;
        for (int y = (int) area.top; y < (int) area.bottom; y++) {
            for (int x = (int) area.left; x < (int) area.right; x++) {
                int a = before.getPixel(x, y);
                int b = after.getPixel(x, y);
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 120) {
                    changed++;
                }
            }
        }
        return changed;
    }

    private static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            idle();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The second frame of the package, picked from the frame list. */
    private static void pickSecondFrame(QuatrainActivity screen) throws Exception {
        screen.findViewById(R.id.bt_quatrain_fonts).performClick();
        View frames = screen.findViewById(R.id.fl_caption_frame);
        click(frames, "2");
        click(frames, "\u00d7");
        idleFor(500);
    }
}
