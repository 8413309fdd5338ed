package ru.pelraro.util;

/**
 * Casts that name the wanted type when they fail.
 */
public class CastUtils {

    public static <T> T cast(Object object, Class<T> type) {
        if (object != null && !type.isInstance(object)) {
            throw new ClassCastException(object + " is not a " + type.getName());
        }
        return type.cast(object);
    }
}
