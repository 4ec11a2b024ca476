/*
 * startServer initialises the provider database with the stored user preference value, opens the
 * photo cache loader, then starts the VelvoFenServer service. stopServer undoes these in reverse
 * order. startServerForeground only restarts the service once startServer has succeeded.
 */
package me.velvofen.cache;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.db.VelvoFenProvider;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.server.VelvoFenServer;

/**
 * Opens and closes the database, photo cache and VelvoFenServer together, guarded by one static
 * flag.
 */
public class ServerController {

    /**
     * Set only after every start step has run and cleared only after every stop step, so a
     * repeated start or stop returns early.
     */
    private static boolean running = false;

    /**
     * Does nothing before startServer has run, so it can't bring up the service over an unopened
     * database.
     */
    public static void startServerForeground(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!running) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), VelvoFenServer.class);
        // From API 26 the service is started through startForegroundService; older releases use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    public static void stopServer(Context context) {
        if (context == null) {
            return;
        }
        if (!running) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        // The cache loader is destroyed before the database it reads from is closed.
        PhotoCache.onClose();
        VelvoFenProvider.closeDatabase(resolver);
        context.stopService(new Intent(context.getApplicationContext(), VelvoFenServer.class));
        running = false;
    }

    public static void startServer(Context context) {
        if (context == null) {
            return;
        }
        if (running) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        // The database must be ready before PhotoCache.onOpen initialises the loader that reads
        // from it.
        VelvoFenProvider.initDatabase(resolver, PreferenceUtil.getString(User.SHARED_PREFERENCES_KEY));
        PhotoCache.onOpen();
        Intent intent = new Intent(context.getApplicationContext(), VelvoFenServer.class);
        if (!(context instanceof Activity)) {
            // Set only when the context isn't an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startService(intent);
        // Set last, so an early return on a null resolver leaves the controller not running.
        running = true;
    }
}
