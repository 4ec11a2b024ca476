// Stand-in for the Tuya hybrid container's token loader, which is not served: only the members this tree calls.
// The web token comes from the Tuya cloud, which cannot be reached from here, so the page is
// loaded with the plain request headers, as for a page that needs no login.
package com.tuya.smart.jsbridge.utils;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.runtime.HybridContext;

public class TokenLoader {

    public void loadPageWithToken(HybridContext context) {
        context.getComponentManager().doAction(R.id.webview_component, R.id.webview_load_header_action,
                RequestHeaderUtil.generateHeader());
    }
}
