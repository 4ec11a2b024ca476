/*
 * Extends the fee breakdown of OrderDetail with quantity, coupon, product, delivery address,
 * tracking and two selection flags, each held as a plain field with a getter and setter. Unlike
 * the inherited fee getters, the discount getters here return the raw stored ints without dividing
 * by 100, so the same stored number comes back in a different scale depending on which getter
 * reads it.
 */
package com.solsator.sdk.model.buy;

import com.solsator.sdk.model.Receiver;

public class SdOrderDetail extends OrderDetail {
  /** 购买数量 **/
  private int buyNum;
  /** 优惠券折扣金额**/
  private int couponDiscount;
  /** 下单时间**/
  private int gmtCreate;
  /** 图片地址**/
  private String imageUrl;
  /**
   * Stored and returned as given; nothing in this class compares it with buyNum.
   */
  private int limit;
  /**
   * Kept apart from the inherited payName, so setting one leaves the other unchanged.
   */
  private String payValue;
  /** 商品描述**/
  private String productDesc;
  /**收货地址**/
  private Receiver receiverDO;
  /** 物流名称**/
  private String sendName;
  /** 物流号**/
  private String sendValue;
  /** 产品id**/
  private int specId;
  /** 折扣金额**/
  private int totalDiscount;
  /**
   * Selection flags that start false and change only through their setters.
   */
  private boolean paySelected;
  private boolean sendSelected;

  public int getBuyNum() {
    return buyNum;
  }

  /**
   * Returned unscaled, unlike getDiscountFee, which divides by 100.
   */
  public int getCouponDiscount() {
    return this.couponDiscount;
  }

  /**
   * An int here, while Order keeps its creation time as a long.
   */
  public int getGmtCreate() {
    return this.gmtCreate;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public int getLimit() {
    return this.limit;
  }

  public String getPayValue() {
    return this.payValue;
  }
  
  public String getProductDesc() {
    return this.productDesc;
  }
  
  /**
   * Returns the stored Receiver itself, or null if none was set.
   */
  public Receiver getReceiverDO() {
    return this.receiverDO;
  }
  
  public String getSendName() {
    return this.sendName;
  }
  
  public String getSendValue() {
    return this.sendValue;
  }
  
  public int getSpecId() {
    return this.specId;
  }
  
  /**
   * Unscaled like getCouponDiscount; this field is separate from the inherited discountFee.
   */
  public int getTotalDiscount() {
    return this.totalDiscount;
  }
  
  public boolean isPaySelected() {
    return this.paySelected;
  }
  
  public boolean isSendSelected() {
    return this.sendSelected;
  }
  
  public void setBuyNum(int buyNum) {
    this.buyNum = buyNum;
  }
  
  public void setCouponDiscount(int couponDiscount) {
    this.couponDiscount = couponDiscount;
  }
  
  public void setGmtCreate(int gmtCreate) {
    this.gmtCreate = gmtCreate;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
  
  public void setLimit(int limit) {
    this.limit = limit;
  }
  
  public void setPaySelected(boolean paySelected) {
    this.paySelected = paySelected;
  }
  
  public void setPayValue(String payValue) {
    this.payValue = payValue;
  }
  
  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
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
  
  public void setSpecId(int specId) {
    this.specId = specId;
  }
  
  public void setTotalDiscount(int totalDiscount) {
    this.totalDiscount = totalDiscount;
  }
}
