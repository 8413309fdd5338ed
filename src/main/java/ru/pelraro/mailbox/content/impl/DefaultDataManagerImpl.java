/*
 * Picks the account to switch to next. It reads all stored profiles and steps one past the current
 * account's login, in the order the query returns them.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The data manager the application creates.
 */
@LogConfig(logLevel = Level.D, logTag = "DefaultDataManagerImpl")
public class DefaultDataManagerImpl extends CommonDataManager {

    private static final Log LOG = Log.getLog(DefaultDataManagerImpl.class);

    public DefaultDataManagerImpl(Context context) {
        super(context);
    }

    /**
     * The stored account after the current one, the first after the last; null when there is no
     * other account.
     */
    public MailboxProfile getNextMailboxProfile() {
        try {
            List<MailboxProfile> profiles = getDao(MailboxProfile.class).queryForAll();
            MailboxProfile current = getMailboxContext().getProfile();
            for (int i = 0; i < profiles.size(); i++) {
                if (current != null && profiles.get(i).getLogin().equals(current.getLogin())) {
                    // The modulo wraps around: with logins a, b, c and current c, index 2 gives (2
                    // + 1) % 3 = 0, so a is returned.
                    MailboxProfile next = profiles.get((i + 1) % profiles.size());
                    // With a single stored account, the next one is the current account itself, so
                    // null is returned.
                    return next.getLogin().equals(current.getLogin()) ? null : next;
                }
            }
            // If there is no current account, or its login is not stored, the first profile is
            // returned; an empty table gives null.
            return profiles.isEmpty() ? null : profiles.get(0);
        } catch (SQLException e) {
            // A database failure is logged and treated like having no account to switch to.
            LOG.e("Accounts not read", e);
            return null;
        }
    }
}
