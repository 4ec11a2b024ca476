/*
 * Runnable that replays its stored ImageContainer into its PhotoLoadListener2 with isInCache
 * false.
 */
package com.solsator.sdk.imageloader;

import com.android.volley.toolbox.ImageLoader.ImageContainer;

class PhotoLoadRunnable2 implements Runnable {
    final ImageContainer result;
    final PhotoLoadListener2 owner;

    PhotoLoadRunnable2(PhotoLoadListener2 owner, ImageContainer result) {
        this.owner = owner;
        this.result = result;
    }

    @Override public void run() {
        // The false flag keeps the replay from being posted again.
        owner.onResult(result, false);
    }
}
