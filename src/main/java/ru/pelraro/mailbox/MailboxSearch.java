/*
 * Holds one sender address as a value object that travels in a Parcel or through Java
 * serialization; two searches are equal when their addresses are equal, so they can serve as map
 * and set keys.
 */
package ru.pelraro.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A search of the mailbox: the messages whose sender holds the given address.
 */
public class MailboxSearch implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private final String mFrom;

    private MailboxSearch(String from) {
        mFrom = from;
    }

    public static MailboxSearch createSearchForFrom(String email) {
        return new MailboxSearch(email);
    }

    public String getFrom() {
        return mFrom;
    }

    @Override
    public boolean equals(Object o) {
        // A null address makes equals and hashCode throw NullPointerException, so
        // createSearchForFrom needs a non-null address.
        return o instanceof MailboxSearch && mFrom.equals(((MailboxSearch) o).mFrom);
    }

    @Override
    public int hashCode() {
        return mFrom.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the address is written, and createFromParcel reads it back as the single string.
        dest.writeString(mFrom);
    }

    public static final Creator<MailboxSearch> CREATOR = new Creator<MailboxSearch>() {
        @Override
        public MailboxSearch createFromParcel(Parcel source) {
            return new MailboxSearch(source.readString());
        }

        @Override
        public MailboxSearch[] newArray(int size) {
            return new MailboxSearch[size];
        }
    };
}
