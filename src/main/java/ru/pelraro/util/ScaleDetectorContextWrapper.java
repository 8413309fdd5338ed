package ru.pelraro.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * The context of the message container's scale detector. It reports an old target SDK, so the
 * detector leaves quick scale (double tap and drag) off: the container zooms on a double tap itself.
 */
public class ScaleDetectorContextWrapper extends ContextWrapper {

    public ScaleDetectorContextWrapper(Context base) {
        super(base);
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
        info.targetSdkVersion = Build.VERSION_CODES.JELLY_BEAN_MR2;
        return info;
    }
}
