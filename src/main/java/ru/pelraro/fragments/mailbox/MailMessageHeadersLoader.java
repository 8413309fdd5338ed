/*
 * Headers loader for mail messages that turns update and check-more requests into events run
 * through the owning fragment. Each event is built from the loader's fragment, manager factory and
 * relation id.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

public class MailMessageHeadersLoader<ID extends Serializable> extends HeadersLoader<MailMessage, ID> {

    public MailMessageHeadersLoader(HeadersEventFragment fragment, EntityManagerFactory<MailMessage, ID> entityManagerFactory, ID relationId) {
        super(fragment, entityManagerFactory, relationId);
    }

    /**
     * Takes an explicit page size. The three-argument constructor leaves the page size to
     * HeadersLoader.
     */
    public MailMessageHeadersLoader(HeadersEventFragment fragment, EntityManagerFactory<MailMessage, ID> entityManagerFactory, ID relationId, int itemsPerPage) {
        super(fragment, entityManagerFactory, relationId, itemsPerPage);
    }

    @Override
    public void updateHeaders() {
        getFragment().executeEvent(new UpdateHeadersEvent(getFragment(), getManagerFactory(), getRelationId(), 0));
    }

    @Override
    public void checkMoreHeaders() {
        getFragment().executeEvent(new CheckMoreEvent(getFragment(), getManagerFactory(), getRelationId(), 0));
    }
}
