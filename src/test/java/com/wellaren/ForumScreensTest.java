/*
 * Tests the forum list screens reached from the cards and the settings screen. For each tap the
 * test takes the recorded start intent, checks its class, and builds that activity itself. It then
 * waits until the ListView has rows or the empty view has text, and compares the rows with the
 * forum server's fixed data.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumListActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;

import forum.server.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumScreensTest extends AppTest {
    /** The rows of the list screen that the last tap started, once loaded. */
    private List<String> opened(String activityName) throws Exception {
        // Takes the next start recorded for the application and checks it targets the named class
        // in the forum activity package.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.wellaren.activity.forum." + activityName, started.getComponent().getClassName());
        return rows(started);
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(Intent intent) throws Exception {
        // The class comes from the intent. The cast is unchecked, so a class that is not a
        // ForumListActivity fails at the assignment below.
        Class<ForumListActivity> type = (Class<ForumListActivity>) Class.forName(intent.getComponent().getClassName());
        final ForumListActivity screen = Robolectric.buildActivity(type, intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Depends on layout: content's first child holds the ListView as its own first child.
        final ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        final TextView empty = (TextView) list.getEmptyView();
        // Loading ends either with rows or with text in the empty view, so both end the wait.
        waitFor(() -> list.getCount() > 0 || empty.getText().length() > 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are read as Strings, which is what the list adapters hold.
            rows.add((String) list.getItemAtPosition(i));
        }
        // An empty list is reported as its empty-view text, so a single list comparison covers
        // "Nothing found" too.
        if (rows.isEmpty()) {
            rows.add(empty.getText().toString());
        }
        return rows;
    }

    @Test
    public void peopleListsTheMembers() throws Exception {
        tapRow(forumScreen(), "People");
        // Each row shows a member and their post count, in the server's order.
        assertEquals(Arrays.asList("alice (2 posts)", "bob (1 posts)", "carol (0 posts)"), opened("ForumPeopleActivity"));
    }

    @Test
    public void searchShowsForGuestsAndListsMatches() throws Exception {
        // Stopped before launch, so the config load fails and search stays hidden.
        forum.stop();
        final MainActivity activity = forumScreen();
        assertFalse("no config, no search", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // Restarted on the same port so the module URL reaches it again. The new instance is what
        // stopForum later stops.
        forum = new ForumServer(forum.getPort()).start();
        // Refresh reloads the config, which makes search visible for guests.
        select(activity, R.id.menu_refresh);
        waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        // Opens search as a tap would; passing true to setQuery submits the query.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("cats", true);
        assertEquals(Arrays.asList("Quotes about cats: Time spent with cats is never wasted."), opened("ForumSearchActivity"));

        // Expanded again before the second query.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dogs", true);
        // No match leaves only the empty-view text.
        assertEquals(Arrays.asList("Nothing found"), opened("ForumSearchActivity"));
    }

    @Test
    public void signedInMemberSeesOwnMessagesConversationsAndProfile() throws Exception {
        // Stored before launch, so alice is signed in when the cards first load.
        signedInBefore("alice", "wonderland");
        MainActivity activity = forumScreen();
        tapRow(activity, "Messages");
        assertEquals(Arrays.asList("Hi Alice from bob: Thanks for the welcome."), opened("ForumMessageActivity"));
        tapRow(activity, "Conversations");
        assertEquals(Arrays.asList("Quote contest with bob: Next week?"), opened("ForumConversationActivity"));
        tapRow(activity, "Profile");
        // The profile is a single row: name, a newline, then the post count and join date.
        assertEquals(Arrays.asList("alice\n2 posts, member since 2024-03-01"), opened("ForumProfileActivity"));
    }

    @Test
    public void settingsShowTheLoadedConfig() throws Exception {
        // Started directly rather than by a tap, with the forum module id as a long extra.
        Intent intent = new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", 3L);
        // containsAll, so the order and any other config rows do not matter.
        assertTrue(rows(intent).containsAll(Arrays.asList("signUp: 1", "guestSearch: 1", "restricted: 0")));
    }
}
