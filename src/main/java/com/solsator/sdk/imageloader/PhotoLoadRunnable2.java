package com.solsator.sdk.imageloader;

/**
 * Delivers a result again on the view's queue.
 */
class PhotoLoadRunnable2 implements Runnable {
    final ImageLoadResult result;
    final PhotoLoadListener2 owner;

    PhotoLoadRunnable2(PhotoLoadListener2 owner, ImageLoadResult result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * Passes false for isInCache so the listener displays the result instead of posting again.
     */
    @Override public void run() {
        owner.onLoaded(result, false);
    }
}
