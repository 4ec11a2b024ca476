/*
 * Node of a doubly linked list of photos with a checked flag; setNext and setPrevious change only
 * this node's link, so callers must update the neighbour's opposite link themselves.
 */
package com.solsator.sdk.provider.model;

public class CachePhoto {
    public Photo mPhoto;
    private boolean mChecked = false;
    private CachePhoto mPrevious = null;
    private CachePhoto mNext = null;

    public CachePhoto(Photo photo) {
        mPhoto = photo;
    }

    public CachePhoto getNext() {
        return mNext;
    }

    public CachePhoto getPrevious() {
        return mPrevious;
    }

    public boolean hasNext() {
        return mNext != null;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }

    public void setNext(CachePhoto next) {
        this.mNext = next;
    }

    public void setPrevious(CachePhoto previous) {
        this.mPrevious = previous;
    }
}
