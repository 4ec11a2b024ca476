/*
 * Mutable holder for the string fields of a purchase request: product id, uid, hashId, product
 * name, seller id, payment type, notify URL, total fee and itBPay. Each field has a plain getter
 * and setter, and nothing here validates, converts or defaults any value.
 */
package com.solsator.sdk.model;

public class AlipayBuy {
	//product id
	private String prodId;
	private String uid;
	private String hashId;
	private String productName;
	private String sellerId;
	private String paymentType;
	private String notifyUrl;
	/**
	 * The fee is kept as text, so nothing in this class parses it, checks its format or does
	 * arithmetic on it.
	 */
	private String totalFee;
	private String itBPay;
	public String getProdId() {
		return prodId;
	}
	public String getUid() {
		return uid;
	}
	public String getHashId() {
		return hashId;
	}
	public String getProductName() {
		return productName;
	}
	public String getSellerId() {
		return sellerId;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public String getItBPay() {
		return itBPay;
	}
	public void setProdId(String prodId) {
		this.prodId = prodId;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setHashId(String hashId) {
		this.hashId = hashId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public void setItBPay(String itBPay) {
		this.itBPay = itBPay;
	}
}
