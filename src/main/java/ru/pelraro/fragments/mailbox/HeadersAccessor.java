package ru.pelraro.fragments.mailbox;

/**
 * The headers of a list: refresh loads the first page from the server, update shows the stored
 * ones, checkMore loads the page after those shown.
 */
public interface HeadersAccessor {

    void refreshHeaders();

    void updateHeaders();

    void checkMoreHeaders();
}
