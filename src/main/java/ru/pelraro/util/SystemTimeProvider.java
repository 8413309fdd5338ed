package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.config.ConfigurationRepository;

/**
 * An update is required when no configuration request was ever stored, or when the stored one
 * lies ahead of the system clock (the clock was set back).
 */
public class SystemTimeProvider implements TimeProvider {
    @Override
    public boolean isUpdateRequired(Context context) {
        long lastRequest = ConfigurationRepository.getLastConfigurationRequest(context);
        return lastRequest < 0 || lastRequest > System.currentTimeMillis();
    }
}
