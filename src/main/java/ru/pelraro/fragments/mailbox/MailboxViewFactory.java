/*
 * Factory contract for building a mailbox view from an accessibility error delegate, view
 * callbacks and a file picker listener. It also builds a file picker from its context,
 * preferences, initial activity callback and tracker.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.mailbox.newmail.filepicker.FilePicker;
import ru.pelraro.fragments.mailbox.newmail.filepicker.FilePickerContext;
import ru.pelraro.fragments.mailbox.newmail.filepicker.FilePickerListener;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;

public interface MailboxViewFactory {

    MailboxView createMailboxView(
            AccessibilityErrorDelegate errorDelegate, MailboxView.MailboxViewCallbacks callbacks,
            FilePickerListener filePickerListener);

    FilePicker createFilePicker(FilePickerContext context, FilePicker.Preferences sharedPreferences, FilePicker.ActivityCallback initialActivityCallback,
                       FilePicker.Tracker tracker);

}
