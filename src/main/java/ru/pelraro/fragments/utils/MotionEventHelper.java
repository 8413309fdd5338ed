/*
 * Static pass-throughs to MotionEvent's per-pointer accessors, used by MotionEventUtils' default
 * delegate; pointerIndex indexes the event's current pointers.
 */
package ru.pelraro.fragments.utils;

import android.view.MotionEvent;

class MotionEventHelper {

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
