/*
 * Downloads an image into the image file cache and decodes it into a drawable. The cache file for
 * the URL is looked up first; on an HTTP 200 answer the body is streamed into that file, and any
 * failure along the way is logged rather than thrown. Whatever file then exists at that path is
 * decoded, so an image cached earlier is still returned when this download fails, and the drawable
 * is null when there is no file or it cannot be decoded.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.ImageLoaderProvider;
import ru.pelraro.util.bitmapfun.upgrade.ImageUrlKey;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads an image from the web into the image cache and decodes it. The result's drawable is
 * null when the image cannot be had.
 */
@LogConfig(logTag = "LoadImageCommand")
public class LoadImageCommand extends MailCommand<LoadImageCommand.Params, LoadImageCommand.ImageResult> {

    private static final Log LOG = Log.getLog(LoadImageCommand.class);

    private final Context context;

    public LoadImageCommand(Context context, Downloader downloader, Params params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected ImageResult onExecute(CommandContext commandContext) {
        // The same path is written by the download and read by the decode below.
        File file = ImageLoaderProvider.from(context).getImageFileCache().getFile(context, new ImageUrlKey(getParams().url));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getParams().url).openConnection();
            try {
                // Any other response code leaves the cached file as it was.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            } finally {
                // Disconnects whatever the outcome of the request.
                connection.disconnect();
            }
        } catch (Exception e) {
            LOG.w("Image not loaded from " + getParams().url, e);
        }
        // decodeFile returns null for a file it cannot decode, which gives a null drawable.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return new ImageResult(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * How the image is fetched: COMMON, a plain request.
     */
    public enum Downloader {
        COMMON
    }

    public static class Params {
        private final String url;

        /**
         * Private, so Params are made only through the Builder.
         */
        private Params(String url) {
            this.url = url;
        }

        public static class Builder {
            private final String url;

            public Builder(String url) {
                this.url = url;
            }

            /**
             * The account whose message shows the image; a COMMON download needs none.
             */
            public Builder setAccount(String account) {
                return this;
            }

            public Params build(Context context) {
                return new Params(url);
            }
        }
    }

    public static class ImageResult {
        private final BitmapDrawable drawable;

        ImageResult(BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }
}
