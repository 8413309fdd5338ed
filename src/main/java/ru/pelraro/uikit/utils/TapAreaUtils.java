package ru.pelraro.uikit.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Touch areas larger than the views.
 */
public class TapAreaUtils {

    /**
     * Once laid out, the view also takes the touches that fall within extraPx around it in its
     * parent.
     */
    public static void expandTapArea(final View view, final int extraPx) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                area.inset(-extraPx, -extraPx);
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
