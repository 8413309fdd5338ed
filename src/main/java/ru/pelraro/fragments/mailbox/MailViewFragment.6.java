package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.FileStorage;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.ctrl.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ctrl.dialogs.FolderSelectionDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdBannerListener;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLauncher;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MarkNoSpamOperation;
import ru.pelraro.mailbox.content.impl.MoveTrashOperation;
import ru.pelraro.mailbox.content.impl.RemoveFromTrashOperation;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.dialog.DialogManager;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.holder.ViewHolderItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener,
		AttachmentListAdapter.AttachmentListListener, MailItemAdapter.MailItemListener,
		MailFooterState.Listener, MailFragmentCallback, SmartReplyView.SmartReplyListener,
		SortedHeaderContainer.VisibilityGate, PositionListener, AttachActions,
		BubblePopupWindow.Listener {

	private static final String DELETE_COMMAND_TAG = "MoveFromTrash";

	private static final String MOVE_TRASH_COMMAND_TAG = "MoveTrash";

	private static final String SPAM_COMMAND_TAG = "MarkSpam";

	private static final String NO_SPAM_COMMAND_TAG = "MarkNoSpam";

	private static final String COMPLETE_COMMAND_TAG_MOVE = "MoveCompleteDialog";

	private static final String FOLDER_SELECTION_TAG = "FOLDER_SELECTION_DIALOG";

	private static final String COMPLETE_COMMAND_TAG_SPAM = "MarkSpamComplete";


	static class AdSlot {
		private final boolean hidden;

		/**
		 * Passing null throws NullPointerException when the Boolean is unboxed.
		 */
		AdSlot(Boolean show) {
			hidden = !show;
		}


		public String getBannerKey(String defaultKey) {
			return "banner";
		}

		public boolean isHidden() {
			return hidden;
		}
	}

	private static final class FragmentFactory {
		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
			return newInstance(headerInfo, false);
		}

		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimary) {
			// The header and primary flag go into the arguments Bundle, which the framework
			// restores when it recreates the fragment.
			Bundle args = new Bundle();
			args.putParcelable("extra_mail_header_info", headerInfo);
			args.putBoolean("extra_is_primary_fragment", isPrimary);
			MailViewFragment fragment = createFragment(headerInfo);
			fragment.setArguments(args);
			return fragment;
		}

		private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
			MailViewFragment result;
			// A header from folder 500000 gets the MailHeaderFromToFragment subclass. A null
			// header falls back to the plain fragment.
			if (headerInfo == null || headerInfo.getFolderId() != 500000L)
				result = new MailViewFragment();
			else
				result = new MailHeaderFromToFragment();
			return result;
		}
	}

	/**
	 * Maps an attachment action to the intent for a file. NONE yields null, which
	 * startExternalActivity treats as nothing to start.
	 */
	private enum AttachmentAction {
		NONE() {
			@Override
			Intent perform(AttachmentIntents helper, File source) {
				return null;
			}
		},
		SHARE() {
			@Override
			Intent perform(AttachmentIntents helper, File source) {
				return helper.createShareIntent(source);
			}
		},
		OPEN() {
			@Override
			Intent perform(AttachmentIntents helper, File source) {
				return helper.createOpenIntent(source);
			}
		};

		abstract Intent perform(AttachmentIntents helper, File source);
	}

	/**
	 * Appends page scripts to message content off the caller's thread. The params must be a
	 * String, or the cast throws ClassCastException.
	 */
	private static class ScriptAppendCommand extends MailCommand {

		public ScriptAppendCommand(String content) {
			super(content);
		}

		@Nullable
		@Override
		protected Object onExecute(CommandContext context) {
			return appendPageScripts(context);
		}

		@Override
		@NonNull
		protected CommandExecutor selectCodeExecutor(CommandContext context) {
			// Work runs on the single-command executor registered under "COMPUTATION".
			return context.getSingleCommandExecutor("COMPUTATION");
		}

		@Nullable
		protected String appendPageScripts(CommandContext context) {
			String data = (String) getParams();
			return MessageRenderJsBridge.appendScripts(data);
		}
	}

	private DialogManager dialog;
	private CommonDataManager dataManager;
	private MailApplication application;
	private BaseWebView webView;
	private CheckableImageView checkableImage;
	private CardListAdapter adapter;
	private RecyclerView recyclerView;
	private TextView subjectView;
	private HeaderInfo<?> headerInfo;
	private ContentController viewTracker = new ContentController();
	private MailMessageContainer messageContainer;
	private ActionBarHelper actionMenuHelper;
	private AttachClickActions attachClickActions = new AttachClickActions();
	private CheckableImageView flagView;

	private void setHeaderInfo(HeaderInfo<?> headerInfo) {
		this.headerInfo = headerInfo;
		// Buttons and flags refresh only once both views exist. The options menu is invalidated
		// every time, so getActivity() must be non-null when this is called.
		if (checkableImage != null && flagView != null) {
			setButtonsEnabled(this.headerInfo.isComparableWithMailMessage());
			setFlagChecked(this.headerInfo.isNew());
			setFlagState(this.headerInfo.isFlagged());
		}
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The mailto test must come before the link test. extractMailto also accepts anchors that
		// pass the web-URL check, so testing for a link first would show the link menu for a
		// mailto anchor.
		if (v.getId() == webView.getId()) {
			WebView.HitTestResult result = webView.getHitTestResult();
			if (hasMailto(result)) {
				addEmailMenu(menu);
			} else if (isWebUrlResult(result)) {
				addLinkMenu(menu);
			} else if (isImageWebUrl(result)) {
				addImageMenu(menu, extractHitUrl(webView.getHitTestResult()));
			}
		}
	}

	private void addEmailMenu(ContextMenu menu) {
		menu.add(0, R.id.action_email_copy, 0, getString(R.string.action_email_copy)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_email_send, 0, getString(R.string.action_email_send)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_email_find, 0, getString(R.string.action_email_find)).setOnMenuItemClickListener(this);
	}

	private void addLinkMenu(ContextMenu menu) {
		menu.add(0, R.id.action_link_open, 0, getString(R.string.action_link_open)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_link_copy, 0, getString(R.string.action_link_copy)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_link_share, 0, getString(R.string.action_link_share)).setOnMenuItemClickListener(this);
	}

	private void addImageMenu(ContextMenu menu, String url) {
		// The image menu includes the link items, with the image URL as its header.
		addLinkMenu(menu);
		menu.setHeaderTitle(url);
		menu.add(0, R.id.action_image_save, 0, getString(R.string.action_image_save)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_image_save_as, 0, getString(R.string.action_image_save_as))
				.setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_image_share, 0, getString(R.string.action_image_share)).setOnMenuItemClickListener(
				this);
		menu.add(0, R.id.action_image_open, 0, getString(R.string.action_image_open)).setOnMenuItemClickListener(this);
	}

	private static boolean hasMailto(WebView.HitTestResult result) {
		return extractMailto(result) != null;
	}

	private static boolean isWebUrlResult(WebView.HitTestResult result) {
		return result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
				&& result.getExtra() != null && Patterns.WEB_URL.matcher(result.getExtra()).matches();
	}

	private static boolean isImageWebUrl(WebView.HitTestResult result) {
		return result != null && isImageType(result) && result.getExtra() != null
				&& Patterns.WEB_URL.matcher(result.getExtra()).matches();
	}

	private static boolean isImageType(@NonNull WebView.HitTestResult result) {
		int type = result.getType();
		return type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
	}

	@Nullable
	private static String extractMailto(WebView.HitTestResult result) {
		String resultMail = null;
		// An EMAIL_TYPE hit already carries the bare address. Anchors go through the mailto
		// decoder instead, and a null result here means no address was found.
		boolean isEmail = result != null && result.getType() == WebView.HitTestResult.EMAIL_TYPE;
		if (isEmail)
			resultMail = result.getExtra();
		else if (isWebUrlResult(result)) {
			String url = extractHitUrl(result);
			url = MailtoUtils.decodeMailtoUrl(url);
			if (url != null)
				resultMail = url.substring("mailto:".length());
		}
		return resultMail;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Known ids default to handled. Unknown ids return false so the click falls through to
		// other handlers.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_email_copy:
			copyEmail(extractMailto(webView.getHitTestResult()));
			break;
		case R.id.action_email_send:
			shareEmail(extractMailto(webView.getHitTestResult()));
			break;
		case R.id.action_email_find:
			searchFrom(extractMailto(webView.getHitTestResult()));
			break;
		case R.id.action_link_copy:
			copyLink();
			break;
		case R.id.action_link_open: {
			openLinkInTab();
			break;
		}
		case R.id.action_link_share:
			shareLink();
			break;
		case R.id.action_image_save: {
			// Save, open and share all write to the same cache file, "attach.png", so each new
			// image overwrites the previous one.
			File targetFile = new File(FileStorage.from(getAppContext()).getCacheDir(), "attach.png");
			handleAccessEvent(new ImageSaveEvent(this, extractHitUrl(webView.getHitTestResult()), targetFile
					.getAbsolutePath()));
			break;
		}
		case R.id.action_image_save_as: {
			saveImageAs();
			break;
		}
		case R.id.action_image_share:
			shareImage(extractHitUrl(webView.getHitTestResult()));
			break;
		case R.id.action_image_open:
			openImage(extractHitUrl(webView.getHitTestResult()));
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void saveImageAs() {
		attachClickActions.reset();
		requestSaveFolder();
	}

	private void requestSaveFolder() {
		handleAccessEvent(new SaveAttachmentEvent(this));
	}

	private void startExternalActivity(Intent intent) {
		// A null intent, as produced by AttachmentAction.NONE, is ignored.
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException | SecurityException e) {
				Toast.makeText(getActivity(), R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void openImage(String extractHitUrl) {
		File targetFile = new File(FileStorage.from(getAppContext()).getCacheDir(), "attach.png");
		ImageSaveEvent event = new ImageSaveEvent(this, extractHitUrl, targetFile.getAbsolutePath());
		event.setAction(AttachmentAction.OPEN);
		handleAccessEvent(event);
	}

	private void shareImage(String extractHitUrl) {
		File targetFile = new File(FileStorage.from(getAppContext()).getCacheDir(), "attach.png");
		ImageSaveEvent event = new ImageSaveEvent(this, extractHitUrl, targetFile.getAbsolutePath());
		event.setAction(AttachmentAction.SHARE);
		handleAccessEvent(event);
	}

	private void copyLink() {
		new ClipboardCopyAction(R.string.clipboard_label_url, extractHitUrl(webView.getHitTestResult()),
				R.string.copied_to_clipboard_toast_url).perform(getActivity());
	}

	private void openLinkInTab() {
		ChromeTabsLauncher.forUrl(extractHitUrl(webView.getHitTestResult())).launch(getActivity());
	}

	private void shareLink() {
		String urlToShare = extractHitUrl(webView.getHitTestResult());
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	private static String extractHitUrl(WebView.HitTestResult result) {
		// result must be non-null, since no check is made here.
		return result.getExtra();
	}

	@Override
	public void copyEmail(String email) {
		new ClipboardCopyAction(R.string.clipboard_label_email, email, R.string.copied_to_clipboard_toast_email)
				.perform(getActivity());
	}

	@Override
	public void onShareItemClick(ViewHolderItem shareItem) {
		// The item's string form is used as the address to write to.
		String data = shareItem.toString();
		shareEmail(data);
	}

	public void shareEmail(String email) {
		// setPackage keeps this intent inside the app. EXTRA_EMAIL takes a String array even for a
		// single address.
		Intent shareIntent = WriteActivity.newIntent(Intent.ACTION_SEND).setClass(getActivity(), SharingActivity.class)
				.addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain").setPackage(getActivity().getPackageName())
				.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		startActivity(shareIntent);
	}

	@Override
	public void searchFrom(String email) {
		// The Parcelable cast selects the putExtra(String, Parcelable) overload.
		Intent searchIntent = new Intent(getActivity(), SearchActivity.class).putExtra(
				"extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(email))
				.putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
				.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(searchIntent);
	}

	@Analytics
	public void moveToFolder() {
		FolderSelectionDialog dialog = FolderSelectionDialog.newInstance(R.string.action_move_to_folder,
				new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()), new MailsUndoStringProvider(1),
				new WaitForActionDialogComplereFactory(), headerInfo.getFolderId(), 500014L);
		dialog.setRequestCode(RequestCode.MOVE_DIALOG);
		// commitAllowingStateLoss lets the dialog be added even after state was saved. It may then
		// be missing when the activity is recreated.
		getFragmentManager().beginTransaction().add(dialog, FOLDER_SELECTION_TAG).commitAllowingStateLoss();

		ContextWrapper appContext;
		// While detached, a placeholder AnalyticsAware stands in for the context. The instanceof
		// check below then skips tracking, so the event is recorded only while the fragment is
		// attached.
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		// LinkedHashMap keeps the parameters in insertion order, Action then Thread.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Move"));
		params.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	public void removeDialogs() {
		// Every dialog this fragment may have added is removed by its tag.
		removeFragmentByTag(MOVE_TRASH_COMMAND_TAG);
		removeFragmentByTag(DELETE_COMMAND_TAG);
		removeFragmentByTag(SPAM_COMMAND_TAG);
		removeFragmentByTag(NO_SPAM_COMMAND_TAG);
		removeFragmentByTag(COMPLETE_COMMAND_TAG_MOVE);
		removeFragmentByTag(FOLDER_SELECTION_TAG);
		removeFragmentByTag(COMPLETE_COMMAND_TAG_SPAM);
		removeFragmentByTag("tag_selsec_emails_spinner");
		removeFragmentByTag("save_all_attaches_dialog");
	}

	private void removeFragmentByTag(String tag) {
		Fragment fragmentByTag;
		// A detached fragment has no usable fragment manager, so the lookup is skipped and nothing
		// is removed.
		if (isAdded()) {
			fragmentByTag = getFragmentManager().findFragmentByTag(tag);
		} else {
			fragmentByTag = null;
		}
		if (fragmentByTag != null) {
			getFragmentManager().beginTransaction().remove(fragmentByTag).commitAllowingStateLoss();
			// The removal runs right away, so the tag is gone before the next lookup or any later
			// add under the same tag.
			getFragmentManager().executePendingTransactions();
		}
	}

	private void deleteOrMoveToBin() {
		// 500002 is the trash folder: mails already there are removed for good
		if (headerInfo.getFolderId() != 500002L) {
			moveToTrash();
		} else {
			deleteFromTrash();
		}
	}

	@Analytics
	private void deleteFromTrash() {
		EditorFactory.MailsEditorFactory editorFactory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId());
		MailsUndoStringProvider uiCommandResultPlurals = new MailsUndoStringProvider(1);
		WaitForActionDialogComplereFactory dialogFactory = new WaitForActionDialogComplereFactory();
		new RemoveFromTrashOperation.Builder().setEditorFactory(editorFactory).setProvider(uiCommandResultPlurals)
				.setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG).setDialogFactory(dialogFactory)
				.setDialogResultReceiver(getDialogHostView()).setFragmentManager(getActivity().getSupportFragmentManager()).build().submit();
		ContextWrapper appContext;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action",String.valueOf("Delete"));
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	@Analytics
	private void moveToTrash() {
		MailsUndoStringProvider uiCommandResultPlurals = new MailsUndoStringProvider(1);
		EditorFactory.MailsEditorFactory editorFactory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId());
		WaitForActionDialogComplereFactory dialogFactory = new WaitForActionDialogComplereFactory();
		new MoveTrashOperation.Builder().setProvider(uiCommandResultPlurals).setEditorFactory(editorFactory)
				.setDialogResultReceiver(getDialogHostView()).setFragmentManager(getActivity().getSupportFragmentManager())
						.setRequestCode(RequestCode.REMOVE_DIALOG).setDialogFactory(dialogFactory).build().submit();
		ContextWrapper appContext;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action",String.valueOf("MoveToBin"));
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	@Analytics
	private void markAsSpam() {
		// The spam dialog is added under SPAM_COMMAND_TAG, so removeDialogs can find it later.
		CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(
				new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()), new MailsUndoStringProvider(1));
		dialog.setRequestCode(RequestCode.SPAM_DIALOG);
		getFragmentManager().beginTransaction().add(dialog, SPAM_COMMAND_TAG).commitAllowingStateLoss();
		ContextWrapper appContext;
		Map<String, String> params;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		params = new LinkedHashMap<>();
		params.put("Action",String.valueOf("MarkSpam"));
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	@Analytics
	private void markAsNotSpam() {
		EditorFactory.MailsEditorFactory editorFactory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId());
		MailsUndoStringProvider uiCommandResultPlurals = new MailsUndoStringProvider(1);
		new MarkNoSpamOperation.Builder().setDialogResultReceiver(getDialogHostView()).setEditorFactory(editorFactory)
				.setProvider(uiCommandResultPlurals).setRequestCode(RequestCode.NO_SPAM_DIALOG)
						.setFragmentManager(getActivity().getSupportFragmentManager()).build().submit();
		ContextWrapper appContext;
		Map<String, String> params;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		params = new LinkedHashMap<>();
		params.put("Action",String.valueOf("MarkNotSpam"));
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	private class HitTestLinkHandler implements LinkActionHandler {
		@Override
		public void handle(String data) {
			String imageUrl = extractHitUrl(webView.getHitTestResult());
			// data is the chosen folder, and the file name is fixed. For example,
			// "/sdcard/Download" becomes "/sdcard/Download/attach.png".
			handleAccessEvent(new ImageSaveEvent(MailViewFragment.this, imageUrl, data + "/attach.png"));
		}
	}

	private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {
		/**
		 * Fixed so the serialized form of this event stays stable.
		 */
		private static final long serialVersionUID = -7373053558497504154L;

		SaveAttachmentEvent(MailViewFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// The inherited check runs first. If it throws, no browser is started and
			// onEventComplete is not reached.
			super.access(holder);
			MailViewFragment fragment = getFragmentOrThrow();
			Intent browseIntent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
			browseIntent.putExtra("extra_only_folder", true);
			// The chosen folder comes back to this fragment under RequestCode.SAVE_ATTACHMENT.
			fragment.startActivityForResult(browseIntent, RequestCode.SAVE_ATTACHMENT);
			// The transition override applies to the activity just started, so it must follow
			// startActivityForResult.
			fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
			onEventComplete();
		}
	}

	private class AdBannerPlacement extends BannerPlacement {

		AdBannerPlacement(Context context, Advertising.Location location, AdBannerListener adBannerListener) {
			super(context, location, adBannerListener);
		}

		@Override
		void applyItemRect(BannersAdapter.BannerHolder item, RectF result) {
			adBarHolder.computeVisibleRect(item.itemView, result);
		}
	}

	private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private CardListAdapter.ScrollObserver listener;

		MessageScrollListener(@NonNull CardListAdapter.ScrollObserver listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int dX, int dY) {
			listener.onContentScrolled();
			// Always keeps listening, so every scroll of the message reaches the observer.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class AttachSaveCallback implements LinkActionHandler {
		private final AttachInformation attachInformation;

		AttachSaveCallback(AttachInformation attachInformation) {
			this.attachInformation = attachInformation;
		}

		@Override
		public void handle(String folder) {
			// messageContent and accountEmail are read when the folder arrives, not when this
			// callback is built.
			handleAccessEvent(new AttachSaveEvent(MailViewFragment.this, attachInformation, messageContent.getId(),
					accountEmail, folder));
		}
	}

	private class AttachClickListener implements View.OnClickListener {
		private final Attach attach;

		AttachClickListener(Attach attach) {
			this.attach = attach;
		}

		@Override
		public void onClick(View view) {
			// A null attachment makes the click do nothing.
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}
}
