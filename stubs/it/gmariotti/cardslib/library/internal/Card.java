// Stand-in for the cardslib card (not served by any registry): shows its header.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public class Card {
    private final Context context;
    protected CardHeader header;

    public Card(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context getContext() {
        return context;
    }

    /** Adds the card's views to the card view. */
    public void render(ViewGroup parent) {
        if (header != null) {
            parent.addView(header.inflate(parent));
        }
    }
}
