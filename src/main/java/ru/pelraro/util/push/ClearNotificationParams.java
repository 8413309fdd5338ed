/*
 * Immutable request to cancel an account's notifications for given message ids, built through
 * Builder. It carries the account and ids to NotificationHandler.clearNotification.
 */
package ru.pelraro.util.push;

/**
 * Which new-mail notifications of an account to clear: those of the given messages.
 */
public class ClearNotificationParams {

    private final String account;
    /**
     * The array passed to the builder is stored as is, not copied.
     */
    private final String[] messageIds;

    private ClearNotificationParams(String account, String[] messageIds) {
        this.account = account;
        this.messageIds = messageIds;
    }

    public String getAccount() {
        return account;
    }

    public String[] getMessageIds() {
        return messageIds;
    }

    public static class Builder {
        private final String account;
        /**
         * Empty by default, so a request built without ids clears nothing instead of failing on
         * iteration.
         */
        private String[] messageIds = new String[0];

        public Builder(String account) {
            this.account = account;
        }

        public Builder setMessageIds(String[] messageIds) {
            this.messageIds = messageIds;
            return this;
        }

        public ClearNotificationParams build() {
            return new ClearNotificationParams(account, messageIds);
        }
    }
}
