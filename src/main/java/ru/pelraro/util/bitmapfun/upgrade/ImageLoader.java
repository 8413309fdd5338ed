package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads images off the main thread into their targets, scaled down to about the size asked for.
 */
@LogConfig(logTag = "ImageLoader")
public class ImageLoader {

    private static final Log LOG = Log.getLog(ImageLoader.class);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Shows the target's placeholder, then the image at the url (none for a null url).
     */
    public void loadImage(Context context, final ImageTarget target, final String url, final int sizePx, final ImageDownloader downloader) {
        target.onLoadStarted(url);
        if (url == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = downloader.download(url)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        final Bitmap scaled = sizePx > 0 && bitmap.getHeight() > sizePx
                                ? Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * sizePx / bitmap.getHeight(), sizePx, true) : bitmap;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                target.onLoaded(url, scaled);
                            }
                        });
                    }
                } catch (Exception e) {
                    LOG.d("No image at " + url + ": " + e);
                }
            }
        });
    }
}
