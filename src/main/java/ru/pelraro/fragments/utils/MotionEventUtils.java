package ru.pelraro.fragments.utils;

import android.view.MotionEvent;

/**
 * Public static entry points for pointer id and coordinate lookups, each routed through a
 * MotionEventDelegate. The only delegate here, DefaultMotionEventDelegate, forwards to
 * MotionEventHelper, so results are those of MotionEvent's own per-pointer getters.
 */
public class MotionEventUtils {

    /**
     * Chosen once at class load and final, so every call in the process uses this one delegate.
     */
    final static MotionEventDelegate impl = new DefaultMotionEventDelegate();

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return impl.getPointerId(event, pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return impl.getX(event, pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return impl.getY(event, pointerIndex);
    }

    /**
     * Seam between the public static methods and the lookup that performs them.
     */
    interface MotionEventDelegate {
        public int getPointerId(MotionEvent event, int pointerIndex);

        public float getX(MotionEvent event, int pointerIndex);

        public float getY(MotionEvent event, int pointerIndex);

    }

    /**
     * Forwards each call unchanged to the matching MotionEventHelper method.
     */
    static class DefaultMotionEventDelegate implements MotionEventDelegate {

        @Override
        public int getPointerId(MotionEvent event, int pointerIndex) {
            return MotionEventHelper.getPointerId(event, pointerIndex);
        }

        @Override
        public float getX(MotionEvent event, int pointerIndex) {
            return MotionEventHelper.getX(event, pointerIndex);
        }

        @Override
        public float getY(MotionEvent event, int pointerIndex) {
            return MotionEventHelper.getY(event, pointerIndex);
        }

    }
}
