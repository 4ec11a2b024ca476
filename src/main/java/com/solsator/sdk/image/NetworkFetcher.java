/*
 * Fetches encoded image bytes for Fresco's image pipeline through a shared OkHttp client.
 * createFetchState wraps the pipeline's consumer and context, and fetch builds a GET request for
 * the state's URI and queues it asynchronously. A cancellation from the pipeline cancels the
 * OkHttp call, and the IOException OkHttp then reports is passed on as onCancellation instead of
 * onFailure. The response body is closed on the error path and after the pipeline callback
 * returns.
 */
package com.solsator.sdk.image;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Downloads the pipeline's network images through the app's shared OkHttp client.
 */
public class NetworkFetcher extends BaseNetworkFetcher<FetchState> {

    /**
     * Each fetch makes one new Call from this client.
     */
    private final OkHttpClient client;

    public NetworkFetcher(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(FetchState fetchState, final Callback callback) {
        // The call is built before the cancellation hook is registered, so the hook can capture
        // this exact call.
        final Call call = client.newCall(new Request.Builder().url(fetchState.getUri().toString()).get().build());
        // Registered before enqueue, so a cancellation that arrives while the request is in flight
        // cancels it, and OkHttp then reports it through onFailure below.
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                call.cancel();
            }
        });
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // For a non-2xx status the body is closed unread, and the code becomes the
                // exception message, e.g. "Unexpected HTTP code 404".
                if (!response.isSuccessful()) {
                    response.body().close();
                    callback.onFailure(new IOException("Unexpected HTTP code " + response.code()));
                    return;
                }
                try {
                    // contentLength is -1 when the response carries no length, and is then passed
                    // on as 0 rather than as a negative value.
                    long length = response.body().contentLength();
                    callback.onResponse(response.body().byteStream(), length < 0 ? 0 : (int) length);
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // Runs only after callback.onResponse returns, so the stream must be consumed
                    // inside that call.
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A call cancelled through the hook above also ends here with an IOException, and
                // isCanceled tells that case apart from a real network error.
                if (call.isCanceled()) {
                    callback.onCancellation();
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }
}
