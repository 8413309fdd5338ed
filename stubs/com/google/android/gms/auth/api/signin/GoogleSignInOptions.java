/*
 * Options hold only an account name, which the builder copies from existing options, replaces with
 * setAccountName and passes to build.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' sign-in options (see GoogleSignIn): the account to sign in.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String accountName;

    private GoogleSignInOptions(String accountName) {
        this.accountName = accountName;
    }

    public static final class Builder {
        private String accountName;

        public Builder(GoogleSignInOptions options) {
            accountName = options.accountName;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(accountName);
        }
    }
}
