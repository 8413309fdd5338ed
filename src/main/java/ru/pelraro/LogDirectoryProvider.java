/*
 * Gives the folder for log files; the application registers files/logs.
 */
package ru.pelraro;

import java.io.File;

public interface LogDirectoryProvider {
    File getLogDirectory();
}
