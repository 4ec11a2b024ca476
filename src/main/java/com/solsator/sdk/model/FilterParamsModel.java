/*
 * Carries the numeric and text settings of one filter effect, each behind a getter and setter that
 * store values as given. Member names keep their underscores, so accessors such as
 * getBlend_strength follow the field names exactly.
 */
package com.solsator.sdk.model;

public class FilterParamsModel {
	private float blend_strength;
	/**
	 * Switch kept as an int, not a boolean; the class does not say which values count as on, and
	 * the same holds for curve_turn_on.
	 */
	private int blend_turn_on;
	private int blend_type;
	private String cover;
	private String curve;
	private int curve_turn_on;
	private float sat_strength;
	private int strength;

	public float getBlend_strength() {
		return blend_strength;
	}

	public int getBlend_turn_on() {
		return blend_turn_on;
	}

	public int getBlend_type() {
		return blend_type;
	}

	public String getCover() {
		return cover;
	}

	public String getCurve() {
		return curve;
	}

	public int getCurve_turn_on() {
		return curve_turn_on;
	}

	public float getSat_strength() {
		return sat_strength;
	}

	public int getStrength() {
		return strength;
	}

	public void setBlend_strength(float blend_strength) {
		this.blend_strength = blend_strength;
	}

	public void setBlend_turn_on(int blend_turn_on) {
		this.blend_turn_on = blend_turn_on;
	}

	public void setBlend_type(int blend_type) {
		this.blend_type = blend_type;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCurve(String curve) {
		this.curve = curve;
	}

	public void setCurve_turn_on(int curve_turn_on) {
		this.curve_turn_on = curve_turn_on;
	}

	public void setSat_strength(float sat_strength) {
		this.sat_strength = sat_strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}
}
