package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A signed-in mail account.
 */
@DatabaseTable(tableName = "accounts")
public class MailboxProfile {

    public static final String COL_LOGIN = "login";

    @DatabaseField(columnName = COL_LOGIN, id = true)
    private String mLogin;

    public MailboxProfile() {
    }

    public MailboxProfile(String login) {
        mLogin = login;
    }

    public String getLogin() {
        return mLogin;
    }
}
