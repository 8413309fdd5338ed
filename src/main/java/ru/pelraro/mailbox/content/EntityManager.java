package ru.pelraro.mailbox.content;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.SingleCommandListener;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The entities T of the containers ID: refresh loads a container's entities from the server into
 * the database, its load gives the command that does it and its listeners are told the command
 * once it has ended; getFromCache loads the stored ones at once.
 */
public interface EntityManager<T, ID> {

    EntityLoader<MailCommand> refresh(ID id);

    EntityLoader<List<T>> getFromCache(ID id);

    /**
     * One load, set up step by step; load checks that the data manager is there and an account is
     * signed in (unless told not to), then starts it.
     */
    abstract class EntityLoader<R> {
        private final CommonDataManager mDataManager;
        private CommandCallback mCompleteListener;
        private SingleCommandListener mSingleListener;
        private AccessCallBackHolder mAccessCallBack;
        private boolean mDataManagerCheck = true;
        private boolean mAuthorizedCheck = true;
        private int mOffset;
        private int mLimit;

        protected EntityLoader(CommonDataManager dataManager) {
            mDataManager = dataManager;
        }

        /**
         * The screen told of refused access: when the server refuses a protected folder, the
         * holder's event is told, which asks for the folder's password.
         */
        public EntityLoader<R> withAccessCallBack(AccessCallBackHolder holder) {
            mAccessCallBack = holder;
            return this;
        }

        public EntityLoader<R> withCompleteListener(CommandCallback listener) {
            mCompleteListener = listener;
            return this;
        }

        public EntityLoader<R> withSingleCommandCompleteListener(SingleCommandListener listener) {
            mSingleListener = listener;
            return this;
        }

        public EntityLoader<R> withoutDataManagerCheck() {
            mDataManagerCheck = false;
            return this;
        }

        public EntityLoader<R> withoutAuthorizedAccessCheck() {
            mAuthorizedCheck = false;
            return this;
        }

        /**
         * The checks of the PIN lock and of the folders' passwords: these loads have none.
         */
        public EntityLoader<R> withoutPinAccessCheck() {
            return this;
        }

        public EntityLoader<R> withoutAllFoldersAccessCheck() {
            return this;
        }

        public EntityLoader<R> withoutFolderResolveCheck(long folderId) {
            return this;
        }

        /**
         * Who asked for the load; these loads go the same way for everyone.
         */
        public EntityLoader<R> requestInitiator(RequestInitiator initiator) {
            return this;
        }

        public EntityLoader<R> offset(int offset) {
            mOffset = offset;
            return this;
        }

        public EntityLoader<R> limit(int limit) {
            mLimit = limit;
            return this;
        }

        public R load() throws AccessibilityException {
            if (mDataManagerCheck && mDataManager == null) {
                throw new DataManagerAccess.DataManagerNotReadyException();
            }
            if (mAuthorizedCheck && mDataManager.getMailboxContext().getProfile() == null) {
                throw new AccessibilityException("No account is signed in");
            }
            return onLoad();
        }

        protected abstract R onLoad();

        protected CommonDataManager getDataManager() {
            return mDataManager;
        }

        protected int getOffset() {
            return mOffset;
        }

        protected int getLimit() {
            return mLimit;
        }

        /**
         * Runs the command; once it has ended, its listeners are told on the main thread, a
         * single-command listener of a command group once for each of its commands, and the
         * access holder's event of each folder the server refused.
         */
        @SuppressWarnings("unchecked")
        protected void submit(MailCommand<?, ?> command) {
            mDataManager.submitRequest(command, new CommandCallback() {
                @Override
                public void onCommandComplete(MailCommand command) {
                    if (mCompleteListener != null) {
                        mCompleteListener.onCommandComplete(command);
                    }
                    Map<MailCommand, Object> results = command instanceof CommandGroup ? ((CommandGroup) command).getResults()
                            : Collections.singletonMap(command, command.getResult());
                    for (Map.Entry<MailCommand, Object> entry : results.entrySet()) {
                        if (mSingleListener != null) {
                            mSingleListener.onSingleComplete(entry.getKey(), entry.getValue());
                        }
                        if (entry.getValue() instanceof CommandStatus.FOLDER_ACCESS_DENIED) {
                            onFolderAccessDenied((Long) ((CommandStatus<?>) entry.getValue()).getData());
                        }
                    }
                }
            });
        }

        private void onFolderAccessDenied(long folderId) {
            if (mAccessCallBack != null && mAccessCallBack.getCallBack() instanceof BaseAccessEvent) {
                MailBoxFolder folder = mDataManager.getFolder(mAccessCallBack, folderId);
                if (folder == null) {
                    folder = new MailBoxFolder();
                    folder.setId(folderId);
                }
                ((BaseAccessEvent<?>) mAccessCallBack.getCallBack()).onFolderAccessDenied(mAccessCallBack.getCallBack(), folder);
            }
        }
    }
}
