package me.velvofen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.model.PhotoStorySimple;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.login.AccountServer;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.ShareHelper2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MakePhotoStoryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // The share, photo and request-cache folders are apart on the phone's mounted storage.
        CardWifi.mountStorage();
        server = new AccountServer(folder.newFolder("server"));
        server.signUp("fay@example.com", "secret-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A photo the camera left in the app's folder. */
    static Photo photo(String name, int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return MediaStoreUtils.buildImportedPhoto(file.getAbsolutePath(), 0);
    }

    /** The stories the server keeps. */
    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> shares(StandInServer server) throws Exception {
        Field field = StandInServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server);
        Field shares = store.getClass().getDeclaredField("shares");
        shares.setAccessible(true);
        return (Map<String, JSONObject>) shares.get(store);
    }

    @Test
    public void aStoryOfTwoPhotosIsSavedOnTheServerWithBothPhotos() throws Exception {
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo("beach.jpg", Color.BLUE));
        photos.add(photo("dunes.jpg", Color.YELLOW));
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPhotoStory(panel, 3, false, photos);
        MakePhotoStoryActivity story = AccountServer.next(panel, MakePhotoStoryActivity.class);

        story.findViewById(R.id.save).performClick();
        Map<String, JSONObject> shares = shares(server.server);
        AccountServer.await(() -> shares.size() == 1);
        JSONObject share = shares.values().iterator().next();
        JSONArray items = share.getJSONArray("items");
        assertEquals(2, items.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(ShareHelper2.getSharePhotoCloudKey(photos.get(i)), items.getJSONObject(i).getString("cloudKey"));
            HttpURLConnection photo = (HttpURLConnection) new URL(server.server.url() + "share/" + share.getString("id") + "/" + i).openConnection();
            try (InputStream in = photo.getInputStream()) {
                assertEquals(200, photo.getResponseCode());
                assertTrue(in.read() == 0xFF && in.read() == 0xD8);
            }
        }

        // The user's stories as the stories list asks for them; its row shows the day the story was
        // made from createTime in seconds. (The row's layout lacks its "more" button, so the list
        // screen itself can't be drawn yet.)
        PageList<PhotoStorySimple> mine = AccountServer.call(cb -> new ShareApi().getMyShares(0, 20, cb));
        assertEquals(1, mine.getTotal());
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()),
                CoordinateValidator.formatTime(Integer.valueOf(mine.getData().get(0).getCreateTime()), "MM-dd"));
    }
}
