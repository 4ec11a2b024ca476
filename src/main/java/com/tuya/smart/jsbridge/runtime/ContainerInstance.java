/*
 * Drives one hybrid web page: its web view, toolbar, left and right menus and error view, all
 * supplied through the nested Builder and read back from it on each call. The Builder turns the
 * page URL's query parameters into toolbar settings such as hide, title and color, and setupViews
 * applies them. Content loading either goes through a TokenLoader when login is needed or hands
 * generated request headers to the native component manager. Direct loads go through
 * loadUrlWithHeader, which adds headers and attaches JS components before loading. Host lifecycle
 * callbacks are passed on to the web view, and a shared BitSet carries page flags.
 */
package com.tuya.smart.jsbridge.runtime;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.LifecycleEventListener;
import com.tuya.smart.jsbridge.base.URLInterceptor;
import com.tuya.smart.jsbridge.base.component.JSComponent;
import com.tuya.smart.jsbridge.jscomponent.util.TokenUtil;
import com.tuya.smart.jsbridge.uikit.text.NotificationSpan;
import com.tuya.smart.jsbridge.utils.AppInfoUtil;
import com.tuya.smart.jsbridge.utils.RequestHeaderUtil;
import com.tuya.smart.jsbridge.utils.TokenLoader;
import com.tuya.smart.jsbridge.utils.UrlUtil;
import com.tuya.smart.jsbridge.view.TuyaWebview;
import com.tuya.smart.jsbridge.view.WebErrorView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.BitSet;
import java.util.Map;

/**
 * ContainerInstance
 */
public class ContainerInstance implements LifecycleEventListener {

    /*** indices into the bit set mask ***/
    public static final int BIT_ERROR_CHROME_CLIENT_TILE_MASK = 0;
    public static final int BIT_GO_BACK_MASK = 1;
    public static final int BIT_CLEAN_HISTORY = 2;

    /**
     * Sent as the Referer header on every load through loadUrlWithHeader; it stays an empty string
     * until setOldUrl is called.
     */
    private String mOldUrl = "";
    private ContainerInstance.Builder mBuilder;
    /**
     * getBitSetMask returns this same set, so flags set by callers and by reload are seen by both
     * sides; indices are the BIT_ constants above.
     */
    private BitSet mBitSetMask = new BitSet();

    /**
     * Only the builder is kept, and every getter goes through it, so builder setters called after
     * build still affect this instance.
     */
    public ContainerInstance(Builder builder, String title, String url) {
        this.mBuilder = builder;
    }

    /**
     * Judge the Url is legal or not.
     *
     * @param url Url
     * @return the Url is legal or not
     */
    public static boolean checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String declareUrl;
        try {
            declareUrl = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return declareUrl.indexOf("http://") != -1 || declareUrl.indexOf("https://") != -1 || declareUrl.indexOf("file:///") != -1;
    }

    /**
     * Writes into the caller's map, overwriting any existing Referer or tuya-extra-info entry, so
     * the map passed in is changed by this call.
     */
    private void loadUrlWithHeader(HybridContext context, String url, Map<String, String> params) {
        params.put("Referer", mOldUrl);
        params.put("tuya-extra-info", JSON.toJSONString(AppInfoUtil.getExtraInfo()));

        // Runs on every load, so components registered after an earlier load are attached too;
        // wrapped components are skipped here and go through addJavaScriptObject instead.
        for (Map.Entry<String, JSComponent> item : context.getJSComponentManager().getAllComponent().entrySet()) {
            if (!item.getValue().isWrap()) {
                addJavaScriptInterface(item.getValue());
            }
        }

        mBuilder.getWebView().loadUrl(UrlUtil.appendPrimeColor(url), params);
    }


    /**
     * Returns without setting anything when the builder URL or the cookie string is empty, or when
     * the URL cannot be parsed.
     */
    private void setCookie(String cookies) {
        String url = mBuilder.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        URL webUrl = null;
        try {
            webUrl = new URL(mBuilder.getUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (webUrl == null) {
            return;
        }
        String host = webUrl.getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is stored against the bare host name taken from the builder URL, not the full
        // URL.
        cookieManager.setCookie(host, cookies);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavaScriptInterface(JSComponent jsComponent) {
        // Wrapped and unwrapped components are split between this method and addJavaScriptObject,
        // so each component is attached through only one of the two.
        if (jsComponent.isWrap()) {
            return;
        }
        mBuilder.getWebView().addJavascriptInterface(jsComponent, jsComponent.getName());
    }

    public void addJavaScriptObject(JSComponent jsComponent) {
        if (jsComponent.isWrap()) {
            mBuilder.getWebView().addJavascriptObject(jsComponent, jsComponent.getName());
        }
    }

    public boolean canForward() {
        return mBuilder.getWebView().canGoForward();
    }

    public boolean canGoBack() {
        return mBuilder.getWebView().canGoBack();
    }

    public void evaluateJavascript(String js) {
        mBuilder.getWebView().evaluateJavascript(js, null);
    }

    public BitSet getBitSetMask() {
        return mBitSetMask;
    }

    public View getCloseIcon() {
        return mBuilder.getCloseIcon();
    }

    public String getUrl() {
        return mBuilder.getUrl();
    }

    /**
     * Moves by pageStep entries in the history; negative steps go back and positive ones go
     * forward.
     */
    public boolean goToPage(int pageStep) {
        WebBackForwardList webBackForwardList = mBuilder.getWebView().copyBackForwardList();
        if (webBackForwardList != null) {
            int currentIndex = webBackForwardList.getCurrentIndex();
            // Example: current index 2 in a list of 4 allows steps from -2 to 1; a step of -3
            // gives -1 and a step of 2 gives 4, and both return false without navigating.
            if (currentIndex != -1 && currentIndex + pageStep > -1 && currentIndex + pageStep < webBackForwardList.getSize()) {
                mBuilder.getWebView().goBackOrForward(pageStep);
                return true;
            }
        }
        return false;
    }

    /**
     * Hide a webErrorView
     */
    public void hideErrorPage() {
        mBuilder.getErrorView().setVisibility(View.GONE);
    }

    /**
     * Hide the ToolBar
     */
    public void hideToolbar() {
        if (mBuilder.getToolBar() != null) {
            mBuilder.getToolBar().setVisibility(View.GONE);
        }
    }

    /**
     * Hide the webview
     */
    public void hideWebView() {
        mBuilder.getWebView().setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the web view's layout space, while hideWebView uses GONE and gives that
     * space up.
     */
    public void invisibleWebView() {
        mBuilder.getWebView().setVisibility(View.INVISIBLE);
    }

    public boolean isEnablePageLoading() {
        return mBuilder.isEnablePageLoading();
    }

    public void loadContent(HybridContext context) {
        // With login required the token loader handles the load; otherwise fresh headers go to the
        // web view component's load-with-header action.
        if (mBuilder.isNeedLogin()) {
            TokenLoader loader = new TokenLoader();
            loader.loadPageWithToken(context);
        } else {
            Map<String, String> requestHeader = RequestHeaderUtil.generateHeader();
            context.getComponentManager().doAction(R.id.webview_component, R.id.webview_load_header_action, requestHeader);
        }
    }

    public void loadUrl(HybridContext context, String url) {
        Map<String, String> params = RequestHeaderUtil.generateHeader();
        loadUrlWithHeader(context, url, params);
    }

    @Override
    public void onHostDestroy() {
        mBuilder.getWebView().destroy();
    }

    @Override
    public void onHostPause() {
        mBuilder.getWebView().onPause();
    }

    @Override
    public void onHostResume() {
        mBuilder.getWebView().onResume();
    }

    @Override
    public void onHostStop() {

    }

    public void reload(HybridContext context) {
        // An empty title with isEnable false hides and disables the right button, clearing the
        // previous page's menu, but only when the right menu is enabled.
        updateOptionMenu(false, "", null);
        // The flag is set before loading so that code reading the mask during the reload can see
        // it.
        mBitSetMask.set(BIT_CLEAN_HISTORY);
        loadContent(context);
    }

    public void removeJavascriptInterface(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Any exception from removal is swallowed, so removing an unknown key does nothing.
        try {
            mBuilder.getWebView().removeJavascriptInterface(key);
        } catch (Exception e) {
        }
    }

    public boolean routeExecute(String url) {
        // Returns false when no interceptor was set.
        return mBuilder.getInterceptor() != null && mBuilder.getInterceptor().routeExecute(url);
    }

    public void setOldUrl(String oldUrl) {
        mOldUrl = oldUrl;
    }

    public void setTitle(final String title) {
        if (title == null) {
            return;
        }

        // A custom title view inside the toolbar takes priority; the toolbar's own title is used
        // only when that view is absent.
        TextView textView = (TextView) mBuilder.getToolBar().findViewById(R.id.hy_toolbar_title);
        if (textView != null) {
            textView.setText(title);
            return;
        }

        mBuilder.getToolBar().setTitle(title);
    }

    public void setTitleBgColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }

        // Color.parseColor throws on an unknown string such as "reddish"; the exception is
        // swallowed and the toolbar color stays as it was.
        try {
            int c = Color.parseColor(color);
            mBuilder.getToolBar().setBackgroundColor(c);
        } catch (Exception e) {

        }
    }

    public void setupViews() {
        if (mBuilder.isNeedHideToolBar()) {
            hideToolbar();
        } else {
            showToolbar();
        }

        // With the left area enabled the back icon is shown and the left menu is left as it is.
        if (mBuilder.isEnableLeftArea()) {
            mBuilder.getToolBar().setNavigationIcon(R.drawable.uispecs_menu_back);
        } else {
            // An id of -1 hides the left menu; any other value is used as a string resource for
            // its text.
            if (mBuilder.getLeftMenuId() != -1) {
                mBuilder.getLeftMenu().setText(mBuilder.mLeftMenuId);
                mBuilder.getLeftMenu().setVisibility(View.VISIBLE);
            } else {
                mBuilder.getLeftMenu().setVisibility(View.GONE);
            }
        }

        setTitleBgColor(mBuilder.getToolBarColor());
    }

    public void showErrorPageWithReloadUrl(final String url, final HybridContext hybridContext) {
        mBuilder.getErrorView().setVisibility(View.VISIBLE);
        // The error view stays visible after a reload tap; only its content is hidden, and
        // hideErrorPage must be called to remove it.
        mBuilder.getErrorView().setBackgroundColor(Color.parseColor("#F7F7F7"));
        mBuilder.getErrorView().findViewById(R.id.error_content_ly).setVisibility(View.VISIBLE);
        mBuilder.getErrorView().findViewById(R.id.reload_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.getErrorView().findViewById(R.id.error_content_ly).setVisibility(View.INVISIBLE);
                mBuilder.getErrorView().setBackgroundColor(Color.WHITE);
                // A fresh token is fetched only when the current one is invalid and the page needs
                // login; otherwise the same URL is reloaded through the web view component.
                if (!TokenUtil.checkTokenValidated() && mBuilder.isNeedLogin()) {
                    TokenLoader loader = new TokenLoader();
                    loader.loadPageWithToken(hybridContext);
                } else {
                    hybridContext.getComponentManager().doAction(R.id.webview_component, R.id.webview_load_url_action, url);
                }
            }
        });
    }

    /**
     * Show the ToolBar
     */
    public void showToolbar() {
        if (mBuilder.getToolBar() != null) {
            mBuilder.getToolBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the webview
     */
    public void showWebView() {
        mBuilder.getWebView().setVisibility(View.VISIBLE);
    }

    public void updateOptionMenu(boolean isEnable, String title, View.OnClickListener listener) {
        updateOptionMenu(isEnable, title, false, listener);
    }

    public void updateOptionMenu(boolean isEnable, String title, boolean withNotification, View.OnClickListener listener) {
        // Returns without changes when the builder has no right menu or the title is null; an
        // empty title still updates the button.
        if (!mBuilder.isNeedRightMenu()) {
            return;
        }
        if (title == null) {
            return;
        }
        SpannableString spannableString;
        Resources resources = mBuilder.getWebView().getContext().getResources();
        // Right padding of 16dp rounded to pixels: at density 2.0 this gives 32.
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics()) + 0.5f);
        if (!withNotification) {
            spannableString = new SpannableString(title);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // The extra space is the character the red-dot span draws over, so the black text span
            // still covers only the title.
            spannableString = new SpannableString(title + " ");
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            //Redpoint
            int radius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics()) + 0.5f);
            // Removes three dot radii from the padding so the dot fits: at density 2.0, radius is
            // 8 and padding becomes 32 - 24 = 8.
            padding = padding - radius * 3;

            NotificationSpan span = new NotificationSpan(radius, radius, radius);
            spannableString.setSpan(span, title.length(), title.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mBuilder.getRightBtn().setPadding(0, 0, padding, 0);

        mBuilder.getRightBtn().setText(spannableString);
        mBuilder.getRightBtn().setContentDescription("ty_right");
        mBuilder.getRightBtn().setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mBuilder.getRightBtn().setEnabled(isEnable);

        // A null listener keeps whatever click listener the button already has.
        if (listener != null) {
            mBuilder.getRightBtn().setOnClickListener(listener);
        }
    }

    public void webViewLoad(HybridContext context, Map<String, String> requestHeader) {
        // Loads the builder's URL, which setUrl may already have rewritten with the intent title.
        loadUrlWithHeader(context, mBuilder.getUrl(), requestHeader);
    }


    /**
     * Collects views and flags for a ContainerInstance; setIntentTitle must be called before
     * setUrl for the intent title to be appended to the URL.
     */
    public static class Builder {
        private URLInterceptor mInterceptor;
        private Toolbar mToolBar;
        private TextView mLeftMenu;
        private int mLeftMenuId;
        private TextView mRightBtn;
        private TuyaWebview mWebView;
        private String mTitleByUrl;
        private String mTitleByIntent;
        private String mUrl;
        private boolean mNeedToolBarByIntent;
        /**
         * A Boolean so null means the URL gave no _ty_hideNav, letting isNeedHideToolBar fall back
         * to the intent flag.
         */
        private Boolean mNeedHideToolBarByUrl;
        private boolean mNeedLogin;
        private String mToolBarColorByUrl;
        private boolean mEnablePageLoading;
        private boolean mEnableLeftArea;
        private boolean mNeedRightMenu;
        private boolean mEnableResetTitleByPage;
        private WebErrorView mErrorView;
        private View mCloseIcon;

        public static ContainerInstance.Builder create() {
            return new ContainerInstance.Builder();
        }

        public ContainerInstance build() {
            return new ContainerInstance(this, getTitle(), getUrl());
        }

        public Builder enableLeftArea(boolean enable) {
            mEnableLeftArea = enable;
            return this;
        }

        public Builder enablePageLoading(boolean enable) {
            mEnablePageLoading = enable;
            return this;
        }

        public Builder enableResetTitleByPage(boolean enable) {
            mEnableResetTitleByPage = enable;
            return this;
        }

        /**
         * True only when resetting is enabled and no intent title was given, so an intent title is
         * never replaced by the page's title.
         */
        public boolean enableResetTitleByPage() {
            return mEnableResetTitleByPage && TextUtils.isEmpty(mTitleByIntent);
        }

        public View getCloseIcon() {
            return mCloseIcon;
        }

        public WebErrorView getErrorView() {
            return mErrorView;
        }

        public URLInterceptor getInterceptor() {
            return mInterceptor;
        }

        public TextView getLeftMenu() {
            return mLeftMenu;
        }

        public int getLeftMenuId() {
            return mLeftMenuId;
        }

        public TextView getRightBtn() {
            return mRightBtn;
        }

        public String getTitle() {
            // A title from the URL's _ty_navTitle wins over the intent title.
            if (mTitleByUrl != null) {
                return mTitleByUrl;
            }
            return mTitleByIntent;
        }

        public Toolbar getToolBar() {
            return mToolBar;
        }

        public String getToolBarColor() {
            return mToolBarColorByUrl;
        }

        public String getUrl() {
            return mUrl;
        }

        public TuyaWebview getWebView() {
            return mWebView;
        }

        public boolean isEnableLeftArea() {
            return mEnableLeftArea;
        }

        public boolean isEnablePageLoading() {
            return mEnablePageLoading;
        }

        public ContainerInstance.Builder isLogin(boolean needLogin) {
            mNeedLogin = needLogin;
            return this;
        }

        public boolean isNeedHideToolBar() {
            // Example: _ty_hideNav=false shows the toolbar even when setIsNeedToolBar(false) was
            // called.
            if (mNeedHideToolBarByUrl != null) {
                return mNeedHideToolBarByUrl;
            }
            return !mNeedToolBarByIntent;
        }

        public boolean isNeedLogin() {
            return mNeedLogin;
        }

        public boolean isNeedRightMenu() {
            return mNeedRightMenu;
        }

        public ContainerInstance.Builder setCloseIcon(View closeIcon) {
            mCloseIcon = closeIcon;
            return this;
        }

        public ContainerInstance.Builder setErrorView(WebErrorView errorView) {
            mErrorView = errorView;
            return this;
        }

        public ContainerInstance.Builder setIntentTitle(String title) {
            mTitleByIntent = title;
            return this;
        }

        public ContainerInstance.Builder setIsNeedRightMenu(boolean isNeedRightMenu) {
            this.mNeedRightMenu = isNeedRightMenu;
            return this;
        }

        public ContainerInstance.Builder setIsNeedToolBar(boolean isNeedToolBar) {
            mNeedToolBarByIntent = isNeedToolBar;
            return this;
        }

        public ContainerInstance.Builder setLeftMenu(TextView menu) {
            mLeftMenu = menu;
            return this;
        }

        public ContainerInstance.Builder setLeftMenuId(int menuId) {
            mLeftMenuId = menuId;
            return this;
        }

        public ContainerInstance.Builder setRightTitle(TextView rightBtn) {
            mRightBtn = rightBtn;
            return this;
        }

        public ContainerInstance.Builder setToolBar(Toolbar toolBar) {
            mToolBar = toolBar;
            return this;
        }

        public ContainerInstance.Builder setURLInterceptor(URLInterceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        /**
         * An empty URL, or one without http, https or file schemes, becomes "about:blank" and no
         * query parameters are read.
         */
        public ContainerInstance.Builder setUrl(String url) {
            Uri uri;
            mUrl = url;

            if (TextUtils.isEmpty(url) || !checkUrl(url)) {
                mUrl = "about:blank";
                return this;
            }

            try {
                uri = Uri.parse(url);
                boolean hasQueryString = uri != null && !TextUtils.isEmpty(uri.getQuery());
                String needHideNavBar = hasQueryString ? uri.getQueryParameter("_ty_hideNav") : null;
                if (needHideNavBar != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value hides nothing.
                    mNeedHideToolBarByUrl = Boolean.valueOf(needHideNavBar);
                }
                String title = hasQueryString ? uri.getQueryParameter("_ty_navTitle") : null;
                if (title != null) {
                    mTitleByUrl = title;
                } else if (mTitleByIntent != null) {
                    mTitleByUrl = mTitleByIntent;
                    mUrl = uri.buildUpon().appendQueryParameter("_ty_navTitle", mTitleByIntent).toString();
                }
                String toolbarBgColor = hasQueryString ? uri.getQueryParameter("_ty_navColor") : null;
                if (toolbarBgColor != null) {
                    mToolBarColorByUrl = toolbarBgColor;
                }
            } catch (Exception e) {
            }
            return this;
        }

        public ContainerInstance.Builder setWebView(TuyaWebview webView) {
            mWebView = webView;
            return this;
        }
    }

}
