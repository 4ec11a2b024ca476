/*
 * Bean for one receiver record: a numeric id, receiverName and phone, the address split into
 * province, city, area and address, a postcode, and an int status. Every field goes through a
 * plain getter and setter with no checks, so null or empty values pass through unchanged, and the
 * ints default to 0.
 */
package com.solsator.sdk.model;

public class Receiver {
	private int id;
	private String receiverName;
	private String phone;
	private String province;
	private String city;
	private String area;
	private String address;
	private String postcode;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
