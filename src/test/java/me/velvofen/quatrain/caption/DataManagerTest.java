/*
 * Two Robolectric tests of DataManager. The first checks how a list of lines is joined: a repeated
 * line stays on a line of its own, and joinLinesUpTo cuts the list at a count. The second starts
 * an AccountServer over a temporary folder whose captions.json holds two tag libraries, one of
 * them empty. It signs a user up, rebuilds the DataManager singleton, waits for the libraries to
 * load, and marks today as the save day. It then checks that every daily pick gives the only
 * caption there is.
 */
package me.velvofen.quatrain.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsator.sdk.util.PreferenceStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import me.velvofen.login.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A caption whose last line repeats an earlier one keeps each line on its own. */
    @Test
    public void joinsARepeatedLineOnItsOwn() {
        assertEquals("Rain\nand sun\nRain", DataManager.joinLines(Arrays.asList("Rain", "and sun", "Rain")));
        // With a count of 2, only the first two lines are joined, so the third line, which repeats
        // "Rain", is left off.
        assertEquals("Rain\nand sun", DataManager.joinLinesUpTo(Arrays.asList("Rain", "and sun", "Rain"), 2));
    }

    /**
     * After a frame was saved today, "change" draws captions at random from the server's
     * libraries, one of which holds none.
     */
    @Test
    public void drawsCaptionsFromTheServersLibraries() throws Exception {
        File data = folder.newFolder("server");
        new File(data, "captions").mkdirs();
        // Library tagId 2 holds the one caption, 71 "Far away"; library tagId 3 has an empty
        // captionListV3, so a draw from it would give no caption.
        Files.write(new File(data, "captions/captions.json").toPath(), ("[{\"tagId\":2,\"tagName\":\"Travel\",\"orderNum\":1,"
                + "\"captionListV3\":[{\"captionId\":71,\"caption\":\"Far away\"}]},"
                + "{\"tagId\":3,\"tagName\":\"Empty\",\"orderNum\":2,\"captionListV3\":[]}]").getBytes(StandardCharsets.UTF_8));
        AccountServer server = new AccountServer(data);
        try {
            server.signUp("cora@example.com", "secret-1");
            // The singleton is dropped first so that getInstance builds one that talks to this
            // server instead of reusing a state left by another test.
            DataManager.destroy();
            DataManager captions = DataManager.getInstance();
            captions.loadLibs();
            // loadLibs answers later, so the wait goes on until both libraries are held, the empty
            // one included.
            AccountServer.await(() -> captions.getLibs() != null && captions.getLibs().size() == 2);
            // As QuatrainActivity leaves it after a save.
            PreferenceStore.putInt("caption_save_date", new GregorianCalendar().get(Calendar.DAY_OF_WEEK));
            // Picks are random, so 30 draws make it likely that a draw from the empty library
            // would show up as a different list.
            for (int i = 0; i < 30; i++) {
                assertEquals(Arrays.asList("Far away"), captions.pickDailyCaption());
            }
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
