/*
 * Robolectric tests that feed links to the main screen's web view and check where each one lands:
 * which intent is started, which app screen opens with which "URL" extra, what gets downloaded,
 * and what reaches the page after a file pick. The @Before method launches MainActivity and finds
 * its web view. tap() then drives the view's WebViewClient directly and reads back the next
 * started intent. The two assertOpens overloads cover two kinds of link: those handed to another
 * app, checked by action and data, and those opened in this app's own screens, checked by class
 * and extra. The last test builds each target screen on its own to check that it shows what its
 * extra, or the shared media player, names.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class WebLinksTest extends AppTest {
    private MainActivity activity;
    private WebView web;

    @Before
    public void openWebModule() {
        // Runs before every test, so each test works on the activity from its own launch() call
        // and the web view found in that activity's layout.
        activity = launch();
        web = activity.findViewById(R.id.web);
    }

    /** Taps a link on a page that has finished loading; the intent that it started, if any. */
    private Intent tap(String url) {
        // The client comes from the shadow, so the app's own link handling is called without
        // WebView loading anything.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A sample page is reported as loaded before the link is offered, so every tap in this
        // class is made on a finished page.
        client.onPageFinished(web, "https://example.org/quotes");
        // The client must claim the link. A link it leaves for the WebView to load fails here,
        // with the URL as the message.
        assertTrue(url, client.shouldOverrideUrlLoading(web, url));
        idle();
        // Robolectric's getNextStartedActivity pops the intent from its queue, so each tap reads
        // only its own. The application's queue is tried next, to also catch targets started
        // through the application context. Null comes back when neither queue holds one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null ? started : shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks a link given to another app by the intent's action and data string. The URL is the
     * failure message, so a failing row in the list below names itself.
     */
    private void assertOpens(String url, String action, String data) {
        Intent intent = tap(url);
        assertEquals(url, action, intent.getAction());
        assertEquals(url, data, intent.getDataString());
    }

    /**
     * Checks a link kept in this app by the started component's class name and its "URL" extra. A
     * null extra expects no extra at all.
     */
    private void assertOpens(String url, Class<? extends Activity> screen, String extra) {
        Intent intent = tap(url);
        assertEquals(url, screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, extra, intent.getStringExtra("URL"));
    }

    @Test
    public void eachKindOfLinkReachesItsTarget() {
        // tel:, mailto: and market: links go to other apps unchanged, each with its own action.
        assertOpens("tel:5550100", Intent.ACTION_DIAL, "tel:5550100");
        assertOpens("mailto:quotes@example.org", Intent.ACTION_SENDTO, "mailto:quotes@example.org");
        assertOpens("market://details?id=org.example", Intent.ACTION_VIEW, "market://details?id=org.example");
        // The app's own scheme is swapped: the part after the colon is kept and sent out under
        // vnd.youtube.
        assertOpens("wellaren.youtube:dQw4w9WgXcQ", Intent.ACTION_VIEW, "vnd.youtube:dQw4w9WgXcQ");
        assertOpens("wellaren.video:https://example.org/v.mp4", ExoMediaPlayerActivity.class, "https://example.org/v.mp4");
        // Audio opens its screen with no extra. The URL with its prefix stripped is stored on the
        // shared player instead, as the next line checks.
        assertOpens("wellaren.audio:https://example.org/a.mp3", MediaPlayerActivity.class, null);
        assertEquals("https://example.org/a.mp3", app.mediaPlayer.source);
        assertOpens("http://wellaren_base/about", WebBrowserActivity.class, "http:///about");
        // Web links to .mp4 and .jpg files go to WebActionActivity, while the plain page below
        // goes to WebBrowserActivity.
        assertOpens("https://example.org/clip.mp4", WebActionActivity.class, "https://example.org/clip.mp4");
        assertOpens("https://example.org/cat.jpg", WebActionActivity.class, "https://example.org/cat.jpg");
        assertOpens("https://example.org/page", WebBrowserActivity.class, "https://example.org/page");
    }

    @Test
    public void fileLinksDownloadWithThePermissionAndAskForItWithout() {
        // Without the storage permission, a file link asks for WRITE_EXTERNAL_STORAGE. What tap
        // returns is not used here.
        tap("https://example.org/quotes.pdf");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the .zip link and the listener call both queue a
        // download, which gives the two requests counted below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap("https://example.org/quotes.zip");
        // The URL has no file name in its path. The toast expects get.epub, built from the path's
        // last segment, and not the book.epub named in the header.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.org/get?id=7", app.userAgent,
                "attachment; filename=\"book.epub\"", "application/epub+zip", 1024);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        // Request 0 is the zip link, because it was queued before the listener's download.
        ShadowDownloadManager.ShadowRequest zip = shadowOf(downloads.getRequest(0));
        assertEquals("quotes.zip", zip.getTitle());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "quotes.zip")), zip.getDestination());
        // Both network flags must be set; a request allowing only one of them fails this check.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, zip.getAllowedNetworkTypes());
        assertEquals("Downloading: get.epub", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFilePickedForAnUploadGoesBackToThePage() {
        // The one-slot array lets the anonymous callback pass back what it got, since a captured
        // local must be final.
        final Uri[][] received = new Uri[1][];
        // The chooser params are null. The app is expected to start a chooser for a result rather
        // than answer the callback at once.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        }, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A RESULT_OK answer with a data Uri must reach the page's callback as a one-element
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/quote.txt")));
        assertEquals(Uri.parse("file:///sdcard/quote.txt"), received[0][0]);
    }

    @Test
    public void theMediaScreensShowWhatTheyWereGiven() {
        Intent video = new Intent(app, ExoMediaPlayerActivity.class).putExtra("URL", "https://example.org/v.mp4");
        // The first child of the content view is taken to be the VideoView; the cast fails if the
        // layout puts anything else first.
        VideoView player = (VideoView) ((android.view.ViewGroup) Robolectric.buildActivity(ExoMediaPlayerActivity.class, video)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/v.mp4", shadowOf(player).getVideoURIString());

        // ShadowMediaPlayer needs media info for a data source before it can prepare it: 60000 is
        // the duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.org/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The source goes on the shared player before the screen is built, and the screen is then
        // expected to show that URL as text.
        app.mediaPlayer.setSource("https://example.org/a.mp3", "https://example.org/a.mp3");
        Activity audio = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        assertTrue(text(audio, "https://example.org/a.mp3") instanceof TextView);
        text(audio, "Play").performClick();
        assertTrue(text(audio, "Pause") != null);

        Intent page = new Intent(app, WebBrowserActivity.class).putExtra("URL", "https://example.org/page");
        WebView browser = (WebView) ((android.view.ViewGroup) Robolectric.buildActivity(WebBrowserActivity.class, page)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/page", shadowOf(browser).getLastLoadedUrl());

        Intent media = new Intent(app, WebActionActivity.class).putExtra("URL", "https://example.org/cat.jpg");
        Activity action = Robolectric.buildActivity(WebActionActivity.class, media).setup().get();
        // The image is handed on to another app with type image/jpeg, and the screen finishes
        // itself without staying open.
        Intent viewer = shadowOf(action).getNextStartedActivity();
        assertEquals("image/jpeg", viewer.getType());
        assertTrue(action.isFinishing());
    }
}
