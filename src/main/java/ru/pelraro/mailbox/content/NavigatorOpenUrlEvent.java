/*
 * An event that, once its fragment is reachable, routes a tapped URL either to the app's own
 * compose screen or to a browser tab, then reports itself complete. The choice depends only on
 * whether the mailto decoder returns a value.
 */
package ru.pelraro.mailbox.content;

import android.content.Intent;
import android.net.Uri;

import ru.pelraro.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.fragments.mailbox.MailWebViewClient;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLauncher;
import ru.pelraro.ui.writemail.WriteActivity;

/**
 * Opens a link tapped in a message: a mailto or compose link opens the write screen to its
 * address, any other link the browser.
 */
public class NavigatorOpenUrlEvent extends FragmentAccessEvent<AbstractAccessFragment> {

    /**
     * Fixed version id for Java serialization of the event.
     */
    private static final long serialVersionUID = 1L;

    private final String url;

    public NavigatorOpenUrlEvent(AbstractAccessFragment fragment, String url) {
        super(fragment);
        this.url = url;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        AbstractAccessFragment fragment = getFragmentOrThrow();
        // A non-null result means the URL was recognised as a mail link, and that decoded value
        // becomes the compose intent's data.
        String mailto = MailWebViewClient.decodeMailtoUrl(url);
        if (mailto != null) {
            // setPackage limits the SENDTO intent to this app, so the app's own write screen
            // handles it instead of a chooser listing other mail apps.
            fragment.startActivity(WriteActivity.newIntent(Intent.ACTION_SENDTO).setData(Uri.parse(mailto))
                    .setPackage(fragment.getActivity().getPackageName()));
        } else {
            ChromeTabsLauncher.forUrl(url).launch(fragment.getActivity());
        }
        // Runs after either branch, but only if starting the activity or the tab did not throw.
        onEventComplete();
    }
}
