/*
 * Describes one displayed menu row: a title, icon, styled subtitle, link and tag, plus checked and
 * divider flags, and optionally the IMenu it came from.
 */
package com.solsator.sdk.model;

import android.text.Spanned;

public class Menu {
	private IMenu data;
	private String icon;
	private boolean isChecked;
	private boolean isDivider;
	/**
	 * Styled text, unlike the plain String subtitle in IMenu, so copying a subtitle from IMenu
	 * needs a conversion step.
	 */
	private Spanned subTitle;
	private String title;
	private String uri;
	/**
	 * Capitalised field name; getTag and setTag read and write it, and callers can compare the
	 * value with TAG_NEW, TAG_FREE or TAG_HOT.
	 */
	private String Tag;

	private String target;
	public static final String TAG_NEW = "new";
	public static final String TAG_FREE = "free";
	public static final String TAG_HOT = "hot";

	public IMenu getData() {
		return data;
	}

	public String getIcon() {
		return icon;
	}

	public Spanned getSubTitle() {
		return subTitle;
	}

	public String getTag() {
		return Tag;
	}

	public String getTarget() {
		return target;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isDivider() {
		return isDivider;
	}

	public void setData(IMenu data) {
		this.data = data;
	}

	public void setDivider(boolean isDivider) {
		this.isDivider = isDivider;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setSubTitle(Spanned subTitle) {
		this.subTitle = subTitle;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
