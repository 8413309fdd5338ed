package ru.pelraro.util;

import android.content.Context;

/**
 * Tells whether the configuration must be fetched again whatever its issue time.
 */
public interface TimeProvider {
    boolean isUpdateRequired(Context context);
}
