/*
 * Carries one download progress update for a filter package, keyed by package id;
 * FilterPackageViewActivity posts it on the event bus and both filter package screens read it.
 */
package me.velvofen.event.type;

public class FilterDownloadEventModel {

    int progress;

    String packageId;

    public FilterDownloadEventModel(int progress, String packageId) {
        this.progress = progress;
        this.packageId = packageId;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getProgress() {
        return progress;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
