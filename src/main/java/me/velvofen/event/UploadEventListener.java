package me.velvofen.event;

/**
 * Told of upload progress and of network type changes; registered through ListenerRegistry.
 */
public interface UploadEventListener {
    /**
     * progress is a percentage, or one of the negative state codes of UploadEventDispatcher.
     */
    void onUploadProgress(String cloudKey, int progress);

    void onNetConnTypeChange();
}
