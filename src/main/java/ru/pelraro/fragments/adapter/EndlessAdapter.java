package ru.pelraro.fragments.adapter;

/**
 * A list whose end loads more rows: its last row shows the load, or a retry after a failed one.
 */
public interface EndlessAdapter {

    void setRefreshError(boolean error);

    void setMoreAvailable(boolean moreAvailable);
}
