package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view at its rotation, which two fingers zoom (up to four times) and one
 * finger moves while zoomed. Taps and long presses still reach the view's listeners unless the
 * gesture zoomed.
 */
public class ImageTransformerView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;
    private int rotation;
    private boolean scaledInGesture;

    public ImageTransformerView(Context context) {
        this(context, null);
    }

    public ImageTransformerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaledInGesture = true;
                float factor = Math.max(1f / getScale(), Math.min(detector.getScaleFactor(), MAX_SCALE / getScale()));
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (getScale() <= 1f) {
                    userMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Shows the drawable turned by the rotation (in degrees), fitted and not zoomed.
     */
    public void setDrawable(Drawable drawable, int rotation) {
        this.rotation = rotation;
        userMatrix.reset();
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the ImageView constructor before the fields are set.
        if (userMatrix != null) {
            applyMatrix();
        }
    }

    /**
     * Back to the fitted image, without zoom.
     */
    public void restore() {
        userMatrix.reset();
        applyMatrix();
    }

    /**
     * The zoom on top of the fitted image; 1 when not zoomed.
     */
    public float getScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaledInGesture = false;
        }
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        if (scaledInGesture || getScale() > 1f) {
            // A zoom or a move is no tap: the click and long press are called off.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event) || event.getPointerCount() > 1;
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitMatrix.setRotate(rotation);
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        fitMatrix.mapRect(bounds);
        Matrix fit = new Matrix();
        fit.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fitMatrix.postConcat(fit);
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(userMatrix);
        setImageMatrix(matrix);
    }
}
