/*
 * Checks navigation out of the help and More screens by reading the intents Robolectric records
 * for each click instead of following them. The legal pages are also started from those intents to
 * check that each one loads an HTML page into its WebView.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void howToPlayClosesBackToHome() {
        how_to_play help = Robolectric.buildActivity(how_to_play.class).setup().get();
        // Closing the help screen starts Home rather than only finishing.
        help.findViewById(R.id.img_close).performClick();
        assertEquals(Home.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreOpensEveryScreenAndTheLegalPagesLoadTheirPage() {
        More more = Robolectric.buildActivity(More.class).setup().get();
        // Parallel arrays: the button at index i must open screens[i].
        int[] buttons = {R.id.about, R.id.contact, R.id.how, R.id.privcyPolicy, R.id.tnc, R.id.rnc, R.id.disclaimer};
        Class<?>[] screens = {About.class, Contact_us.class, how_to_play.class, Privacy_policy.class,
                Terms_and_condition.class, Refund_and_Cancellation.class, Disclaimer.class};
        for (int i = 0; i < buttons.length; i++) {
            more.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(more).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Every target except how_to_play shows a WebView; its last loaded URL must name an
            // .html page, with or without a query string.
            if (screens[i] != how_to_play.class) {
                Activity page = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
                String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
                assertTrue(url, url.endsWith(".html") || url.contains(".html?"));
            }
        }
    }
}
