package ru.pelraro.fragments.mailbox.newmail.filepicker;

/**
 * The picker of files to attach to a new mail.
 */
public interface FilePicker {

    interface Preferences {
    }

    interface ActivityCallback {
    }

    interface Tracker {
    }
}
