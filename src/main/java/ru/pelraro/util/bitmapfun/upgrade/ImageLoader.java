package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads images off the main thread, on AsyncTask, into their targets, scaled down to about the size
 * asked for.
 */
@LogConfig(logTag = "ImageLoader")
public class ImageLoader {

    private static final Log LOG = Log.getLog(ImageLoader.class);

    /**
     * Shows the target's placeholder, then the image at the url (none for a null url).
     */
    public void loadImage(Context context, final ImageTarget target, final String url, final int sizePx, final ImageDownloader downloader) {
        target.onLoadStarted(url);
        if (url == null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = downloader.download(url)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap != null && sizePx > 0 && bitmap.getHeight() > sizePx
                            ? Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * sizePx / bitmap.getHeight(), sizePx, true) : bitmap;
                } catch (Exception e) {
                    LOG.d("No image at " + url + ": " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    target.onLoaded(url, bitmap);
                }
            }
        }.execute();
    }
}
