package ru.pelraro.ui;

/**
 * The request codes of the activities and dialogs the screens start for a result.
 */
public enum RequestCode {
    SAVE_ATTACHMENT,
    CANCEL_TRANSACTION,
    PROGRESS,
    FACEBOOK_LIKE,
    PLUS_ONE,
    MOVE_DIALOG,
    SPAM_DIALOG,
    NO_SPAM_DIALOG,
    REMOVE_DIALOG,
    REMOVE_FROM_TRASH_DIALOG,
    SAVE_TO_CLOUD,
    SAVE_ATTACHMENTS_TO_CLOUD,
    ADD_CONTACT,
    ATTACHMENTS_ACTIVITY,
    ARCHIVE_MAIL,
    UNSUBSCRIBE_MAIL,
    USE_FINGERPRINT;

    /**
     * The int request code; small, as the support library wants.
     */
    public int id() {
        return ordinal() + 1;
    }

    /**
     * Null for a code that is none of these.
     */
    public static RequestCode from(int requestCode) {
        for (RequestCode code : values()) {
            if (code.id() == requestCode) {
                return code;
            }
        }
        return null;
    }
}
