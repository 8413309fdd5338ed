package ru.pelraro.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String LOG_FILE_NAME = "mail.log";

    public static File getLogFile(File logDirectory) throws IOException {
        if (!logDirectory.isDirectory() && !logDirectory.mkdirs()) {
            throw new IOException("Cannot create log directory " + logDirectory);
        }
        return new File(logDirectory, LOG_FILE_NAME);
    }
}
