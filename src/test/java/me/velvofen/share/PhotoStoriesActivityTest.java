/*
 * Checks paging in the stories list after a delete. Eleven text stories are created through the
 * share API, and the first page shows ten. One story is deleted through its row's popup and a
 * confirmation dialog, and a further page must bring the list back to ten with Stories 1 to 10 all
 * present. The adapter is unwrapped from its header wrapper so that counts cover only story rows.
 */
package me.velvofen.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.model.PhotoStorySimple;
import com.solsator.sdk.model.ShareCreate;
import com.solsator.sdk.model.ShareContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.velvofen.R;
import me.velvofen.login.AccountServer;
import me.velvofen.view.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoStoriesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(folder.newFolder("server"));
        server.signUp("ida@example.com", "secret-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** After a story of the first page is deleted, the next page brings the one story left. */
    @Test
    public void loadingMoreAfterADeleteSkipsNoStory() throws Exception {
        // Eleven stories make one more than a first page of ten; once the newest is deleted, the
        // ten expected are Stories 1 to 10.
        for (int i = 1; i <= 11; i++) {
            ShareContent text = new ShareContent();
            text.setType("txt");
            text.setCloudKey("Day " + i);
            ArrayList<ShareContent> contents = new ArrayList<>();
            contents.add(text);
            String title = "Story " + i;
            AccountServer.<ShareCreate>call(cb -> new ShareApi().createShare("share_to_save", contents, title, 3, 0, 0, 0, "0", cb));
        }
        PhotoStoriesActivity stories = Robolectric.buildActivity(PhotoStoriesActivity.class).setup().get();
        LoadMoreListView list = (LoadMoreListView) stories.findViewById(R.id.photo_stories);
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AccountServer.await(() -> shown.getCount() == 10);

        // The newest story, first in the list, is deleted through its row's more button.
        list.findViewById(R.id.more).performClick();
        shadowOf(stories.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.material_dialog_confirm).performClick();
        // The count drops to nine once the delete completes; the next page must then add exactly
        // the one story left, without repeating or skipping any.
        AccountServer.await(() -> shown.getCount() == 9);

        list.loadMore();
        AccountServer.await(() -> shown.getCount() == 10);
        // Titles go into a set so a duplicated story cannot make up for a missing one; each of
        // Stories 1 to 10 is then checked by name.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < shown.getCount(); i++) {
            titles.add(((PhotoStorySimple) shown.getItem(i)).getTitle());
        }
        for (int i = 1; i <= 10; i++) {
            assertTrue(titles.toString(), titles.contains("Story " + i));
        }
    }
}
