package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.adapter.AdapterCallback;

/**
 * Adapter callback that can also ask its owner to reload the headers.
 */
public interface HeadersRefreshListener extends AdapterCallback {

	void onRefreshRequested();
}
