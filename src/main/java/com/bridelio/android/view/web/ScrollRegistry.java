package com.bridelio.android.view.web;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands the scroll of a message container to the listeners of the screen's parts (toolbar, ads,
 * analytics), one listener per position; a later one at the same position replaces the earlier.
 * A listener that answers anything but LISTENING is dropped.
 */
public class ScrollRegistry implements MailMessageContainer.OnScrollListener {

    private final Map<Position, OnScrollListener> mListeners = new EnumMap<>(Position.class);

    public void register(Position position, OnScrollListener listener) {
        mListeners.put(position, listener);
    }

    /**
     * Tells every listener the current position again, as a scroll by nothing.
     */
    public void invalidate(MailMessageContainer container) {
        onScrolled(container, 0, 0);
    }

    @Override
    public void onScrolled(MailMessageContainer container, int dx, int dy) {
        Iterator<OnScrollListener> listeners = mListeners.values().iterator();
        while (listeners.hasNext()) {
            if (listeners.next().onScrolled(container, dx, dy) != ListenerState.LISTENING) {
                listeners.remove();
            }
        }
    }

    public interface OnScrollListener {
        ListenerState onScrolled(MailMessageContainer container, int dx, int dy);
    }

    public enum ListenerState {
        LISTENING,
        DONE
    }

    public enum Position {
        MESSAGE_SHOWED,
        TOOLBAR,
        ITALIA_AD,
        TOP_AD_BLOCK,
        BOTTOM_AD_BLOCK
    }
}
