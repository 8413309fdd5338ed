package ru.pelraro.fragments.mailbox.newmail.filepicker;

/**
 * Told of the files a file picker picked.
 */
public interface FilePickerListener {
}
