/*
 * The test changes a user's password through the profile screens. After signing up on an
 * AccountServer, it opens the profile by its deep link and reaches the edit-password screen by its
 * button. Submitting the old, new and confirmed passwords signs the user out and opens the login
 * screen. Signing in through the SDK with the new password must then return the same account.
 */
package me.velvofen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.login.AccountServer;
import me.velvofen.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // The server keeps its data in the rule's temporary folder, so each test starts with no
        // earlier accounts.
        server = new AccountServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theChangedPasswordSignsInAndTheUserIsSignedOut() throws Exception {
        User registered = server.signUp("cy@example.com", "secret-1");
        MyProfileActivity profile = AccountServer.route("velvofen://myprofile");
        profile.findViewById(R.id.click_edit_password).performClick();
        EditPasswordActivity edit = AccountServer.next(profile, EditPasswordActivity.class);

        ((EditText) edit.findViewById(R.id.old_password)).setText("secret-1");
        ((EditText) edit.findViewById(R.id.new_password)).setText("secret-2");
        ((EditText) edit.findViewById(R.id.confirm_new_password)).setText("secret-2");
        edit.findViewById(R.id.edit_password).performClick();
        // The test polls the SDK's current user because the sign-out happens only after the server
        // answers the change.
        AccountServer.await(() -> !SolsatorSdk.currentUser.isLogin());
        AccountServer.next(edit, LoginActivity.class);

        User signedIn = AccountServer.call(cb -> new UserApi().loginWithUsername("cy@example.com", "secret-2", cb));
        assertEquals(registered.getObjectId(), signedIn.getObjectId());
        assertTrue(signedIn.isLogin());
    }
}
