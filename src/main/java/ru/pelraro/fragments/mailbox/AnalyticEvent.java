package ru.pelraro.fragments.mailbox;

/**
 * Analytics events of the read screen sent once per message.
 */
public enum AnalyticEvent {
    MESSAGE_VIEW_SCROLL("MessageView_Scroll_Action"),
    MESSAGE_VIEW_SMART_REPLY_SHOWN("MessageView_SmartReplyShown_Action");

    private final String name;

    AnalyticEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
