/*
 * Tests how the web page screen answers bridge commands that a page sends as js-call URLs. It
 * checks showing and hiding the back button, and a right-button command on a shared tab.
 */
package me.velvofen.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import me.velvofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds the screen with a fixed URL and title; a null tab leaves the TAB extra out entirely.
     */
    private static WebViewActivity open(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "https://127.0.0.1/page.html");
        intent.putExtra("title", "Page");
        if (tab != null) {
            intent.putExtra("TAB", tab);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page's bridge call, as its script sends it through the web view. */
    private static void call(WebViewActivity page, String command) {
        WebView web = page.findViewById(R.id.web_view);
        // The command is passed to the web view client's URL override after the fixed prefix, just
        // as a page's script would send it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://main/" + command);
    }

    @Test
    public void thePageHidesAndShowsTheBackButtonAsItAsks() {
        WebViewActivity page = open(null);
        View back = page.findViewById(R.id.left);

        call(page, "updateLeftButton?isShow=NO");
        assertEquals(View.GONE, back.getVisibility());
        call(page, "updateLeftButton?isShow=YES");
        assertEquals(View.VISIBLE, back.getVisibility());
    }

    /** A shared page's toolbar has a menu and no right button; the page's call to it is ignored. */
    @Test
    public void aSharedPageOutlivesItsRightButtonCall() {
        WebViewActivity page = open("tab_share");

        call(page, "updateRightButton?isShow=NO");
        // The check is only that the screen stays open after a command for a button its toolbar
        // does not have.
        assertFalse(page.isFinishing());
    }
}
