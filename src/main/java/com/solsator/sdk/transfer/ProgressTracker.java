/*
 * Turns byte counts into a percentage of a fixed total and a bytes-per-second speed. init or start
 * must run before update so that the total is set.
 */
package com.solsator.sdk.transfer;

public final class ProgressTracker
{
  private long lastBytes = 0L;
  private long lastTime = 0L;
  private int percent = 0;
  private long speed = 0L;
  private long totalBytes;
  
  public int getPercent()
  {
    return this.percent;
  }
  
  public long getSpeed()
  {
    return this.speed;
  }
  
  public void init(long total, long done)
  {
    // A total of zero or less becomes 1, so the percent division never divides by zero.
    this.totalBytes = total <= 0L ? 1L : total;
    this.lastBytes = 0L;
    this.lastTime = 0L;
    this.speed = 0L;
    // Example: 3,000,000 of 12,000,000 bytes already done starts the percent at 25.
    this.percent = ((int)(done * 100L / this.totalBytes));
  }
  
  public void start(long total)
  {
    init(total, 0L);
  }
  
  // Speed is measured in bytes per second between whole-second samples
  public void update(long bytes)
  {
    if (bytes <= 0L) {
      return;
    }
    this.percent = ((int)(100L * bytes / this.totalBytes));
    if (this.percent > 100) {
      this.percent = 100;
    }
    long now = System.currentTimeMillis() / 1000L;
    // The first sample only records a baseline, so speed stays 0 until a later whole second.
    if (this.lastTime == 0L)
    {
      this.lastTime = now;
      this.lastBytes = bytes;
      return;
    }
    // Samples within the same second keep the old speed. Example: 1,000,000 bytes at second 10 and
    // 3,000,000 at second 12 give 1,000,000 bytes per second.
    if (now > this.lastTime)
    {
      this.speed = ((bytes - this.lastBytes) / (now - this.lastTime));
      this.lastBytes = bytes;
      this.lastTime = now;
    }
  }
}
