/*
 * Carries three flags about smart replies from the read screen to the write screen through a
 * Parcel. Instances are made with Builder, and any flag it is not given stays false.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the write screen is told of the smart replies of the message it answers: whether there were
 * any, whether they were seen and whether one was picked.
 */
public class SmartReplyFragmentParams implements Parcelable {

    private final boolean smartReplyEnabled;
    private final boolean smartReplyShown;
    private final boolean smartReplySelected;

    private SmartReplyFragmentParams(boolean enabled, boolean shown, boolean selected) {
        smartReplyEnabled = enabled;
        smartReplyShown = shown;
        smartReplySelected = selected;
    }

    public boolean isSmartReplyEnabled() {
        return smartReplyEnabled;
    }

    public boolean isSmartReplyShown() {
        return smartReplyShown;
    }

    public boolean isSmartReplySelected() {
        return smartReplySelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as an int, 1 for true, in the order enabled, shown, selected.
        // createFromParcel reads them back in that same order, so the two must change together.
        dest.writeInt(smartReplyEnabled ? 1 : 0);
        dest.writeInt(smartReplyShown ? 1 : 0);
        dest.writeInt(smartReplySelected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SmartReplyFragmentParams> CREATOR = new Creator<SmartReplyFragmentParams>() {
        @Override
        public SmartReplyFragmentParams createFromParcel(Parcel in) {
            // Any non-zero int reads as true. Java evaluates the arguments left to right, which
            // keeps the read order equal to the write order.
            return new SmartReplyFragmentParams(in.readInt() != 0, in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public SmartReplyFragmentParams[] newArray(int size) {
            return new SmartReplyFragmentParams[size];
        }
    };

    /**
     * The setters return the builder for chaining; build can be called more than once, and each
     * call makes a new instance from the current flags.
     */
    public static class Builder {
        private boolean enabled;
        private boolean shown;
        private boolean selected;

        public Builder setSmartReplyEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setSmartReplyShown(boolean shown) {
            this.shown = shown;
            return this;
        }

        public Builder setSmartReplySelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public SmartReplyFragmentParams build() {
            return new SmartReplyFragmentParams(enabled, shown, selected);
        }
    }
}
