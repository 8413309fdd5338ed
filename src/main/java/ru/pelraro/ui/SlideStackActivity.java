/*
 * Main mail screen: it hosts the mail list and the folders drawer, swaps the toolbar when web
 * action mode starts or finishes, and shows message-sending progress in a snackbar. onCreate sets
 * the layout, adds the list and folders fragments by tag, starts background analytics, runs the
 * account access event, and reports a list-view event unless the profile or folder cannot be
 * resolved. onResume builds the snackbar updater and registers the progress observer, and onPause
 * removes them. onPostResume adds the drawer listener, and onStop removes it. Folder, account and
 * header changes go through the data manager and then refresh the action bar helper.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Locator;
import ru.pelraro.ProgressRelay;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.UseCaseAnalytics;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.fragments.adapter.FoldersAdapter.FolderAdapterListener;
import ru.pelraro.fragments.tutorial.EditModeTutorialFragment;
import ru.pelraro.fragments.mailbox.FoldersFragment;
import ru.pelraro.fragments.mailbox.FoldersFragment.FoldersState;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.fragments.mailbox.MailMenuFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment.HeaderInfo;
import ru.pelraro.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.fragments.mailbox.ReplyMessageMenuFragment;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.fragments.settings.ThreadPreferences;
import ru.pelraro.fragments.view.EditModeTutorialView;
import ru.pelraro.fragments.view.RelativeLayoutPosition;
import ru.pelraro.fragments.view.drawer.DrawerLayout.DrawerListener;
import ru.pelraro.fragments.view.quickactions.QuickActions.QuickActionItem;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.analytics.MailListUseCase;
import ru.pelraro.mailbox.MailboxListener;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.ProgressObserver;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;
import ru.pelraro.mailbox.content.SendingMessageSnackBarUpdater;
import ru.pelraro.mailbox.content.SetAccountEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.actionbar.ActionBarHelper.ActionBarStateListenerBase;
import ru.pelraro.uikit.actionbar.ActionBarHelper.ActionModeHolder;
import ru.pelraro.uikit.actionbar.ActionBarHelperFactory;
import ru.pelraro.util.AnalyticsManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The overrides give the superclass this layout's containers, fragments and checks. The list and
 * folders fragments are found by the tags navigation_drawer_mails and navigation_drawer_folders.
 */
@LogConfig(logTag = "SlideStackActivity", logLevel = Level.D)
public class SlideStackActivity extends TwoPanelActivity implements BaseWebView.ActionModeListener,
		FolderAdapterListener, MailMenuFragment.MailMenuListener, MailboxListener,
		DataManager.LogoutLastAccountListener, ActivityCallbacks, ActivityEventListener, ActivityStateListener,
		ActivityLayoutListener,ActivityNavigationListener,ActivityLifecycleListener{

	private static final Log LOG = Log.getLog(SlideStackActivity.class);
	/**
	 * Cached in onFragmentsReady and null before it, so getMailsFragment can return null while
	 * findMailsFragment looks the fragment up by tag on every call.
	 */
	private MailListFragment mailsFragment;
	private ExpandedDrawerLayout drawerLayout;
	/**
	 * Created lazily by getActionBarHelper. It is rebuilt when action mode starts or finishes,
	 * pointing at the action mode bar or at the normal toolbar layout.
	 */
	private ActionBarHelper actionBarHelper;
	private ActionModeHolder actionModeCallbacks;
	/**
	 * Built again in each onResume and detached in onPause. The observer reaches it only while
	 * registered between those two calls.
	 */
	private SendingMessageSnackBarUpdater snackBarUpdater;
	// The send service reports from its own thread; the bar is updated on the UI thread.
	private final ProgressObserver<SendMessageProgressDetachableStatus> sendingProgressObserver =
			new ProgressObserver<SendMessageProgressDetachableStatus>() {
				@Override
				public void updateProgress(final SendMessageProgressDetachableStatus progress) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							snackBarUpdater.updateSnackBarView(progress);
						}
					});
				}
			};

	/**
	 * A single instance is kept for the activity's life, so removeDrawerListener gets the same
	 * object that addDrawerListener received.
	 */
	@NonNull
	private final FolderDrawerListener drawerListener = new FolderDrawerListener();

	/**
	 * The value comes from a resource boolean, so it can differ for each configuration that
	 * resource qualifiers select.
	 */
	public static boolean hasTwoPanes(Resources resources) {
		return resources.getBoolean(R.bool.has_two_panes);
	}

	@Override
	@Analytics
	@UseCaseAnalytics
	protected void onCreate(Bundle savedInstanceState) {
		// The start time is recorded before super.onCreate, so the trace also covers the
		// superclass setup.
		AppStartTrace.setLauncherActivityOnCreateTime(SlideStackActivity.class.getName());
		super.onCreate(savedInstanceState);

		// The layout must be set before initToolbar and initDrawerLayout, because both look up
		// views and fragment frames in it.
		setContentView(R.layout.slide_stack);

		initToolbar();
		initDrawerLayout();
		// This is paired with the removal in onDestroy. While registered, logging out of the last
		// account reaches onLogout.
		getDataManager().addLogoutLastAccountListener(this);

		// Start reporting runs as a command through the arbiter, off this method. The task holds
		// the activity only through a weak reference.
		new AnalyticsTask(this).execute(CommandArbiter.from(this));
		runAccessEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessEventTarget()));
		// LinkedHashMap keeps the parameters in insertion order: fromPush, Thread, Folder_name.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("fromPush", String.valueOf(isLaunchFromPush()));
		ThreadInfoProvider provider = new ThreadInfoProvider(getApplicationContext());
		// getThreadsSetting must run before isProfileMissing, because that call is what sets the flag.
		// An empty string is passed and returned when no profile is available.
		params.put("Thread", String.valueOf(provider.getThreadsSetting("")));
		boolean profileMissing = provider.isProfileMissing();
		FoldersState foldersState = new FoldersState();
		params.put("Folder_name", String.valueOf(foldersState.getFolderName(currentFolderId())));
		// The list-view event needs both the profile and the folder name to be resolved. For
		// example, a missing profile sets profileMissing, and no event is sent even if the folder
		// is found.
		profileMissing = profileMissing || foldersState.isFolderMissing();
		// Both tracking calls are skipped when the runtime class implements AnalyticsAware. The
		// use case below is tracked even when the profile or folder is missing.
		if (!(this instanceof AnalyticsAware) && !profileMissing) {
			AnalyticsTracker.from(this).trackEvent("MessageList_View", params);
		}

		if (!(this instanceof AnalyticsAware)) {
			AnalyticsTracker.from(this).trackUseCase(MailListUseCase.SLIDESTACK_ONCREATE, "");
		}
	}

	@Override
	public void refreshMessageContainer() {
		super.refreshMessageContainer();
		final MailViewFragment fragment = getMailViewFragment();
		if (fragment != null) {
			final MailMessageContainer messageContainer = fragment.getMessageContainer();
			drawerLayout.setMessageContainer(messageContainer);
		}
	}

	private void initDrawerLayout() {
		drawerLayout = (ExpandedDrawerLayout) findViewById(R.id.drawer_layout);
		final View folderContainer = drawerLayout.findViewById(R.id.folders_fragment_frame);
		ViewGroup.LayoutParams lp = folderContainer.getLayoutParams();
		// The folder frame width is set in code to ExpandedDrawerLayout's computed maximum,
		// overriding the layout's width.
		lp.width = ExpandedDrawerLayout.getMaxDrawerWidth(getApplicationContext());
		folderContainer.setLayoutParams(lp);

		// Each fragment is added only when its tag is absent. After recreation the fragment
		// manager restores fragments under the same tags, and a second add would duplicate them.
		if (getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails") == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.mail_fragment_frame, new MailListFragment(), "navigation_drawer_mails")
					.commit();
		}
		if (getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders") == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.folders_fragment_frame, new FoldersFragment(), "navigation_drawer_folders")
					.commit();
		}
		// Runs the commits at once, so tag lookups such as findMailsFragment find both fragments
		// as soon as this method returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	private void registerDrawerListener() {
		// onPostResume runs on every resume, and onStop need not come between two of them.
		// Removing first stops the same listener from being added twice.
		unregisterDrawerListener();
		drawerLayout.addDrawerListener(drawerListener);
	}

	private void unregisterDrawerListener() {
		drawerLayout.removeDrawerListener(drawerListener);
	}

	private void initToolbar() {
		final CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final TextView titleView = (TextView) toolbar.getTitleView();
		// Long titles are shortened in the middle, so their start and end stay visible.
		titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings item carries an intent for SettingsActivity, which the framework launches
		// when the item is picked and nothing else consumes the selection.
		menu.add(Menu.NONE, R.id.settings, Menu.NONE, R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(SlideStackActivity.class.getName());

		super.onStart();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(SlideStackActivity.class.getName());

		super.onResume();
		// If nothing has asked for the action bar helper since creation, the call here creates it.
		getActionBarHelper().onResume();
		// A new updater is made on each resume, bound to the current coordinator layout and
		// inflater.
		snackBarUpdater = new SendingMessageSnackBarUpdater(
				(ViewGroup) findViewById(R.id.coordinator_layout), getLayoutInflater(), this);
		// The observer is registered only after the updater exists, because the observer calls
		// snackBarUpdater.
		Locator.from(this).locate(ProgressRelay.class).setDelegate(sendingProgressObserver);
	}

	@Override
	protected void onPause() {
		// The delegate is removed before the updater detaches, so no more progress is routed to
		// it.
		Locator.from(this).locate(ProgressRelay.class).removeDelegate(sendingProgressObserver);
		snackBarUpdater.onDetachSnackBar();
		super.onPause();
	}

	@Override
	protected boolean shouldShowHeader(HeaderInfo<?> headerInfo) {
		// A header is shown only when the superclass agrees, the header belongs to the current
		// account and folder, and the mail list has a selected item.
		return super.shouldShowHeader(headerInfo)
				&& matchesCurrentFolder(headerInfo)
				&& findMailsFragment().getSelectedItem() != null;
	}

	@Override
	protected boolean isTwoPaneAllowed() {
		// Two panes are refused while the mail list is in edit mode.
		return super.isTwoPaneAllowed()
				&& !findMailsFragment().isEditMode();
	}

	/**
	 * Example: account a with folder 5 selected. A header of a in folder 5 matches, and a header
	 * of a in folder 7 matches only if folder 5 is virtual. A header with a null account never
	 * matches. A null profile leaves currentAccount null, which no non-null account name equals.
	 */
	public boolean matchesCurrentFolder(HeaderInfo<?> headerInfo) {
		final MailboxProfile profile = getDataManager().getMailboxContext().getProfile();
		String currentAccount = profile == null ? null : profile.getLogin();
		long selectedFolderId = getDataManager().getCurrentFolderId();
		return headerInfo.getAccountName() != null
				&& headerInfo.getAccountName().equals(currentAccount)
				&& (MailBoxFolder.isVirtual(selectedFolderId) || headerInfo.getFolderId() == selectedFolderId);
	}

	private Long currentFolderId() {
		return getDataManager().getCurrentFolderId();
	}

	@Nullable
	@Override
	protected ViewGroup getMailViewContainer() {
		return (ViewGroup) findViewById(R.id.mail_view_fragment_container);
	}

	@Nullable
	@Override
	protected RelativeLayoutPosition getContainerLayout() {
		return (RelativeLayoutPosition) findViewById(R.id.container);
	}

	@Nullable
	@Override
	protected MailsAbstractFragment getMailsFragment() {
		return mailsFragment;
	}

	@Nullable
	@Override
	protected MailMenuFragment createReplyMenuFragment() {
		return new ReplyMessageMenuFragment();
	}

	@Nullable
	@Override
	protected ViewGroup getFloatingMenuContainer() {
		return (ViewGroup) findViewById(R.id.floating_menu_fragment_container);
	}

	@Override
	protected void onRequestResult(RequestCode request, int resultCode,
								   Intent data) {
		// Like and plus-one results go to the mail list first. Every result, those included, then
		// reaches the superclass.
		if (isLikeRequest(request) && mailsFragment != null) {
			mailsFragment.onRequestResult(request, resultCode, data);
		}
		super.onRequestResult(request, resultCode, data);
	}

	private boolean isLikeRequest(RequestCode request) {
		return request == RequestCode.FACEBOOK_LIKE
				|| request == RequestCode.PLUS_ONE;
	}

	@Override
	public void onFragmentsReady() {
		// The fragment is cached only once. Later calls keep the first instance found by tag.
		if (mailsFragment == null) {
			this.mailsFragment = findMailsFragment();
		}
		super.onFragmentsReady();
	}

	@Override
	protected boolean isEntityActionResult(RequestCode request, int resultCode, Intent data) {
		// A result counts as an entity action only with RESULT_OK and a request code that
		// EntityAction maps to an action.
		return resultCode == RESULT_OK && EntityAction.from(request) != null;
	}

	@Override
	protected void onStop() {
		// Removes the drawer listener that onPostResume registered.
		releaseDrawerListener();
		super.onStop();
	}

	@Override
	@Analytics
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so later getIntent calls see it. This happens
		// before handleIntent and the access event run.
		setIntent(intent);
		handleIntent(intent);
		runAccessEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessEventTarget()));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("fromPush", String.valueOf(isLaunchFromPush()));
		// Unlike onCreate, no thread setting is reported, and only a missing folder suppresses the
		// event.
		FoldersState foldersState = new FoldersState();
		params.put("Folder_name", String.valueOf(foldersState.getFolderName(currentFolderId())));
		final boolean folderMissing = foldersState.isFolderMissing();
		if (!(this instanceof AnalyticsAware) && !folderMissing) {
			AnalyticsTracker.from(this).trackEvent("MessageList_View", params);
		}
	}


	/**
	 * An open drawer closes first. A repeat pick reloads headers, then the id is stored and the
	 * action bar is refreshed.
	 */
	@Override
	public void onFolderSelected(Long id) {
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		if (id == getDataManager().getCurrentFolderId()) {
			// The folder shown is picked again: its headers load again from the server.
			findMailsFragment().getEventListener().reloadHeaders();
		}
		getDataManager().setFolderId(id);
		updateActionBar();
	}

	@Override
	protected void updateActionBar() {
		super.updateActionBar();
		getActionBarHelper().update(true, false);
	}

	MailListFragment findMailsFragment() {
		// The lookup by tag runs on every call, so it returns null before initDrawerLayout has
		// added the fragment.
		return (MailListFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails");
	}

	@Override
	public void onAccountChanged(MailboxProfile profile) {
		// The switch runs as an access event. On access and on sign-in click, AccountSwitchEvent
		// also resets the folder id to 0.
		runAccessEvent(new AccountSwitchEvent(this, profile));
		updateActionBar();
	}

	@Override
	public void onTitleChanged(String title) {
		super.onTitleChanged(title);
		// The second flag is true only while a mail view fragment is present.
		getActionBarHelper().update(true, hasMailFragment());
	}

	@Override
	public void refreshReplyMenu() {
		MailMenuFragment menuFragment = getMenuFragment();
		if (menuFragment != null) {
			menuFragment.refresh();
		}
	}

	@Override
	public ActionBarHelper getActionBarHelper() {
		if (actionBarHelper == null) {
			actionBarHelper = createActionBarHelper(false);
		}
		return actionBarHelper;
	}

	private ActionBarHelper createActionBarHelper(boolean actionMode) {
		// In action mode the helper targets the action mode bar, and otherwise the toolbar layout.
		// In both cases it sits on the container view and takes its style from the settings.
		int toolbarId = actionMode ? R.id.action_mode_bar : R.id.toolbar_layout;
		return ActionBarHelperFactory.create(findViewById(R.id.container), findViewById(toolbarId),
				BaseSettingsActivity.getActionBarStyle(this));
	}

	@Override
	public ActionModeHolder getActionModeCallbacks() {
		if (actionModeCallbacks == null) {
			// One ActionBarStateListener is created on the first request and reused after that.
			actionModeCallbacks = new ActionBarStateListener();
		}
		return actionModeCallbacks;
	}

	public void setNavigationIconDrawable(Drawable navigationDrawable) {
		((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(navigationDrawable);

	}

	@Override
	public void onToolbarModeChanged(boolean isActionMode) {
		super.onToolbarModeChanged(isActionMode);
		// Navigation is disabled while action mode is on and enabled again when it ends.
		setNavigationEnabled(!isActionMode);
		MailViewFragment fragment = getMailViewFragment();
		if (fragment != null) {
			if (isActionMode) {
				// Entering action mode ends any web action mode in the open mail view.
				fragment.finishWebActionMode();
			}
		}
		MailMenuFragment menuFragment = getMenuFragment();
		if (menuFragment != null) {
			if (isActionMode) {
				menuFragment.collapse();
			}

			HeaderInfo headerInfo = getCurrentHeaderInfo();
			// если открыта папка Исходящие
			boolean isOutboxMessage = headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId());
			// Outbox mails get their menu actions disabled. A mail from any other folder, or no
			// current header, enables them.
			menuFragment.setActionsEnabled(!isOutboxMessage);
		}
		if(isActionMode){
			getActionBarHelper().update(true, hasMailFragment());
		}
		// The toolbar view is cast to CustomTabletLandscapeToolbar, so the layout in use needs
		// that type. The options menu is then rebuilt for the new mode.
		getTabletToolbar().setMenuVisible(!isActionMode);
		getSupportActionBar().invalidateOptionsMenu();
	}

	@Override
	public void onQuickActionsClosed(QuickActionItem actionItem) {
		super.onQuickActionsClosed(actionItem);
		// Clearing the rect undoes the one set in onQuickActionsShown.
		drawerLayout.setQuickActionsRect(null);
	}

	@Override
	public void onQuickActionsShown(QuickActionItem actionItem) {
		super.onQuickActionsShown(actionItem);
		drawerLayout.setQuickActionsRect(actionItem);
	}

	public CustomTabletLandscapeToolbar getTabletToolbar() {
		return (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
	}

	public class ActionBarStateListener extends ActionBarStateListenerBase {
		@Override
		public void onDrawerLockChanged(boolean isLocked) {
			// A locked drawer passes true, together with whether a mail is open. An unlocked
			// drawer passes false for both flags.
			getActionBarHelper().update(isLocked, isLocked && hasMailFragment());
		}

	}


	private boolean hasMailFragment() {
		return getMailViewFragment() != null;
	}

	@Override
	public void onToolbarChanged(int oldValue, int newValue) {
		getSupportActionBar().invalidateOptionsMenu();
	}

	@Override
	public void onActionModeStarted() {
		// Starting web action mode leaves list edit mode, hides the normal toolbar layout, and
		// points a new helper at the action mode bar.
		findMailsFragment().exitEditMode();
		findViewById(R.id.toolbar_layout).setVisibility(View.INVISIBLE);
		actionBarHelper = createActionBarHelper(true);
		MailMenuFragment menuFragment = getMenuFragment();
		if (menuFragment != null) {
			menuFragment.updateMenu();
		}
		// getMailViewFragment is called without a null check, so a mail view must be open when
		// action mode starts or finishes.
		getMailViewFragment().attachToolbar();
	}

	@Override
	public void onActionModeFinished() {
		findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
		// Restores the normal toolbar layout and a helper bound to it, reversing
		// onActionModeStarted.
		actionBarHelper = createActionBarHelper(false);
		MailMenuFragment menuFragment = getMenuFragment();
		if (menuFragment != null) {
			menuFragment.updateMenu();
		}
		getMailViewFragment().attachToolbar();
	}

	@Override
	public View getContentView() {
		// Two-panel mode returns the mail view container. Otherwise it returns the list fragment's
		// view, or null when the fragment is absent.
		if (isTwoPanelMode()) {
			return getMailViewContainer();
		} else {
			MailListFragment listFragment = findMailsFragment();
			return listFragment == null ? null : listFragment.getView();
		}
	}

	@Override
	public void replyToMail() {
		// Each reply action does nothing when no mail is open.
		if (getMailViewFragment() != null) {
			getMailViewFragment().reply();
		}
	}

	@Override
	public void replyAllToMail() {
		if (getMailViewFragment() != null) {
			getMailViewFragment().replyAll();
		}
	}

	@Override
	public void forwardMail() {
		if (getMailViewFragment() != null) {
			getMailViewFragment().forward();
		}
	}
	@Override
	public void onLogout(MailboxProfile profile) {
		// Logging out of the last account restarts at the splash screen with that login and
		// finishes this activity.
		SplashScreenActivity.start(this, profile.getLogin());
		finish();
	}

	private class FolderDrawerListener implements DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// The cast and call need the folders fragment under its tag, which initDrawerLayout
			// adds.
			FoldersFragment foldersFragment = (FoldersFragment) findFragmentByTag("navigation_drawer_folders");
			foldersFragment.onDrawerOpened();
			MailsAbstractFragment fragment = getMailsFragment();
			if(fragment != null){
				fragment.onFoldersDrawerOpened();
			}
			// Opening the drawer tells both fragments, then refreshes the action bar with the mail
			// view presence.
			getActionBarHelper().update(true, hasMailFragment());
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			FoldersFragment foldersFragment = (FoldersFragment) findFragmentByTag("navigation_drawer_folders");
			foldersFragment.onDrawerClosed();
		}

		@Override
		public void onDrawerStateChanged(int newState) {

		}
	}

	public void closeDrawerIfOpen() {
		// The drawer is looked up again and checked for null, so this method also works where the
		// field would not be set.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer != null && drawer.isDrawerOpen(Gravity.LEFT)) {
			drawer.closeDrawer(Gravity.LEFT);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Registered after resume completes, and released in onStop.
		registerDrawerListener();
	}

	public void releaseDrawerListener() {
		unregisterDrawerListener();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Otherwise the mail list may consume it, and only if it
		// does not does default handling run.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			MailsAbstractFragment mailsFragment = (MailsAbstractFragment) findFragmentByTag("navigation_drawer_mails");
			if (mailsFragment == null || !mailsFragment.handleBackPressed()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the folders drawer and is consumed. Other keys go to the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			toggleFoldersDrawer();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		getDataManager().removeLogoutLastAccountListener(this);
		super.onDestroy();
	}

	@Override
	protected boolean hasOpenedMail() {
		return getMailViewFragment() != null;
	}

	@Override
	protected void onHeaderSelected(HeaderInfo headerInfo) {
		super.onHeaderSelected(headerInfo);
		findMailsFragment().setCurrentHeader(headerInfo);
	}

	@Override
	public void toggleFoldersDrawer() {
		toggleDrawer();
	}

	@Override
	public boolean isTwoPane() {
		return isTwoPanelMode();
	}

	@Override
	public int getToolbarMinHeight() {
		return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
	}

	private void toggleDrawer() {
		// Toggling is ignored unless the activity is resumed.
		if (isActivityResumed()) {
			boolean isOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
			// The drawer is unlocked before toggling, so a locked drawer can still be opened or
			// closed from here.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			if (isOpen) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				drawerLayout.openDrawer(Gravity.LEFT);
				FoldersFragment foldersFragment = (FoldersFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders");
				// The folders fragment hears of the opening right away. onDrawerOpened follows
				// through the listener once the drawer is fully open.
				foldersFragment.onDrawerOpening();
			}
		}
	}

	@Override
	public void onFolderLoginCancelled(MailBoxFolder folder) {
		// Cancelling login in folder 7 falls back to folder 0. Cancelling in folder 0 moves to the
		// next account, or finishes the activity when there is none.
		if (folder.getId() != 0L) {
			getDataManager().setFolderId(0L);
		} else {
			switchToNextAccount();
		}
		super.onFolderLoginCancelled(folder);
	}

	private void switchToNextAccount() {
		// The cast needs the data manager to be a DefaultDataManagerImpl, the type that offers
		// getNextMailboxProfile here.
		DefaultDataManagerImpl dataManager = ((DefaultDataManagerImpl)getDataManager());
		MailboxProfile profile = dataManager.getNextMailboxProfile();
		if(profile!=null){
			getDataManager().setAccount(profile);
		} else {
			finish();
		}
	}

	@Override
	public void showEditModeTutorial(EditModeTutorialView.AvatarsParams params) {
		// The drawer is closed only when the activity is resumed. The tutorial is added in either
		// case.
		if (isActivityResumed()&&isDrawerOpened()) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}

		EditModeTutorialFragment fragment = new EditModeTutorialFragment();
		Bundle args = new Bundle();
		args.putParcelable("avatar_params", params);
		fragment.setArguments(args);
		// Replace puts the tutorial in the container under EDIT_MODE_TUTORIAL, the tag
		// updateEditModeTutorial looks up.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, fragment, "EDIT_MODE_TUTORIAL")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();

	}

	private boolean isDrawerOpened() {
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	@Override
	public void updateEditModeTutorial(EditModeTutorialView.AvatarsParams params) {
		EditModeTutorialFragment fragment = (EditModeTutorialFragment) getSupportFragmentManager()
				.findFragmentByTag("EDIT_MODE_TUTORIAL");
		if (fragment != null) {
			// With no tutorial shown, the new params are dropped.
			fragment.updateAvatarsParams(params);
		}
	}

	@Override
	public void setToolbarTag(String key) {
		View toolbar = findViewById(R.id.toolbar);
		if(toolbar != null){
			// The tag is set only when the layout has a toolbar view.
			toolbar.setTag(key);
		}
	}

	private static class AccountSwitchEvent extends SetAccountEvent<SlideStackActivity> {

		private static final long serialVersionUID = -4559533904620414283L;

		public AccountSwitchEvent(SlideStackActivity object, MailboxProfile accountName) {
			super(object, accountName);
		}

		@Override
		public void access(AccessCallBackHolder holder)
				throws AccessibilityException {
			// After the base account access, the folder id is reset to 0 for the new account.
			super.access(holder);
			getDataManager().setFolderId(0L);
		}

		@Override
		public void onSignInButtonClick() {
			super.onSignInButtonClick();
			getDataManager().setFolderId(0L);
		}
	}

	/**
	 * Reads the thread setting of the current profile and remembers whether the profile was available.
	 */
	static class ThreadInfoProvider {
		private final Context context;
		private boolean profileMissing;

		ThreadInfoProvider(Context context) {
			// Only the application context is kept, so the provider holds no reference to the
			// activity.
			this.context = context.getApplicationContext();
		}

		public String getThreadsSetting(String defaultValue) {
			CommonDataManager manager = CommonDataManager.from(context);
			MailboxContext mailboxContext;
			MailboxProfile profile = null;
			// The flag is true if any link of manager, mailbox context or profile is null. It
			// reflects only the most recent getThreadsSetting call and is false before the first one.
			profileMissing = manager == null || (mailboxContext = manager.getMailboxContext()) == null ||
					(profile = mailboxContext.getProfile()) == null;
			// With a profile, the result is "true" or "false" from the profile's thread
			// preference.
			return profileMissing ? "" : String.valueOf(ThreadPreferences.isThreadsEnabled(context, profile));
		}

		public boolean isProfileMissing() {
			return profileMissing;
		}
	}

	/**
	 * Runs the analytics work on the "IPC" executor, holding the activity only weakly.
	 */
	private static class AnalyticsTask extends MailCommand {
		private WeakReference<Activity> activityRef;

		@Override
		protected Object onExecute(CommandContext context) {
			return runAnalytics(context);
		}

		public AnalyticsTask(Activity activity) {
			super(null);
			activityRef = new WeakReference<Activity>(activity);
		}

		@NonNull
		@Override
		protected CommandExecutor selectCodeExecutor(CommandContext context) {
			return context.getSingleCommandExecutor("IPC");
		}

		protected Void runAnalytics(CommandContext context) {
			// If the activity has been collected, nothing is reported. The result is null in both
			// cases.
			Activity activity = activityRef.get();
			if (activity != null) {
				AnalyticsManager.reportActivityStart(activity);
			}
			return null;
		}
	}
}
