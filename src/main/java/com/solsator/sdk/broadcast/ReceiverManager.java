/*
 * Registers the upload and download progress receivers with the application context, and releases
 * both on stop. The synchronized started flag stops repeated calls from registering twice or
 * unregistering receivers that are not registered.
 */
package com.solsator.sdk.broadcast;

import com.solsator.sdk.SolsatorSdk;

public class ReceiverManager
{
  private static boolean started = false;
  
  public static synchronized void start()
  {
    if (!started)
    {
      started = true;
      UploadProgressReceiver.getInstance().register(SolsatorSdk.appContext);
      ProgressReceiver.getInstance().register(SolsatorSdk.appContext);
    }
  }
  
  public static synchronized void stop()
  {
    if (started)
    {
      started = false;
      UploadProgressReceiver.releaseInstance(SolsatorSdk.appContext);
      ProgressReceiver.releaseInstance(SolsatorSdk.appContext);
    }
  }
}
