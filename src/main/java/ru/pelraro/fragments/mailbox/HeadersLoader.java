/*
 * Keeps the fragment, the entity manager factory, the container id and the page size, which
 * subclasses read through the protected getters. refreshHeaders is the only HeadersAccessor method
 * done here; updateHeaders and checkMoreHeaders are left to concrete subclasses. Refreshing hands
 * the fragment a RefreshMailHeadersEvent built with 0, the container id, a MANUAL initiator and
 * the page size, and executeEvent keeps it until it completes.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Loads the headers of one container (relation id) page by page through the events of its
 * fragment.
 */
public abstract class HeadersLoader<T extends MailItem<?>, ID extends Serializable> implements HeadersAccessor {

    /**
     * The page size used by the three-argument constructor.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 20;

    private final HeadersEventFragment fragment;
    private final EntityManagerFactory<T, ID> managerFactory;
    private final ID relationId;
    private final int itemsPerPage;

    public HeadersLoader(HeadersEventFragment fragment, EntityManagerFactory<T, ID> managerFactory, ID relationId) {
        this(fragment, managerFactory, relationId, DEFAULT_ITEMS_PER_PAGE);
    }

    public HeadersLoader(HeadersEventFragment fragment, EntityManagerFactory<T, ID> managerFactory, ID relationId, int itemsPerPage) {
        this.fragment = fragment;
        this.managerFactory = managerFactory;
        this.relationId = relationId;
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshHeaders() {
        // The raw fragment type makes this construction unchecked, hence the suppression.
        fragment.executeEvent(new RefreshMailHeadersEvent<>(fragment, managerFactory, 0, relationId, RequestInitiator.MANUAL, itemsPerPage));
    }

    protected HeadersEventFragment getFragment() {
        return fragment;
    }

    protected EntityManagerFactory<T, ID> getManagerFactory() {
        return managerFactory;
    }

    protected ID getRelationId() {
        return relationId;
    }
}
