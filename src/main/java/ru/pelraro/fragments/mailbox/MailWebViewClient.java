/*
 * WebView client for a message body that serves some resource requests itself and turns link
 * clicks into NavigatorOpenUrlEvents handled by the fragment. URLs of the form cid:<id> are
 * matched to the message's inline attachments, loaded through a transport command that the calling
 * thread waits on, and returned as file streams. Any other URL is served from the local image file
 * cache when a non-empty cached file exists, and otherwise left to the WebView. The fragment is
 * held weakly, and release clears it together with the transport and mailbox context, after which
 * interceptUrl returns null.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.ImageLoaderProvider;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.newmail.MessageSource;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.attach.LoadedAttach;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.NavigatorOpenUrlEvent;
import ru.pelraro.mailbox.content.Transport;
import ru.pelraro.util.bitmapfun.upgrade.ImageFileCache;
import ru.pelraro.util.bitmapfun.upgrade.ImageUrlKey;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailWebViewClient")
public class MailWebViewClient<T extends AbstractAccessFragment>
        extends WebViewClient {
    /**
     * Whole-URL match with two alternatives: group 5 is the value after "?mailto=" in an http or
     * https compose-style link, and group 6 is an entire URL that begins with "mailto:".
     */
    private final static Pattern linkPattern = Pattern.compile("((http|https)://(.*mail\\.ru|.*my\\.com)/(cgi-bin/sentmsg|compose/)\\?mailto=(.*?)$)|(mailto:.*$)");
    private static final Log log = Log.getLog(WebViewClient.class);
    /**
     * Group 1 is everything after the "cid:" prefix, which findAttachByCid compares with each
     * inline attachment's cid.
     */
    private static final Pattern cidPattern = Pattern.compile("cid:(.*)");


    /**
     * Weak, so the client does not keep a closed fragment alive; getFragment and getActivity
     * return null once the fragment is collected or release has run.
     */
    private WeakReference<T> fragmentRef;

    private MailboxContext mailboxContext;
    private final ImageFileCache imageCache;
    private Transport transport;

    private final AttachSource attachSource;
    private final MessageSource messageSource;

    public interface AttachSource {
        Collection<Attach> getInlineAttaches();
    }

    /**
     * The fragment must already have an activity, since the application, mailbox context, image
     * cache and transport are all reached through it here.
     */
    public MailWebViewClient(T fragment, MessageSource messageSource, AttachSource attachSource) {
        this.messageSource = messageSource;
        fragmentRef = new WeakReference<T>(fragment);
        MailApplication application = (MailApplication) fragment.getActivity().getApplicationContext();
        mailboxContext = application.getMailboxContext();
        imageCache = ImageLoaderProvider.from(application).getImageFileCache();
        transport = mailboxContext.getTransport();
        this.attachSource = attachSource;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        final T fragment = getFragment();
        if (fragment != null) {
            fragment.handleAccessEvent(new NavigatorOpenUrlEvent(fragment, url));
        }
        return true;
    }

    protected Activity getActivity() {
        AbstractAccessFragment accessFragment = fragmentRef.get();
        return accessFragment == null ? null : accessFragment.getActivity();
    }

    protected T getFragment() {
        return fragmentRef.get();
    }

    /**
     * Returns the URL-decoded address part, or null when the URL does not match. For the mailto:
     * form the prefix is kept, so "mailto:x%40y" gives "mailto:x@y"; a compose link ending in
     * "?mailto=x%40y" gives "x@y".
     */
    public static String decodeMailtoUrl(String url) {
        try {
            Matcher matcher = linkPattern.matcher(url);
            if (matcher.matches()) {
                String encodedData = matcher.group(5) != null ? matcher.group(5) : matcher.group(6);
                if (encodedData != null) {
                    return URLDecoder.decode(encodedData, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Before Lollipop only this overload is called, so it does the interception; from Lollipop
        // on, the request overload below does it and this one defers to super.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? interceptUrl(url) : super.shouldInterceptRequest(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptUrl(request.getUrl().toString());
    }

    /**
     * A null result lets the WebView load the URL itself, which also happens whenever the fragment
     * or its activity is gone.
     */
    private WebResourceResponse interceptUrl(String url) {
        final Activity activity = getActivity();
        if (activity != null) {
            final Matcher matcher = cidPattern.matcher(url);
            if (matcher.matches()) {
                log.i(url + " loading intercepted");
                return loadAttachByCid(activity, matcher.group(1));
            } else {
                return loadLocalImage(activity, url);
            }
        }
        return null;
    }

    private WebResourceResponse loadLocalImage(Activity activity, String url) {
        // The cache file is looked up by the URL; a missing or zero-length file counts as no
        // cached copy.
        final File file = imageCache.getFile(activity.getApplicationContext(), new ImageUrlKey(url));
        if (file.exists() && file.length() > 0) {
            WebResourceResponse response = null;
            try {
                // The type is always image/png whatever the cached file holds; if the file
                // vanished after the check, null is returned.
                response = new WebResourceResponse("image/png", "binary", new FileInputStream(file));
            } catch (FileNotFoundException ignored) {
            }
            return response;
        } else {
            return null;
        }
    }

    private WebResourceResponse loadAttachByCid(Activity activity, String cid) {
        final Attach attach = findAttachByCid(cid);
        if (attach != null) {
            // Blocks until the load command finishes. A null status, from an interrupted or failed
            // execution or a released client, is logged as an error.
            final CommandStatus<LoadedAttach> status = loadAttach(activity, attach);
            if (status instanceof CommandStatus.OK) {
                return openAttachStream(attach, status.getData());
            } else {
                log.w(String.format("Error getting attach (cid %s): %s", cid, status));
            }
        } else {
            log.w(String.format("Attach (cid %s) not found in message content", cid));
        }
        return null;
    }

    private WebResourceResponse openAttachStream(Attach attach, LoadedAttach loadedAttach) {
        try {
            final WebResourceResponse response = new WebResourceResponse(
                    attach.getContentType(), "binary", new FileInputStream(loadedAttach.getFile()));
            // Unlike cached images, attachment responses carry their own content type and an
            // explicit 200 status.
            setOkStatus(response);
            return response;
        } catch (FileNotFoundException ignored) {
            log.w(String.format("Could not find file '%s' file after loading",
                    loadedAttach.getFile().getAbsoluteFile()));
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setOkStatus(WebResourceResponse response) {
        // setStatusCodeAndReasonPhrase exists only from Lollipop, hence the runtime check in
        // addition to the annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setStatusCodeAndReasonPhrase(200, "OK");
        }
    }

    private CommandStatus<LoadedAttach> loadAttach(Activity activity, Attach attach) {
        CommandStatus<LoadedAttach> status = null;
        // release() may run on the UI thread while this runs on the WebView's, so the fields are read once.
        final Transport transport = this.transport;
        final MailboxContext mailboxContext = this.mailboxContext;
        if (transport == null || mailboxContext == null) {
            return null;
        }
        CommandArbiter arbiter = CommandArbiter.from(activity.getApplicationContext());
        // The command targets the attachment of the message identified by messageSource's sender
        // and id.
        MailCommand<?, ?> cmd = transport.createLoadAttachCmd(activity, mailboxContext,
                messageSource.getFrom(), messageSource.getId(), attach, null);
        try {
            // get blocks this thread until the command completes; WebView calls
            // shouldInterceptRequest off the UI thread, so the page waits but the UI does not.
            status = (CommandStatus<LoadedAttach>) cmd.execute(arbiter).get();
        } catch (InterruptedException | ExecutionException e) {
            log.i("Unable to execute load attach command", e);
        }
        return status;
    }

    private Attach findAttachByCid(String cid) {
        // Linear scan in which the first inline attachment whose cid equals the requested one
        // wins; attachments with a null cid never match.
        for (Attach attach: attachSource.getInlineAttaches()) {
            if (cid.equals(attach.getCid())) {
                return attach;
            }
        }
        return null;
    }

    /**
     * After this, getActivity returns null, so interceptUrl returns before the cleared transport
     * is used; a cid load already past that check gives nothing.
     */
    public void release() {
        fragmentRef.clear();
        transport = null;
        mailboxContext = null;
    }
}
