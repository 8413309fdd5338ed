/*
 * Drives the About screen under Robolectric to check two helpers it uses. One is a runner that
 * executes WebView work and, when that work throws, logs an event, shows a toast and finishes the
 * screen. The other is a link list whose rows open their URLs in a browser. Both tests build the
 * activity through its full lifecycle and read results from Robolectric shadows: the latest toast,
 * the log buffer and the application's queue of started activities. Each test ends by passing bad
 * input to a factory and expecting an exception.
 */
package ru.pelraro.fragments.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.settings.AboutActivity;
import ru.pelraro.mailapp.webview.WebViewTaskRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksAndRequestsTest {
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    /** A WebView action that fails is logged, told and closes the screen; a request without error handler is refused. */
    @Test
    public void failedWebViewActionClosesScreen() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A one-element array lets the lambda set the flag, since a lambda may only capture
        // effectively final locals.
        final boolean[] ran = {false};
        new WebViewTaskRunner(screen).runSafely(() -> ran[0] = true);
        assertTrue(ran[0]);
        assertFalse(screen.isFinishing());

        // runSafely must catch this exception itself, because the test goes on to inspect the
        // screen, the toast and the log.
        new WebViewTaskRunner(screen).runSafely(() -> {
            throw new AndroidRuntimeException("No WebView installed");
        });
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.webview_inflate_failed), ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> flurry = ShadowLog.getLogsForTag("Flurry");
        // Only the newest entry under the tag is checked, so events logged earlier in the run
        // don't affect the result.
        assertTrue(flurry.get(flurry.size() - 1).msg.contains(": WebView_Inflate_Error {"));

        try {
            // The request has a body returning 1 but no error handler, so execute must throw
            // before fail() is reached.
            RequestFactories.create(app).createRequest(() -> 1).execute();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** The About screen lists its links; a tap opens one in a browser, or tells there is none. */
    @Test
    public void aboutLinksOpenInBrowser() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A RecyclerView only creates its child rows once it is measured and laid out. 600 by 2000
        // pixels leaves room for both rows; without these calls the child count would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        assertEquals(2, list.getChildCount());
        TextView privacy = (TextView) list.getChildAt(1);
        assertEquals("Privacy policy", privacy.getText().toString());

        privacy.performClick();
        // No activity resolves the VIEW intent yet, so the click must fall back to the toast and
        // record no started activity.
        assertEquals(app.getString(R.string.no_browser_to_open_link), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit intent passed to startActivity is matched with the DEFAULT category, and the
        // https scheme lets the filter accept the privacy URL.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        privacy.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://mailhost.example/legal/privacy", opened.getDataString());

        try {
            // The titles array has 2 entries and the second array has 3, so the length check fails
            // and the message names both lengths in the order passed.
            LinkListAdapter.loadLinks(app, R.array.about_link_titles, R.array.mailview_images_mode_names);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Expecting equal array lengths. 2 and 3 are passed", e.getMessage());
        }
    }
}
