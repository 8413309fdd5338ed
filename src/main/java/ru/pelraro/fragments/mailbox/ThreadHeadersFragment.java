/*
 * Headers fragment for one conversation thread. newInstance stores the thread id, and the
 * inherited onCreate builds a MailMessageHeadersLoader over ThreadMessagesManagerFactory keyed by
 * it. The adapter is the one wrapped by the base adapter holder.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.ThreadMessagesManagerFactory;

public class ThreadHeadersFragment extends BaseMailHeadersFragment<String> {

    public static ThreadHeadersFragment newInstance(String threadId) {
        ThreadHeadersFragment fragment = new ThreadHeadersFragment();
        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back with getString, which works because the stored
        // value is a String.
        bundle.putSerializable("thread_id", threadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    protected HeadersAccessor createHeadersLoader() {
        return new MailMessageHeadersLoader<>(this, new ThreadMessagesManagerFactory(), getThreadId());
    }

    private String getThreadId() {
        return getArguments().getString("thread_id");
    }

    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return getAdapterHolder().getWrappedAdapter();
    }
}
