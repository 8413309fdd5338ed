package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image of an attachment: its thumbnail in a list, or its zoomable picture in the gallery.
 */
public class AttachImageView extends ImageTransformerView {

    public AttachImageView(Context context) {
        super(context);
    }

    public AttachImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty and not zoomed, as a view about to show another attachment.
     */
    public void reset() {
        setImageDrawable(null);
        restore();
    }
}
