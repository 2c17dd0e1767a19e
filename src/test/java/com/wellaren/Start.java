package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.funny.quotes.jscompnyp.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

/**
 * The README's start, not a test: the app under Robolectric as the launcher starts it, with the
 * forum stand-in running; shows the first module, then each module named in -Dshow (titles, comma
 * separated), and prints what each screen shows.
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        print(activity);
        for (String title : System.getProperty("show", "").split(",")) {
            Menu menu = shadowOf(activity).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title.trim())) {
                    select(activity, menu.getItem(i).getItemId());
                    final View cards = activity.findViewById(R.id.card_forum);
                    waitFor(() -> cards == null || cards.isShown());
                    print(activity);
                }
            }
        }
    }

    private static void print(MainActivity activity) {
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            items.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
        }
        System.out.println(items);
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("web page: " + (url != null ? url
                    : shadowOf((WebView) view).getLastLoadDataWithBaseURL().data));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
