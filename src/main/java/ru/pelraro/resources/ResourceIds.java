/*
 * Holds a single int drawable identifier, assigned once in a static initializer.
 */
package ru.pelraro.resources;

public final class ResourceIds {

    public static final class Icons {

        public static final int drawableId;

        static {
            drawableId = 2131232120;
        }
    }
}
