package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' failure of an API call (see GoogleSignIn).
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
