/*
 * Receives page lifecycle events and the intercepted URLs that WebPageClient sorts by prefix, so
 * the page host can act on each.
 */
package me.velvofen.about.bridge;

import android.webkit.WebView;

/**
 * Callback for PAGE events.
 */
public interface PageCallback {

    void onPageStarted(WebView webView, String url);

    void onPageFinished(WebView webView, String url);

    void onPageError();

    void onAppScheme(WebView webView, String url);

    void onJsCall(WebView webView, String url);

    void onMailto(WebView webView, String url);

    void onExternalUrl(WebView webView, String url);
}
