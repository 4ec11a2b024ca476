/*
 * Handles only the fire-event-ready action and returns null in every case. When the page URL's
 * host passes both whitelist flags and its scheme is https, it builds a small version-and-language
 * payload, escapes it, and injects a script that calls the page-side fireEvent function. getLang
 * turns the context's primary locale into a language code and maps Chinese in TW, HK or MO to
 * "tw".
 */
package com.tuya.smart.jsbridge.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;
import com.tuya.smart.jsbridge.utils.UrlMatchUtils;
import com.tuya.smart.jsbridge.utils.WhiteListDataManageUtils;

import java.util.Locale;

public class FossilFireEventComponent implements INativeComponent{
    @Override
    public Object doAction(HybridContext environment, int action, Object params) {
        if (action == R.id.fire_event_ready_action) {
            // params must be the page URL as a String, because the cast is unchecked.
            final Uri url = Uri.parse((String)params);
            String hostUrl = url.getHost();
            Pair<Boolean, Boolean> match = UrlMatchUtils.match(WhiteListDataManageUtils.getCurrentWhiteListData(), hostUrl);
            // Both flags of the Pair returned by UrlMatchUtils.match must be true, and the scheme
            // must be exactly "https". Otherwise no script is injected.
            if (!match.first || !match.second || !"https".equals(url.getScheme())) {
                return null;
            }
            // For a zh-HK context the payload is {'version':'1.0.0', 'lang':'tw'}. The next step
            // doubles backslashes before escaping quotes, so the backslashes added for each quote
            // are not doubled again. This lets the payload sit inside a single-quoted JS string.
            String json = String.format("{'version':\'%s\', 'lang':\'%s\'}", "1.0.0", getLang(environment));
            json = json.replace("\\", "\\\\")
                    .replace("'", "\\'");

            // The first format fills in the event name and the third argument, and it turns %%s
            // into a literal %s. The second format then places the escaped payload in that slot.
            // The third argument is not quoted, so the script passes it as a number.
            String fmt = String.format("window.TuyaWebView && window.TuyaWebView.fireEvent && window.TuyaWebView.fireEvent('%s', '%%s', %s);", "TuyaWebViewReady", "314158");
            String str = String.format(fmt, json);
            // A failure while evaluating the script is logged and swallowed, so the caller still
            // gets null.
            try {
                environment.getContainerInstance().evaluateJavascript(str);
            } catch (Exception e) {
                Log.e("FossilFireEventComponent", "evaluateJavascript failed", e);
            }
        }
        return null;
    }

    @Override
    public int getId() {
        return R.id.fire_event_component;
    }

    /**
     * Returns "" for a null context. Otherwise it returns the language of the first configured
     * locale, for example "en" for en-US, "zh" for zh-CN, and "tw" for zh-TW.
     */
    public static String getLang(Context mContext) {
        if (mContext == null) {
            return "";
        }
        Locale locale;
        // Android N and later expose a locale list and use its first entry; older releases only
        // have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = mContext.getResources().getConfiguration().locale;
        }
        String lang = locale.getLanguage();
        if (TextUtils.equals(lang, "zh")) {
            String country;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                country = mContext.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                country = mContext.getResources().getConfiguration().locale.getCountry();
            }
            if (TextUtils.equals(country, "TW") || TextUtils.equals(country, "HK") || TextUtils.equals(country, "MO")) {
                return "tw";
            }
        }
        return lang;
    }

}
