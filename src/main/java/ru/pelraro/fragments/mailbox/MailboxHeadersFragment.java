/*
 * Headers fragment for one mailbox folder. newInstance stores the folder id in the arguments. The
 * inherited onCreate then builds a MailMessageHeadersLoader over MessagesManagerFactory keyed by
 * that id. The adapter is the folder adapter wrapped inside the activity's endless adapter holder.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.MessagesManagerFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * fragment that loads headers from mailbox folder
 */
@LogConfig(logLevel = Level.D, logTag = "HeadersAccessorFragment")
public class MailboxHeadersFragment extends BaseMailHeadersFragment<Long> {

    private static final Log LOG = Log.getLog(MailboxHeadersFragment.class);

    @Override
    public BaseMailMessagesAdapter getAdapter() {
        return getFolderAdapter();
    }

    @NonNull
    @Override
    public HeadersAccessor createHeadersLoader() {
        return createFolderLoader();
    }

    public static MailboxHeadersFragment newInstance(long folderId) {
        MailboxHeadersFragment fragment = new MailboxHeadersFragment();
        Bundle bundle = new Bundle();
        // The "folder_id" key must match getFolderId. A fragment created without newInstance has
        // null arguments, and getFolderId then throws NullPointerException.
        bundle.putLong("folder_id", folderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    public HeadersLoader<MailMessage, Long> createFolderLoader() {
        return new MailMessageHeadersLoader<>(this, new MessagesManagerFactory(), getFolderId());
    }

    private long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    public MailMessagesAdapter getFolderAdapter() {
        // Unwraps the EndlessAdapterWrapper and casts the result, so the wrapped adapter must be a
        // MailMessagesAdapter.
        return (MailMessagesAdapter) getAdapterHolder().getWrappedAdapter();
    }
}
