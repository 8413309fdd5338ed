package ru.pelraro.fragments.mailbox;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.RefreshHeadersCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.CommandWrapper;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A header event of one container (ID) of a list, reporting to the receiver R of its fragment.
 */
@LogConfig(logTag = "OrdinaryHeadersEvent", logLevel = Level.D)
public abstract class OrdinaryHeadersEvent<T extends MailItem<?>, ID extends Serializable, R>
        extends FragmentAccessEvent<HeadersEventFragment<R>> {

    private static final long serialVersionUID = 1L;
    private static final Log LOG = Log.getLog(OrdinaryHeadersEvent.class);

    private final EntityManagerFactory<T, ID> mFactory;
    private final ID mContainerId;

    protected OrdinaryHeadersEvent(HeadersEventFragment<R> fragment, EntityManagerFactory<T, ID> factory, ID containerId) {
        super(fragment);
        mFactory = factory;
        mContainerId = containerId;
    }

    protected EntityManagerFactory<T, ID> getFactory() {
        return mFactory;
    }

    protected ID getContainerId() {
        return mContainerId;
    }

    /**
     * The receiver of the attached fragment; null while none is attached.
     */
    protected R getReceiver() {
        HeadersEventFragment<R> fragment = getFragment();
        return fragment == null ? null : fragment.getReceiver();
    }

    /**
     * The status of the headers refresh in a command group, else the command's result.
     */
    protected Object getResult(MailCommand command) {
        if (command instanceof CommandGroup) {
            for (Map.Entry<MailCommand, Object> entry : ((CommandGroup) command).getResults().entrySet()) {
                MailCommand key = entry.getKey();
                if (key instanceof CommandWrapper) {
                    key = ((CommandWrapper) key).getWrappedCommand();
                }
                if (key instanceof RefreshHeadersCommand) {
                    return entry.getValue();
                }
            }
            return null;
        }
        return command.getResult();
    }

    /**
     * After a successful load the receiver gets the first count stored headers and the number of
     * headers the container holds; the event is then complete.
     */
    @SuppressWarnings("unchecked")
    protected void updateOnAsyncComplete(MailCommand command, R receiver, int count) {
        Object result = getResult(command);
        if (receiver != null && CommandStatusHelper.statusOK(result)) {
            UpdateHeadersEvent.UpdateReceiver<T> updateReceiver = (UpdateHeadersEvent.UpdateReceiver<T>) receiver;
            try {
                List<T> headers = getFactory().create(getDataManagerOrThrow()).getFromCache(getContainerId()).limit(count).load();
                updateReceiver.onHeadersUpdated(headers);
                updateReceiver.onItemCountChanged(((HeadersCommand.Result) ((CommandStatus<?>) result).getData()).getCount());
            } catch (AccessibilityException e) {
                LOG.w("Headers not shown", e);
            }
        }
        onEventComplete();
    }
}
