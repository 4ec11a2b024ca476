/*
 * Reports storage quota figures as longs (free, paid, reward, total, invited, inviter and used)
 * plus an int count, and passes them between Android components as a Parcelable. writeToParcel
 * writes the seven longs and then the int in declaration order, and CREATOR reads them back in
 * exactly that order into an instance made with the default constructor. No total is computed from
 * the parts; each figure is stored as given.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Space implements Parcelable {

    private long freeSpace;
    private long proSpace;//付费
    private long rewardSpace;
    private long totalSpace;//总容量
    private long invitedSpace;//受邀
    private long inviterSpace;//邀请
    private long usedSpace;//已使用
    private int storageNums;

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getProSpace() {
        return proSpace;
    }

    public void setProSpace(long proSpace) {
        this.proSpace = proSpace;
    }

    public long getRewardSpace() {
        return rewardSpace;
    }

    public void setRewardSpace(long rewardSpace) {
        this.rewardSpace = rewardSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getInvitedSpace() {
        return invitedSpace;
    }

    public void setInvitedSpace(long invitedSpace) {
        this.invitedSpace = invitedSpace;
    }

    public long getInviterSpace() {
        return inviterSpace;
    }

    public void setInviterSpace(long inviterSpace) {
        this.inviterSpace = inviterSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public int getStorageNums() {
        return storageNums;
    }

    public void setStorageNums(int storageNums) {
        this.storageNums = storageNums;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: any added or moved field must be written and read at
        // the same position in CREATOR, or every later value shifts, for example usedSpace
        // receiving what was written as inviterSpace.
        dest.writeLong(freeSpace);
        dest.writeLong(proSpace);
        dest.writeLong(rewardSpace);
        dest.writeLong(totalSpace);
        dest.writeLong(invitedSpace);
        dest.writeLong(inviterSpace);
        dest.writeLong(usedSpace);
        dest.writeInt(storageNums);
    }

    public static final Creator<Space> CREATOR = new Creator<Space>() {
        @Override
        public Space createFromParcel(Parcel in) {
            // Assigns the private fields directly, which the nested creator is allowed to do; the
            // reads must follow writeToParcel one for one, seven longs then one int.
            Space info = new Space();
            info.freeSpace = in.readLong();
            info.proSpace = in.readLong();
            info.rewardSpace = in.readLong();
            info.totalSpace = in.readLong();
            info.invitedSpace = in.readLong();
            info.inviterSpace = in.readLong();
            info.usedSpace = in.readLong();
            info.storageNums = in.readInt();
            return info;
        }

        @Override
        public Space[] newArray(int size) {
            return new Space[size];
        }
    };
}
