/*
 * Creates a headers manager keyed by a search whose only criterion here is the sender text. It
 * passes false for owning headers, so a first page never deletes stored rows, and the results are
 * stored alongside the folder rows.
 */
package ru.pelraro.mailbox.content.impl;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * The headers a search finds; they stay stored in their folders.
 */
public class SearchManagerFactory implements EntityManagerFactory<MailMessage, MailboxSearch> {

    private static final long serialVersionUID = 1L;

    @Override
    public HeadersManager<MailboxSearch> create(CommonDataManager dataManager) {
        return new HeadersManager<MailboxSearch>(dataManager, false) {
            @Override
            protected void setContainer(HeadersCommand.Params params, MailboxSearch search) {
                // Only the sender is sent to the server as the search.
                params.from = search.getFrom();
            }

            // Matches stored headers whose sender contains the text anywhere. SelectArg binds the
            // text as a parameter rather than writing it into the SQL, but % or _ in the text
            // still act as wildcards.
            @Override
            protected void filter(Where<MailMessage, Integer> where, MailboxSearch search) throws SQLException {
                where.like(MailMessage.COL_FROM, new SelectArg("%" + search.getFrom() + "%"));
            }
        };
    }
}
