package ru.pelraro.mailapp.chrometabs;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a web page in a Custom Tab of the browser.
 */
public class ChromeTabsLauncher {

    private final String url;

    private ChromeTabsLauncher(String url) {
        this.url = url;
    }

    public static ChromeTabsLauncher forUrl(String url) {
        return new ChromeTabsLauncher(url);
    }

    public void launch(Context context) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }
}
