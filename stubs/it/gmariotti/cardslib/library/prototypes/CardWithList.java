// Stand-in for the cardslib card with a list (not served by any registry): a header and one row
// per item, each row built from the card's row layout; a tap on a row goes to the item's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    /** An item of the list. */
    public interface ListObject {
    }

    /** Hears taps on an item. */
    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    /** An item that passes its taps to a listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * The parent card is ignored here, unlike cardslib, which keeps it so the item can return
         * it.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    private List<ListObject> items;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header, sets the card up and builds its items. */
    public void init() {
        header = initCardHeader();
        initCard();
        items = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** The row layout. */
    public abstract int getChildLayoutId();

    /** Fills a row's views for an item. */
    public abstract View setupChildView(ListObject item, View view);

    /** Whether an empty list shows an empty view; this stand-in shows none either way. */
    public void setUseEmptyView(boolean useEmptyView) {
    }

    @Override
    public void render(ViewGroup parent) {
        super.render(parent);
        for (final ListObject item : items) {
            View row = setupChildView(item, LayoutInflater.from(getContext()).inflate(getChildLayoutId(), parent, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item instanceof DefaultListObject && ((DefaultListObject) item).listener != null) {
                        ((DefaultListObject) item).listener.onItemClick(item);
                    }
                }
            });
            parent.addView(row);
        }
    }
}
