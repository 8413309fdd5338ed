/*
 * Adds a storing step to the headers request: HeadersCommand's own execution runs first. An OK
 * answer's header list is then handed, with the page offset from the params, to the Storage given
 * at construction.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.content.MailMessage;

import java.util.List;

/**
 * Loads a page of headers and stores it on the device.
 */
@UrlPath(segments = {"api", "v1", "messages"})
public class RefreshHeadersCommand extends HeadersCommand {

    public interface Storage {
        /**
         * Stores the page of headers that starts at the offset.
         */
        void store(List<MailMessage> headers, int offset) throws Exception;
    }

    private final Storage storage;

    public RefreshHeadersCommand(Context context, Params params, Storage storage) {
        super(context, params);
        this.storage = storage;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CommandStatus<?> status = super.onExecute(context);
        if (CommandStatusHelper.statusOK(status)) {
            try {
                // The OK data is taken to be HeadersCommand's Result; the offset tells the Storage
                // where in the whole list this page begins.
                storage.store(((Result) status.getData()).getHeaders(), getParams().getOffset());
            } catch (Exception e) {
                // A storing failure replaces the OK status, so a caller gets OK only for a page
                // that was stored.
                return new CommandStatus.ERROR<>(e);
            }
        }
        // Statuses other than OK are returned untouched, and nothing is stored for them.
        return status;
    }
}
