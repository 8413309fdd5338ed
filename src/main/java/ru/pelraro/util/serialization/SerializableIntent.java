/*
 * Wraps an Intent as Serializable parcel bytes and rebuilds it with Intent.CREATOR.
 */
package ru.pelraro.util.serialization;

import android.content.Intent;

public class SerializableIntent extends SerializableParcelable<Intent> {

    public SerializableIntent(Intent intent) {
        super(intent);
    }

    @Override
    public Intent value() {
        return value(Intent.CREATOR);
    }
}
