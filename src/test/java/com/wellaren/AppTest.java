/*
 * Base for the Robolectric tests. Before each test it starts a ForumServer on the port of module
 * 3's URL from the app data, and it stops the server afterwards. Helpers launch MainActivity with
 * the launcher intent, pick menu items, drain the main looper, poll until a condition holds, and
 * find shown TextViews by exact text. Tests usually chain launch, select or tapRow, then waitFor
 * on a text lookup, because forum loads run off the main thread and only post their results to the
 * main looper.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.server.ForumServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, with the forum stand-in at the address the app data names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApplicationContext app;
    protected ForumServer forum;

    @Before
    public void startForum() throws Exception {
        // The cast requires the Robolectric application to be an ApplicationContext; otherwise
        // every test fails here.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Only the port is taken from the URL, so the server listens where the app will connect.
        // URL.getPort gives -1 when the URL names no port, so module 3's URL must carry one.
        forum = new ForumServer(new URL(app.dataProvider.getModule(3).url).getPort()).start();
    }

    @After
    public void stopForum() {
        // Runs after every test, failed ones included, so the port is free for the next test.
        forum.stop();
    }

    protected static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, resume and visible, so the options menu and the first module
        // exist when launch returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** The forum module's screen, once its cards have loaded. */
    protected MainActivity forumScreen() throws Exception {
        final MainActivity activity = launch();
        // Menu item id 2 is the forum module.
        select(activity, 2);
        // The Statistics row is what marks the cards as loaded.
        waitFor(() -> text(activity, "Statistics") != null);
        return activity;
    }

    /** Stores credentials as a sign-in in an earlier run would have. */
    protected void signedInBefore(String name, String password) throws Exception {
        // Signs in through accountStore against the running server, not through any screen. It
        // then saves the session's token and secret for account 3, where a later launch or refresh
        // finds them.
        JSONObject session = app.accountStore.request(3, "signin", "name", name, "password", password).data;
        app.credentialStore.setAccessToken(app.accountStore.getAccount(3), session.getString("token"));
        app.credentialStore.setAccessTokenSecret(app.accountStore.getAccount(3), session.getString("secret"));
    }

    /** Picks a menu item as a tap on it would, the activity first, then its fragments. */
    protected static void select(Activity activity, int itemId) {
        // Routing through onMenuItemSelected with the options panel feature is what a real tap
        // does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(itemId));
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, including results posted by finished
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the background work that it waits for has shown its result. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 500 rounds of 20 ms, about 10 seconds. The sleep lets background threads
        // progress between drains.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the calling test rather than returning, so callers need no check of their own.
        fail("timed out");
    }

    /** The shown view with the text, or null. */
    protected static TextView text(View view, String text) {
        // Matches the whole text exactly and only on shown views, so hidden cards never count.
        // contentEquals also accepts styled text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first search, so the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView text(Activity activity, String text) {
        // Starting at the decor view searches the action bar as well as the content.
        return text(activity.getWindow().getDecorView(), text);
    }

    /** Taps the card row that shows the label. */
    protected static void tapRow(Activity activity, String label) {
        // The label's text doubles as the assertion message when the row is missing.
        TextView found = text(activity, label);
        assertNotNull(label, found);
        ((View) found.getParent()).performClick();
        idle();
    }
}
