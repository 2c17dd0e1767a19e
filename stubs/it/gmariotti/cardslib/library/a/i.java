// Stand-in for the cardslib card header (not served by any registry): a layout with a title.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    /** The title. */
    public String A;
    private final Context context;
    private final int layout;

    public i(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header layout; subclasses set its views. */
    public void a(View view) {
    }

    View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        a(view);
        return view;
    }
}
