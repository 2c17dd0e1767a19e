// Stand-in for the cardslib card (not served by any registry): shows its header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
    private final Context context;
    protected i header;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return context;
    }

    /** Adds the card's views to the card view. */
    public void render(ViewGroup parent) {
        if (header != null) {
            parent.addView(header.inflate(parent));
        }
    }
}
