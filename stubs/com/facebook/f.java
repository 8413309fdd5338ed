package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for an obfuscated class of the Facebook SDK (no served artifact has it): f() gives the
 * application context, taken from the running process.
 */
public class f {
    public static Context f() {
        return ActivityThread.currentApplication();
    }
}
