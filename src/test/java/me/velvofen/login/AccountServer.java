package me.velvofen.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solsator.server.VelvoFenServer;

import me.velvofen.app.AppInitializer;
import me.velvofen.cache.ServerController;
import me.velvofen.util.UrlRouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;

/**
 * The stand-in server for the account and sharing screens' tests: started on this machine, the
 * SDK pointed at it as -Dvelvofen.server does, its output kept to read the codes it "sends", and a
 * user signed up through the SDK and left signed in as the login screens leave one.
 */
public final class AccountServer {
    public final StandInServer server;
    public User user;
    private ServiceController<VelvoFenServer> sync;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final PrintStream out = System.out;

    public AccountServer(File folder) throws Exception {
        System.setOut(new PrintStream(new TeeStream(out, log), true));
        server = new StandInServer(0, folder);
        server.start();
        System.setProperty("velvofen.server", server.url());
        SolsatorSdk.setEnvironment(SolsatorSdk.Environment2.ONLINE);
        SolsatorSdk.appContext = installed();
        SolsatorSdk.setServiceAz(false);
    }

    /**
     * The installed package's version, which the manifest leaves to the build tool: the SDK sends
     * it with every request and shows it on the about screen, and reads it again whenever it
     * starts over for a user.
     */
    public static Application installed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        SolsatorSdk.appVersion = "1.0";
        return app;
    }

    public User signUp(String email, String password) {
        user = call(cb -> new UserApi().registerWithFetchedToken(email, password, email, cb));
        user.setService(SolsatorSdk.getServiceCode());
        User.saveData(user);
        SolsatorSdk.currentUser = user;
        return user;
    }

    /** Sends one SDK request and answers its result; a failure fails the test. */
    public static <T> T call(Consumer<BaseApi.BusinessCallback<T>> request) {
        final List<T> answer = new ArrayList<>();
        request.accept(new BaseApi.BusinessCallback<T>() {
            @Override
            public void onSuccess(BusinessResponse response, T result, String apiName) {
                answer.add(result);
            }

            @Override
            public void onFailure(BusinessResponse response, T result, String apiName) {
                throw new AssertionError(response.getDescription());
            }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /** What follows a sign-in: the user's store, photo cache and sync service (the host starts it). */
    public void startSync() {
        AppInitializer.init();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        sync = Robolectric.buildService(VelvoFenServer.class, started).create().startCommand(0, 1);
    }

    /** The last code the server printed for a target such as "email:ann@example.com", or null. */
    public String code(String target) {
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(target) + ": (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Brings up the screen that a screen started, with the intent it sent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a screen by its app link ("velvofen://setting"), as menus and notices do. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T route(String link) throws ClassNotFoundException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlRouter(link).start(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, where Volley answers and screens are drawn, until done holds (at most
     * 15 s); its clock goes on as it would.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    public void stop() {
        if (sync != null) {
            sync.destroy();
        }
        // A start (the launcher's) may have opened the user's store too.
        ServerController.stopServer(RuntimeEnvironment.getApplication());
        System.setOut(out);
        System.clearProperty("velvofen.server");
        server.stop();
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
