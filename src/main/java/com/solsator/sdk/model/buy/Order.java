/*
 * Plain data holder for one entry in an order list: identifier, status, fee, discount, photo
 * count, creation time and display text, each with a getter and setter and no logic. Fees are
 * floats here, already in display units, unlike OrderDetail, which keeps integer amounts and
 * divides them by 100.
 */
package com.solsator.sdk.model.buy;

public class Order {
  /** 未创建 **/
  public static final int STATUS_UN_CREATE = 0;
  /** 未支付 **/
  public static final int STATUS_UN_PAYED = 1;
  /** 已支付**/
  public static final int STATUS_PAYED = 2;
  /** 已发货**/
  public static final int STATUS_SENT = 3;
  /** 已关闭**/
  public static final int STATUS_CLOSED = 4;
  private String orderId;
  private String titleCloudkey;
  /**
   * Stored and returned as given, with no conversion.
   */
  private float realFee;
  /**
   * Expected to hold one of the STATUS_ codes, 0 to 4; setStatus does not check the range.
   */
  private int status;
  private String statusDesc;
  /**
   * A long, whereas SdOrderDetail keeps its creation time as an int.
   */
  private long gmtCreate;
  private String imageUrl;
  private int photoNum;
  private float totalDiscount;
  private String productDesc;

  public long getGmtCreate() {
    return gmtCreate;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getOrderId() {
    return orderId;
  }
  
  public int getPhotoNum() {
    return this.photoNum;
  }

  public String getProductDesc() {
    return productDesc;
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

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }
  
  public void setPhotoNum(int photoNum) {
    this.photoNum = photoNum;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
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
