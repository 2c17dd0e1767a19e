/*
 * Tests the forum account card and its sign-in, sign-up and sign-out flows against the running
 * forum server. Screens that MainActivity starts for a result are not started by Robolectric, so
 * the tests check the request, build the screen themselves and hand its result back. Assertions
 * look at the shown rows and at both the stored credentials and accountStore's in-memory token.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.forum.account.ForumAccountFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumAccountTest extends AppTest {
    private ForumAccount account() {
        // Account 3 is the forum module that the server answers for.
        return app.accountStore.getAccount(3);
    }

    /** Types name and password into the sign-in or sign-up screen and submits them. */
    private static void submit(Activity screen, String name, String password) throws Exception {
        // Depends on layout: content's first child is a LinearLayout holding the name field,
        // password field and submit button at children 0, 1 and 2. Reordering them breaks every
        // submit.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(password);
        // Clearing earlier toasts lets the wait below tell a new refusal from an old one.
        ShadowToast.reset();
        form.getChildAt(2).performClick();
        // Ends on success, when the screen finishes, or on refusal, when a toast appears.
        waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void signedOutCardsOfferSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity activity = forumScreen();
        // Guest rows, shown while no one is signed in.
        for (String row : new String[]{"Account", "Sign in", "Sign up", "Forum", "People", "Statistics"}) {
            assertNotNull(row, text(activity, row));
        }
        assertNull(text(activity, "Sign out"));
    }

    @Test
    public void refreshReloadsTheCardsWithTheStoredMember() throws Exception {
        final MainActivity activity = forumScreen();
        // Credentials are stored after the cards loaded, so only the refresh can pick them up.
        signedInBefore("bob", "builder");
        select(activity, com.funny.quotes.jscompnyp.R.id.menu_refresh);
        waitFor(() -> text(activity, "bob") != null);
        // Member rows appear after the reload, and People stays.
        for (String row : new String[]{"Messages", "Conversations", "Profile", "Sign out", "People"}) {
            assertNotNull(row, text(activity, row));
        }
    }

    /** Opens the screen that the row starts for a result, as MainActivity would. */
    private static Activity openForResult(MainActivity activity, String row, int requestCode, Class<? extends Activity> type) {
        tapRow(activity, row);
        // Robolectric records the start but opens nothing, so the request code and target class
        // are checked here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Built from the same intent, so any extras MainActivity put in reach the screen.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the screen's result back to MainActivity and waits for the signed-in member's card. */
    private static void returnTo(final MainActivity activity, Activity screen, final String member) throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // receiveResult matches the pending request by its intent and calls MainActivity's
        // onActivityResult, as finishing the screen would.
        shadowOf(activity).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> text(activity, member) != null);
        // Sign out appears only once the card shows a signed-in member.
        assertNotNull(text(activity, "Sign out"));
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsTheMemberIn() throws Exception {
        MainActivity activity = forumScreen();
        // Sign in is requested with code 3.
        Activity screen = openForResult(activity, "Sign in", 3, ForumSignInActivity.class);
        // The forum refuses this password, and the screen stays open for another try.
        submit(screen, "alice", "rabbit");
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());

        submit(screen, "alice", "wonderland");
        // The token is already stored before MainActivity receives the result.
        assertNotNull(app.credentialStore.getAccessToken(account()));
        returnTo(activity, screen, "alice");
    }

    @Test
    public void signUpRegistersAndSignsInTheNewMember() throws Exception {
        MainActivity activity = forumScreen();
        // Sign up is requested with code 7.
        Activity screen = openForResult(activity, "Sign up", 7, ForumSignUpActivity.class);
        // bob already exists on the forum server, so his name is refused.
        submit(screen, "bob", "another");
        assertEquals("The name bob is taken", ShadowToast.getTextOfLatestToast());

        // A new name signs the member in directly, shown by a card with that name.
        submit(screen, "dave", "secret");
        returnTo(activity, screen, "dave");
    }

    @Test
    public void signOutAsksFirstAndThenEndsTheSession() throws Exception {
        // Stored before launch, so the first load shows alice without any sign-in step.
        signedInBefore("alice", "wonderland");
        final MainActivity activity = forumScreen();
        assertNotNull("stored credentials sign in at start", text(activity, "alice"));

        tapRow(activity, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels, and alice stays signed in.
        idle();
        assertNotNull(text(activity, "alice"));

        // The old session is kept so it can be tried again after sign-out.
        String token = app.accountStore.token;
        String secret = app.accountStore.tokenSecret;
        tapRow(activity, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(activity, "Sign in") != null);
        assertNull(text(activity, "alice"));
        // Sign-out clears both the stored token and accountStore's in-memory one.
        assertNull(app.credentialStore.getAccessToken(account()));
        assertNull(app.accountStore.token);
        // Restoring the old credentials and getting a failed request shows the session ended on
        // the server too, not only in the app.
        app.accountStore.setCredentials(token, secret);
        assertFalse("the forum ended the session", app.accountStore.request(3, "user").success);
    }

    @Test
    public void signOutInAnotherHostReloadsItsCards() throws Exception {
        signedInBefore("alice", "wonderland");
        // A plain AppCompatActivity, not MainActivity, hosts the fragment, so any reload after
        // sign-out has to come from the fragment itself.
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        // The module id is passed as a long under ARG_MODULE_ID.
        args.putLong("ARG_MODULE_ID", 3);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its load has started before waitFor polls.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> text(host, "alice") != null);

        tapRow(host, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(host, "Sign in") != null);
        assertNull(text(host, "alice"));
    }

    @Test
    public void rowsFollowTheConfigAndTheSignIn() throws Exception {
        // Values are the strings '0' and '1': sign-up off, people hidden from guests, messages
        // off, conversations on. It is set before the screen loads so the first cards already
        // follow it.
        account().config = new ForumConfig(new JSONObject("{signUp:'0',guestPeople:'0',message:'0',conversation:'1'}"));
        MainActivity activity = forumScreen();
        assertNull(text(activity, "Sign up"));
        assertNull("guests may not see people", text(activity, "People"));

        signedInBefore("alice", "wonderland");
        // refresh reloads the cards, now with the stored credentials.
        activity.refresh();
        waitFor(() -> text(activity, "alice") != null);
        assertNotNull("members see people", text(activity, "People"));
        assertNull(text(activity, "Messages"));
        assertNotNull(text(activity, "Conversations"));

        // restricted '1' hides People even though guestPeople is '1'.
        account().config = new ForumConfig(new JSONObject("{guestPeople:'1',restricted:'1'}"));
        activity.refresh();
        // Statistics marks the end of the reload.
        waitFor(() -> text(activity, "Statistics") != null);
        assertNull("a restricted account sees no people", text(activity, "People"));
    }
}
