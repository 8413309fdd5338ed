package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The image view a loaded image goes to; it shows its placeholder (if it has one) meanwhile.
 */
public class ImageTarget {

    private final ImageView imageView;
    private int placeholder;

    public ImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setPlaceholder(int drawableRes) {
        placeholder = drawableRes;
    }

    void onLoadStarted(String url) {
        imageView.setTag(url);
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
    }

    /**
     * Shows the image unless the view has been given another one since.
     */
    void onLoaded(String url, Bitmap bitmap) {
        if (url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
