/*
 * Holds one page of SyncAlbumRelation entries with a flag telling whether another page follows, a
 * total count and a long time value, and renders a short summary for logging.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

public class SyncAlbumRelationData {
    private boolean ifNext;
    private ArrayList<SyncAlbumRelation> lists;
    private long time;
    private int totalCount;

    public ArrayList<SyncAlbumRelation> getLists() {
        return lists;
    }

    public void setLists(ArrayList<SyncAlbumRelation> lists) {
        this.lists = lists;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isIfNext() {
        return ifNext;
    }

    public void setIfNext(boolean ifNext) {
        this.ifNext = ifNext;
    }

    @Override
    public String toString() {
        // Prints the list size rather than the entries and reports 0 for a null list, so logging
        // an unfilled page does not throw; for example ifNext true with 20 entries prints list
        // Size=20.
        return "{ifNext=" + ifNext +
                ", totalCount=" + totalCount +
                ", time=" + time +
                ", list Size=" + (null == this.lists ? 0 : this.lists.size()) + "}";
    }
}
