// Stand-in for the cardslib card header (not served by any registry): a layout with a title.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    /** The title. */
    public String mTitle;
    private final Context context;
    private final int layout;

    public CardHeader(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the inflated header layout; subclasses set its views. */
    public void setupInnerViewElements(View view) {
    }

    View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        setupInnerViewElements(view);
        return view;
    }
}
