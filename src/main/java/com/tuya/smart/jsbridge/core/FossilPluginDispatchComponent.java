package com.tuya.smart.jsbridge.core;

import android.net.Uri;
import android.util.Pair;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.component.FossilJSComponent;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.base.component.JSComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;
import com.tuya.smart.jsbridge.utils.UrlMatchUtils;
import com.tuya.smart.jsbridge.utils.WhiteListDataManageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FossilPluginDispatchComponent implements INativeComponent {
    private static final Pattern pattern = Pattern.compile("hybrid://(.+?):(.+?)/(.+?)(\\?(.*?))?");

    @Override
    public Object doAction(HybridContext environment, int action, Object params) {
        if (action == R.id.plugin_dispatch_exe_action) {
            Object[] args = (Object[]) params;
            // Returns false for a wrong argument count or a failed check, true once all checks
            // pass, and null for any other action.
            if (args.length != 3) {
                return false;
            }
            String urlStr = (String) args[0];
            String originalUrl = (String) args[1];
            String scheme = (String) args[2];

            final Uri url = Uri.parse(urlStr);
            String hostUrl = url.getHost();
            Pair<Boolean, Boolean> match = UrlMatchUtils.match(WhiteListDataManageUtils.getCurrentWhiteListData(), hostUrl);
            if (!match.first || !match.second || !"https".equals(url.getScheme())) {
                return false;
            }
            if (!"ty_hybrid:".equals(scheme)) {
                return false;
            }
            Matcher matcher = pattern.matcher(originalUrl);
            String id = "";
            String funcName = "";
            String funcParms = "";
            if (matcher.matches()) {
                // The pattern fixes groupCount at 5, so both branches run. When the URL has no
                // '?', group 5 is null, and funcParms becomes null instead of keeping its ""
                // default.
                int n = matcher.groupCount();
                if (n >= 5) {
                    funcParms = matcher.group(5);
                }
                if (n >= 3) {
                    id = matcher.group(1);
                    funcName = matcher.group(3);
                }
                JSComponent component = environment.getJSComponentManager().getAllComponent().get(id);
                if (component != null && component.isFossil()) {
                    ((FossilJSComponent) component).execute(funcName, funcParms);
                }
            }
            // Returns true even when the regex doesn't match or no fossil component is registered
            // under the id.
            return true;
        }
        return null;
    }

    @Override
    public int getId() {
        return R.id.plugin_dispatch_component;
    }
}
