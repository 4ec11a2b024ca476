/*
 * Routes web-view actions, chosen by resource id in doAction, to the page container held by the
 * HybridContext. Show, hide, invisible, reload and the navigation queries pass straight through to
 * the container. The two load paths first match the target host against the current whitelist and,
 * on a miss, ask the component manager to show the error page with the URL instead. The component
 * keeps no state of its own, so each call depends only on the context it is given.
 */
package com.tuya.smart.jsbridge.core;

import android.net.Uri;
import android.text.TextUtils;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;
import com.tuya.smart.jsbridge.utils.UrlMatchUtils;
import com.tuya.smart.jsbridge.utils.WhiteListDataManageUtils;

import java.util.Map;

public class WebViewNativeComponent implements INativeComponent
{

    @Override
    public int getId()
    {
        // Component manager calls pair this id with an action id, as the error-page calls below
        // do.
        return R.id.webview_component;
    }

    @Override
    public Object doAction(final HybridContext hybridContext, int id, Object object)
    {
        if (id == R.id.webview_shwow_action)
        {
            showWebView(hybridContext);
        }
        else if (id == R.id.webview_hide_action)
        {
            hideWebView(hybridContext);
        }
        else if (id == R.id.webview_invisiable_action)
        {
            inVisibleWebView(hybridContext);
        }
        else if (id == R.id.webview_load_url_action)
        {
            loadUrl(hybridContext, (String) object);
        }
        else if (id == R.id.webview_can_forward_action)
        {
            return canForward(hybridContext);
        }
        else if (id == R.id.webview_can_go_back_action)
        {
            return canGoBack(hybridContext);
        }
        else if (id == R.id.webview_go_page_action)
        {
            // A null payload throws NullPointerException when the Integer is unboxed for goPage.
            return goPage(hybridContext, (Integer) object);
        }
        else if (id == R.id.webview_load_header_action)
        {
            loadHeader(hybridContext, (Map<String, String>) object);
        }
        else if (id == R.id.webbview_reload_action)
        {
            // Unlike the helper methods, this branch has no null check, so hybridContext must be
            // non-null for a reload.
            hybridContext.getContainerInstance().reload(hybridContext);
        }
        return null;
    }

    /**
     * load url
     *
     * @param hybridContext
     * @param url
     */
    public void loadUrl(HybridContext hybridContext, String url)
    {
        // A null context or an empty URL does nothing. Otherwise the URL's host is matched against
        // the current whitelist, and the first element of the returned pair, cast to boolean,
        // chooses between loading and the error page.
        if ((hybridContext != null && !TextUtils.isEmpty(url)))
        {
            //check url
            if ((boolean) UrlMatchUtils.match(WhiteListDataManageUtils.getCurrentWhiteListData(), Uri.parse(url).getHost()).first)
            {
                hybridContext.getContainerInstance().loadUrl(hybridContext, url);
            }
            else
            {
                // A host not on the whitelist shows the error page, with the rejected URL as its
                // payload.
                hybridContext.getComponentManager().doAction(R.id.error_page_component, R.id.error_page_show_action, url);
            }
        }
    }

    public void loadHeader(HybridContext hybridContext, Map<String, String> extraHeaders)
    {
        if (hybridContext != null)
        {
            // The check uses the URL the container already shows, not anything passed in, and a
            // passing check reloads that page with the extra headers.
            String url = hybridContext.getContainerInstance().getUrl();
            //check url
            if ((boolean) UrlMatchUtils.match(WhiteListDataManageUtils.getCurrentWhiteListData(), Uri.parse(url).getHost()).first)
            {
                hybridContext.getContainerInstance().webViewLoad(hybridContext, extraHeaders);
            }
            else
            {
                hybridContext.getComponentManager().doAction(R.id.error_page_component, R.id.error_page_show_action, url);
            }
        }
    }

    /**
     * hide web view
     *
     * @param hybridContext
     */
    public void hideWebView(HybridContext hybridContext)
    {
        if (hybridContext != null)
        {
            hybridContext.getContainerInstance().hideWebView();
        }
    }

    private void inVisibleWebView(HybridContext hybridContext)
    {
        if (hybridContext != null)
        {
            hybridContext.getContainerInstance().invisibleWebView();
        }
    }

    /**
     * show webview
     *
     * @param hybridContext
     */
    public void showWebView(HybridContext hybridContext)
    {
        if (hybridContext != null)
        {
            hybridContext.getContainerInstance().showWebView();
        }
    }

    /**
     * can forward
     *
     * @param hybridContext
     */
    public boolean canForward(HybridContext hybridContext)
    {
        // These queries return false for a null context instead of asking the container.
        return hybridContext != null && hybridContext.getContainerInstance().canForward();
    }

    public boolean canGoBack(HybridContext hybridContext)
    {
        return hybridContext != null && hybridContext.getContainerInstance().canGoBack();
    }

    public boolean goPage(HybridContext hybridContext, int page)
    {
        // page goes unchanged to goToPage, and the result is whatever the container reports.
        return hybridContext != null && hybridContext.getContainerInstance().goToPage(page);
    }
}
