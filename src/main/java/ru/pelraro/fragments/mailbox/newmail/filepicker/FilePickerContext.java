package ru.pelraro.fragments.mailbox.newmail.filepicker;

/**
 * What a file picker runs in.
 */
public interface FilePickerContext {
}
