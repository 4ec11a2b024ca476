/*
 * Checks that feedback written on its own screen reaches the test server and then shows in the
 * feedback list. The test uses an account signed up on an AccountServer rooted in a temporary
 * folder.
 */
package me.velvofen.about;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.login.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(folder.getRoot());
        server.signUp("ed@example.com", "secret-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sentFeedbackReachesTheServerAndIsListed() throws Exception {
        FeedbackListActivity list = AccountServer.route("velvofen://feedback");
        ListView messages = list.findViewById(R.id.feedback_qa_list);
        // The list starts with one entry; waiting for it makes sure the first load has finished
        // before a new message is written.
        AccountServer.await(() -> messages.getAdapter().getCount() == 1);

        list.findViewById(R.id.feedback_qa_btn).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, write).setup().get();
        ((EditText) feedback.findViewById(R.id.message)).setText("The map is slow");
        feedback.findViewById(R.id.right).performClick();
        // The feedback screen is built from the intent the list started, and its finishing after
        // the send tap is what the test waits on.
        AccountServer.await(feedback::isFinishing);

        // Robolectric does not pass a result between activities built separately, so the
        // feedback's result intent is delivered to the list by hand.
        shadowOf(list).receiveResult(write, Activity.RESULT_OK, shadowOf(feedback).getResultIntent());
        AccountServer.await(() -> StartApp.texts(list).contains("The map is slow"));
    }
}
