/*
 * Wraps a single boolean finish flag, which is set only through the constructor.
 */
package me.velvofen.event.type;

public class SelectPhotoForJigsawFinishEventModel {
    private boolean isFinish;

    public SelectPhotoForJigsawFinishEventModel(boolean isFinish) {
        this.isFinish = isFinish;
    }
}
