/*
 * Tests how UrlRouter turns a string into a started screen. An app-scheme link opens TabsActivity
 * with a tab extra and its decoded query parameters. A web address opens WebViewActivity, and an
 * unknown name opens nothing. Robolectric's shadows record the started Intent and the pending
 * transition, so each test reads back what start or openUrl asked for.
 */
package me.velvofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import me.velvofen.R;
import me.velvofen.about.WebViewActivity;
import me.velvofen.album.TabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void appLinkOpensItsScreenWithTabAndDecodedParams() {
        Activity from = Robolectric.setupActivity(Activity.class);

        // Worked through: location selects tab "2". In title=Old+town%2C%20Riga, both + and %20
        // decode to spaces and %2C to a comma. flag has no =, so it becomes an empty string extra.
        new UrlRouter("velvofen://location?title=Old+town%2C%20Riga&flag").start(from);

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("extra_tab"));
        assertEquals("Old town, Riga", started.getStringExtra("title"));
        assertEquals("", started.getStringExtra("flag"));
        // Started from an Activity, the Intent carries no NEW_TASK flag, unlike the Application
        // start in the web test.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The slide-in animation is applied on the calling activity.
        assertEquals(R.anim.slide_in_right, shadowOf(from).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void malformedEscapeInOneParamStillOpensTheScreen() {
        Activity from = Robolectric.setupActivity(Activity.class);

        // %zz is not a valid escape. Only that parameter becomes empty; flag=on still decodes, and
        // the screen still opens.
        new UrlRouter("velvofen://location?title=50%zz&flag=on").start(from);

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("title"));
        assertEquals("on", started.getStringExtra("flag"));
    }

    @Test
    public void webAddressOpensTheBrowserInANewTaskOutsideAScreen() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://shop.example/item?id=7";

        // This is started from the Application rather than an Activity. Android needs NEW_TASK for
        // activity starts outside an activity context, which the test checks below.
        new UrlRouter(url).start(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The whole address, query included, is passed unchanged as the url extra.
        assertEquals(url, started.getStringExtra("url"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void unknownNameOpensNothing() {
        Activity from = Robolectric.setupActivity(Activity.class);

        // A name that matches no route starts nothing and does not throw.
        UrlRouter.openUrl(from, "nowhere");

        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
