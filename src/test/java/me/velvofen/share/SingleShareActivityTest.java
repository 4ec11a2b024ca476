/*
 * Exercises the single-photo share panel against an account server with sync started before each
 * test. menuList finds the AdapterView that holds the share menus. Menu positions are looked up by
 * share target in ShareMenus.createPhotoShareMenus, whose order the panel follows. The tests check
 * three things: targets whose apps are missing show a toast and send nothing; the original of a
 * synced photo goes out as a link without the session token that still opens with status 200; and
 * the Facebook screen finishes at once with a toast.
 */
package me.velvofen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.login.AccountServer;
import me.velvofen.util.ActivityNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleShareActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(folder.getRoot());
        server.signUp("gus@example.com", "secret-1");
        server.startSync();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Searches depth-first, children in index order, returning the view itself if it is an
     * AdapterView and null when the tree holds none.
     */
    private static AdapterView<?> menuList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = menuList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sharingToWeChatWeiboOrQqSaysTheAppIsNotInstalledAndSendsNothing() throws Exception {
        Photo photo = MakePhotoStoryActivityTest.photo("lake.jpg", Color.GREEN);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        PhotoStore.insertPhotoBatches(RuntimeEnvironment.getApplication(), photos);
        // The test polls the cache by cloud key so the panel opens only after the inserted photo
        // is visible there.
        AccountServer.await(() -> PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey()) != null);
        // As the photo grid's share button opens it for one selected photo.
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openSingleSharePhoto(grid, false, photo, -1, null, null);
        SingleShareActivity share = AccountServer.next(grid, SingleShareActivity.class);

        AdapterView<?> menus = menuList(share.findViewById(R.id.share_view));
        String[][] targets = {{"ATShareToWechatSession", share.getString(R.string.shareto_not_install_weixin)},
                {"ATShareToSina", share.getString(R.string.shareto_not_install_weibo)},
                {"ATShareToQQ", share.getString(R.string.shareto_not_install_qq)}};
        // The panel lists the photo share menus in this order.
        ArrayList<ShareMenu> shown = ShareMenus.createPhotoShareMenus();
        for (String[] target : targets) {
            int position = -1;
            // The last matching menu wins; position stays -1 when the target is absent, and the
            // assertion below then fails with the target's name.
            for (int i = 0; i < shown.size(); i++) {
                if (target[0].equals(shown.get(i).getShareTo())) {
                    position = i;
                }
            }
            assertTrue(target[0], position >= 0 && position < menus.getAdapter().getCount());
            // Passes null as the clicked view and the position as the id.
            menus.performItemClick(null, position, position);
            assertEquals(target[1], ShadowToast.getTextOfLatestToast());
        }
        // No activity was started and no share was stored on the server, so all three attempts
        // stopped at the toast.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(MakePhotoStoryActivityTest.shares(server.server).isEmpty());
    }

    @Test
    public void sharingASyncedOriginalHandsOnALinkWithoutTheSessionTokenThatOpensWithoutOne() throws Exception {
        Photo photo = MakePhotoStoryActivityTest.photo("hill.jpg", Color.RED);
        // Already in the cloud album.
        photo.setIndexSync(1);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        PhotoStore.insertPhotoBatches(RuntimeEnvironment.getApplication(), photos);
        AccountServer.await(() -> PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey()) != null);
        // Confirms the cached copy kept the sync flag before the share begins.
        assertEquals(1, (int) PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey()).getIndexSync());
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openSingleSharePhoto(grid, false, photo, -1, null, null);
        SingleShareActivity share = AccountServer.next(grid, SingleShareActivity.class);

        // Switches to sharing the original before the Twitter menu is picked.
        share.findViewById(R.id.is_original).performClick();
        AdapterView<?> menus = menuList(share.findViewById(R.id.share_view));
        ArrayList<ShareMenu> shown = ShareMenus.createPhotoShareMenus();
        for (int i = 0; i < shown.size(); i++) {
            if ("ATShareToTwitter".equals(shown.get(i).getShareTo())) {
                menus.performItemClick(null, i, i);
            }
        }
        // The Twitter menu starts an activity carrying a Share under share_data; it is polled for
        // because it arrives asynchronously.
        AccountServer.await(() -> shadowOf(share).peekNextStartedActivity() != null);
        Share sent = shadowOf(share).getNextStartedActivity().getParcelableExtra("share_data");
        assertTrue(sent.isOriginal());
        // The image URL must not carry the signed-in user's session token.
        assertFalse(sent.getImageUrl().contains(server.user.getSessionToken()));
        // Whoever gets the share opens its page with no session of the user's.
        HttpURLConnection page = (HttpURLConnection) new URL(sent.getWebpageUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void sharingToFacebookSaysTheAppIsNotInstalled() throws Exception {
        Share data = new Share();
        data.setImagePath(MakePhotoStoryActivityTest.photo("sea.jpg", Color.BLUE).getAssetPath());
        // As ShareHelper opens it for the Facebook menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookShareActivity.class)
                .putExtra("share_data", data);
        FacebookShareActivity facebook = Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();

        assertTrue(facebook.isFinishing());
        assertEquals(facebook.getString(R.string.shareto_not_install_facebook), ShadowToast.getTextOfLatestToast());
    }
}
