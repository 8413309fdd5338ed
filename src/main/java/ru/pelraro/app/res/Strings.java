package ru.pelraro.app.res;

/**
 * The app's shared string resources.
 */
public final class Strings {

    public static final int kilobyte = R.string.kilobyte;
    public static final int megabyte = R.string.megabyte;

    private Strings() {
    }
}
