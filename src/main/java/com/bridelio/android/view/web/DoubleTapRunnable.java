package com.bridelio.android.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zooms the web view by a factor around a double-tapped point: it plays a pinch on the scale
 * listener in a few steps, posting itself on the handler between them.
 */
public class DoubleTapRunnable implements Runnable {

    private static final int STEPS = 8;
    private static final long STEP_MS = 16;

    private final Handler mHandler;
    private final ScaleGestureDetector.OnScaleGestureListener mListener;
    private final TapDetector mDetector;
    private int mStep;

    public DoubleTapRunnable(Context context, Handler handler, MotionEvent event,
                             ScaleGestureDetector.OnScaleGestureListener listener, float scale,
                             ScaleGestureDetector detector) {
        mHandler = handler;
        mListener = listener;
        mDetector = new TapDetector(context, event.getX(), event.getY(), (float) Math.pow(scale, 1.0 / STEPS));
    }

    @Override
    public void run() {
        if (mStep == 0 && !mListener.onScaleBegin(mDetector)) {
            return;
        }
        mListener.onScale(mDetector);
        if (++mStep < STEPS) {
            mHandler.postDelayed(this, STEP_MS);
        } else {
            mListener.onScaleEnd(mDetector);
        }
    }

    /**
     * One step of the played pinch: its focus is the tapped point.
     */
    private static class TapDetector extends ScaleGestureDetector {
        private final float mX;
        private final float mY;
        private final float mStepFactor;

        TapDetector(Context context, float x, float y, float stepFactor) {
            super(context, new SimpleOnScaleGestureListener());
            mX = x;
            mY = y;
            mStepFactor = stepFactor;
        }

        @Override
        public float getFocusX() {
            return mX;
        }

        @Override
        public float getFocusY() {
            return mY;
        }

        @Override
        public float getScaleFactor() {
            return mStepFactor;
        }

        @Override
        public long getEventTime() {
            return SystemClock.uptimeMillis();
        }
    }
}
