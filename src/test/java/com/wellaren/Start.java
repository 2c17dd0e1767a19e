/*
 * Drives the app as a scripted session instead of checking anything. After launch it reads the
 * steps system property, performs each step as a user action on the current screen, lets
 * background work settle, follows any activity the step started, and prints the resulting screen.
 * The screen field tracks the current screen, with main as the root. A finished screen returns to
 * main and passes its result code when it was started for one.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The README's start, not a test: the app under Robolectric as the launcher starts it, with the
 * forum stand-in running. It takes the steps in -Dsteps (comma separated) as a user's taps and
 * prints what each screen then shows.
 */
public class Start extends AppTest {
    /**
     * Always the launched activity, where finished screens return.
     */
    private MainActivity main;
    /**
     * The screen that steps act on and print reads.
     */
    private Activity screen;
    /**
     * Whether screen was started for a result, so its finish passes the result code to main.
     */
    private boolean forResult;

    @Test
    public void start() throws Exception {
        main = launch();
        screen = main;
        settle();
        print();
        // With steps set to "People,back" the loop runs People, then back. An unset property
        // splits into one empty string, which is skipped.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                perform(step.trim());
                settle();
                // follow runs before print, so the output shows the screen the step opened.
                follow();
                print();
            }
        }
    }

    private void perform(String step) throws Exception {
        // Splits at the first "=" only, so "link=a=b" gives "link" and "a=b".
        String[] pair = step.split("=", 2);
        Menu menu = shadowOf(screen).getOptionsMenu();
        // Read before branching; its buttons are clicked only while it shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (step.equals("back")) {
            // follow then returns to main.
            screen.finish();
        } else if (pair[0].equals("link")) {
            WebView web = screen.findViewById(R.id.web);
            // onPageFinished runs first, with an empty URL; the link then goes to
            // shouldOverrideUrlLoading as a tap on it would.
            shadowOf(web).getWebViewClient().onPageFinished(web, "");
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pair[1]);
        } else if (pair[0].equals("search")) {
            MenuItem search = menu.findItem(R.id.menu_search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery(pair[1], true);
        } else if (pair[0].equals("upload")) {
            WebView web = screen.findViewById(R.id.web);
            // Opens the page's file chooser with a callback that prints what the page receives.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] files) {
                    System.out.println("the page receives " + Arrays.toString(files));
                }
            }, null);
            // The chooser is started for a result.
            Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
            // Consumes the next start recorded for the application so follow does not open it.
            shadowOf(app).getNextStartedActivity();
            // Delivers the URI from the step as the picked file.
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(pair[1])));
        } else if (pair[0].equals("grant")) {
            // "grant=permission" grants that permission to the app for the steps that follow.
            shadowOf(app).grantPermissions(pair[1]);
        } else if (pair.length == 2) {
            // Any other "name=value" types the value into the EditText whose hint equals name.
            // field returns null when no hint matches.
            field(screen.findViewById(android.R.id.content), pair[0]).setText(pair[1]);
        } else if (dialog != null && dialog.isShowing()) {
            // A bare word while a dialog shows clicks the button whose text matches, ignoring
            // case.
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which).getText().toString().equalsIgnoreCase(step)) {
                    dialog.getButton(which).performClick();
                }
            }
        } else {
            // Otherwise a menu item whose title matches, ignoring case, is selected.
            for (int i = 0; menu != null && i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(step)) {
                    select(screen, menu.getItem(i).getItemId());
                    return;
                }
            }
            // Last, a shown label with exactly that text is clicked, or its parent when the label
            // itself is not clickable.
            TextView label = text(screen, step);
            (label.isClickable() ? label : (View) label.getParent()).performClick();
        }
    }

    private static EditText field(View view, String hint) {
        // Depth-first search by exact hint, first match wins.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the background work of the step end and show its result. */
    private static void settle() throws Exception {
        // A fixed 40 rounds of 25 ms, about one second, with no completion check, unlike waitFor.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    /** Goes to the screen that the step opened, or back to the main screen from a finished one. */
    private void follow() throws Exception {
        // A finished screen other than main hands back its result code, without data, if it was
        // started for one, and main becomes current again.
        if (screen.isFinishing() && screen != main) {
            if (forResult) {
                shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
            }
            screen = main;
            settle();
        }
        // All three recorded starts are read on every call, so those not chosen are dropped. A
        // start for a result has priority, then a plain start from the screen, then one from the
        // application.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Intent fromScreen = shadowOf(screen).getNextStartedActivity();
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        Intent next = started != null ? started.intent : fromScreen != null ? fromScreen : fromApp;
        if (next == null) {
            return;
        } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            // Remembered so the new screen's finish can deliver its result.
            forResult = started != null;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
            // Recurses so a screen that starts another right away is followed too.
            follow();
        } else {
            System.out.println("opens " + next);
        }
    }

    private void print() {
        // AppCompat screens take their title from the support action bar, others from the
        // activity.
        System.out.println("== " + (screen instanceof AppCompatActivity
                ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle()));
        Menu menu = shadowOf(screen).getOptionsMenu();
        StringBuilder items = new StringBuilder("menu:");
        for (int i = 0; menu != null && i < menu.size(); i++) {
            // Only visible items are listed, each in brackets.
            items.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
        }
        System.out.println(items);
        print(screen.findViewById(android.R.id.content));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // Prints the message and both button labels while a dialog shows.
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // The reset makes each toast print once.
            ShadowToast.reset();
        }
    }

    private static void print(View view) {
        // Hidden views are skipped along with their children.
        if (!view.isShown()) {
            return;
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // A page loaded from data rather than a URL prints its HTML.
            System.out.println("web page: " + (url != null ? url : shadowOf((WebView) view).getLastLoadDataWithBaseURL().data));
        } else if (view instanceof VideoView) {
            System.out.println("video: " + shadowOf((VideoView) view).getVideoURIString());
        } else if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                System.out.println("  " + ((ListView) view).getItemAtPosition(i));
            }
        } else if (view instanceof EditText) {
            System.out.println("  " + ((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons print in brackets; empty TextViews print nothing.
            System.out.println(view instanceof Button ? "  [" + ((TextView) view).getText() + "]" : "  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
