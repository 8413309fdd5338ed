package ru.pelraro;

import java.util.List;

/**
 * The log lines kept by the application, for reading back.
 */
public interface LogSource {
    List<String> getLines();
}
