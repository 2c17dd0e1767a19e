// Stand-in for the cardslib card with a list (not served by any registry): a header and one row
// per item, each row built from the card's row layout; a tap on a row goes to the item's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** An item of the list. */
    public interface c {
    }

    /** Hears taps on an item. */
    public interface d {
        void a(c item);
    }

    /** An item that passes its taps to a listener. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }

    private List<c> items;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the header, sets the card up and builds its items. */
    public void A() {
        header = a();
        b();
        items = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The row layout. */
    public abstract int d();

    /** Fills a row's views for an item. */
    public abstract View a(c item, View view);

    /** Whether an empty list shows an empty view; this stand-in shows none either way. */
    public void a(boolean useEmptyView) {
    }

    @Override
    public void render(ViewGroup parent) {
        super.render(parent);
        for (final c item : items) {
            View row = a(item, LayoutInflater.from(m()).inflate(d(), parent, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item instanceof a_3 && ((a_3) item).listener != null) {
                        ((a_3) item).listener.a(item);
                    }
                }
            });
            parent.addView(row);
        }
    }
}
