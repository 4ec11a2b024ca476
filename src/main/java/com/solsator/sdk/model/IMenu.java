/*
 * Holds the text fields of one menu entry, every one a String, with no logic beyond getters and
 * setters. Menu can wrap an instance through setData.
 */
package com.solsator.sdk.model;

public class IMenu {
  private String click;
  private String icon;
  private String imageMenu;
  /**
   * Kept as text rather than a boolean; this class does not interpret it, so callers decide which
   * values mean a token is needed.
   */
  private String needToken;
  private String subTitle;
  private String tag;
  private String target;
  private String title;

  public String getClick() {
    return click;
  }

  public String getIcon() {
    return icon;
  }

  public String getImageMenu() {
    return imageMenu;
  }

  public String getNeedToken() {
    return needToken;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public String getTag() {
    return tag;
  }

  public String getTarget() {
    return target;
  }

  public String getTitle() {
    return title;
  }

  public void setClick(String click) {
    this.click = click;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setImageMenu(String imageMenu) {
    this.imageMenu = imageMenu;
  }

  public void setNeedToken(String needToken) {
    this.needToken = needToken;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle = subTitle;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
