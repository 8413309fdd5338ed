/*
 * Wraps a Bundle as Serializable parcel bytes and rebuilds it with Bundle.CREATOR.
 */
package ru.pelraro.util.serialization;

import android.os.Bundle;

public class SerializableBundle extends SerializableParcelable<Bundle> {

    public SerializableBundle(Bundle bundle) {
        super(bundle);
    }

    @Override
    public Bundle value() {
        return value(Bundle.CREATOR);
    }
}
