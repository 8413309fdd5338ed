package ru.pelraro.mailbox.content;

import java.util.Collections;
import java.util.List;

/**
 * Database work done off the main thread.
 */
public class AsyncDbHandler {

    /**
     * The answer of a database command: the rows it read, its single item, or its failure.
     */
    public static class CommonResponse<T, ID> {

        private final List<T> mList;
        private final Exception mError;

        public CommonResponse(List<T> list) {
            mList = list;
            mError = null;
        }

        public CommonResponse(T item) {
            this(Collections.singletonList(item));
        }

        public CommonResponse(Exception error) {
            mList = Collections.emptyList();
            mError = error;
        }

        public boolean isFailed() {
            return mError != null;
        }

        public List<T> getList() {
            return mList;
        }

        /**
         * The first row, or null when there is none.
         */
        public T getItem() {
            return mList.isEmpty() ? null : mList.get(0);
        }
    }
}
