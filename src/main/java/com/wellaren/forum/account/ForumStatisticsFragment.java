/*
 * Shows a forum module's statistics as one list card, with a text view shown instead when there is
 * nothing to display. onActivityCreated reads the module id, looks up its account, hides both
 * views and starts a StatisticsLoadTask. The task loads the module's config if it is missing, then
 * fetches the statistics. On completion it turns each non-null counter into a StatisticsRow and
 * wraps the rows in a StatisticsCard. Either the card or the empty text is shown, and the progress
 * bar fades out through ProgressHideListener. The refresh menu item and activity result 111 start
 * loading again, and a "DARK" theme picks the dark layout variants.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountStore;
import com.wellaren.entity.StatisticsRow;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.util.ApiTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.funny.quotes.jscompnyp.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Taken from the activity's application object in onCreate; its settings, theme and
     * accountStore are read throughout, including by the inner card classes.
     */
    protected ApplicationContext context;
    /**
     * Set from the "ARG_MODULE_ID" argument; it keys both the account lookup and every store call
     * made by the load task.
     */
    protected long moduleId;

    /**
     * Both views start GONE; only onPostExecute makes one of them visible, and at most one is
     * visible after a load.
     */
    private CardViewNative statisticsCard;
    private ForumAccount account;
    /**
     * Holds the most recently started task, whose status the refresh handler checks before
     * starting another.
     */
    private StatisticsLoadTask loadTask;
    private TextView emptyView;

    public ForumStatisticsFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast fails with ClassCastException unless the application object is an
        // ApplicationContext.
        context = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any theme value other than exactly "DARK" gets the light layout.
        if (context.settings.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        else
            return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null; Bundle.getLong returns 0 when the key is absent.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = context.accountStore.getAccount(moduleId);

        // These views are looked up on the activity, not on getView(), so their ids must be unique
        // in the activity's view hierarchy.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new StatisticsLoadTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws on a malformed theme color; the catch logs it and the icon
            // keeps the one set by the menu resource.
            int color = ColorUtils.getContrastColor(Color.parseColor(context.settings.theme.ActionBarBgColor));
            if (color == Color.WHITE) {
                menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Only restart loading when no task is running
            if (loadTask == null || loadTask.status == ApiTask.TaskStatus.FINISHED) {
                // A finished or never-started task is replaced rather than re-run, since each load
                // uses a new task object.
                loadTask = new StatisticsLoadTask();
                loadTask.execute(new Void[0]);
            }
        }
        // The refresh item is not reported as consumed; the call falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for this request code whatever the resultCode is, and without the running-task
        // check the refresh item uses.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * Runs loadStatistics as its work step and renders the result into this fragment's views in
     * onPostExecute.
     */
    private final class StatisticsLoadTask extends ApiTask {
        @Override
        protected final Object doInBackground() {
            return loadStatistics();
        }

        @Override
        protected final void onPreExecute() {
            // getView() can be null here; the resulting exception is logged and loading continues
            // without a visible spinner.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is dropped if the fragment was detached while loading, because getString
            // and the views below need a live fragment.
            if (!isAdded()) return;
            // r is null when loadStatistics caught an exception, which leads to the failure branch
            // with no toast.
            AccountStore.ServiceResult<ForumStatistics> r = (AccountStore.ServiceResult<ForumStatistics>) result;
            if (r != null && r.success && r.data != null) {
                // DecimalFormat() uses the default locale's pattern, so in a US locale 1234567
                // becomes "1,234,567".
                DecimalFormat formatter = new DecimalFormat();
                List<StatisticsRow> entries = new ArrayList<StatisticsRow>();
                // Each counter becomes a row only when non-null, in a fixed order: threads, posts,
                // members, active members, online, guests. For example, with only totalPosts =
                // 1234567 and totalOnline = 42, the card gets two rows, "1,234,567" and "42".
                if (r.data.totalThreads != null) {
                    StatisticsRow row = new StatisticsRow();
                    row.label = getString(R.string.total_threads);
                    row.value = formatter.format(r.data.totalThreads);
                    entries.add(row);
                }
                if (r.data.totalPosts != null) {
                    StatisticsRow row = new StatisticsRow();
                    row.label = getString(R.string.total_posts);
                    row.value = formatter.format(r.data.totalPosts);
                    entries.add(row);
                }
                if (r.data.totalMembers != null) {
                    StatisticsRow row = new StatisticsRow();
                    row.label = getString(R.string.total_members);
                    row.value = formatter.format(r.data.totalMembers);
                    entries.add(row);
                }
                if (r.data.activeMembers != null) {
                    StatisticsRow row = new StatisticsRow();
                    row.label = getString(R.string.active_members);
                    row.value = formatter.format(r.data.activeMembers);
                    entries.add(row);
                }
                if (r.data.totalOnline != null) {
                    StatisticsRow row = new StatisticsRow();
                    row.label = getString(R.string.total_online);
                    row.value = formatter.format(r.data.totalOnline);
                    entries.add(row);
                }
                if (r.data.guestOnline != null) {
                    StatisticsRow row = new StatisticsRow();
                    row.label = getString(R.string.guest_online);
                    row.value = formatter.format(r.data.guestOnline);
                    entries.add(row);
                }

                // A successful response whose counters are all null still shows the empty text,
                // not an empty card.
                if (entries.size() > 0) {
                    StatisticsCard card = new StatisticsCard(context);
                    card.entries = entries;
                    card.init();

                    // The first load sets the card; later loads swap it in place so the card view
                    // is reused.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.replaceCard(card);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed or empty response hides any card left from an earlier load.
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A toast appears only when the store returned a non-empty message.
                if (r != null && r.message != null && r.message.length() > 0)
                    Toast.makeText(getActivity(), r.message, Toast.LENGTH_LONG).show();
            }
            try {
                // getView() is null once the fragment's view is destroyed; the fade is then
                // skipped.
                if (getView() != null) {
                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The fade only animates the bar; the listener sets it GONE when the animation
                    // ends.
                    anim.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

        /**
         * Runs both store calls in order so the statistics request can rely on the module config;
         * any exception is logged and turned into a null result.
         */
        private AccountStore.ServiceResult<ForumStatistics> loadStatistics() {
            try {
                // Load the module's configuration first when it is missing
                if (account.config == null) {
                    context.accountStore.loadConfig(moduleId);
                }

                // account was fetched once in onActivityCreated, so a null account makes the
                // config check throw and the load return null.
                return context.accountStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

    }

    /**
     * Renders the fragment's rows as one cardslib list card with a titled header and one child per
     * StatisticsRow.
     */
    public final class StatisticsCard extends CardWithList {

        /**
         * Must be assigned before init(), which the fragment calls right after setting it;
         * initChildren iterates it directly.
         */
        List<StatisticsRow> entries;
        private List<CardWithList.ListObject> cards;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        public final int getChildLayoutId() {
            // Chooses the row layout with the same "DARK" theme test used for the fragment layout.
            if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        protected final void initCard() {
            // The library's own empty view is off because the fragment never builds this card with
            // zero entries and shows emptyView instead.
            this.setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            cards = new ArrayList<CardWithList.ListObject>();
            for (StatisticsRow entry : entries) {
                StatisticsRowCard card = new StatisticsRowCard(this);
                card.label = entry.label;
                card.value = entry.value;
                // Every row gets the same list icon; only the label and value differ.
                card.iconRes = R.drawable.ic_view_list_grey600_18dp;

                cards.add(card);
            }
            return cards;
        }

        @Override
        protected final CardHeader initCardHeader() {
            StatisticsCard.StatisticsHeaderCard cardHeader = new StatisticsCard.StatisticsHeaderCard(getContext());
            // The title comes from the enclosing fragment's resources; imageUrl is left unset, so
            // the header icon is hidden.
            cardHeader.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));

            return cardHeader;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject child, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            // The icon id is the support library's R.id.icon, so both row layouts must use that
            // id.
            ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            StatisticsRowCard card = (StatisticsRowCard) child;
            label.setText(card.label);

            // Values over 20 characters show their first 19 plus "...". A 25-character value
            // displays as 22 characters, while a value of exactly 20 characters is shown whole.
            if (card.value.length() > 20) {
                value.setText(card.value.substring(0, 19) + "...");
            } else {
                value.setText(card.value);
            }

            icon.setImageResource(card.iconRes);
            // The same fixed ARGB tint (alpha 200) is applied to every row icon.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Carries the label, value and icon resource that setupChildView copies into a row view.
         */
        public final class StatisticsRowCard extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(Card parent) {
                super(parent);
                // Tapping a row shows its full value in a toast, which is the only way to read a
                // value truncated in the row.
                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject mCard) {
                        StatisticsRowCard card = (StatisticsRowCard) mCard;
                        Toast.makeText(context, card.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Header for the statistics card, inflated from its own layout, with an optional icon and
         * a themed title.
         */
        public final class StatisticsHeaderCard extends CardHeader {

            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIco != null) {
                        // TextUtils.isEmpty treats null as empty, so a null imageUrl also hides
                        // the icon.
                        if (TextUtils.isEmpty(imageUrl)) {
                            headerIco.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it. A bad URI or
                                // build failure is logged and leaves the icon as it was.
                                headerIco.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(headerIco.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        // The title color follows the same "DARK" theme test as the layouts.
                        if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));

                    }
                }
            }
        }
    }

    /**
     * Hides the progress bar once its fade-out finishes, so it no longer takes layout space.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Runs after the fade completes; the bar is made visible again only by the next task's
            // onPreExecute.
            this.progressBar.setVisibility(View.GONE);
        }
    }

}
