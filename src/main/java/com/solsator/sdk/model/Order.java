/*
 * Holds one order's summary: id, creation time, photo count, fee, discount and a status code. The
 * STATUS constants name the codes the status field can be compared with; the setters do not check
 * that a value is one of them.
 */
package com.solsator.sdk.model;

public class Order {

    /**
     * Codes run 0 to 5 in order, from not yet created through unpaid, paid, queued and sent to
     * closed.
     */
    public static final int STATUS_UN_CREATE = 0;
    public static final int STATUS_UN_PAYED = 1;
    public static final int STATUS_PAYED = 2;
    public static final int STATUS_QUEUE = 3;
    public static final int STATUS_SENT = 4;
    public static final int STATUS_CLOSED = 5;

    private long gmtCreate;
    private String orderId;
    private int photoNum;
    /**
     * Kept as a float as given, unlike OrderDetail, which stores cents as ints and divides on
     * read.
     */
    private float realFee;
    private int status;
    private String statusDesc;
    private String titleCloudkey;
    private float totalDiscount;

    public long getGmtCreate() {
        return gmtCreate;
    }
    public String getOrderId() {
        return orderId;
    }
    public int getPhotoNum() {
        return photoNum;
    }
    public float getRealFee() {
        return realFee;
    }
    public int getStatus() {
        return status;
    }
    public String getStatusDesc() {
        return statusDesc;
    }
    public String getTitleCloudkey() {
        return titleCloudkey;
    }
    public float getTotalDiscount() {
        return totalDiscount;
    }
    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }
    public void setRealFee(float realFee) {
        this.realFee = realFee;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
    public void setTitleCloudkey(String titleCloudkey) {
        this.titleCloudkey = titleCloudkey;
    }
    public void setTotalDiscount(float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }
}
