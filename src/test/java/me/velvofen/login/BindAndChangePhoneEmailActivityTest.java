package me.velvofen.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.about.VelvofenWebActivity;
import me.velvofen.profile.MyProfileActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindAndChangePhoneEmailActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(folder.getRoot());
        server.signUp("bo@example.com", "secret-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static User serverUser() {
        return AccountServer.call(cb -> new UserApi().getUserInfo(cb));
    }

    @Test
    public void thePhoneIsBoundWithTheCodeTheServerSent() {
        // The profile's web account entry sends a user without a phone here first.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // For a user without a phone, the account page entry starts the bind screen instead of the
        // web page.
        ActivityNavigator.openAccountPage(profile);
        BindAndChangePhoneEmailActivity bind = AccountServer.next(profile, BindAndChangePhoneEmailActivity.class);
        // The country field fills in asynchronously; a "+" shows that its code has arrived.
        AccountServer.await(() -> text(bind, R.id.tv_bind_phone_country).contains("+"));
        // With the prefix removed, the country code builds the server's target key, for example
        // "phone:<code>-5551234".
        String country = LoginUtils.getNumberWithoutPrefix((TextView) bind.findViewById(R.id.tv_bind_phone_country));

        type(bind, R.id.et_bind_phone_phone, "5551234");
        bind.findViewById(R.id.tv_bind_phone_code_button).performClick();
        String target = "phone:" + country + "-5551234";
        // The code appears only after the server has printed it, in answer to the code button.
        AccountServer.await(() -> server.code(target) != null);
        type(bind, R.id.et_bind_phone_code_input, server.code(target));
        type(bind, R.id.et_bind_phone_password, "secret-1");
        bind.findViewById(R.id.tv_bind_phone_submit).performClick();
        AccountServer.await(bind::isFinishing);

        // When binding finishes, the bind screen goes on to the web account page, as next asserts.
        AccountServer.next(bind, VelvofenWebActivity.class);
        User user = serverUser();
        // 1 marks the phone as bound on the server.
        assertEquals(1, user.getBindPhone());
        assertEquals("5551234", user.getPhone());
    }

    @Test
    public void theEmailIsConfirmedWithTheCodeTheServerSent() throws Exception {
        MyProfileActivity profile = AccountServer.route("velvofen://myprofile");
        // The unverified-email entry shows once the profile has loaded the user's email state.
        AccountServer.await(() -> profile.findViewById(R.id.click_unverify_email).isShown());
        profile.findViewById(R.id.click_unverify_email).performClick();
        ForgetPasswordAndValidation confirm = AccountServer.next(profile, ForgetPasswordAndValidation.class);
        // The confirmation screen opens with the account's email already filled in.
        assertEquals("bo@example.com", text(confirm, R.id.forget_item_userid));

        confirm.findViewById(R.id.phone_get_code_button).performClick();
        AccountServer.await(() -> server.code("email:bo@example.com") != null);
        type(confirm, R.id.phone_get_code_input, server.code("email:bo@example.com"));
        confirm.findViewById(R.id.forget_button).performClick();
        AccountServer.await(confirm::isFinishing);

        // 2 is the server's state for a confirmed email.
        assertEquals(2, serverUser().getEmailState());
    }
}
