/*
 * Immutable pair of a cloud key and an integer status, both fixed in the constructor and read only
 * through getters.
 */
package me.velvofen.event.type;

public class SdcardBrowserDownloadEventModel {
    private final String cloudkey;
    private final int status;

    public SdcardBrowserDownloadEventModel(String cloudkey, int status) {
        this.cloudkey = cloudkey;
        this.status = status;
    }

    public String getCloudkey() {
        return cloudkey;
    }

    public int getStatus() {
        return status;
    }
}
