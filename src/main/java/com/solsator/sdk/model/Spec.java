/*
 * Holds one print specification: a name, an inch size, price, height and width kept as strings,
 * and a no-stock flag. The INCH_ constants name the sizes 3 to 6, but setInch accepts any int, and
 * no field is checked or derived from another.
 */
package com.solsator.sdk.model;

/**
 * 打印规格
 */

public class Spec {

    public static final int INCH_THREE = 3;
    public static final int INCH_FOUR = 4;
    public static final int INCH_FIVE = 5;
    public static final int INCH_SIX = 6;


    private String name;
    /**
     * Nothing limits this to the INCH_ constants; a spec whose inch was never set reads 0.
     */
    private int inch;
    private String price;
    private String height;
    private String width;

    /**
     * 是否无货
     */
    private boolean noStock;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }



    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public int getInch() {
        return inch;
    }

    public void setInch(int inch) {
        this.inch = inch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNoStock() {
        return noStock;
    }

    public void setNoStock(boolean noStock) {
        this.noStock = noStock;
    }
}
