package ru.pelraro.mailbox.cmd.attach;

import java.io.File;

/**
 * An attachment downloaded to a file.
 */
public class LoadedAttach {

    private final File file;

    public LoadedAttach(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
