package ru.pelraro.mailbox.cmd.database;

import ru.pelraro.mailbox.content.AsyncDbHandler;

public class DbResultHelper {

    /**
     * True when the result is a database answer that did not fail.
     */
    public static boolean statusOK(Object result) {
        return result instanceof AsyncDbHandler.CommonResponse
                && !((AsyncDbHandler.CommonResponse<?, ?>) result).isFailed();
    }
}
