package com.bridelio.android.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.OverScroller;

/**
 * Runs a fling of the message container: each frame it hands the new position to the listener
 * until the fling ends or is aborted. The container clamps the positions itself.
 */
public class MailMessageScroller {

    private static final long FRAME_MS = 16;

    private final OverScroller mScroller;
    private final ScrollingListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mListener.onScrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public MailMessageScroller(Context context, ScrollingListener listener) {
        mScroller = new OverScroller(context);
        mListener = listener;
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void abortAnimation() {
        mScroller.abortAnimation();
        mHandler.removeCallbacks(mFrame);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mHandler.removeCallbacks(mFrame);
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        mHandler.post(mFrame);
    }

    public interface ScrollingListener {
        void onScrollTo(int x, int y);
    }
}
