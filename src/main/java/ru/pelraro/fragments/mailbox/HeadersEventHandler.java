/*
 * Handles header event callbacks for a BaseMessagesController rather than for a fragment, and
 * keeps only the controller reference. When a refresh finishes, it stops the controller's refresh
 * indicator and two performance traces. It then picks the refresh command's status out of the
 * command group and maps that status onto the decor, the endless adapter's error flag, a toast
 * with sound, a folder reset or the controller's completion callback. Update and item-count events
 * are forwarded to the controller's callback and decor.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.RefreshHeadersCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.CommandWrapper;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.log.Log;

public class HeadersEventHandler<T extends MailItem<?>> implements GetMoreHeadersEvent.GetMoreHeadersReceiver<T>, RefreshMailHeadersEvent.RefreshHeadersReceiver<T>, UpdateHeadersEvent.UpdateHeadersReceiver<T> {

    private static final Log LOG = Log.getLog(HeadersEventHandler.class);

    private final BaseMessagesController<T, ?> controller;

    public HeadersEventHandler(BaseMessagesController<T, ?> controller) {
        this.controller = controller;
    }

    @Override
    public void deliverResult(MailCommand command) {
        controller.stopRefresh();
        PerformanceMonitor monitor = PerformanceMonitor.from(controller.getContext());
        monitor.getPullToRefreshTrace().stop();
        monitor.getRegisterAccountTrace().stop();

        // This is null when the group holds no RefreshHeadersCommand. Null then counts as an error
        // for the adapter flag and the toast branch.
        CommandStatus<?> status = findCommandStatus(command);
        updateDecor(status);
        // While IMAP activation is not ready, only the decor is updated. No error flag, toast or
        // callback follows.
        if (isImapNotReady(status)) {
            return;
        }
        // The error flag is only changed when online. When offline, the previous flag stays as it
        // was.
        if (isNetworkAvailable()) {
            LOG.d("setRefreshError status " + status);
            controller.getEndlessAdapter().setRefreshError(status == null || isErrorStatus(status));
        }
        if(status instanceof CommandStatus.FOLDER_ACCESS_DENIED){ }
        else if (status == null || isRefreshFailed(status)) {
            Context context = controller.getContext();
            Toast.makeText(context, context.getString(R.string.checknew_completed_with_error), Toast.LENGTH_SHORT).show();
            SoundService.getInstance(context).play(SoundEffect.create());
        } else if (status instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
            // A missing folder resets the data manager's folder id to 0 instead of reporting
            // completion.
            controller.getDataManager().setFolderId(0L);
        } else {
            controller.getCallback().onRefreshHeadersComplete();
        }
    }

    private boolean isImapNotReady(CommandStatus<?> status) {
        return status instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY;
    }

    /**
     * Assumes the command is a CommandGroup, and throws ClassCastException otherwise. It unwraps
     * one level of CommandWrapper and returns the value of the first RefreshHeadersCommand entry
     * in the results map's iteration order.
     */
    CommandStatus<?> findCommandStatus(MailCommand command) {
        for (Map.Entry entry : ((CommandGroup) command).getResults().entrySet()) {
            MailCommand mailCommand = (MailCommand) entry.getKey();
            if (mailCommand instanceof CommandWrapper) {
                mailCommand = ((CommandWrapper) mailCommand).getWrappedCommand();
            }
            if (mailCommand instanceof RefreshHeadersCommand) {
                return (CommandStatus<?>) entry.getValue();
            }

        }
        return null;
    }

    public void updateDecor(CommandStatus<?> status) {
        boolean isImapNotReady = isImapNotReady(status);
        controller.getMailsDecor().setImapNotReady(isImapNotReady);
        if (isImapNotReady) {
            // imap is not ready yet, so the other decor components are left as they are
            return;
        }
        // Not-modified, cancelled and not-executed results bring no new count, so the adapter's
        // current item count is kept. OK statuses take the count from the result. Anything else
        // shows an error when online and a no-network state when offline.
        if (status instanceof CommandStatus.NOT_MODIFIED || status instanceof CommandStatus.CANCELLED|| status instanceof CommandStatus.NOT_EXECUTED ) {
            setItemCount(getAdapter().getItemCount());
            controller.getMailsDecor().onRefreshSuccess();
        } else if (CommandStatusHelper.statusOK(status)) {
            setCountFromStatus(status);
            controller.getMailsDecor().onRefreshSuccess();
        } else if (isNetworkAvailable()) {
            controller.getMailsDecor().onRefreshError();
        } else {
            controller.getMailsDecor().onNoNetwork();
        }
    }

    public boolean isRefreshFailed(CommandStatus<?> status) {
        return !isNetworkAvailable() || isErrorStatus(status);
    }

    private boolean isNetworkAvailable() {
        return ActivityUtils.isNetworkAvailable(controller.getContext());
    }

    private boolean isErrorStatus(CommandStatus<?> status) {
        return status instanceof CommandStatus.ERROR || status instanceof CommandStatus.ERROR_RETRY_LIMIT_EXCEEDED;
    }

    @Override
    public boolean isCancelled() {
        // Stops the refresh indicator every time cancellation is queried, and never reports
        // cancellation.
        controller.stopRefresh();
        return false;
    }

    @Override
    public void onCommandStart(MailCommand command) {
    }

    @Override
    public void reloadHeaders() {
        controller.getHeadersAccessor().refreshHeaders();
    }

    @Override
    public void onHeadersUpdated(List<T> items) {
        controller.getCallback().onUpdateHeadersComplete(items);
    }

    @Override
    public void onItemCountChanged(long count) {
        showLoadingProgress(count);
    }

    @Override
    public BaseMailMessagesAdapter<T, ?> getAdapter() {
        return controller.getMailsAdapter();
    }

    @Override
    public EndlessAdapter getEndlessAdapter() {
        return controller.getEndlessAdapter();
    }

    private void showLoadingProgress(long totalCount) {
        controller.getMailsDecor().showLoadingProgress(totalCount);
    }

    private void setItemCount(long count) {
        controller.getMailsDecor().setItemCount(count);
    }

    protected void setCountFromStatus(CommandStatus<?> status) {
        // Assumes an OK status carries a HeadersCommand.Result. Any other data type throws
        // ClassCastException.
        setItemCount(((HeadersCommand.Result) status.getData()).getCount());
    }
}
