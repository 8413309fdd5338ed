/*
 * Holds a contact filled in through setters. Equality and hashing look only at the address, so
 * contacts that share an address count as one whatever their id or name.
 */
package ru.pelraro.mailbox.content.contact;

/**
 * A phone contact with one address (an e-mail or a phone number). Two contacts with the same
 * address are equal.
 */
public class Contact {

    private long mId;
    private String mDisplayName;
    private String mConnectData;

    public Contact() {
    }

    public void setId(long id) {
        mId = id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getConnectData() {
        return mConnectData;
    }

    public void setConnectData(String connectData) {
        mConnectData = connectData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        // A null address equals only another null address. For example, two contacts with null
        // addresses and different names are equal.
        String other = ((Contact) o).mConnectData;
        return mConnectData == null ? other == null : mConnectData.equals(other);
    }

    @Override
    public int hashCode() {
        // A null address hashes to 0, which matches equals. Changing the address of a contact held
        // in a hash set changes its hash.
        return mConnectData == null ? 0 : mConnectData.hashCode();
    }
}
