package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Makes the editor of a set of messages, for actions that run later (dialogs, undo).
 */
public interface EditorFactory extends Serializable {

    Editor createEditor(CommonDataManager dataManager);

    /**
     * Whether the header's message is among those edited.
     */
    boolean isHeaderEdited(MailMessageId header);

    class MailsEditorFactory implements EditorFactory {

        private static final long serialVersionUID = 1L;

        private final List<String> ids;

        public MailsEditorFactory(String... ids) {
            this.ids = Arrays.asList(ids);
        }

        @Override
        public Editor createEditor(CommonDataManager dataManager) {
            return dataManager.getMailManager().edit(ids.toArray(new String[ids.size()]));
        }

        @Override
        public boolean isHeaderEdited(MailMessageId header) {
            return ids.contains(header.getMailMessageId());
        }
    }
}
