/*
 * Android service that owns a single TaskDispatcher while a user is logged in. onStartCommand
 * creates, initializes and starts the dispatcher only if none exists and the SDK reports a
 * logged-in user, and registers a shutdown listener that stops the service. On Android O and later
 * it can also promote itself to a foreground service with a notification. Without a dispatcher,
 * the service stops itself for that start; onDestroy shuts the dispatcher down and leaves the
 * foreground state.
 */
package com.solsator.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;

/**
 * Background service hosting the task dispatcher.
 */
public class VelvoFenServer extends Service {

  /**
   * Background task handler
   */
  private TaskDispatcher taskDispatcher = null;

  /**
   * Prevents the foreground notification from being built again on every start command; onDestroy
   * resets it.
   */
  private boolean foregroundStarted = false;

  /**
   * Lets the SDK stop this service; stopSelf leads to onDestroy, which shuts the dispatcher down.
   */
  private class ServiceStopCallback implements BaseApi.ShutdownListener {

    /**
     * @see BaseApi.ShutdownListener#onShutdown(Context)
     */
    @Override
    public void onShutdown(final Context context) {
      stopSelf();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients can start this service but cannot bind to it.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {

    // The dispatcher is shut down first; its thread releases its handlers as it ends.
    if (null != taskDispatcher) {
      // The listener is cleared first so that a later SDK shutdown does not call stopSelf on a
      // destroyed service.
      SolsatorSdk.setShutdownListener(null);
      taskDispatcher.shutdown();
      taskDispatcher = null;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      foregroundStarted = false;
      stopForeground(true);
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // create task dispatcher
    if (taskDispatcher == null && SolsatorSdk.currentUser != null && SolsatorSdk.currentUser.isLogin()) {
      Log.e("VelvoFenServer", "init VelvoFenServer Daemon");
      // init daemon
      initDaemon();
      SolsatorSdk.setShutdownListener(new ServiceStopCallback());
      // init task dispatcher
      taskDispatcher = new TaskDispatcher(this);
      // initialize must run before start, since it fills the handler map on this thread.
      taskDispatcher.initialize();
      // start task dispatcher
      taskDispatcher.start();
    }

    // Runs only when the SDK reports the service as not normal, on API 26 or later, and at most
    // once until onDestroy clears the flag.
    if (!SolsatorSdk.isServiceNormal() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !foregroundStarted) {
      foregroundStarted = true;
      final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        NotificationChannel notificationChannel = new NotificationChannel("velvofen_service", getText(Resources2.Strings.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);

        Notification notification = new Notification.Builder(this, notificationChannel.getId())
            .setSmallIcon(Resources2.Drawables.ic_launcher)
            .setContentTitle(getText(Resources2.Strings.app_name))
            .setContentText(getText(Resources2.Strings.tip_undercarriage))
            .build();
        // If the notification manager was null, the flag stays true anyway, so later start
        // commands will not try again to show the notification.
        startForeground(100, notification);
      }
    }

    // START_STICKY asks the system to recreate the service if it is killed; without a dispatcher,
    // the service stops itself for this startId and returns the default result.
    if (taskDispatcher != null) {
      return START_STICKY;
    } else {
      stopSelf(startId);
      return super.onStartCommand(intent, flags, startId);
    }
  }

  private void initDaemon() {

  }

}
