package ru.pelraro.mailbox.content;

import android.accounts.Account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.AccountManagerBase;

/**
 * A signed-in mail account.
 */
@DatabaseTable(tableName = "accounts")
public class MailboxProfile {

    public static final String COL_LOGIN = "login";

    @DatabaseField(columnName = COL_LOGIN, id = true)
    private String mLogin;

    /**
     * The names of the MailFeatures the account's server supports, comma-separated, as its folder
     * list last brought them; null before that.
     */
    @DatabaseField(columnName = "features")
    private String mFeatures;

    public MailboxProfile() {
    }

    public MailboxProfile(String login) {
        mLogin = login;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getFeatures() {
        return mFeatures;
    }

    public void setFeatures(String features) {
        mFeatures = features;
    }

    /**
     * The deleting status that a failed removal leaves in the user data of the account's Android
     * account; null when there is none.
     */
    public static String getAccountDeletingStatus(AccountManagerBase accountManager, String accountName) {
        return accountManager.getAccountManager().getUserData(new Account(accountName, "com.my.mail"),
                "account_key_deleted");
    }
}
