package me.velvofen.about.bridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that forwards progress and title events to a {@link ChromeCallback}.
 */
public class WebChromeForwarder extends WebChromeClient {

    private ChromeCallback callback;

    public WebChromeForwarder(ChromeCallback c) {
        callback = c;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        callback.onProgressChanged(webView, i);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        callback.onTitleReceived(webView, s);
    }
}
