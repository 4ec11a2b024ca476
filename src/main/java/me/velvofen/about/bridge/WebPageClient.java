/*
 * Forwards page start, finish and error events to a PageCallback and sorts intercepted navigations
 * by URL prefix. The checks run in order: app scheme, js-call, mailto, then whitelisted URLs. Any
 * non-null URL returns true, so the WebView never loads it itself, and a URL matching none of
 * these is dropped.
 */
package me.velvofen.about.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsator.sdk.util.Logger;

import me.velvofen.util.WebUtils;

/**
 * WebViewClient that forwards page events and intercepted URLs to a {@link PageCallback}.
 */
public class WebPageClient extends WebViewClient {

    PageCallback listener;

    public WebPageClient(PageCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        listener.onPageStarted(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        listener.onPageError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL returns false and is left to the WebView.
        if (url == null) return false;
        Logger.debug("WebViewChromeClient", url);
        // A URL with an app prefix goes to its own handler even if whitelisted, because the
        // whitelist is checked last.
        if (url.startsWith("velvofen://")) {
            listener.onAppScheme(view, url);
        } else if (url.startsWith("js-call://main/")) {
            listener.onJsCall(view, url);
        } else if (url.startsWith("mailto:")) {
            listener.onMailto(view, url);
        } else if (WebUtils.isWhitelistedUrl(url)) {
            listener.onExternalUrl(view, url);
        }
        return true;
    }
}
