/*
 * Plain mutable holder for a share type: an int id, a name, and two int values kept for the
 * selected and unselected states. With only the default constructor, the ints start at 0 and the
 * name at null until a setter runs.
 */
package com.solsator.sdk.model;

public class ShareType {
    private int typeId;
    private String typeName;
    private int selectedStyle;
    private int unSelectedStyle;

    public int getSelectedStyle() {
        return selectedStyle;
    }

    public void setSelectedStyle(int selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    public int getUnSelectedStyle() {
        return unSelectedStyle;
    }

    public void setUnSelectedStyle(int unSelectedStyle) {
        this.unSelectedStyle = unSelectedStyle;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
