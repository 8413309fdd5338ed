package ru.pelraro.util.bitmapfun.upgrade;

/**
 * The cache key of an image loaded from an address.
 */
public class ImageUrlKey {

    private final String url;

    public ImageUrlKey(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The key as a file name.
     */
    public String getFileName() {
        return Integer.toHexString(url.hashCode());
    }
}
