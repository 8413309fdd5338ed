/*
 * Builder gathers the failing file, the decode sizes and the original cause. build turns them into
 * a message with the runtime's maximum heap and, given a context, the device's memory class.
 * HolderException lets code that has no context throw the builder upward, so a caller that has one
 * can build and throw the error.
 */
package ru.pelraro.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

/**
 * Out of memory while decoding an image file, told with the file, the sizes and the device's
 * memory.
 */
public class DecodeBitmapFileMemoryError extends OutOfMemoryError {

    private DecodeBitmapFileMemoryError(String message, Throwable cause) {
        // The cause is attached through initCause, since this super constructor takes only a
        // message.
        super(message);
        initCause(cause);
    }

    public static class Builder {
        private final Throwable cause;
        private File file;
        private String sizes = "";

        public Builder(Throwable cause) {
            this.cause = cause;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setSizes(int originalHeight, int originalWidth, int inSampleSize, int requestedHeight, int requestedWidth) {
            // The arguments come height first, but the text writes width x height: setSizes(600,
            // 800, 2, 300, 400) gives " original 800x600, sample 2, requested 400x300".
            sizes = " original " + originalWidth + "x" + originalHeight + ", sample " + inSampleSize
                    + ", requested " + requestedWidth + "x" + requestedHeight;
            return this;
        }

        public DecodeBitmapFileMemoryError build(Context context) {
            // Without setFile or setSizes, both parts stay empty and the text reads "Decoding ,
            // heap " and the heap size. The file length is read at build time and is 0 for a
            // missing file.
            StringBuilder message = new StringBuilder("Decoding ").append(file == null ? "" : file.length() + " bytes of " + file)
                    .append(sizes).append(", heap ").append(Runtime.getRuntime().maxMemory());
            // Without a context, the memory class (in megabytes) is left out.
            if (context != null) {
                message.append(", memory class ").append(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());
            }
            return new DecodeBitmapFileMemoryError(message.toString(), cause);
        }
    }

    /**
     * Carries a builder out of code that has no context to build the error with.
     */
    public static class HolderException extends RuntimeException {
        private final Builder builder;

        public HolderException(Builder builder) {
            this.builder = builder;
        }

        public Builder getBuilder() {
            return builder;
        }
    }
}
