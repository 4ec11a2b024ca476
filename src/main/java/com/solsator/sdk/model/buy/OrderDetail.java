/*
 * Holds the fee breakdown, status and payment choices of one order. Amounts go in through the
 * setters as integers in hundredths and come out of the getters as floats divided by 100, so a
 * caller never reads back the exact value it set. Subclasses such as SdOrderDetail reach the
 * protected fields directly.
 */
package com.solsator.sdk.model.buy;

import java.util.ArrayList;

public class OrderDetail {
  /** 邮费**/
  protected int shipFee;
  /** 邮费描述**/
  protected String shipFeeMemo;
  /** 原始金额**/
  protected int originalFee;
  /** 折扣金额**/
  protected int discountFee;
  /** 实付金额**/
  protected int realFee;
  /** 订单状态**/
  protected int status;
  /** 订单状态描述**/
  protected String statusDesc;
  /** 支付方式**/
  protected String payName;
  /** 可用的支付方式**/
  protected ArrayList<String> availPayMethod;

  /**
   * Returns the stored list itself, or null if it was never set.
   */
  public ArrayList<String> getAvailPayMethod() {
    return availPayMethod;
  }

  /**
   * 1250 stored gives 12.5f; all four fee getters divide this way, and float rounding can show in
   * larger amounts.
   */
  public float getDiscountFee() {
    return discountFee / 100.0F;
  }

  public float getOriginalFee() {
    return originalFee / 100.0F;
  }

  public String getPayName() {
    return payName;
  }

  public float getRealFee() {
    return realFee / 100.0F;
  }

  public float getShipFee() {
    return shipFee / 100.0F;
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

  public void setAvailPayMethod(ArrayList<String> availPayMethod) {
    this.availPayMethod = availPayMethod;
  }

  public void setDiscountFee(int discountFee) {
    this.discountFee = discountFee;
  }

  public void setOriginalFee(int originalFee) {
    this.originalFee = originalFee;
  }

  /**
   * The argument is stored as payName, separate from SdOrderDetail's own payValue field.
   */
  public void setPayName(String payValue) {
    this.payName = payValue;
  }

  public void setRealFee(int realFee) {
    this.realFee = realFee;
  }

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

}
