/*
 * Tests MainActivity's module switching, web view callbacks, JavaScript bridge and dark theme.
 * Module 0 loads a remote page, module 1 loads HTML from data, and module 2 is the forum card
 * screen. Web view behaviour is driven by calling the recorded WebChromeClient and WebViewClient
 * directly, since the shadow WebView loads nothing.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.Menu;
import android.webkit.WebView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

public class MainActivityTest extends AppTest {
    private static ShadowWebView web(MainActivity activity) {
        // The web view's shadow records loads, headers and clients without any network.
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    @Test
    public void startsWithTheFirstModuleAndSwitchesToEachOther() {
        MainActivity activity = launch();
        // Launch loads the first module's URL.
        assertEquals("https://example.org/quotes", web(activity).getLastLoadedUrl());
        // The load carries an Accept-Language header.
        assertEquals("en-US,en;q=0.8", web(activity).getLastAdditionalHttpHeaders().get("Accept-Language"));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Community", menu.findItem(2).getTitle());

        select(activity, 1);
        // Module 1 is loaded from data with a fixed base URL rather than fetched.
        ShadowWebView.LoadDataWithBaseURL page = web(activity).getLastLoadDataWithBaseURL();
        assertEquals("http://wellaren_base", page.baseUrl);
        assertTrue(page.data.contains("<h1>Funny Quotes</h1>"));
        // Refresh is hidden on this module.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());

        select(activity, 2);
        // Module 2 shows the account card instead of a web page.
        assertNotNull(activity.findViewById(R.id.card_account));
        // After launch and two selections, the analytics list holds exactly these two entries in
        // this order.
        assertEquals(Arrays.asList("5b0c9a2e-home", "5b0c9a2e-about"), app.analytics.moduleViews);

        // A refresh on the forum module keeps its card view.
        activity.refresh();
        idle();
        assertNotNull(activity.findViewById(R.id.card_account));
    }

    @Test
    public void showsTheTitleProgressAndErrorPageAndReloadsTheModule() {
        MainActivity activity = launch();
        WebView view = activity.findViewById(R.id.web);
        // Calls the chrome client as the web view would when a page reports its title.
        web(activity).getWebChromeClient().onReceivedTitle(view, "Quotes");
        assertEquals("Quotes", activity.getSupportActionBar().getTitle());
        web(activity).getWebChromeClient().onProgressChanged(view, 40);
        // The progress bar mirrors the progress the page reports.
        assertEquals(40, ((android.widget.ProgressBar) activity.findViewById(R.id.web_progress)).getProgress());

        // An error shows its description as a toast and replaces the content with the error page.
        web(activity).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.org/quotes");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("Page not found"));
        // These two steps make it look as if the error page finished loading at the base URL.
        // After that, refresh reloads the module's own URL rather than the error page.
        view.loadUrl("about:blank");
        web(activity).getWebViewClient().onPageFinished(view, "http://wellaren_base");
        select(activity, R.id.menu_refresh);
        assertEquals("https://example.org/quotes", web(activity).getLastLoadedUrl());
        // The back button uses the light icon by default.
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
    }

    @Test
    public void pagesReachTheJavaScriptBridge() {
        MainActivity activity = launch();
        // Pages reach the bridge under the name "WellaRen".
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) web(activity).getJavascriptInterface("WellaRen");
        bridge.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The bridge reports LIGHT by default, the mode ThemeManager.getTheme gives for any value
        // other than "DARK".
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void theDarkThemeTakesTheDarkLayoutsAndIcons() throws Exception {
        // Set before launch, so every screen built afterwards reads the dark theme.
        app.settings.theme.PrimaryBgColor = "DARK";
        MainActivity activity = forumScreen();
        // In the dark theme the card text is white.
        assertEquals(Color.WHITE, text(activity, "Account").getCurrentTextColor());
        // Switching to module 0 shows the dark back icon.
        select(activity, 0);
        assertEquals(R.drawable.holo_dark_navigation_back, shadowOf(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
    }
}
