// Stand-in for the Tuya hybrid container's web view, which is not served: only the members this tree calls.
package com.tuya.smart.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TuyaWebview extends WebView {

    public TuyaWebview(Context context) {
        super(context);
    }

    public TuyaWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the object reachable from the page under the namespace.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace);
    }
}
