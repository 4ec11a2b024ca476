/*
 * Keeps one shared receiver for current upload progress and upload state broadcasts, made at the
 * first getInstance. register subscribes it on a context and then sends one more action, and
 * releaseInstance releases it and drops it.
 */
package com.solsator.sdk.broadcast;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Single shared receiver for upload progress and upload state broadcasts.
 */
public class UploadProgressReceiver
  extends TransferReceiver
{
  private static UploadProgressReceiver instance;
  
  private UploadProgressReceiver() {}
  
  public static UploadProgressReceiver getInstance()
  {
    if (instance == null) {
      synchronized (UploadProgressReceiver.class)
      {
        // A thread that waited on the lock finds the receiver another thread just made and keeps
        // it.
        if (instance == null) {
          instance = new UploadProgressReceiver();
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
      // Cleared so the next getInstance makes a fresh receiver.
      instance = null;
    }
  }
  
  public void register(Context context)
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_current_upload_progress");
    filter.addAction("action_upload_state_update");
    context.registerReceiver(this, filter);
    BroadcastHelper.sendAction(context, "action_upload_operation_progress");
  }
}
