/*
 * Shows a forum module's account screen as two cards: an account card whose entries depend on
 * whether the user is signed in and on the module config, and a forum card with member-list and
 * statistics entries. onActivityCreated reads the module id, hides both cards and starts
 * AccountLoadTask. That task loads the config and user in the background when they are absent,
 * restoring stored credentials into the account store first. When it finishes it rebuilds both
 * cards from the account, shows them, rebuilds the options menu and fades out the progress bar.
 * Menu search, item taps and sign-out all launch other activities or reload using the same module
 * id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountStore;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.util.ApiTask;
import com.wellaren.web.BaseFragment;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.funny.quotes.jscompnyp.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both SearchView listeners so the fragment itself can be registered on the SearchView
 * created in onCreateOptionsMenu.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Application-wide context holding the theme settings, the account store and the credential
	 * store; every inner class reads it directly.
	 */
	protected ApplicationContext appContext;
	/**
	 * The most recent load; the refresh menu item checks its status so it never starts a second
	 * load while one is still running.
	 */
	private AccountLoadTask loadTask;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed under the same key to every activity this
	 * fragment starts.
	 */
	protected long moduleId;
	/**
	 * Fetched once in onActivityCreated; both cards read its config and user each time they are
	 * built, so they show whatever state it holds after the latest load.
	 */
	private ForumAccount account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	/**
	 * Stays null until the menu is inflated; onQueryTextSubmit collapses it after launching a
	 * search.
	 */
	protected MenuItem searchItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu would never run for this fragment.
		setHasOptionsMenu(true);
		// The cast throws ClassCastException unless the application class is ApplicationContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value, including other
		// casing, falls through to the light one.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must be non-null here; if the key is missing, getLong returns 0 and that
		// id is used.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.account = appContext.accountStore.getAccount(this.moduleId);

		// Both cards are looked up in the activity's view hierarchy and stay hidden until the
		// first load completes in onPostExecute.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new AccountLoadTask();
		loadTask.execute(new Void[0]);

	}

	/**
	 * Runs when the menu is first built and again after each supportInvalidateOptionsMenu call in
	 * onPostExecute, so search visibility follows the latest account state.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search appears only when guest search is enabled or the user is signed in, and only
			// inside MainActivity; every other case hides it.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);

				searchView = (SearchView) searchItem.getActionView();
				try {
					// Setting Icon to true will show a Search Button inside of
					// the
					// search view and display the SearchView when the
					// ActionBar Menu Item is tapped
					searchView.setIconifiedByDefault(true);

					// Set a custom Hint for the edit text inside the SearchView
					searchView.setQueryHint(getString(R.string.search_hint));

					// SearchableInfo comes from the host activity's component; if no SearchManager
					// is returned, queries still reach this fragment through the query listener.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// ActionBar background
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}

		} catch (Exception ex) {
			// Any failure here, such as a bad color string, is logged and the menu stays as far as
			// it was built.
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final android.view.MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A new load starts only when none exists or the last one has finished; taps during a
			// load are ignored.
			if (loadTask == null || loadTask.status == ApiTask.TaskStatus.FINISHED) {
				loadTask = new AccountLoadTask();
				loadTask.execute(new Void[0]);
			}
		}

		// The return value is left to the base class even when refresh was handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 always reloads, whatever the result code, and skips the running-task
		// check that refresh uses.
		if (requestCode == 111) {
			loadTask = new AccountLoadTask();
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * Loads the config and signed-in user off the main thread, then rebuilds both cards on
	 * completion.
	 */
	private final class AccountLoadTask extends ApiTask {

		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Each part is fetched only when missing, so a reload after both are present does no
		 * network work. Any exception is logged and yields false. onPostExecute does not read this
		 * result, so the cards are built from whatever state was reached.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.accountStore.loadConfig(moduleId);
				}

				if (account.user == null) {
					// Stored tokens are restored only when the account store holds none, so
					// credentials already set in the store are kept.
					if (!appContext.accountStore.hasCredentials()) {
						// Restore the stored credentials for this forum
						String accessToken = appContext.credentialStore.getAccessToken(account);
						String accessTokenSecret = appContext.credentialStore.getAccessTokenSecret(account);

						appContext.accountStore.setCredentials(accessToken, accessTokenSecret);
					}

					// Runs after the credentials step so the user is loaded with whatever
					// credentials the store now holds.
					appContext.accountStore.loadUser(moduleId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			try {
				// The progress bar is shown before the background work; a missing view is logged,
				// not thrown.
				final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(final Object result) {
			// Once the fragment is detached, getString and getActivity below would fail, so the
			// result is dropped.
			if (isAdded() == false) {
				return;
			}

			// Account Card
			AccountCard accountCardModel = new AccountCard(appContext);
			// init() builds the header and rows through initCardHeader and initChildren, reading
			// the account as it is now.
			accountCardModel.init();
			// The first load attaches the card; later loads swap the new model into the same view.
			if (accountCard.getCard() == null)
				accountCard.setCard(accountCardModel);
			else
				accountCard.replaceCard(accountCardModel);
			accountCard.setVisibility(View.VISIBLE);

			// Forum Card
			ForumCard forumCardModel = new ForumCard(appContext);
			forumCardModel.init();
			if (forumCard.getCard() == null)
				forumCard.setCard(forumCardModel);
			else
				forumCard.replaceCard(forumCardModel);
			forumCard.setVisibility(View.VISIBLE);
			// The search item depends on the loaded config and user, so the menu is built again.
			getActivity().supportInvalidateOptionsMenu();

			// The bar is hidden only when the fade ends, through ProgressFadeListener, instead of
			// vanishing at once.
			try {
				if (getView() != null) {
					final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Sets the bar to GONE when the fade ends; without this, the bar would show again after the
	 * animation because its real visibility never changed.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Forum section card; it always holds a Statistics row and sometimes a People row, so it is
	 * never empty.
	 */
	public final class ForumCard extends CardWithList {
		public ForumCard(Context context) {
			super(context);
		}

		protected CardHeader initCardHeader() {
			ForumHeaderCard cardHeader = new ForumHeaderCard(getContext());
			cardHeader.setTitle(getString(R.string.forum));
			return cardHeader;
		}

		protected void initCard() {
			// No empty view is needed because initChildren always adds at least the Statistics
			// row.
			setUseEmptyView(false);
		}

		public final class ForumHeaderCard extends CardHeader {
			public String iconUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				// Null checks on the view and each child let the header work with layouts that
				// lack an icon or a title.
				if (view != null) {
					SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (img != null) {
						// The icon is only shown when an icon URL is set
						if (TextUtils.isEmpty(iconUrl)) {
							img.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it when the header
								// is rebound; a malformed URL is logged and leaves the icon as it
								// was.
								img.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(img.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}
					TextView txt = (TextView) view.findViewById(R.id.card_header_title);
					if (txt != null) {
						txt.setText(mTitle);
						// The title color follows the same "DARK" theme switch as the layouts.
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							txt.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txt.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		private List<CardWithList.ListObject> cards;

		protected List<CardWithList.ListObject> initChildren() {
			cards = new ArrayList<CardWithList.ListObject>();

			// The People row needs a loaded config and an unrestricted account, plus either
			// guestPeople equal to "1" or a signed-in user. For example, a guest with guestPeople
			// "0" sees only Statistics.
			boolean displayMemberList = account.config != null && !account.isRestricted()
					&& (account.config.guestPeople != null && account.config.guestPeople.equals("1") || account.isSignedIn());
			if (displayMemberList) {
				// Members
				ForumCard.ForumItem memberItem = new ForumCard.ForumItem(this);
				memberItem.label = getString(R.string.people);
				memberItem.action = "PEOPLE";
				memberItem.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(memberItem);

			}

			{
				// Statistics
				ForumCard.ForumItem item = new ForumCard.ForumItem(this);
				item.label = getString(R.string.statistics);
				item.action = "STATISTICS";
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		/**
		 * One row of the forum card; the click listener maps its action string to the activity to
		 * open.
		 */
		public final class ForumItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject card) {
						// The cast holds because initChildren adds only ForumItem rows to this
						// card.
						ForumCard.ForumItem forumItem = (ForumCard.ForumItem) card;
						// Action strings must match the ones set in initChildren(). An unknown action does
						// nothing.
						if (forumItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (forumItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * Assumes the child layout has row_label, row_value and icon views; value is never
		 * assigned in initChildren, so that text stays empty.
		 */
		public View setupChildView(CardWithList.ListObject card, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
			ForumCard.ForumItem forumItem = (ForumCard.ForumItem) card;
			label.setText(forumItem.label);
			value.setText(forumItem.value);
			icon.setImageResource(forumItem.iconRes);
			// Every row icon gets the same translucent tint (alpha 200), whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int getChildLayoutId() {
			// The row layout follows the theme with the same "DARK" check used for the fragment
			// layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	/**
	 * Account section card; its header shows the signed-in user's name and avatar, or a generic
	 * title and default avatar.
	 */
	public final class AccountCard extends CardWithList {

		public AccountCard(Context context) {
			super(context);
		}

		protected CardHeader initCardHeader() {
			AccountHeaderCard cardHeader = new AccountHeaderCard(getContext());
			// The user's name and avatar are used only when signed in with a non-empty name;
			// otherwise avatarUrl stays null and the header falls back to the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				cardHeader.setTitle(account.user.userName);
				cardHeader.avatarUrl = account.user.avatarUrl;
			} else {
				cardHeader.setTitle(getString(R.string.account));
			}
			return cardHeader;
		}

		protected void initCard() {
			setUseEmptyView(false);
		}

		public final class AccountHeaderCard extends CardHeader {
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (img != null) {
						try {
							// With no avatar URL, a bundled default avatar matching the theme is
							// loaded through a resource URI instead of the network.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
									img.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build())
											.setTapToRetryEnabled(false)
											.setOldController(img.getController())
											.build());
								} else {
									img.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build())
											.setTapToRetryEnabled(false)
											.setOldController(img.getController())
											.build());
								}
							} else {
								img.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(img.getController())
										.build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView txt = (TextView) view.findViewById(R.id.card_header_title);
					if (txt != null) {
						txt.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							txt.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txt.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}

					}
				}

			}

		}

		private List<CardWithList.ListObject> cards;

		protected List<CardWithList.ListObject> initChildren() {
			cards = new ArrayList<CardWithList.ListObject>();

			// Rows appear in this order: Sign In, Sign Up, Messages, Conversations, Profile, Sign
			// Out. Signed out with signUp "1" gives Sign In and Sign Up; signed in with only
			// messages enabled gives Messages, Profile and Sign Out.
			if (!account.isSignedIn()) {
				// Sign-In
				AccountCard.AccountItem signInItem = new AccountCard.AccountItem(this);
				signInItem.label = getString(R.string.sign_in);
				signInItem.action = "SIGNIN";
				signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(signInItem);
			}

			// Sign Up also needs the config to be loaded and its signUp flag to be exactly "1".
			if (!account.isSignedIn() && account.config != null && account.config.signUp != null
					&& account.config.signUp.equals("1")) {
				// Sign-Up
				AccountCard.AccountItem signUpItem = new AccountCard.AccountItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.action = "SIGNUP";
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(signUpItem);
			}

			if (account.isSignedIn() && account.isMessageEnabled()) {
				// Message
				AccountCard.AccountItem messageItem = new AccountCard.AccountItem(this);
				messageItem.label = getString(R.string.messages);
				messageItem.action = "MESSAGE";
				messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(messageItem);
			}

			if (account.isSignedIn() && account.isConversationEnabled()) {
				// Conversation
				AccountCard.AccountItem conversationItem = new AccountCard.AccountItem(this);
				conversationItem.label = getString(R.string.conversations);
				conversationItem.action = "CONVERSATION";
				conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(conversationItem);
			}

			// Profile and Sign Out are added for every signed-in user, so a signed-in card always
			// has at least two rows.
			if (account.isSignedIn()) {
				// Profile
				AccountCard.AccountItem profileItem = new AccountCard.AccountItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(profileItem);
			}

			if (account.isSignedIn()) {
				// Sign-Out
				AccountCard.AccountItem signoutItem = new AccountCard.AccountItem(this);
				signoutItem.label = getString(R.string.sign_out);
				signoutItem.action = "SIGNOUT";
				signoutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(signoutItem);
			}

			return cards;
		}

		public final class AccountItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject card) {
						// The cast holds because initChildren adds only AccountItem rows; an
						// action matching no branch does nothing.
						AccountCard.AccountItem accountItem = (AccountCard.AccountItem) card;
						if (accountItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (accountItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (accountItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (accountItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (accountItem.action.equals("PROFILE")) {
							// Sign-in state is checked again at tap time because the card may have
							// been built before it changed.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (accountItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Results from these activities go to the host activity's
							// onActivityResult, not straight to this fragment.
							getActivity().startActivityForResult(intent, 3);
						} else if (accountItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (accountItem.action.equals("SIGNOUT")) {
							// Sign-out waits for confirmation; the negative button only dismisses
							// the dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Clearing the user makes the next AccountLoadTask
													// call loadUser again instead of reusing the old
													// user.
													account.user = null;

													// Clear stored credentials
													appContext.credentialStore.setAccessToken(account, null);
													appContext.credentialStore.setAccessTokenSecret(account, null);

													// Sign-out task
													new SignOutTask().execute(
															new Void[0]);

													// Inside MainActivity the host refreshes itself; in
													// any other host, this fragment reloads its own
													// cards.
													if (getActivity() instanceof MainActivity) {
														((MainActivity) getActivity()).refresh();
													} else {
														loadTask = new AccountLoadTask();
														loadTask.execute(new Void[0]);
													}
												}
											}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		public View setupChildView(CardWithList.ListObject card, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
			AccountCard.AccountItem accountItem = (AccountCard.AccountItem) card;
			label.setText(accountItem.label);
			value.setText(accountItem.value);
			icon.setImageResource(accountItem.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	// SIGN OUT TASK
	private final class SignOutTask extends ApiTask {
		/**
		 * Holds the remote sign-out result.
		 */
		private boolean signedOut;

		@Override
		protected Object doInBackground() {
			// The cached token fields in the account store are cleared after this call whether or
			// not the sign-out succeeded.
			signedOut = appContext.accountStore.signOut(moduleId);

			// Drop the cached credentials
			AccountStore store = appContext.accountStore;
			store.token = null;
			store.tokenSecret = null;
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Object result) {
			// Apart from this attachment check, nothing follows sign-out on the main thread; the
			// reload was already started from the dialog.
			try {
				if (isAdded() == false)
					return;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}
	}

	// SearchView.OnQueryTextListener

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submitted query opens the search activity for this module with the query text, then
		// collapses the search field.
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(i);
		searchItem.collapseActionView();
		// Returning true marks the query as handled, so SearchView does not also fire its default
		// search intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets SearchView clear its text and iconify itself on close.
		return false;
	}
}
