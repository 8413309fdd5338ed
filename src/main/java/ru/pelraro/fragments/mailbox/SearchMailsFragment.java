package ru.pelraro.fragments.mailbox;

/**
 * The mail search of the search screen.
 */
public class SearchMailsFragment {

    /**
     * What a search looks at: the sender.
     */
    public enum SearchType {
        FROM
    }
}
