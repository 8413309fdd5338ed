/*
 * Tokenizes the field with Android's RFC 822 tokenizer and wraps each token as a ViewHolderItem of
 * name and address.
 */
package ru.pelraro.util.address;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a header field ("Name <a@b>, c@d") into its addresses.
 */
public class AddressParser {

    public static List<ViewHolderItem> parse(String addresses) {
        List<ViewHolderItem> items = new ArrayList<>();
        // A null field is read as empty, which yields an empty list.
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addresses == null ? "" : addresses)) {
            String address = token.getAddress();
            // An empty address becomes null, so getDisplayText gives null for a token with neither
            // name nor address.
            items.add(new ViewHolderItem(token.getName(), TextUtils.isEmpty(address) ? null : address));
        }
        return items;
    }
}
