/*
 * Caches the latest transfer broadcast and passes it on to listeners. onReceive first copies the
 * state and, when a cloud key is present, the key, percent and speed into one reused Transfer. It
 * then notifies state listeners for the two state-update actions or progress listeners for the two
 * progress actions, and those listeners read getState and getCurrentTransfer. release resets the
 * cache and unregisters the receiver.
 */
package com.solsator.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsator.sdk.provider.model.Transfer;

import java.util.ArrayList;

public class TransferReceiver
  extends BroadcastReceiver
{
  /**
   * Null until a broadcast with key_cloudKey arrives, and set back to null by any broadcast
   * without one.
   */
  private Transfer currentTransfer = null;
  private ArrayList<ProgressListener> progressListeners = new ArrayList<>();
  private ArrayList<StateListener> stateListeners = new ArrayList<>();
  /**
   * Last key_transfer_state received, 0 when that extra is absent.
   */
  private int state = 0;
  
  private void notifyProgress()
  {
    for (ProgressListener listener : this.progressListeners) {
      listener.onProgressChanged();
    }
  }
  
  private void notifyState()
  {
    for (StateListener listener : this.stateListeners) {
      listener.onStateChanged();
    }
  }
  
  public void addProgressListener(ProgressListener listener)
  {
    if (listener != null) {
      this.progressListeners.add(listener);
    }
  }
  
  public void addStateListener(StateListener listener)
  {
    if (listener != null) {
      this.stateListeners.add(listener);
    }
  }
  
  public Transfer getCurrentTransfer()
  {
    return this.currentTransfer;
  }
  
  public int getState()
  {
    return this.state;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.state = intent.getIntExtra("key_transfer_state", 0);
    if (!intent.hasExtra("key_cloudKey"))
    {
      this.currentTransfer = null;
    }
    else
    {
      String cloudKey = intent.getStringExtra("key_cloudKey");
      // The status is used only when the Transfer is first created; later broadcasts reuse the
      // object and leave its status as it was.
      int status = intent.getIntExtra("key_status", 0);
      if (this.currentTransfer == null) {
        this.currentTransfer = new Transfer(cloudKey, 0L, status);
      }
      this.currentTransfer.setCloudKey(cloudKey);
      this.currentTransfer.setPercent(intent.getIntExtra("key_percent", 0));
      this.currentTransfer.setSpeed(intent.getLongExtra("key_speed", 0L));
    }
    String action = intent.getAction();
    // The cached data is updated before this switch, so broadcasts with other actions still change
    // it without notifying anyone.
    switch (action)
    {
    case "action_upload_state_update": 
    case "action_update_state_update": 
      notifyState();
      return;
    case "action_current_upload_progress": 
    case "action_current_download_progress": 
      notifyProgress();
      return;
    default: 
      return;
    }
  }
  
  public void release(Context context)
  {
    this.currentTransfer = null;
    this.progressListeners.clear();
    this.state = 0;
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
    // release must follow a registration.
    context.unregisterReceiver(this);
  }
  
  public void removeProgressListener(ProgressListener listener)
  {
    if (listener != null) {
      this.progressListeners.remove(listener);
    }
  }
  
  public void removeStateListener(StateListener listener)
  {
    if (listener != null) {
      this.stateListeners.remove(listener);
    }
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder().append("mState=").append(this.state).append(", mCurrent=")
        .append(this.currentTransfer == null ? "mCurrent is null" : this.currentTransfer.toString()).toString();
  }
  
  public interface ProgressListener
  {
    void onProgressChanged();
  }
  
  public interface StateListener
  {
    void onStateChanged();
  }
}
