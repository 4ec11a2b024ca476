/*
 * Returns a Fresco pipeline config builder whose network fetcher wraps the given OkHttp client;
 * callers can change other settings before building.
 */
package com.solsator.sdk.image;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class PipelineConfigFactory {

    public static ImagePipelineConfig.Builder createConfig(Context context, OkHttpClient okhttpClient) {

        NetworkFetcher fetcher = new NetworkFetcher(okhttpClient);
        return ImagePipelineConfig.newBuilder(context).setNetworkFetcher(fetcher);
    }
}
