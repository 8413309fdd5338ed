package ru.pelraro.util.print;

import android.os.Build;

/**
 * Whether the system can print (its print framework came with KitKat).
 */
public class PrintSupport {

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
