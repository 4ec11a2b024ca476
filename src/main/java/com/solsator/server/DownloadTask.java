/*
 * A queue entry carrying a payload map that can be held back until a chosen time, for use in a
 * java.util.concurrent.DelayQueue. setDelay fixes an absolute expiry in wall-clock milliseconds,
 * getDelay reports the time remaining, and the ordering compares those remaining delays so the
 * soonest entry is taken first.
 */
package com.solsator.server;

import java.util.HashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DownloadTask implements Delayed {

  /**
   * 0 means no delay was ever set; getDelay then returns 0 and the entry is ready at once.
   */
  private long expireAt = 0;

  private HashMap<String, Object> payload;

  /**
   * Constructor
   */
  public DownloadTask(HashMap<String, Object> payload) {
    this.payload = payload;
  }

  public int compareDelay(final Delayed delayed) {
    if (delayed == this) {
      return 0;
    }
    // Only the sign of the difference is returned, so callers get -1, 0 or 1.
    final long diff = this.getDelay(TimeUnit.NANOSECONDS) -
        delayed.getDelay(TimeUnit.NANOSECONDS);
    if (diff == 0) {
      return 0;
    } else {
      return diff < 0 ? -1 : 1;
    }
  }

  public HashMap<String, Object> getPayload() {
    return this.payload;
  }

  /**
   * Returns the same map as getPayload.
   */
  public HashMap<String, Object> getParams() {
    return this.payload;
  }

  /**
   * Set the delay
   * 单位 milliseconds
   */
  public void setDelay(long delay) {
    // A negative or zero delay gives an expiry already reached, so the entry can be taken
    // immediately.
    this.expireAt = System.currentTimeMillis() + delay;
  }

  @Override
  public int compareTo(Delayed delayed) {
    return compareDelay(delayed);
  }

  @Override
  public long getDelay(TimeUnit unit) {
    if (expireAt == 0) {
      return 0;
    } else {
      return unit.convert(expireAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
  }
}
