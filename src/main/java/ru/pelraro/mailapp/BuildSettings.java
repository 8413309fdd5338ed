/*
 * Each switch is a compile-time constant, so classes using it inline the value and must be rebuilt
 * after it changes.
 */
package ru.pelraro.mailapp;

/**
 * Switches of this build.
 */
public class BuildSettings {
    public static final boolean ANALYTICS_ENABLED = true;
    public static final boolean LOG_TO_ADB = true;
    public static final boolean LOG_TO_FILE = true;
    public static final boolean LOG_TO_BUFFER = true;
    public static final boolean LOG_FILTERING = true;
    public static final boolean SHORTCUT_BADGER_ENABLED = true;
}
