/*
 * Hosts a WebView that loads a URL from the launch intent and lets page JavaScript drive the
 * native UI. onCreate builds the toolbar and optional bottom bar from the TAB extra and configures
 * the WebView. It then either loads the page directly or first fetches a session token and adds it
 * to the URL with other query parameters. Page events and js-call URLs come back through
 * pageClient, and bridge calls go to dispatchBridgeCall. That method tries UI commands, then
 * native actions, then data requests answered through a named page callback. Fields such as
 * leftAction, rightAction, shareCallback and loadFailed carry state between these callbacks, the
 * toolbar clicks and onDestroy.
 */
package me.velvofen.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Update;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DeviceIdUtil;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.about.bridge.ChromeCallback;
import me.velvofen.about.bridge.LoadImageQueue;
import me.velvofen.about.bridge.PageCallback;
import me.velvofen.about.bridge.PhotoJsBridge;
import me.velvofen.about.bridge.WebApiHandler;
import me.velvofen.about.bridge.WebChromeForwarder;
import me.velvofen.about.bridge.WebPageClient;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.buy.activity.SdOrderListActivity;
import me.velvofen.event.type.SharePhotoCallBackEventModel;
import me.velvofen.sdcard.connect.SdcardWifiPresenter;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.JsCallUrl;
import me.velvofen.util.LocationHelper;
import me.velvofen.util.MailtoUrl;
import me.velvofen.util.QueryUrl;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.UiHelper;
import me.velvofen.util.UpdateHelper;
import me.velvofen.util.UrlRouter;
import me.velvofen.util.WebUtils;
import me.velvofen.view.ProgressView;

public class WebViewActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener {

    private final static String TAG = "WebViewActivity";
    private WebView webView;
    private String url;
    private UserApi requestManager;
    /**
     * Set when a page error is reported and cleared on retry. While it is set, onPageFinished
     * keeps the WebView hidden and the title falls back to the intent title.
     */
    private boolean loadFailed;
    private TextView titleView;
    private TextView rightButton;
    /**
     * Set in onDestroy so that a token callback arriving later does not load into a destroyed
     * WebView.
     */
    private boolean destroyed;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private TextView errorSubtitle;
    private TextView errorButton;
    private ProgressView progressBar;
    private String title;
    private FrameLayout webContainer;

    /**
     * Value of the TAB intent extra. It picks the toolbar layout and menu, the bottom bar content
     * and the right button's default action.
     */
    private String tab;
    private Toolbar toolbar;
    /**
     * Name of the page's JavaScript callback from the last share command; onEvent calls it with
     * the share result.
     */
    private String shareCallback;
    private View leftButton;
    /**
     * Set by page commands; when empty, the left button goes back and the right button closes.
     */
    private String leftAction;
    private String rightAction;
    /**
     * Set when the user cancels the update-check dialog, so that a result arriving later is
     * ignored.
     */
    private boolean upgradeCancelled;

    /**
     * Routes WebView page events. Errors show the error panel, special schemes go to native
     * handlers, and load start and finish drive the progress indicator.
     */
    private final WebPageClient pageClient = new WebPageClient(new PageCallback() {
        @Override
        public void onPageError() {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorTitle.setText(R.string.at_sdcard_network_error_title);

            // The error extra only picks the subtitle: error_sdcard gets the first subtitle, and
            // any other value or none gets the second.
            String error = getIntent().getStringExtra("error");
            int subtitleId;
            if (!TextUtils.isEmpty(error) && "error_sdcard".equals(error)) {
                subtitleId = R.string.at_sdcard_network_error_subtitle1;
            } else {
                subtitleId = R.string.at_sdcard_network_error_subtitle2;
            }
            errorSubtitle.setText(subtitleId);
            loadFailed = true;
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry clears the failure flag before reloading, so onPageFinished can show
                    // the WebView again.
                    loadFailed = false;
                    errorLayout.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }

        @Override
        public void onAppScheme(WebView webView, String url) {
            WebUtils.openUrlInPlace(WebViewActivity.this, url);
        }

        @Override
        public void onExternalUrl(WebView webView, String url) {
            // Whitelisted URLs stay in this WebView; any other URL is handed to an external app
            // through ACTION_VIEW.
            if (WebUtils.isWhitelistedUrl(url)) {
                webView.loadUrl(url);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        }

        @Override
        public void onJsCall(WebView webView, String url) {
            dispatchBridgeCall(webView, url);
        }

        @Override
        public void onMailto(WebView webView, String url) {
            MailtoUrl mailtoUrl = new MailtoUrl(url);
            ShareHelper2.shareByEmail(mailtoUrl.getParams(), mailtoUrl.getBaseUrl(), webView);
        }

        @Override
        public void onPageStarted(WebView view, String url) {
            // When the toolbar is hidden, as in full-screen mode, a modal progress dialog is shown
            // instead of the progress bar.
            if (!toolbar.isShown()) {
                CoordinateValidator.showProgressDialog(WebViewActivity.this, null,
                        getResources().getString(R.string.web_loading), true);
            } else {
                if (progressBar != null) {
                    progressBar.setProgress(30);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dismiss runs whether or not the toolbar is shown, so it also covers the dialog
            // from onPageStarted.
            CoordinateValidator.dismissProgressDialog();
            if (toolbar.isShown() && progressBar != null) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }
            // Below KitKat, images start disabled in initWebView and are only switched on here,
            // once the page has finished.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // A failed load keeps the WebView hidden behind the error panel.
            if (!loadFailed) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    });

    /**
     * Splits a js-call URL into a command and params and tries three handlers in order. The first
     * handler that returns true ends the chain, so a command name taken by an earlier handler
     * never reaches a later one.
     */
    private void dispatchBridgeCall(WebView webView, String url) {
        JsCallUrl callUrl = new JsCallUrl(url);
        String command = callUrl.getBaseUrl();
        Map<String, String> params = callUrl.getParams();
        if (handleCommand(command, params)) {
            return;
        }

        if (handleNativeAction(command, params)) {
            return;
        }

        // Data requests need a WebView to send their reply to.
        if (webView != null) {
            invokeBridgeMethod(webView, command, params);
        }
    }

    private void handleUrl(String url) {
        if (url.startsWith("velvofen://") || url.startsWith("http://") || url.startsWith("https://")) {
            UrlRouter router = new UrlRouter(url);
            router.startWithTransition(this, false);
        } else if (url.startsWith("js-call://main/")) {
            dispatchBridgeCall(webView, url);
        } else if (url.startsWith("js://")) {
            String script = url.replace("js://", "");
            webView.loadUrl("javascript:" + script + ";");
        }
    }

    /**
     * isShow NO hides the toolbar and sets the window to full screen. Any other value clears that
     * flag, dismisses the progress dialog and shows the toolbar. A missing isShow changes nothing,
     * and onPageStarted later reads the toolbar's visibility.
     */
    private void applyFullScreen(Map<String, String> params) {
        String isShow = params.get("isShow");
        if (isShow != null) {
            if (isShow.equals("NO")) {
                toolbar.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Passing 0 with the FULLSCREEN mask clears only that flag.
                getWindow().setFlags(0,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                CoordinateValidator.dismissProgressDialog();
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles commands that start native features. It returns true when a command is handled, so
     * the bridge-method step is skipped.
     */
    private boolean handleNativeAction(String command, Map<String, String> params) {

        if (command.equals("share")) {
            // Kept so that onEvent can report the share result back to the page.
            shareCallback = params.get("callback");
            ShareHelper2.share(params, this);
            return true;
        } else if (command.equals("upgrade")) {
            // Reset for each check, so a cancel during an earlier check does not hide this result.
            upgradeCancelled = false;
            CoordinateValidator.showProgressDialog(this, null,
                    R.string.checking, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            upgradeCancelled = true;
                        }
                    });
            UpdateHelper.checkUpdate(new BaseApi.BusinessCallback<Update>() {
                @Override
                public void onSuccess(BusinessResponse response, Update update, String imei) {
                    handleUpgradeSuccess(response, update, imei);
                }

                @Override
                public void onFailure(BusinessResponse response, Update update, String imei) {
                    handleUpgradeFailure(response, update, imei);
                }

                private void handleUpgradeFailure(BusinessResponse response, Update update, String imei) {
                    if (!upgradeCancelled) {
                        CoordinateValidator.dismissProgressDialog();
                        UiHelper.showToastMessage(WebViewActivity.this, response.getDescription());
                    }
                }

                private void handleUpgradeSuccess(BusinessResponse response, Update update, String imei) {
                    if (!upgradeCancelled) {
                        CoordinateValidator.dismissProgressDialog();
                        // Any non-zero upgrade level shows the update dialog with its message, URL
                        // and tag; zero shows a no-update toast.
                        if (update.getUpgradeLevel() != 0) {
                            UpdateHelper.showUpdateDialog(WebViewActivity.this, update.getMessage(),
                                    update.getUrl(), update.geteTag());
                        } else {
                            UiHelper.showToast(WebViewActivity.this, R.string.no_update);
                        }
                    }
                }
            });
            return true;
        } else if (command.equals("sdcard")) {
            // Marked as handled with no further action, so it never reaches invokeBridgeMethod.
            return true;
        } else if (command.equals("showToast")) {
            Toast.makeText(this, params.get("message"), Toast.LENGTH_LONG).show();
            return true;
        } else if (command.equals("system_browser")) {
            Intent localIntent = new Intent();
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(params.get("url")));
            startActivity(localIntent);
        }
        return false;
    }

    /**
     * Answers data requests by passing the WebView, the page's callback name and the params to
     * WebApiHandler. A request without a callback is dropped, and an unknown command does nothing.
     */
    private void invokeBridgeMethod(WebView webView, String command, Map<String, String> params) {
        webView.getSettings().setJavaScriptEnabled(true);
        String callback = params.get("callback");
        if (callback == null) {
            return;
        }

        switch (command) {
            case "getSignUrl":
                WebApiHandler.sendPostRequest(webView, callback, params);
                break;
            case "getDeviceInfo":
                WebApiHandler.sendDeviceInfo(webView, callback);
                break;
            case "getPhotoData":
                WebApiHandler.queueImageLoad(webView, callback, params);
                break;
            case "getImageUrl":
                WebApiHandler.sendPhotoUrl(webView, callback, params);
                break;
            case "getAllPhoto":
                WebApiHandler.sendPhotoNames(webView, callback);
                break;
            case "getPhotoInfo":
                WebApiHandler.sendPhotoInfo(webView, callback, params);
                break;
            case "getAllFiles":
                WebApiHandler.sendPhotoDetails(webView, callback);
                break;
        }
    }

    /**
     * Handles UI commands sent by the page. A missing params map or command returns true, so such
     * calls stop here and reach no later handler.
     */
    private boolean handleCommand(String command, Map<String, String> params) {
        if (params == null) {
            return true;
        }

        if (command == null) {
            return true;
        }
        switch (command) {
            case "updateLeftButton":
                updateLeftButton(params);
                return true;
            case "updateTitle":
                updateTitle(params);
                return true;
            case "updateRightButton":
                updateRightButton(params);
                return true;
            case "fullScreen":
                applyFullScreen(params);
                return true;
            case "closeWebView":
                closeWebView();
                return true;
            case "goBack":
                goBack();
                return true;
        }
        return false;
    }

    private void updateTitle(Map<String, String> params) {
        String newTitle = params.get("title");
        // An empty or missing title keeps the current one.
        if (!TextUtils.isEmpty(newTitle)) {
            title = newTitle;
            titleView.setText(title);
        }
    }

    /**
     * Sends load progress to the progress bar and fills the toolbar title from the page.
     */
    private final WebChromeForwarder chromeClient = new WebChromeForwarder(new ChromeCallback() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            Logger.debug(TAG, "progress" + newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onTitleReceived(WebView webView, String title) {
            // After a failed load, the intent or command title is put back in place of the error
            // page's title.
            if (loadFailed && !TextUtils.isEmpty(WebViewActivity.this.title)) {
                titleView.setText(WebViewActivity.this.title);
            }

            // The page's own title is used only while the toolbar title is still empty, so an
            // intent title or an updateTitle command takes precedence.
            if (titleView.getText().length() <= 0) {
                titleView.setText(title);
            }
        }
    });

    @Override
    protected void onDestroy() {
        // Set first, so that callbacks arriving during teardown skip loadPage.
        destroyed = true;
        if (requestManager != null) {
            requestManager.cancelAll();
        }

        // The image-loading queue and the bridge's photo map are shared statics, so they are
        // stopped and cleared here rather than left holding this page's data.
        LoadImageQueue.getInstance().stop();
        if (null != PhotoJsBridge.mPhotoHashMap) {
            PhotoJsBridge.mPhotoHashMap.clear();
        }
        Logger.debug(TAG, "onDestroy");
        webContainer.removeView(webView); // 从父view对象中把自己移除出去
        webView.removeAllViews();
        // Any exception from destroy is swallowed, so event-bus unregistering and super.onDestroy
        // still run.
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
        }
        // Matches the register call made in either path of onCreate.
        VelvofenApp.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    private void closeWebView() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: goBack either steps back in the page history or finishes the
        // activity.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            return goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back in the page history when possible; otherwise it closes with the zoom-out
     * transition. It always returns true, so callers treat back as handled.
     */
    private boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.stopLoading();
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList.getCurrentIndex() > 0) {
                mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                webView.goBack();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The right button runs rightAction when set and otherwise closes the activity.
            case R.id.right:
                if (TextUtils.isEmpty(rightAction)) {
                    finish();
                    overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
                } else {
                    handleUrl(rightAction);
                }
                break;
            // The left button runs leftAction when set and otherwise acts like back.
            case R.id.left:
                if (TextUtils.isEmpty(leftAction)) {
                    goBack();
                } else {
                    handleUrl(leftAction);
                }
                break;
            // Only the tab_sdcard_buy tab gives the bottom button an action, which starts a Wi-Fi
            // connect through the presenter.
            case R.id.web_bottom:
                if (TextUtils.isEmpty(tab)) {
                    return;
                }
                switch (tab) {
                    case "tab_sdcard_buy":
                        SdcardWifiPresenter presenter = new SdcardWifiPresenter(WebViewActivity.this);
                        presenter.connect();
                        break;
                }
                break;
        }
    }

    private void initViews() {
        webContainer = (FrameLayout) findViewById(R.id.rl_webview);
        progressBar = (ProgressView) findViewById(R.id.web_view_progress_bar);
        // Starts at 30, the same value onPageStarted sets.
        progressBar.setProgress(30);
        errorLayout = (LinearLayout) findViewById(R.id.network_error);
        errorTitle = (TextView) findViewById(R.id.network_error_title);
        errorSubtitle = (TextView) findViewById(R.id.network_error_subtitle);
        errorButton = (TextView) findViewById(R.id.network_error_button);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
        }

        // From KitKat on, images load automatically; below that they stay off until onPageFinished
        // turns them on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        String appCacheDir = this.getApplicationContext()
                .getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Exposes a PhotoJsBridge object to page JavaScript under the given name.
        webView.addJavascriptInterface(new PhotoJsBridge(), "VelvofenJsBridge");
        // Remote content debugging is enabled only for debug builds or the daily channel, and only
        // on KitKat and later, where the API exists.
        if (SolsatorSdk.debug || SolsatorSdk.channel.equals("daily@Velvofen")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        // The user agent carries app info, device id, language, last location, screen size in
        // pixels and network type as comma-separated key/value pairs for pages to read. The last
        // location must be non-null here, because its coordinates are read directly.
        Location lastLocation = LocationHelper.getInstance().getLastLocation();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String userAgent = SolsatorSdk.appInfo +
                ",deviceId/" + DeviceIdUtil.getDeviceId(this) +
                ",lang/" + CoordinateValidator.getLanguage() +
                ",lat/" + lastLocation.getLatitude() +
                ",lon/" + lastLocation.getLongitude() +
                ",w/" + metrics.widthPixels +
                ",h/" + metrics.heightPixels +
                ",nek/" + NetworkUtils.getNetworkType(this);
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * The bottom bar and help link are shown only for tab_sdcard_buy. A missing tab hides both,
     * and any other tab hides the bar and leaves the help link as the layout defines it.
     */
    private void initBottomBar() {
        RelativeLayout webBottomLayout = (RelativeLayout) findViewById(R.id.web_bottom_layout);
        TextView textView = (TextView) findViewById(R.id.web_bottom);
        LinearLayout sdHelp = (LinearLayout) findViewById(R.id.sd_help);
        if (TextUtils.isEmpty(tab)) {
            webBottomLayout.setVisibility(View.GONE);
            sdHelp.setVisibility(View.GONE);
            return;
        } else {
            webBottomLayout.setVisibility(View.GONE);
        }
        switch (tab) {
            case "tab_sdcard_buy":
                textView.setText(R.string.at_sdcard_guide_get_start);
                textView.setOnClickListener(this);
                webBottomLayout.setVisibility(View.VISIBLE);
                sdHelp.setVisibility(View.VISIBLE);
                sdHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the FAQ page under the service base URL, which depends on
                        // isAzService.
                        UrlRouter router = new UrlRouter(
                                CoordinateValidator.getBaseUrl(SolsatorSdk.isAzService()) + "sdcard/faq");
                        router.start(WebViewActivity.this);
                    }
                });
                break;
        }
    }

    /**
     * Picks one of two toolbar layouts. Share tabs get a menu toolbar whose items depend on the
     * exact tab, and other tabs get a text right button. Both layouts must contain left and title
     * views, because those are looked up after either branch. This must run before anything reads
     * toolbar, rightButton or title.
     */
    private void initToolbar() {
        FrameLayout container = (FrameLayout) findViewById(R.id.rl_webview);
        if (!TextUtils.isEmpty(tab) && tab.startsWith("tab_share")) {
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.title_back_menu, container, false);
            switch (tab) {
                case "tab_share_delete":
                    toolbar.inflateMenu(R.menu.webview_share_delete);
                    break;
                case "tab_share_edit_delete":
                    toolbar.inflateMenu(R.menu.webview_share_edit_delete);
                    break;
                default:
                    toolbar.inflateMenu(R.menu.webview_share);
                    break;
            }
            toolbar.setOnMenuItemClickListener(this);
        } else {
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.title_back_text, container, false);
            // rightButton exists only in this layout; for share tabs it stays null, which
            // updateRightButton checks for.
            rightButton = (TextView) toolbar.findViewById(R.id.right);
            rightButton.setOnClickListener(this);
            if (TextUtils.equals(tab, "tab_sdcard_buy")) {
                rightButton.setText(R.string.order_list_page_title);
                // The purchase tab's default right action opens the order list through handleUrl's
                // app-scheme route.
                rightAction = "velvofen://cardOrderList";
            } else {
                rightButton.setText(R.string.action_close);
            }
        }
        container.addView(toolbar);
        leftButton = toolbar.findViewById(R.id.left);
        leftButton.setOnClickListener(this);
        title = getIntent().getStringExtra("title");
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(title);
    }

    /**
     * Order matters: tab must be read before the toolbar and bottom bar are built, and the views
     * and WebView must exist before any load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        tab = getIntent().getStringExtra("TAB");
        initToolbar();
        initBottomBar();
        url = getIntent().getStringExtra("url");
        initViews();
        initWebView();
        String needToken = getIntent().getStringExtra("needTaken");
        // needTaken set to 1 delays loading until a session token request returns; the page then
        // loads on success or failure.
        if (needToken != null && needToken.equals("1")) {
            VelvofenApp.getInstance().getEventBus().register(this);
            requestTokenThenLoad();
            return;
        }
        loadPage();
        destroyed = false;
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    /**
     * On success, the token, app version, channel and language are added as query parameters
     * before loading. On failure, the original url loads unchanged.
     */
    private void requestTokenThenLoad() {
        requestManager = new UserApi();
        requestManager.getSessionToken(new BaseApi.BusinessCallback<String>() {
            @Override
            public void onSuccess(BusinessResponse response, String object, String imei) {
                handleSuccess(response, object, imei);
            }

            @Override
            public void onFailure(BusinessResponse response, String object, String imei) {
                handleFailure(response, object, imei);
            }

            private void handleFailure(BusinessResponse response, String object, String imei) {
                loadPage();
            }

            private void handleSuccess(BusinessResponse response, String object, String imei) {
                QueryUrl queryUrl = new QueryUrl(url);
                queryUrl.putParam("token", object);
                queryUrl.putParam("appVersion", SolsatorSdk.appVersion);
                queryUrl.putParam("ttid", SolsatorSdk.channel);
                queryUrl.putParam("lang", CoordinateValidator.getLanguage());
                url = queryUrl.parseQuery();
                loadPage();
            }
        });
    }

    private void loadPage() {
        if (destroyed) {
            return; // 防止视图销毁的时候，调用
        }
        Logger.debug(TAG, "mUrl+" + url);
        // Only whitelisted URLs are loaded here; any other URL leaves the WebView blank.
        if (WebUtils.isWhitelistedUrl(url)) {
            Logger.debug(TAG, "mUrl+22222" + url);
            webView.loadUrl(url);
        }
    }

    /**
     * Event-bus handler that passes a share result to the page callback saved by the share
     * command. It does nothing when the page started no share.
     */
    public void onEvent(SharePhotoCallBackEventModel model) {
        if (!TextUtils.isEmpty(shareCallback)) {
            WebApiHandler.callWithText(webView, shareCallback, model.getResult());
        }
    }

    /**
     * Pauses the WebView together with the activity; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Share-tab menu. action_share shares the current url with a title, key and icon from the
     * intent. Edit and delete finish with separate result codes for the caller to tell apart.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_sdcard_buy:
                ActivityNavigator.openActivityClass(this, SdOrderListActivity.class, 5, false);
                return true;
            case R.id.action_share:
                Logger.debug(TAG, "action_share");
                Map<String, String> params = new HashMap<>();
                params.put("url", url);
                params.put("title", getIntent().getStringExtra("share_title"));
                params.put("cloudKey", getIntent().getStringExtra("cloudKey"));
                params.put("icon", getIntent().getStringExtra("icon"));
                ShareHelper2.share(params, this);
                return true;
            case R.id.action_share_edit:
                setResult(8201);
                finish();
                return true;
            case R.id.action_share_delete:
                setResult(8208);
                finish();
                return true;
        }
        return false;
    }

    /**
     * A given action replaces leftAction and is kept for later clicks. The button is hidden only
     * for isShow NO and is shown otherwise, including when isShow is missing.
     */
    private void updateLeftButton(Map<String, String> params) {
        String isShow = params.get("isShow");
        String action = params.get("action");
        if (action != null) {
            leftAction = action;
        }

        if (isShow != null && isShow.equals("NO")) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like updateLeftButton, but rightAction is stored even in share tabs, where there is no
     * right button; the visibility change is then skipped.
     */
    private void updateRightButton(Map<String, String> params) {
        String isShow = params.get("isShow");
        String action = params.get("action");
        if (action != null) {
            rightAction = action;
        }

        if (rightButton == null) {
            return;
        }
        if (isShow != null && isShow.equals("NO")) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }
}
