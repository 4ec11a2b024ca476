/*
 * Carries the data for a dialog prompt: button labels, fee and currency strings, an image
 * reference, an expiration text, a flag and an optional nested TrialNotify. Each accessor reads or
 * writes exactly one field with no checks or copying, and the string and TrialNotify fields start
 * null until set.
 */
package com.solsator.sdk.model.vip;

/**
 * VIP提示框数据模型.
 */
public class VipPrompt {

    private String buttonCancel;

    private String buttonOk;

    private String discountDesc;

    private String noticeImg;

    private String originalFeeDesc;

    private String presentFee;

    private String presentFeeCurrency;

    private String presentFeeUnit;

    /**
     * A primitive boolean, so it starts as false and, unlike the other fields, cannot be null.
     */
    private boolean show;

    /**
     * Nested title and body text that starts null, so callers must check it before reading its
     * fields.
     */
    private TrialNotify trialNotify;

    private String vipExpiration;

    public String getButtonCancel() {
        return this.buttonCancel;
    }

    public String getButtonOk() {
        return this.buttonOk;
    }

    public String getDiscountDesc() {
        return this.discountDesc;
    }

    public String getNoticeImg() {
        return this.noticeImg;
    }

    public String getOriginalFeeDesc() {
        return this.originalFeeDesc;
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

    /**
     * Returns the same TrialNotify instance that was set, so edits made through the result affect
     * this prompt.
     */
    public TrialNotify getTrialNotify() {
        return this.trialNotify;
    }

    public String getVipExpiration() {
        return this.vipExpiration;
    }

    /**
     * Uses the JavaBeans "is" prefix for a boolean, so bean-based tools see this as a property
     * named show.
     */
    public boolean isShow() {
        return this.show;
    }

    public void setButtonCancel(String buttonCancel) {
        this.buttonCancel = buttonCancel;
    }

    public void setButtonOk(String buttonOk) {
        this.buttonOk = buttonOk;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public void setNoticeImg(String noticeImg) {
        this.noticeImg = noticeImg;
    }

    public void setOriginalFeeDesc(String originalFeeDesc) {
        this.originalFeeDesc = originalFeeDesc;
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

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTrialNotify(TrialNotify trialNotify) {
        this.trialNotify = trialNotify;
    }

    public void setVipExpiration(String vipExpiration) {
        this.vipExpiration = vipExpiration;
    }
}
