/*
 * Holds the values ConfigHandler parses from a configuration reply, set field by field through
 * setters. Before a setter runs, ssid, password, auth and mac are null, channel is 0, repeater is
 * 1, and the repeater strings and wanStat are empty. Only ssid, password, auth, channel and mac
 * have getters in this class.
 */
package com.b.xml;

/**
 * An element missing from the reply leaves its field at the default, so readers must allow for
 * null strings.
 */
public class DeviceConfig {
	private String ssid;
	private int channel;
	private String password;
	private String auth;
	private String mac;
	
	//repeater
	private int repeater = 1;
	/**
	 * Three repeater slots, each holding AP, password and type text, filled from the repeater_ap,
	 * repeater_pwd and repeater_ty elements numbered 1 to 3.
	 */
	private String repeaterAp1 = "";
	private String repeaterPwd1 = "";
	private String repeaterTy1 = "";
	
	private String repeaterAp2 = "";
	private String repeaterPwd2 = "";
	private String repeaterTy2 = "";
	
	private String repeaterAp3 = "";
	private String repeaterPwd3 = "";
	private String repeaterTy3 = "";
	
	/**
	 * Package-private and filled from the "wanstat" element, which ConfigHandler matches in any
	 * case.
	 */
	String wanStat= "";
	
	
	public String getSsid() {
		return ssid;
	}
	
	/**
	 * Filled from the "chanel" element through Integer.valueOf and unboxed.
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	
	public String getAuth() {
		return auth;
	}
	
	
	public void setRepeater(int repeater) {
		this.repeater = repeater;
	}


	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getChannel() {
		return channel;
	}
	/**
	 * Stays null when the reply has no mac element or its text is a lone newline.
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getMac() {
		return mac;
	}


	public void setRepeaterAp1(String repeaterAp1) {
		this.repeaterAp1 = repeaterAp1;
	}


	public void setRepeaterPwd1(String repeaterPwd1) {
		this.repeaterPwd1 = repeaterPwd1;
	}


	public void setRepeaterTy1(String repeaterTy1) {
		this.repeaterTy1 = repeaterTy1;
	}


	public void setRepeaterAp2(String repeaterAp2) {
		this.repeaterAp2 = repeaterAp2;
	}


	public void setRepeaterPwd2(String repeaterPwd2) {
		this.repeaterPwd2 = repeaterPwd2;
	}


	public void setRepeaterTy2(String repeaterTy2) {
		this.repeaterTy2 = repeaterTy2;
	}


	public void setRepeaterAp3(String repeaterAp3) {
		this.repeaterAp3 = repeaterAp3;
	}


	public void setRepeaterPwd3(String repeaterPwd3) {
		this.repeaterPwd3 = repeaterPwd3;
	}


	public void setRepeaterTy3(String repeaterTy3) {
		this.repeaterTy3 = repeaterTy3;
	}


	public void setWanStat(String wanStat) {
		this.wanStat = wanStat;
	}
	
	
	
	
}
