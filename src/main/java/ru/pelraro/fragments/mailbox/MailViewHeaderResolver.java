/*
 * Finds the header to open after the current one in the controller's mail list, skipping headers
 * that the EditorFactory reports as edited. The list is binary-searched, so it has to be sorted by
 * message id in descending order.
 */
package ru.pelraro.fragments.mailbox;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;

class MailViewHeaderResolver {
    private BaseMessagesController<?, ?> controller;

    MailViewHeaderResolver(BaseMessagesController<?, ?> controller) {
        this.controller = controller;
    }

    MailViewFragment.HeaderInfo<?> findNextHeader(MailViewFragment.HeaderInfo<?> currentHeader,
                                                  EditorFactory editorFactory) {
        MailViewFragment.HeaderInfo<?> nextHeader = null;
        final List<?> ids = controller.getMailsAdapter().getMailItems();
        // The comparator casts list items and the current header to MailMessageId and reverses the
        // id comparison, which matches a list ordered with the highest id first.
        int currentPosition = Collections.binarySearch(ids, currentHeader, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMessageIds((MailMessageId) lhs, (MailMessageId) rhs);
            }

            public int compareMessageIds(MailMessageId lhs, MailMessageId rhs) {
                return rhs.getMailMessageId().compareTo(lhs.getMailMessageId());
            }

        });
        if (currentPosition >= 0) { //current item exists
            // The current header is the last item, so nothing follows it.
            if (currentPosition >= ids.size() - 1) { //there's no next item
                nextHeader = null;
            } else {
                // Takes the first later item that is not being edited; if all of them are, the
                // result stays null.
                for (int i = currentPosition + 1; i < ids.size(); i++) {
                    @SuppressWarnings("unchecked")
                    MailViewFragment.HeaderInfo<?> header = headerFromItem(controller, (MailItem) ids.get(i));
                    if (!editorFactory.isHeaderEdited(header)) {
                        nextHeader = header;
                        break;
                    }
                }
            }
        } else { //current item does not exist - take element exactly after it
            // Insertion point from binarySearch. Example: ids [9, 7, 4] and current 5 give -3 from
            // binarySearch, so this is 2 and the header of item 4 is returned. For an empty list
            // it is 0, which is past the end, so null is returned.
            int potentialInsertPosition = -(currentPosition + 1);
            if (potentialInsertPosition > ids.size() - 1) { // insert position outside, means no next position
                nextHeader = null;
            } else {
                @SuppressWarnings("unchecked")
                MailItem<?> item = (MailItem) ids.get(potentialInsertPosition);
                nextHeader = headerFromItem(controller, item);
            }
        }
        return nextHeader;
    }

    private <T extends MailItem<?>> MailViewFragment.HeaderInfo<?> headerFromItem(BaseMessagesController<T, ?> controller, MailItem<?> item) {
        return controller.getHeaderInfoFromItem((T) item);
    }

}
