/*
 * Robolectric tests of the password-reset screen. The first test has the local server send an
 * email code, uses it to set a new password, then signs in with that password through the login
 * screen that the reset opens. The second only checks that the screen opens under an English
 * locale with no region.
 */
package me.velvofen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.User;

import me.velvofen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordAndValidationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // No user is signed up here; the first test signs up its own, and the second runs with
        // none.
        server = new AccountServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theCodeTheServerSentResetsThePasswordAndTheNewOneSignsIn() {
        User registered = server.signUp("ann@example.com", "old-secret");
        // An empty, saved User replaces the signed-in one, so the app behaves as if signed out
        // while the account still exists on the server.
        SolsatorSdk.currentUser = new User();
        User.saveData(SolsatorSdk.currentUser);

        // As the login screen's "forgot password" link opens it: no mode extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordAndValidation.class);
        ForgetPasswordAndValidation reset = Robolectric.buildActivity(ForgetPasswordAndValidation.class, intent).setup().get();
        type(reset, R.id.forget_item_userid, "ann@example.com");
        reset.findViewById(R.id.phone_get_code_button).performClick();
        AccountServer.await(() -> server.code("email:ann@example.com") != null);

        type(reset, R.id.phone_get_code_input, server.code("email:ann@example.com"));
        reset.findViewById(R.id.forget_button).performClick();
        // The new-password fields appear only after the server accepts the code.
        AccountServer.await(() -> reset.findViewById(R.id.forget_pwd_layout).isShown());
        type(reset, R.id.forget_pwd_input, "new-secret");
        type(reset, R.id.forget_pwd_input_again, "new-secret");
        reset.findViewById(R.id.forget_pwd_button).performClick();
        AccountServer.await(reset::isFinishing);

        // A finished reset opens the phone-and-email login screen.
        LoginInWithPhoneActivity login = AccountServer.next(reset, LoginInWithPhoneActivity.class);
        type(login, R.id.login_item_userid, "ann@example.com");
        type(login, R.id.login_item_password, "new-secret");
        login.findViewById(R.id.login_button).performClick();
        // The wait ends once the sign-in has completed and set a logged-in user.
        AccountServer.await(() -> SolsatorSdk.currentUser.isLogin());
        // The signed-in user has the same object id as the one registered, but a new session
        // token, so this is a fresh sign-in with the new password.
        assertEquals(registered.getObjectId(), SolsatorSdk.currentUser.getObjectId());
        assertTrue(!registered.getSessionToken().equals(SolsatorSdk.currentUser.getSessionToken()));
    }

    /** A phone set to a language alone, with no region, names no country and opens the screen. */
    @Test
    @Config(qualifiers = "en")
    public void opensOnAPhoneSetToALanguageWithoutARegion() {
        // Under the bare "en" qualifier, the screen must still build and show its user id field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordAndValidation.class);
        ForgetPasswordAndValidation reset = Robolectric.buildActivity(ForgetPasswordAndValidation.class, intent).setup().get();
        assertTrue(reset.findViewById(R.id.forget_item_userid).isShown());
    }
}
