/*
 * Decides how the web container treats navigation and request URLs. shouldOverriderUrl hands
 * weixin, alipay and other non-http schemes to external apps through ACTION_VIEW intents. For
 * http(s) it defers to maybeInterceptHead, which reloads whitelisted https pages with a random
 * query key/value pair appended. updateOldUrl uses the same pair to skip recording those reloads,
 * and shouldInterceptRequest checks a request host against the whitelist's first flag.
 * touchRandomKey creates the pair lazily, and it then stays fixed for this instance.
 */
package com.tuya.smart.jsbridge.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;
import com.tuya.smart.jsbridge.utils.UrlMatchUtils;
import com.tuya.smart.jsbridge.utils.UrlUtil;
import com.tuya.smart.jsbridge.utils.WhiteListDataManageUtils;
import com.tuya.smart.utils.ToastUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class UrlComponent implements INativeComponent {
    /**
     * Stays null until the first touchRandomKey call and is never replaced afterwards, so every
     * URL rewritten by this instance carries the same pair.
     */
    private RandomKeyValue mRandomKey;

    @Override
    public Object doAction(HybridContext environment, int action, Object params) {
        if (action == R.id.url_is_override_url_action) {
            return shouldOverriderUrl(environment, (String)params);
        } else if (action == R.id.url_is_intercept_url_action) {
            return shouldInterceptRequest((String) params);
        } else if (action == R.id.url_update_old_url_action) {
            updateOldUrl(environment, (String) params);
        }
        return null;
    }

    @Override
    public int getId() {
        return R.id.url_component;
    }

    //return true 表示不跳转
    private boolean shouldOverriderUrl(HybridContext environment, String url) {
        if (environment == null) {
            return false;
        }
        // The prefix checks are case-sensitive. If launching fails, a toast is shown, but the
        // method still returns true so the web view does not try to load the scheme itself.
        if (url.startsWith("weixin")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With the component and selector cleared and the BROWSABLE category added, the
                // intent resolves only through its data and category.
                intent.setComponent(null);
                intent.setSelector(null);
                environment.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.shortToast(environment, environment.getString(R.string.tuyaHybrid_download_latest_wechat));
            }
            return true;
        } else if (url.startsWith("alipay")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                environment.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.shortToast(environment, environment.getString(R.string.tuyaHybrid_alipay_app_no_find_download));
            }
            return true;
        } else if (!url.startsWith("http")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                PackageManager packageManager = environment.getPackageManager();
                // A handler is looked up first. The method returns false when none exists or
                // anything throws, which leaves the URL to the web view.
                ComponentName componentName = intent.resolveActivity(packageManager);
                boolean success = false;
                if (componentName != null) {
                    environment.startActivity(intent);
                    success = true;
                }
                return success;
            } catch (Exception e) {
            }
            return false;
        }
        // Only URLs starting with "http", including https, reach this point.
        return maybeInterceptHead(environment, url);
    }



    /**
     * Holds the appended query parameter name and value; toString formats both for logging.
     */
    public static class RandomKeyValue {
        String key;
        String value;

        @Override
        public String toString() {
            return "key:" + key + " value:" + value;
        }
    }
    /**
     * Pool of characters from which the last character of the key and of the value is picked.
     */
    private final static String digits = "271828182845904523";

    private boolean maybeInterceptHead(HybridContext environment, String url) {
        if (url.startsWith("https")) {
            final Uri uri = Uri.parse(url);
            String host = uri.getHost();
            Pair<Boolean, Boolean> salbackFlag = UrlMatchUtils.match(WhiteListDataManageUtils.getCurrentWhiteListData(), host);
            // An https host whose first flag is false is blocked entirely by returning true. A
            // plain http URL skips this block and returns false.
            if (!salbackFlag.first) {
                return true;
            }
            // When the first flag is true and the second is false, the method falls through to
            // false, so the web view loads the URL normally.
            if (salbackFlag.first && salbackFlag.second) {
                touchRandomKey();
                Uri temp = uri;
                // The pair is appended only when the key is absent, so an already tagged URL is
                // not tagged twice. Returning true cancels the original navigation in favour of
                // the load through the webview component.
                if (TextUtils.isEmpty(temp.getQueryParameter(mRandomKey.key))) {
                    temp = temp.buildUpon().appendQueryParameter(mRandomKey.key, mRandomKey.value).build();
                }
                environment.getComponentManager().doAction(R.id.webview_component, R.id.webview_load_url_action, UrlUtil.appendPrimeColor(temp.toString()));
                return true;
            }
        }
        return false;
    }

    private void touchRandomKey() {
        if (mRandomKey == null) {
            mRandomKey = new RandomKeyValue();
            final Random random = new Random();
            // The random pick uses Math.abs(r % 18), which always gives an index from 0 to 17. For
            // example, nextInt values 12345 and -40 give "12345" followed by the character at
            // index 4. Math.abs(Integer.MIN_VALUE) stays negative, so the number part can begin
            // with '-'.
            mRandomKey.key = new StringBuffer().append(Math.abs(random.nextInt())).append(digits.charAt(Math.abs(random.nextInt() % digits.length()))).toString();
            mRandomKey.value = new StringBuffer().append(Math.abs(random.nextInt())).append(digits.charAt(Math.abs(random.nextInt() % digits.length()))).toString();
        }
    }




    //名单校验，白名单返回true，黑名单返回false
    private boolean shouldInterceptRequest(final String url) {
        try {
            // new URL throws for unparsable URLs and unknown protocols, which leads to true. Only
            // a parsed host whose first flag is false returns false.
            String host = (new URL(url)).getHost();
            Pair<Boolean, Boolean> salbackFlag = UrlMatchUtils.match(WhiteListDataManageUtils.getCurrentWhiteListData(), host);
            if (! salbackFlag.first) {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return true;
    }


    private void updateOldUrl(HybridContext hybridContext, String oldUrl) {
        if (hybridContext != null) {
            // touchRandomKey runs first so that mRandomKey is non-null for the comparison below.
            touchRandomKey();
            if (oldUrl.startsWith("http")) {
                final Uri oldUri = Uri.parse(oldUrl);
                String value = oldUri.getQueryParameter(mRandomKey.key);
                // A URL that carries this instance's key with its value is one of this component's
                // own reloads, so it is not recorded. A missing parameter gives null, which never
                // matches, and non-http URLs are always recorded.
                if (mRandomKey.value.equals(value)) {
                    return;
                }
            }
            hybridContext.getContainerInstance().setOldUrl(oldUrl);
        }
    }
}
