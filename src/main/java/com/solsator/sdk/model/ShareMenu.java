/*
 * Describes one share menu entry: two int values, icon and title, plus a shareTo string. The
 * single constructor sets all three, setters may change them later, and nothing is validated.
 */
package com.solsator.sdk.model;

public class ShareMenu {

    public ShareMenu(int icon, int title, String shareTo) {
        this.icon = icon;
        this.title = title;
        this.shareTo = shareTo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    private int icon;
    private int title;
    private String shareTo;

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public String getShareTo() {
        return shareTo;
    }

    public void setShareTo(String shareTo) {
        this.shareTo = shareTo;
    }
}
