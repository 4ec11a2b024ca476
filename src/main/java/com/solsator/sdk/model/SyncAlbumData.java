/*
 * Wraps a list of SyncAlbum entries with a long time value, both through plain accessors; the list
 * stays null until set.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

public class SyncAlbumData {
    private ArrayList<SyncAlbum> lists;
    private long time;

    public ArrayList<SyncAlbum> getLists() {
        return lists;
    }

    public void setLists(ArrayList<SyncAlbum> lists) {
        this.lists = lists;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
