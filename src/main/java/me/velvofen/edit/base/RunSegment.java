package me.velvofen.edit.base;

/**
 * One run of points that share the same drawn state. pointCount is capped at 32767.
 */
public class RunSegment {
    public boolean drawn = false;
    public short pointCount = 0;
}
