/*
 * Plain bean for one country entry, holding the strings abbr, chinese, english, code and spell,
 * each read and written through its own getter and setter with no checks.
 */
package com.solsator.sdk.model;

public class Country {
	private String abbr;
	private String chinese;
	private String english;
	private String code;
	private String spell;

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}
}
