package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A method of the mail API that takes requests signed with the app's HMAC id and secret: the
 * signature is the hex HMAC-SHA256, under the secret, of the method name and the signed values,
 * one a line.
 */
public class GoauthCommand extends MailApiConfig {
    private final String name;
    private final String appId;
    private final String appSecret;

    public GoauthCommand(Context context, String name, int appIdRes, int appSecretRes) {
        super(context, "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
        this.name = name;
        appId = context.getString(appIdRes);
        appSecret = context.getString(appSecretRes);
    }

    public String getAppId() {
        return appId;
    }

    public String sign(String... values) {
        StringBuilder data = new StringBuilder(name);
        for (String value : values) {
            data.append('\n').append(value);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
