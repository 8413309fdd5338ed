/*
 * Carries what a new mail starts from between screens as a Parcelable: a message header and a body
 * text, either of which may be null. Instances come from Builder.build or from CREATOR reading a
 * parcel, and the final fields keep a built instance unchanged.
 */
package ru.pelraro.share;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.fragments.mailbox.MailViewFragment;

/**
 * What a new mail starts from: the header of the message it answers or passes on, and a body.
 */
public class NewMailParameters implements Parcelable {

    private final MailViewFragment.HeaderInfo<?> headerInfo;
    private final String body;

    /**
     * Private, so Builder.build and CREATOR are the only ways to make an instance.
     */
    private NewMailParameters(MailViewFragment.HeaderInfo<?> headerInfo, String body) {
        this.headerInfo = headerInfo;
        this.body = body;
    }

    public MailViewFragment.HeaderInfo<?> getHeaderInfo() {
        return headerInfo;
    }

    public String getBody() {
        return body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header first, then body: createFromParcel reads them back in this same order, and
        // changing one side without the other would mix the fields up.
        dest.writeParcelable(headerInfo, flags);
        dest.writeString(body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewMailParameters> CREATOR = new Creator<NewMailParameters>() {
        @Override
        public NewMailParameters createFromParcel(Parcel in) {
            return new NewMailParameters(
                    in.<MailViewFragment.HeaderInfo<?>>readParcelable(MailViewFragment.HeaderInfo.class.getClassLoader()),
                    in.readString());
        }

        @Override
        public NewMailParameters[] newArray(int size) {
            return new NewMailParameters[size];
        }
    };

    /**
     * Fields left unset stay null, so build() works with none, one or both set.
     */
    public static class Builder {
        private MailViewFragment.HeaderInfo<?> headerInfo;
        private String body;

        public Builder setHeaderInfo(MailViewFragment.HeaderInfo<?> headerInfo) {
            this.headerInfo = headerInfo;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public NewMailParameters build() {
            return new NewMailParameters(headerInfo, body);
        }
    }
}
