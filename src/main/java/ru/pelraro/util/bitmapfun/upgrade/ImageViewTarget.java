package ru.pelraro.util.bitmapfun.upgrade;

import android.widget.ImageView;

/**
 * An image view as the target of a loaded image, with no placeholder.
 */
public class ImageViewTarget extends ImageTarget {

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }
}
