/*
 * Finds the log file inside a directory, creating the directory first, and deletes file trees
 * depth first.
 */
package ru.pelraro.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String LOG_FILE_NAME = "mail.log";

    public static File getLogFile(File logDirectory) throws IOException {
        // If the directory is absent and mkdirs fails, an IOException is thrown; a plain file
        // already at that path also ends here.
        if (!logDirectory.isDirectory() && !logDirectory.mkdirs()) {
            throw new IOException("Cannot create log directory " + logDirectory);
        }
        return new File(logDirectory, LOG_FILE_NAME);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        // listFiles is null for a plain file, so only directories recurse. Children go first
        // because a non-empty directory cannot be deleted; only the top file's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
