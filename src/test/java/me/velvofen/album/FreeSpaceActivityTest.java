/*
 * Checks the free-space screen from end to end. A library holding one backed-up photo of 258 KB
 * must show as space used. Entering a friend's reward code must hide the input and show the
 * entered label. It must also show a result dialog whose earned amount is the one the label
 * repeats.
 */
package me.velvofen.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.roll.CloudAccount;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.util.ConfigUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs the activity, its views and the main looper in the JVM. The temporary folder
 * gives each run its own server data and photo file.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeSpaceActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so that tearDown can stop the account even when an assertion fails partway
     * through the test.
     */
    private CloudAccount account;

    @After
    public void tearDown() {
        if (account != null) account.stop();
    }

    @Test
    public void showsTheSpaceUsedAndRedeemsAFriendsRewardCode() throws Exception {
        // The account is created before the friend signs up. Its folder comes from the temporary
        // rule, so each run starts with empty server data.
        account = new CloudAccount(tmp.newFolder("server"), "invited@example.com");
        // A second user whose reward code is typed into the screen later on.
        User friend = CloudAccount.signUp("friend@example.com");
        // The app has fetched its config from the server, as its first screens do.
        CardWifi.await(() -> ConfigUtil.getConfig().getTotalSpace() != null);
        // A library of one 258 KB photo, backed up.
        File shot = tmp.newFile("shot.jpg");
        // 258 * 1024 = 264192 zero bytes. The wait below expects the cache to report this as 258,
        // so its total is counted in units of 1024 bytes.
        Files.write(shot.toPath(), new byte[258 * 1024]);
        Photo photo = MediaStoreUtils.buildImportedPhoto(shot.getPath(), 0);
        photo.setIndexSync(1);
        PhotoStore.insertPhotoBatches(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(photo)));
        CardWifi.await(() -> PhotoCache.getInstance().getTotalSize() == 258);

        // The profile screen opens it with a plain intent.
        FreeSpaceActivity screen = Robolectric.buildActivity(FreeSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FreeSpaceActivity.class)).setup().get();
        // The screen reads the used space as soon as setup finishes, so the cache total must
        // already be 258 before the activity is built.
        String used = ((TextView) screen.findViewById(R.id.tv_freespace_space_used)).getText().toString();
        // The text is passed as the failure message, so a mismatch shows what the screen actually
        // printed.
        assertTrue(used, used.contains("258.0KB"));
        ((TextView) screen.findViewById(R.id.rewardcode_input)).setText(friend.getRewardCode());
        screen.findViewById(R.id.rewardcode_input_confirm).performClick();

        TextView entered = (TextView) screen.findViewById(R.id.rewardcode_entered);
        // Redeeming the code is answered later, so the test polls for the entered label to become
        // visible instead of checking it at once.
        CardWifi.await(() -> entered.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rewardcode_input).getVisibility());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // The expected label is built from the dialog's own amount and the screen's format string.
        // This keeps the label and the dialog in agreement without hard-coding the reward size.
        String earned = ((TextView) result.findViewById(R.id.inviter_result_free_space)).getText().toString();
        assertEquals(String.format(screen.getString(R.string.freespace_rewardcode_title_exist), earned),
                entered.getText().toString());
    }
}
