package ru.pelraro.util.address;

import android.text.TextUtils;

/**
 * One address of a header field: the display name (may be empty) and the e-mail address.
 */
public class ViewHolderItem {

    private final String name;
    private final String address;

    public ViewHolderItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    /**
     * The e-mail address; null when the field held none.
     */
    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return address;
    }

    /**
     * What the address bubble shows: the name, or the address when there is no name.
     */
    public String getDisplayText() {
        return TextUtils.isEmpty(name) ? address : name;
    }

    /**
     * The address as written in a header: "Name <address>", or the bare address.
     */
    @Override
    public String toString() {
        return TextUtils.isEmpty(name) ? address : name + " <" + address + ">";
    }
}
