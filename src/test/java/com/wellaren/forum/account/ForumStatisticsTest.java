/*
 * Robolectric tests of the forum statistics screen. They open it from the main screen, read the
 * counts shown on its card, check that the empty view replaces the card once the forum is stopped,
 * and check that a long value is cut short in its row but shown whole in the toast a tap brings
 * up. open() is shared by all three tests.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.StatisticsRow;
import com.wellaren.AppTest;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumStatisticsTest extends AppTest {
    /**
     * Selects item 2 on the main screen, waits for a Statistics row and taps it. It then builds
     * the started activity itself from that intent, because Robolectric records started activities
     * but does not launch them. It returns only once a Threads row or the empty view is shown, so
     * callers get a loaded or a failed screen, never one still waiting.
     */
    private ForumStatisticsActivity open() throws Exception {
        final MainActivity main = launch();
        select(main, 2);
        waitFor(() -> text(main, "Statistics") != null);
        tapRow(main, "Statistics");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), started.getComponent().getClassName());
        final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, started).setup().get();
        waitFor(() -> text(activity, "Threads") != null || activity.findViewById(R.id.empty).isShown());
        return activity;
    }

    /**
     * Child 0 of the card is skipped. Each later child gives "label value", so a Posts row holding
     * 3 gives "Posts 3".
     */
    private static List<String> rows(ForumStatisticsActivity activity) {
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i < card.getChildCount(); i++) {
            rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + " "
                    + ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
        }
        return rows;
    }

    @Test
    public void showsTheForumsCountsInOrderAndATapShowsTheValue() throws Exception {
        ForumStatisticsActivity activity = open();
        assertEquals(Arrays.asList("Threads 2", "Posts 3", "Members 3", "Members who have posted 2", "Online 3",
                "Guests online 2"), rows(activity));
        tapRow(activity, "Posts");
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheEmptyViewWhenTheForumCantBeReached() throws Exception {
        final ForumStatisticsActivity activity = open();
        // Once the forum is stopped, a refresh must show the empty view and set the card to GONE,
        // not just cover it.
        forum.stop();
        select(activity, R.id.menu_refresh);
        waitFor(() -> activity.findViewById(R.id.empty).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void cutsALongValueButTheTapShowsItWhole() throws Exception {
        ForumStatisticsActivity activity = open();
        // The fragment is taken to be the first in the manager. Its inner card class needs an
        // outer instance, hence fragment.new.
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        StatisticsRow row = new StatisticsRow();
        row.label = "Views";
        // The value has 25 characters. The row is expected to show its first 19 plus "...", 22 in
        // all, while the toast keeps all 25.
        row.value = "9,223,372,036,854,775,807";
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(activity);
        card.entries = Arrays.asList(row);
        // entries is set before init() is called, and the card is then swapped into the view so
        // the long row gets laid out.
        card.init();
        CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
        view.replaceCard(card);
        assertNotNull(text(activity, "9,223,372,036,854,7..."));
        tapRow(activity, "Views");
        assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
    }
}
