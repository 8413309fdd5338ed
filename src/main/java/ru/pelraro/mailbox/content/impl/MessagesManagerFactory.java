/*
 * Creates a headers manager keyed by folder id that owns its headers, so refreshing a folder's
 * first page drops its stored headers first. The folder id goes into the server request and limits
 * stored queries to rows whose folder column equals it.
 */
package ru.pelraro.mailbox.content.impl;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * The headers of a folder, by its id.
 */
public class MessagesManagerFactory implements EntityManagerFactory<MailMessage, Long> {

    private static final long serialVersionUID = 1L;

    @Override
    public HeadersManager<Long> create(CommonDataManager dataManager) {
        // true, because the folder is the only container of these rows.
        return new HeadersManager<Long>(dataManager, true) {
            @Override
            protected void setContainer(HeadersCommand.Params params, Long folderId) {
                params.folder = folderId;
            }

            @Override
            protected void filter(Where<MailMessage, Integer> where, Long folderId) throws SQLException {
                where.eq(MailMessage.COL_FOLDER, folderId);
            }
        };
    }
}
