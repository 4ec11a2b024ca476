/*
 * Carries the data for a paid-upgrade prompt as a flat set of mutable fields: image and button
 * strings, fee and currency strings, a product identifier, an expiration text and a list of
 * payment method names. Every accessor reads or writes one field directly, with no validation,
 * conversion or copying, so any field never set stays null.
 */
package com.solsator.sdk.model.vip;

import java.util.ArrayList;

public class VipPayPrompt {
    /**
     * Protected, so subclasses and other classes in this package can read or replace the list
     * directly without going through the accessors.
     */
    protected ArrayList<String> availPayMethod;
    private String bottomImage;
    private String buttonOk;
    private String discountDesc;
    /**
     * Fees are kept as text, so any parsing, comparison or arithmetic is left to the caller; a
     * value such as "9.99" is stored exactly as given.
     */
    private String originalFee;
    private String presentFee;
    private String presentFeeCurrency;
    private String presentFeeUnit;
    private String topImage;
    private String vipAndroidProductId;
    private String vipExpiration;
    private String vipPrivDesc;

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this prompt's list.
     */
    public ArrayList<String> getAvailPayMethod() {
        return this.availPayMethod;
    }

    public String getBottomImage() {
        return this.bottomImage;
    }

    public String getButtonOk() {
        return this.buttonOk;
    }

    public String getDiscountDesc() {
        return this.discountDesc;
    }

    public String getOriginalFee() {
        return this.originalFee;
    }

    public String getPresentFee() {
        return this.presentFee;
    }

    public String getPresentFeeCurrency() {
        return this.presentFeeCurrency;
    }

    public String getPresentFeeUnit() {
        return this.presentFeeUnit;
    }

    public String getTopImage() {
        return this.topImage;
    }

    public String getVipAndroidProductId() {
        return this.vipAndroidProductId;
    }

    public String getVipExpiration() {
        return this.vipExpiration;
    }

    public String getVipPrivDesc() {
        return this.vipPrivDesc;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setAvailPayMethod(ArrayList<String> availPayMethod) {
        this.availPayMethod = availPayMethod;
    }

    public void setBottomImage(String bottomImage) {
        this.bottomImage = bottomImage;
    }

    public void setButtonOk(String buttonOk) {
        this.buttonOk = buttonOk;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public void setOriginalFee(String originalFee) {
        this.originalFee = originalFee;
    }

    public void setPresentFee(String presentFee) {
        this.presentFee = presentFee;
    }

    public void setPresentFeeCurrency(String presentFeeCurrency) {
        this.presentFeeCurrency = presentFeeCurrency;
    }

    public void setPresentFeeUnit(String presentFeeUnit) {
        this.presentFeeUnit = presentFeeUnit;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public void setVipAndroidProductId(String vipAndroidProductId) {
        this.vipAndroidProductId = vipAndroidProductId;
    }

    public void setVipExpiration(String vipExpiration) {
        this.vipExpiration = vipExpiration;
    }

    public void setVipPrivDesc(String vipPrivDesc) {
        this.vipPrivDesc = vipPrivDesc;
    }
}
