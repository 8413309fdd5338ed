/*
 * A one-pixel line is drawn across the full width, on the first or the last row of pixels, after
 * the row's own content.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of a mail list, with its divider line at the top or the bottom.
 */
public class AbstractMailsItemView extends LinearLayout {

    private final Paint dividerPaint = new Paint();
    private DividerAlignment dividerAlignment = DividerAlignment.BOTTOM;

    public AbstractMailsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(0x1F000000);
        // LinearLayout skips onDraw by default; without this the divider would never be drawn.
        setWillNotDraw(false);
    }

    public void setDividerAlignment(DividerAlignment alignment) {
        dividerAlignment = alignment;
        // Redraws so the line moves at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The last row of pixels is height minus one; a row 100 pixels high gets its line at y =
        // 99.
        float y = dividerAlignment == DividerAlignment.TOP ? 0 : getHeight() - 1;
        canvas.drawLine(0, y, getWidth(), y, dividerPaint);
    }

    public enum DividerAlignment {
        TOP,
        BOTTOM
    }
}
