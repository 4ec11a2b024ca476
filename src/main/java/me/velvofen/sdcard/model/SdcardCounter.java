package me.velvofen.sdcard.model;

/**
 * How many files the card's folders hold: type 0 photos, type 1 videos.
 */
public class SdcardCounter {
    private int type0Count;
    private int type1Count;

    public void setType0Count(int count) {
        this.type0Count = count;
    }

    public void setType1Count(int count) {
        this.type1Count = count;
    }
}
