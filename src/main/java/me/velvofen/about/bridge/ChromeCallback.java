package me.velvofen.about.bridge;

import android.webkit.WebView;

/**
 * Callback for Chrome events.
 */
public interface ChromeCallback {

    /**
     * Notified when the page loading progress changes.
     */
    void onProgressChanged(WebView webView, int progress);

    /**
     * Notified on document title received.
     */
    void onTitleReceived(WebView webView, String title);
}
