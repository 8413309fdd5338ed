/*
 * Draws the bitmap through a BitmapShader whose local matrix onBoundsChange rebuilds, so that one
 * rounded rectangle filled with that shader paints the whole image stretched over the bounds.
 * Bounds must be set before draw: until then rect is empty and nothing is painted.
 */
package ru.pelraro.fragments.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap stretched over the bounds with its corners rounded by the given radius.
 */
public class RoundedCornersDrawable extends Drawable {

    private final Bitmap bitmap;
    private final int cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedCornersDrawable(Bitmap bitmap, int cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        // CLAMP would repeat edge pixels past the bitmap, but the FILL matrix below maps the
        // bitmap onto the whole rect, so those pixels never show.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        rect.set(bounds);
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own and moves the image to the bounds' corner, so the
        // aspect ratio is not kept: a 100x50 bitmap in 200x200 bounds is stretched twice across
        // and four times down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels, so the result is translucent whatever the
        // bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}
