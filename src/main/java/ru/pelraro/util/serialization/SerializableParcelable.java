/*
 * Lets a Parcelable travel through Java serialization by marshalling it into a byte array when the
 * wrapper is built. Subclasses supply the matching Parcelable.Creator to rebuild it. Changes made
 * to the original object afterwards are not captured. Each value call creates a new instance from
 * the stored bytes.
 */
package ru.pelraro.util.serialization;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable wrapper that keeps a Parcelable as marshalled parcel bytes
 */
public abstract class SerializableParcelable<T extends Parcelable> implements Serializable {

    private final byte[] mSerializedObject;

    public SerializableParcelable(T parcelable) {
        mSerializedObject = marshal(parcelable);
    }

    protected T value(Parcelable.Creator<T> creator) {
        return unmarshal(mSerializedObject, creator);
    }

    private byte[] marshal(T parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // marshall has already produced the byte array, so the parcel can go back to the pool.
        parcel.recycle();
        return bytes;
    }

    private T unmarshal(byte[] bytes, Parcelable.Creator<T> parcelCreator) {
        Parcel parcel = createParcel(bytes);
        T creation = parcelCreator.createFromParcel(parcel);
        parcel.recycle();
        return creation;
    }

    private Parcel createParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before the
        // creator starts reading.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Override
    public int hashCode() {
        // hashCode and equals compare the parcel bytes, as a Bundle or an Intent has no equals or
        // hashCode of its own.
        return Arrays.hashCode(mSerializedObject);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SerializableParcelable<?> that = (SerializableParcelable<?>) o;

        return Arrays.equals(mSerializedObject, that.mSerializedObject);
    }

    public abstract T value();
}
