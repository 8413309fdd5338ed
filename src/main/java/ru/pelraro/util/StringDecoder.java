package ru.pelraro.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the percent-encoded (UTF-8) strings of the mail server, where '+' stands for a space.
 */
public class StringDecoder {

    /**
     * A string that is not valid percent-encoding is returned as it is.
     */
    public static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return encoded;
        }
    }
}
