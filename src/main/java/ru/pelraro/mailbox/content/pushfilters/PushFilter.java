package ru.pelraro.mailbox.content.pushfilters;

/**
 * A filter that turns new-mail pushes on or off for what it names.
 */
public interface PushFilter {

    enum Type {
        FOLDER, SENDER
    }
}
