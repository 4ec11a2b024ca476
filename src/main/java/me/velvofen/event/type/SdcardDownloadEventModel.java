/*
 * Mutable record of a cloud key, an integer status and a percent value; all three are set at
 * construction and each can be changed later through its setter, with no range check on status or
 * percent.
 */
package me.velvofen.event.type;

public class SdcardDownloadEventModel {
    private String cloudKey;
    private int status;
    private int percent;

    public SdcardDownloadEventModel(String cloudKey, int status, int percent) {
        this.cloudKey = cloudKey;
        this.status = status;
        this.percent = percent;
    }

    public String getCloudKey() {
        return cloudKey;
    }

    public int getPercent() {
        return percent;
    }

    public int getStatus() {
        return status;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
