package me.velvofen.edit.base;

/**
 * One run of points that are all transparent or all painted. length is capped at 32767.
 */
public class RunSegment {
    public boolean transparent = false;
    public short length = 0;
}
