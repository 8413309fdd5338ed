package ru.pelraro.util.bitmapfun.upgrade;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the bytes of an image.
 */
public interface ImageDownloader {

    InputStream download(String url) throws IOException;

    /**
     * Fetches the image over HTTP.
     */
    ImageDownloader HTTP = new ImageDownloader() {
        @Override
        public InputStream download(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            return connection.getInputStream();
        }
    };

    /**
     * Reads the image from a file of the device; the url is its path.
     */
    ImageDownloader FILE = new ImageDownloader() {
        @Override
        public InputStream download(String path) throws IOException {
            return new FileInputStream(path);
        }
    };
}
