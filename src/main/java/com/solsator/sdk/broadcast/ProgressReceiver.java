/*
 * Keeps a single receiver for download progress and download state broadcasts. releaseInstance
 * unregisters it and drops the singleton, so the next getInstance builds a fresh one that must be
 * registered again.
 */
package com.solsator.sdk.broadcast;

import android.content.Context;
import android.content.IntentFilter;

public class ProgressReceiver
  extends TransferReceiver
{
  private static ProgressReceiver instance;
  
  private ProgressReceiver() {}
  
  public static ProgressReceiver getInstance()
  {
    if (instance == null) {
      synchronized (UploadProgressReceiver.class)
      {
        if (instance == null) {
          instance = new ProgressReceiver();
        }
      }
    }
    return instance;
  }
  
  public static void releaseInstance(Context context)
  {
    if (instance != null)
    {
      instance.release(context);
      instance = null;
    }
  }
  
  public void register(Context context)
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_current_download_progress");
    filter.addAction("action_update_state_update");
    context.registerReceiver(this, filter);
    // Sent after registerReceiver, so any broadcast sent in reply on the two filtered actions
    // finds the receiver already registered.
    BroadcastHelper.sendAction(context, "action_download_operation_progress");
  }
}
