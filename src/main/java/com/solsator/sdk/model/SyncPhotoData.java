/*
 * Holds one page of SyncPhoto entries with a next-page flag, a total count and a maxModifyTime
 * value, and renders them for logging with one cloudKey per line.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

public class SyncPhotoData {
    private boolean ifNext;
    private ArrayList<SyncPhoto> list;
    private long maxModifyTime;// 更新时间
    private int totalCount;

    public ArrayList<SyncPhoto> getList() {
        return list;
    }

    public void setList(ArrayList<SyncPhoto> list) {
        this.list = list;
    }

    public long getMaxModifyTime() {
        return maxModifyTime;
    }

    public void setMaxModifyTime(long maxModifyTime) {
        this.maxModifyTime = maxModifyTime;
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

        StringBuilder sb = new StringBuilder();
        sb.append("ifNext=").append(ifNext)
                .append(", maxModifyTime=").append(maxModifyTime)
                .append(", totalCount=").append(totalCount)
                .append(", cloudKey 列表为：").append("\n");

        // A null or empty list skips the loop and leaves only the header line; otherwise each
        // entry adds one line, so two photos give two lines after the header.
        if (this.list != null && this.list.size() != 0){
            for (SyncPhoto entry : this.list) {
                // cloudKey is read as a field directly, and a null key is appended as the text
                // null.
                sb.append(entry.cloudKey + "\n");
            }
        }
        return sb.toString();
    }
}
