package com.solsator.sdk.image;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;

/**
 * Receives the outcome of an image load. It is handed to Volley's ImageLoader directly, which
 * reports through onResult and onError.
 */
public interface ImageLoadListener extends ImageLoader.ImageListener {

    /**
     * isImmediate is true when the result comes from the memory cache during the get call itself.
     */
    void onResult(ImageContainer response, boolean isImmediate);

    void onError(VolleyError error);

    @Override
    default void onResponse(ImageContainer response, boolean isImmediate) {
        onResult(response, isImmediate);
    }

    @Override
    default void onErrorResponse(VolleyError error) {
        onError(error);
    }
}
