/*
 * Collects a name and an address in builder style, then load shows a placeholder and fetches the
 * real avatar. The placeholder is a LetterDrawable, shown at once. A new background thread then
 * downloads the picture from the URL over HTTP and posts the bitmap to the main thread. There it
 * is set only if the view's tag still holds that URL, so a view reused for another person keeps
 * the newer request. name and email stay on the instance between calls, so a later load may take
 * its letter from an earlier one. All three image-loader getters return one static loader.
 */
package ru.pelraro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator;
import ru.pelraro.util.bitmapfun.upgrade.ImageLoader;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the pictures of the app's lists (getImageLoader), and shows a person's avatar: at once a
 * circle with the first letter of the name (or address), then the picture from the avatar host
 * when it has one.
 */
@LogConfig(logTag = "AvatarLoader")
public class AvatarLoader {

    private static final Log LOG = Log.getLog(AvatarLoader.class);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A single loader for the whole process: every AvatarLoader and every login share it.
     */
    private static final ImageLoader IMAGE_LOADER = new ImageLoader();

    private final Context context;
    private String name;
    private String email;

    private AvatarLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AvatarLoader from(Context context) {
        return new AvatarLoader(context);
    }

    public static AvatarLoader with(Context context) {
        return new AvatarLoader(context);
    }

    public ImageLoader getImageLoader() {
        return IMAGE_LOADER;
    }

    /**
     * The image loader of an account's lists.
     */
    public ImageLoader getImageLoader(String login) {
        return IMAGE_LOADER;
    }

    public ImageLoader getDefaultImageLoader() {
        return IMAGE_LOADER;
    }

    public AvatarLoader withName(String name) {
        this.name = name;
        return this;
    }

    public AvatarLoader withEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * Loads the avatar of the address (the name given before) into the view.
     */
    public void load(ImageView view, String email, Context context) {
        this.email = email;
        // Size is the layout width, or 1 when there are no layout params or the width is not
        // positive; for example a width of -1 (MATCH_PARENT) or -2 (WRAP_CONTENT) gives 1.
        load(view, name, context, AvatarUrlCreator.createUrl(context, email, name,
                Math.max(view.getLayoutParams() == null ? 0 : view.getLayoutParams().width, 1)));
    }

    /**
     * Loads the avatar of the name (the address given before) from the url into the view.
     */
    public void load(final ImageView view, String name, Context context, final String url) {
        this.name = name;
        // An empty name falls back to the address; for example, name "" and address "x@y" give the
        // letter "X". When both are empty, "?" is shown.
        String label = TextUtils.isEmpty(name) ? email : name;
        view.setImageDrawable(new LetterDrawable(TextUtils.isEmpty(label) ? "?" : label.substring(0, 1).toUpperCase()));
        // The URL in the tag marks which request owns the view; the check before setting the
        // bitmap compares against it.
        view.setTag(url);
        // Every load starts its own thread; nothing cancels an earlier thread for the same view,
        // and the tag check filters out its stale result instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }, "avatar").start();
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200 yields null, leaving the letter in place.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    // An undecodable body also gives null here, with the same effect.
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL, is logged and treated as no avatar.
            LOG.d("No avatar at " + url + ": " + e);
            return null;
        }
    }

    /**
     * A grey circle with a white letter in it.
     */
    private static class LetterDrawable extends Drawable {
        private final String letter;
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter) {
            this.letter = letter;
            circle.setColor(Color.GRAY);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            // The smaller side sets the diameter, so the circle fits non-square bounds; the text
            // is half that size.
            float size = Math.min(getBounds().width(), getBounds().height());
            canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), size / 2, circle);
            text.setTextSize(size / 2);
            // Subtracting half of ascent plus descent centres the glyph vertically. For example,
            // an ascent of -15 and a descent of 5 put the baseline 5 px below the centre.
            canvas.drawText(letter, getBounds().exactCenterX(), getBounds().exactCenterY() - (text.ascent() + text.descent()) / 2, text);
        }

        @Override
        public int getIntrinsicWidth() {
            // 40 dp in pixels, from the system density; a density of 2.0 gives 80.
            return (int) (40 * Resources.getSystem().getDisplayMetrics().density);
        }

        @Override
        public int getIntrinsicHeight() {
            return getIntrinsicWidth();
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            // Only the circle takes the filter, so the letter stays white.
            circle.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            // The corners outside the circle are left undrawn, so the drawable is translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
