/*
 * Holds a full order's details: payment, print and shipping choices, receiver, logistics, status
 * and the photo report list. Money amounts are stored as int cents and set in cents through int
 * setters. Getters divide by 100 and read them back as floats in whole units. A getter's result
 * must therefore be multiplied by 100 before it goes back into a setter.
 */
package com.solsator.sdk.model;

import java.util.ArrayList;

public class OrderDetail {

    private String   cloudKeys;
    private int      couponDiscount;
    private String   logisticsCompany;
    private String   logisticsId;
    private String   payName;
    /**
     * The three selected flags pair with the name and value fields for payment, print and sending;
     * this class stores them without linking them.
     */
    private boolean  paySelected;
    private String   payValue;
    private String   printName;
    private boolean  printSelected;
    private String   printValue;
    /**
     * Cents; e.g. setRealFee(1250) makes getRealFee() return 12.5.
     */
    private int      realFee;
    private Receiver receiverDO;
    private String   sendName;
    private boolean  sendSelected;
    private String   sendValue;
    private String   shipFeeMemo;
    /**
     * Plain int; Order's STATUS constants name codes 0 to 5, though this class does not refer to
     * them.
     */
    private int status;         //订单状态码
    private String statusDesc;  //订单状态描述
    private int    totalDiscount;

    private int                shipFee;
    /**
     * Both lists are stored by reference and stay null until set; the getters return the same
     * objects.
     */
    private ArrayList<String>  availPayMethod;
    private ArrayList<PhotoReport> photoReportList;
    public ArrayList<String> getAvailPayMethod() {
        return availPayMethod;
    }
    
    public String getCloudKeys() {
        return cloudKeys;
    }
    
    public float getCouponDiscount() {
        // Dividing by the float 100f rather than the int 100 keeps the fraction; integer division
        // would turn 1250 into 12.
        return couponDiscount / 100f;
    }
    
    public String getLogisticsCompany() {
        return logisticsCompany;
    }
    public String getLogisticsId() {
        return logisticsId;
    }
    public String getPayName() {
        return payName;
    }
    public String getPayValue() {
        return payValue;
    }
    public ArrayList<PhotoReport> getPhotoReportList() {
        return photoReportList;
    }
    public String getPrintName() {
        return printName;
    }
    public String getPrintValue() {
        return printValue;
    }
    /**
     * @return 订单实际总价格
     */
    public float getRealFee() {
        // Float division can round, e.g. 1999 becomes a float near 19.99 rather than exactly that,
        // so exact comparisons on the result can fail.
        return realFee / 100f;
    }

    public Receiver getReceiverDO() {
        return receiverDO;
    }
    public String getSendName() {
        return sendName;
    }
    public String getSendValue() {
        return sendValue;
    }

    public float getShipFee() {
        return shipFee / 100f;
    }
    public String getShipFeeMemo() {
        return shipFeeMemo;
    }
    
    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public float getTotalDiscount() {
        return totalDiscount / 100f;
    }

    public boolean isPaySelected() {
        return paySelected;
    }
    public boolean isPrintSelected() {
        return printSelected;
    }
    public boolean isSendSelected() {
        return sendSelected;
    }
    public void setAvailPayMethod(ArrayList<String> availPayMethod) {
        this.availPayMethod = availPayMethod;
    }
    public void setCloudKeys(String cloudKeys) {
        this.cloudKeys = cloudKeys;
    }
    /**
     * Takes cents, matching the int field; passing 12 means 0.12 when read back through the
     * getter.
     */
    public void setCouponDiscount(int couponDiscount) {
        this.couponDiscount = couponDiscount;
    }
    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }
    public void setLogisticsId(String logisticsId) {
        this.logisticsId = logisticsId;
    }
    public void setPayName(String payName) {
        this.payName = payName;
    }
    public void setPaySelected(boolean paySelected) {
        this.paySelected = paySelected;
    }
    public void setPayValue(String payValue) {
        this.payValue = payValue;
    }
    public void setPhotoReportList(ArrayList<PhotoReport> photoReportList) {
        this.photoReportList = photoReportList;
    }
    public void setPrintName(String printName) {
        this.printName = printName;
    }
    public void setPrintSelected(boolean printSelected) {
        this.printSelected = printSelected;
    }
    public void setPrintValue(String printValue) {
        this.printValue = printValue;
    }
    /**
     * Cents, the same unit as the other money setters.
     */
    public void setRealFee(int realFee) {
        this.realFee = realFee;
    }
    public void setReceiverDO(Receiver receiverDO) {
        this.receiverDO = receiverDO;
    }
    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public void setSendSelected(boolean sendSelected) {
        this.sendSelected = sendSelected;
    }

    public void setSendValue(String sendValue) {
        this.sendValue = sendValue;
    }

    /**
     * @param shipFee 邮费（分）
     */
    public void setShipFee(int shipFee) {
        this.shipFee = shipFee;
    }
    public void setShipFeeMemo(String shipFeeMemo) {
        this.shipFeeMemo = shipFeeMemo;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
    /**
     * Also cents, e.g. 300 reads back as 3.0 from getTotalDiscount().
     */
    public void setTotalDiscount(int totalDiscount) {
        this.totalDiscount = totalDiscount;
    }
}
