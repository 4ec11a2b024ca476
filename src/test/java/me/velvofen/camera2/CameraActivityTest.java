package me.velvofen.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.filter.PhotoFilter;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TaskStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import me.velvofen.R;
import me.velvofen.album.SignedInUser;
import me.velvofen.camera2.camera.GLES20Preview;
import me.velvofen.quatrain.caption.FontManager;
import me.velvofen.widget.filter.FilterItem;
import me.velvofen.widget.filter.FilterManager;
import me.velvofen.widget.filter.ImageFilterView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The camera screen as the launcher opens it, on Robolectric's camera: the shutter is pressed with a
 * filter chosen, the camera delivers a JPEG to the screen's picture callback, and MediaSaveService
 * stores it with a filter task.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shutterSavesThePhotoToAFileAndTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signed in, so the app's task server runs the filter task.
        SignedInUser user = new SignedInUser(folder.getRoot(), "camera@example.com").start();
        // What a device has: storage mounted, the permissions granted, one back camera, and the
        // system creating the bound save service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MediaSaveService service = Robolectric.setupService(MediaSaveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaSaveService.class), service.onBind(null));
        // The user picked the "Sweet" filter.
        for (FilterItem item : FilterManager.getFilterItems(app, false)) {
            if (item.filterType == FilterType.SWEET) {
                PreferenceStore.putString("setting_camera_filter_ID", item.uniqueKey);
            }
        }

        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class)).setup();
        CameraActivity camera = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(camera.getMediaSaveService());
        // The GL thread's part on a device: the preview surface is made, so the preview starts.
        ((GLES20Preview) field(camera, "glPreview")).onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idle();

        SimpleDraweeView thumb = (SimpleDraweeView) field(camera, "thumbView");
        ((View) field(camera, "shutterButton")).performClick();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap taken = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.rgb(120, 120, 120));
        taken.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The camera hands over the JPEG it took.
        ((Camera.PictureCallback) camera.getCameraHelper()).onPictureTaken(jpeg.toByteArray(), null);

        Photo photo = null;
        for (int i = 0; i < 200 && (photo == null || TaskStore.findTaskByParameter(app, photo.getCloudKey()) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            photo = PhotoStore.queryLatestVisible(app);
            Thread.sleep(50);
        }
        assertNotNull("no photo recorded", photo);
        File file = new File(photo.getAssetPath());
        assertTrue(file.getPath(), file.isFile());
        assertEquals(jpeg.size(), file.length());
        assertEquals("camera", photo.getFrom());
        // The filter is still to be rendered: the photo waits for the filter task queued for it.
        assertTrue(photo.getFilter(), photo.getFilter().contains("SWEET"));
        assertEquals(3, (int) photo.getIndexSync());
        assertNotNull(TaskStore.findTaskByParameter(app, photo.getCloudKey()));

        // The shot, filtered by the camera's filter, shows as the thumbnail.
        for (int i = 0; i < 200 && thumb.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, thumb.getVisibility());

        // The save service hands a recorded video back the same way: the thumbnail animates to it.
        ((MediaSaveService.OnPhotoSavedListener) field(camera, "videoSaveCallback")).onPhotoSaved(photo);
        assertEquals(View.VISIBLE, thumb.getVisibility());

        // Filters wait while the camera is on screen; once it is left, the filter task renders the
        // filter into the file, and the photo is done.
        controller.pause();
        String key = photo.getCloudKey();
        SignedInUser.await(() -> PhotoStore.queryByCloudKey(app, key).getIndexSync() == 0);
        int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(32, 24);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 120) + Math.abs(Color.blue(pixel) - 120) > 10);
        user.stop();
    }

    /** A filter tapped in the camera's filter list, opened from the wheel, is marked as the selected one. */
    @Test
    public void pickedFilterShowsTheSelectionMark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaSaveService.class),
                Robolectric.setupService(MediaSaveService.class).onBind(null));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View wheel = (View) field(camera, "filterWheel");
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ImageFilterView list = (ImageFilterView) field(camera, "filterListView");
        assertEquals(View.VISIBLE, list.getVisibility());
        int sweet = 0;
        while (list.getFilters().get(sweet).filterType != FilterType.SWEET) {
            sweet++;
        }
        list.scrollToPosition(sweet);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(sweet).itemView.findViewById(R.id.filter_listview_item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView cover = list.findViewHolderForAdapterPosition(sweet).itemView.findViewById(R.id.filter_item_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(cover.getDrawable());
    }

    /** A shot recorded with a filter (as the save service's filter task takes it) is saved filtered. */
    @Test
    public void filterOfAShotChangesItsPixels() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 80, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Photo photo = new Photo();
        photo.setAssetPath(file.getAbsolutePath());
        photo.setFilter(FilterType.joinFilters(null, 0, FilterType.LONDON));

        assertTrue(PhotoFilter.accept(photo, 95));
        int pixel = BitmapFactory.decodeFile(file.getAbsolutePath()).getPixel(32, 24);
        // The overlay blend spreads the channels apart.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) - Color.blue(pixel) > 170);
    }

    /**
     * The camera screen runs the data migration when it shows: a sign font set to the retired
     * SentyMaruko is replaced, and the caption font the user chose stays.
     */
    @Test
    public void migrationReplacesTheRetiredSignFontOnly() {
        // As an older version left them: Lobster picked for captions, the retired font for the sign.
        FontManager.saveQuatrainTypeface("Lobster.ttf");
        PreferenceUtil.putString("last_sign_typeface_id", "SentyMaruko.ttf");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        MediaSaveService service = Robolectric.setupService(MediaSaveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaSaveService.class), service.onBind(null));
        Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup();
        // The screen starts the migration 2 s after the permissions are granted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SignedInUser.await(() -> "HYPPJ.ttf".equals(FontManager.getSignTypefaceId()));
        assertEquals("Lobster.ttf", FontManager.getQuatrainTypefaceId());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
