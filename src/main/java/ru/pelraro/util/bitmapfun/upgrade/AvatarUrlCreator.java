/*
 * Builds the URL from the scheme and host that MailApiConfig reads for new_mail_api, with the path
 * api/v1/avatar and the email, name and size as query parameters.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.server.MailApiConfig;

/**
 * The address of a sender's avatar picture on the mail API host, in a given size.
 */
public class AvatarUrlCreator {

    public static String createUrl(Context context, String email, String name, int size) {
        MailApiConfig config = new MailApiConfig(context, "new_mail_api", R.string.new_mail_api_defualt_scheme,
                R.string.new_mail_api_default_host);
        // A new config is read on each call. The host is used as given through encodedAuthority,
        // while each query value is encoded: email a@b, name Ann, size 90 gives
        // …?email=a%40b&name=Ann&size=90.
        return new Uri.Builder().scheme(config.getScheme()).encodedAuthority(config.getHost())
                .appendEncodedPath("api/v1/avatar").appendQueryParameter("email", email)
                .appendQueryParameter("name", name).appendQueryParameter("size", String.valueOf(size))
                .build().toString();
    }
}
