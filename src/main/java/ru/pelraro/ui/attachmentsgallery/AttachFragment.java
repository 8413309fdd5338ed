/*
 * Base of one gallery page. It reads its attachment, preview info, message id and sender from its
 * arguments, and drives downloading and saving through access events. The loader clears the
 * failure flag, shows the loading view and submits a load command; on completion the file goes to
 * onFileLoaded, or the page enters its error state. Save, save as, share and open all end in
 * AttachSaveEvent, which saves into a folder and, for share and open, then starts an external
 * activity with the saved file. Subclasses supply the layout and the loading, content and error
 * views.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.Toast;

import com.my.mail.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import ru.pelraro.StorageLocations;
import ru.pelraro.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.fragments.mailbox.PermissionCheckEvent;
import ru.pelraro.fragments.mailbox.SaveAllAttachesEvent;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.attach.LoadedAttach;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.ui.BackPressHandler;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.immerse.ImmerseEffect;

/**
 * A gallery page of one attachment of a message: it downloads the file from the server, and saves,
 * shares or opens it.
 */
public abstract class AttachFragment extends BaseMailboxFragment implements AttachPage, ImmerseEffectProvider, BackPressHandler {

    /**
     * Argument key of the serialized AttachHolder that the getters below read.
     */
    static final String ARG_ATTACH = "attach_holder";

    /**
     * The immersive mode of the gallery's screen.
     */
    public interface ImmerseEffectHolder {
        ImmerseEffect getEffect();

        boolean isLocked();
    }

    /**
     * Moves a rectangle between two others.
     */
    public static class BoundsEvaluator implements TypeEvaluator<Rect> {
        @Override
        public Rect evaluate(float fraction, Rect from, Rect to) {
            // Each edge moves by its own rounded share of the distance. For example, a left edge
            // going from 100 to 0 at fraction 0.25 becomes 100 + round(-25) = 75.
            return new Rect(from.left + Math.round((to.left - from.left) * fraction),
                    from.top + Math.round((to.top - from.top) * fraction),
                    from.right + Math.round((to.right - from.right) * fraction),
                    from.bottom + Math.round((to.bottom - from.bottom) * fraction));
        }
    }

    private File file;
    private boolean loadFailed;

    protected AttachInformation getAttach() {
        return ((AttachPagerAdapter.AttachHolder) getArguments().getSerializable(ARG_ATTACH)).getAttach();
    }

    protected AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
        AttachPagerAdapter.AttachHolder holder = (AttachPagerAdapter.AttachHolder) getArguments().getSerializable(ARG_ATTACH);
        // Null unless the holder is marked opened, which turns off the thumbnail animation in
        // AnimatedAttachFragment.
        return holder.isOpened() ? holder.getPreviewInfo() : null;
    }

    private String getMessageId() {
        return getArguments().getString("mail_id");
    }

    private String getFrom() {
        return getArguments().getString("from");
    }

    @Override
    public void setListener(AttachPage.Listener listener) {
    }

    public void performAccessEvent(BaseAccessEvent event) {
        // The event receives this page before it runs, so events that keep the page in a transient
        // field, such as SaveAttachEvent, can reach it.
        event.onAttach(this);
        handleAccessEvent(event);
    }

    public void registerDetachable(Detachable detachable, SingleDetach detach) {
        addDetachableWithDetach(detachable, detach);
    }

    public void markLoadFailed() {
        loadFailed = true;
    }

    protected boolean isLoadFailed() {
        return loadFailed;
    }

    public boolean isFileLoaded() {
        // True once onFileLoaded has stored a file; a failed load leaves it unchanged.
        return file != null;
    }

    /**
     * Downloads the attachment and hands its file to onFileLoaded, or shows the error.
     */
    public AttachLoader getAttachLoader() {
        // Returns a new loader on each call; the loader holds no state and works on this page's
        // fields.
        return new AttachLoader();
    }

    public class AttachLoader {
        public void load() {
            // Cleared before the request so a retry starts clean; a failed completion sets it
            // again.
            loadFailed = false;
            showLoadingView();
            performAccessEvent(new LoadAttachEvent(AttachFragment.this));
        }
    }

    protected void onFileLoaded(File file) {
        this.file = file;
    }

    /**
     * Saving to the cloud is offered only in the builds that have it.
     */
    public void saveToCloud() {
    }

    public ImmerseEffectHolder getImmerseEffectHolder() {
        Activity activity = getActivity();
        // Null when the hosting activity does not implement the holder.
        return activity instanceof ImmerseEffectHolder ? (ImmerseEffectHolder) activity : null;
    }

    public void updateOptionsMenu() {
        if (getActivity() != null) {
            // The activity is null while the page is detached, so the menu is rebuilt only while
            // attached.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Puts the page back as it was shown first, as when the user turns to another page.
     */
    public void restoreImage() {
    }

    public int getMenuId() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void showContentView();

    protected abstract void setErrorState();

    protected abstract void showLoadingView();

    @Override
    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        // The file browser returns the chosen folder under this extra; a cancel or a missing
        // intent saves nothing.
        if (requestCode == RequestCode.SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null) {
            performAccessEvent(new AttachSaveEvent(this, data.getStringExtra("EXT_FOLDER_FOR_SAVE")));
        }
    }

    private void startExternalActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(getActivity(), R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT).show();
        }
    }

    private static class LoadAttachEvent extends FragmentAccessEvent<AttachFragment> {
        private static final long serialVersionUID = 1L;

        LoadAttachEvent(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Throws when the page or the data manager is gone, so the request is never built for
            // a detached page.
            AttachFragment fragment = getFragmentOrThrow();
            MailboxContext mailboxContext = getDataManagerOrThrow().getMailboxContext();
            // The event itself is the callback, so onComplete receives the finished command.
            getDataManagerOrThrow().submitRequest(mailboxContext.getTransport().createLoadAttachCmd(getAppContextOrThrow(),
                    mailboxContext, fragment.getFrom(), fragment.getMessageId(), (Attach) fragment.getAttach(), null), this);
        }

        @Override
        public void onComplete(AttachFragment fragment, MailCommand command) {
            onEventComplete();
            Object status = command.getResult();
            // On success the data is a LoadedAttach whose file is stored; any other status counts
            // as a failure.
            if (status instanceof CommandStatus.OK) {
                fragment.onFileLoaded(((LoadedAttach) ((CommandStatus<?>) status).getData()).getFile());
            } else if (fragment.getView() != null) {
                fragment.markLoadFailed();
                fragment.setErrorState();
            }
        }
    }

    /**
     * Saves the attachment into a folder (the cache when none), then hands the file to the intent
     * of the action, if it has one.
     */
    static class AttachSaveEvent extends SaveAllAttachesEvent<AttachFragment> {
        private static final long serialVersionUID = 1L;

        AttachSaveEvent(AttachFragment fragment, String folder) {
            // Saves a one-item list holding just this page's attachment, with the message id and
            // sender, into the given folder.
            super(fragment, Collections.singletonList(fragment.getAttach()), fragment.getMessageId(), fragment.getFrom(), folder);
        }

        @Override
        public void onSuccessComplete(AttachFragment fragment, MailCommand command, String accountEmail) {
            super.onSuccessComplete(fragment, command, accountEmail);
            // The result data is a map of saved files; with one attachment, its single value is
            // this attachment's file.
            File file = (File) ((Map<?, ?>) ((CommandStatus<?>) command.getResult()).getData()).values().iterator().next();
            Intent intent = getIntent(fragment, new AttachmentIntents(fragment.getActivity(), fragment.getAttach().getContentType()), file);
            // An activity starts only when a subclass builds an intent, and only while the page is
            // added.
            if (intent != null && fragment.isAdded()) {
                fragment.startExternalActivity(intent);
            }
        }

        Intent getIntent(AttachFragment fragment, AttachmentIntents intents, File file) {
            // A plain save opens nothing afterwards.
            return null;
        }
    }

    /**
     * "Save": into the Downloads folder. It is given its page when the page performs it.
     */
    public static class SaveAttachEvent extends BaseAccessEvent<AttachFragment> {
        private static final long serialVersionUID = 1L;
        private transient AttachFragment fragment;

        @Override
        public void onAttach(AttachFragment target) {
            fragment = target;
        }

        @Override
        public void onDetach() {
            fragment = null;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The page is set only through onAttach, so the event fails here if it runs while
            // detached.
            if (fragment == null) {
                throw new AccessibilityException("The page of " + this + " is detached");
            }
            // Takes itself off the page's detachables before handing over to a save event.
            fragment.removeDetachable(this);
            // Saves into the device's downloads directory through an ordinary AttachSaveEvent.
            fragment.performAccessEvent(new AttachSaveEvent(fragment,
                    StorageLocations.from(fragment.getContext()).getDownloadsDir().getAbsolutePath()));
        }
    }

    /**
     * "Save as": the user picks the folder in the file browser first.
     */
    public static class SaveAsAttachEvent extends PermissionCheckEvent<AttachFragment> {
        private static final long serialVersionUID = 1L;

        public SaveAsAttachEvent(AttachFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The parent's access runs first; the browser is then started in folder-only mode.
            super.access(holder);
            AttachFragment fragment = getFragmentOrThrow();
            // The result comes back through onActivityResult as SAVE_ATTACHMENT, which saves into
            // the chosen folder.
            fragment.startActivityForResult(new Intent(fragment.getActivity(), MailFileBrowserActivity.class)
                    .putExtra("extra_only_folder", true), RequestCode.SAVE_ATTACHMENT);
            // Completes now, because the save is a new event started from the result.
            onEventComplete();
        }
    }

    public static class ShareAttachEvent extends AttachSaveEvent {
        private static final long serialVersionUID = 1L;

        public ShareAttachEvent(AttachFragment fragment) {
            // Passes no folder, as opening does too.
            super(fragment, null);
        }

        @Override
        Intent getIntent(AttachFragment fragment, AttachmentIntents intents, File file) {
            // Wraps the share intent in a chooser titled with the share string.
            return Intent.createChooser(intents.createShareIntent(file), fragment.getString(R.string.share_title));
        }
    }

    public static class OpenAttachEvent extends AttachSaveEvent {
        private static final long serialVersionUID = 1L;

        public OpenAttachEvent(AttachFragment fragment) {
            super(fragment, null);
        }

        @Override
        Intent getIntent(AttachFragment fragment, AttachmentIntents intents, File file) {
            // Builds the open intent for the saved file; the intents helper was created with the
            // attachment's content type.
            return intents.createOpenIntent(file);
        }
    }
}
