/*
 * Robolectric tests of the photo collage, built from solid-colour JPEGs that photo() writes to the
 * app's files folder. The first test follows the whole path: the picker lists the gallery, its
 * button opens JigsawActivity, and saving there starts ShareSaveDoneActivity, whose file must
 * match the template's size. The second renders the collage directly at two scales and checks that
 * the blue photo still fills its piece at half size. waitFor sleeps in real time and idles the
 * main looper until its condition holds, for at most 15 seconds, and fails the test if it never
 * does.
 */
package me.velvofen.jigsaw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import me.velvofen.R;
import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;
import me.velvofen.roll.DeviceMediaStore;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JigsawActivityTest {

    /** Two picked photos go from the picker into the first two-piece template, which is saved. */
    @Test
    public void laysTwoPhotosIntoTemplateAndSavesCollage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(photo(app, "jigsaw_red.jpg", Color.RED));
        picked.add(photo(app, "jigsaw_blue.jpg", Color.BLUE));
        Intent pick = new Intent(app, SelectPhotoForJigsawActivity.class)
                .putExtra("from", "from_local_album")
                .putParcelableArrayListExtra("data_photos", picked);
        // The phone's gallery holds the two photos, which the picker's grid lists.
        DeviceMediaStore.install(new File(picked.get(0).getAssetPath()), new File(picked.get(1).getAssetPath()));
        SelectPhotoForJigsawActivity picker =
                Robolectric.buildActivity(SelectPhotoForJigsawActivity.class, pick).setup().get();
        RecyclerView grid = ((RecyclerWithHeaderView) picker.findViewById(R.id.grid_view)).getRecyclerView();
        // The wait is for three entries for two photos, counted both in the adapter and among the
        // laid-out children, so the grid is actually drawn before the button is pressed.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        picker.findViewById(R.id.button_jigsaw_photo).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(JigsawActivity.class.getName(), open.getComponent().getClassName());

        JigsawActivity jigsaw = Robolectric.buildActivity(JigsawActivity.class, open).setup().get();
        PuzzleTemplateImageView template = jigsaw.mPuzzleTemplateImageView;
        // The template is filled in asynchronously, so pieces can only be read once its bean
        // exists.
        waitFor(() -> template.getPuzzleTemplateBean() != null);
        ArrayList<JigsawPiece> pieces = template.getPuzzleTemplateBean().getPieces();
        assertEquals(2, pieces.size());
        // The pieces take the photos in the order they were picked: red first, blue second.
        assertEquals(picked.get(0).getAssetPath(), pieces.get(0).getPicture().getPath());
        assertEquals(picked.get(1).getAssetPath(), pieces.get(1).getPicture().getPath());
        jigsaw.findViewById(R.id.tv_jigsaw_save).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        waitFor(() -> peekStarted(jigsaw) != null);

        Intent done = shadowOf(jigsaw).getNextStartedActivity();
        assertEquals(ShareSaveDoneActivity.class.getName(), done.getComponent().getClassName());
        Share share = done.getParcelableExtra("extra_share");
        File collage = new File(share.getImagePath());
        assertTrue(collage.exists());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(collage.getAbsolutePath(), bounds);
        // The template is rendered for saving at about 1224 pixels across.
        assertEquals(template.getImageWidth(), bounds.outWidth);
        assertEquals(template.getImageHeight(), bounds.outHeight);
        assertTrue(bounds.outWidth > 1200);
    }

    /** Saving renders the collage again at half size when memory runs out; the photos still fill their pieces. */
    @Test
    public void collageRenderedAgainAtHalfSizeKeepsEachPhotoInItsPiece() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(photo(app, "jigsaw_red.jpg", Color.RED));
        picked.add(photo(app, "jigsaw_blue.jpg", Color.BLUE));
        Intent open = new Intent(app, JigsawActivity.class).putParcelableArrayListExtra("data_photos", picked);
        JigsawActivity jigsaw = Robolectric.buildActivity(JigsawActivity.class, open).setup().get();
        PuzzleTemplateImageView template = jigsaw.mPuzzleTemplateImageView;
        waitFor(() -> template.getPuzzleTemplateBean() != null);
        JigsawPiece second = template.getPuzzleTemplateBean().getPieces().get(1);

        // A render at 1224 comes first, then a render at 612, which is half of it; the pixels are
        // checked on the second bitmap only.
        jigsaw.setScale(1224);
        jigsaw.getBitmap();
        jigsaw.setScale(612);
        Bitmap half = jigsaw.getBitmap();
        // The sample row is the vertical middle of the second piece.
        int y = (int) (second.getTop() + second.getHeight() / 2);
        // x sits 2 pixels inside the piece's left edge and 3 inside its right edge, so both sides
        // of the piece must be covered by the blue photo.
        for (int x : new int[] {(int) second.getLeft() + 2, (int) (second.getLeft() + second.getWidth()) - 3}) {
            int pixel = half.getPixel(x, y);
            // The thresholds leave room for JPEG colour loss rather than requiring pure blue.
            assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        }
    }

    /**
     * Writes a 300 by 400 JPEG of one colour at quality 90 and returns a Photo whose asset path
     * points to it.
     */
    private static Photo photo(Context context, String name, int color) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.setName(name);
        // A local photo has no cloud key, so one is made from the file name with a "local-"
        // prefix.
        photo.setCloudKey("local-" + name);
        photo.setAssetPath(file.getAbsolutePath());
        return photo;
    }

    private static Intent peekStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Sleeping 50 ms between idles gives background threads time to post their results to the main
     * looper.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
