/*
 * Holds a title and a body text as two mutable string fields, read and written through plain
 * accessors with no checks, so either may stay null.
 */
package com.solsator.sdk.model.vip;

public class TrialNotify {
    private String trialDescContent;
    private String trialDescTitle;

    public String getTrialDescContent() {
        return this.trialDescContent;
    }

    public String getTrialDescTitle() {
        return this.trialDescTitle;
    }

    public void setTrialDescContent(String trialDescContent) {
        this.trialDescContent = trialDescContent;
    }

    public void setTrialDescTitle(String trialDescTitle) {
        this.trialDescTitle = trialDescTitle;
    }
}
