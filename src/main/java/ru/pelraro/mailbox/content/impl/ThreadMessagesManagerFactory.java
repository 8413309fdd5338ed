/*
 * Builds, for a thread id, a headers manager that puts the id into the server headers request and
 * keeps to the stored headers whose thread column equals that id.
 */
package ru.pelraro.mailbox.content.impl;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * The headers of a thread, by its id.
 */
public class ThreadMessagesManagerFactory implements EntityManagerFactory<MailMessage, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Each call returns a new anonymous HeadersManager tied to the given data manager, and the two
     * overrides below choose the thread.
     */
    @Override
    public HeadersManager<String> create(CommonDataManager dataManager) {
        return new HeadersManager<String>(dataManager, true) {
            @Override
            protected void setContainer(HeadersCommand.Params params, String threadId) {
                // The thread id goes into the command's params, so the server request is made for
                // that thread's headers.
                params.thread = threadId;
            }

            @Override
            protected void filter(Where<MailMessage, Integer> where, String threadId) throws SQLException {
                where.eq(MailMessage.COL_THREAD, new SelectArg(threadId));
            }
        };
    }
}
