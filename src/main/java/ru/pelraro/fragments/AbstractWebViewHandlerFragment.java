package ru.pelraro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bridelio.android.view.web.BaseWebView;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.fragments.mailbox.MailWebViewClient;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.ui.ActivityLifecycleListener;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A screen that shows a message in a web view: it binds the message to the web view through a
 * MailWebViewClient (which serves its inline images), and it survives a web view that cannot be
 * created (the system's WebView being missing or updating): the screen then tells
 * onInitializationFailed instead of crashing.
 */
@LogConfig(logTag = "AbstractWebViewHandlerFragment")
public abstract class AbstractWebViewHandlerFragment extends AbstractAccessFragment {

    private static final Log LOG = Log.getLog(AbstractWebViewHandlerFragment.class);

    private MailWebViewClient<AbstractWebViewHandlerFragment> webViewClient;
    private Context appContext;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The view that hosts the screen's snackbars.
     */
    protected abstract View getCoordinatorView();

    protected abstract WebView getWebView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return createView(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            LOG.e("The web view cannot be created", e);
            onInitializationFailed();
            return new FrameLayout(inflater.getContext());
        }
    }

    protected void onInitializationFailed() {
        Toast.makeText(getSafeContext(), R.string.webview_inflate_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the content in the web view: from now on its links and inline images go through a
     * MailWebViewClient of this content.
     */
    protected void bindWebViewContent(BaseWebView webView, MailMessageContent content, MailWebViewClient.AttachSource attachSource) {
        resetContentState();
        webViewClient = new MailWebViewClient<AbstractWebViewHandlerFragment>(this, content, attachSource);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Forgets the bound content.
     */
    protected void resetContentState() {
        if (webViewClient != null) {
            webViewClient.release();
            webViewClient = null;
        }
    }

    /**
     * Empties the web view.
     */
    protected void clearContent() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    protected void hideLoading() {
        View progress = getView() == null ? null : getView().findViewById(R.id.progress_bar);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    protected void setBodyVisible(boolean visible) {
        WebView webView = getWebView();
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The screen's context, or the application's once the screen is detached.
     */
    protected Context getSafeContext() {
        return getContext() != null ? getContext() : appContext;
    }

    /**
     * Takes on the events an activity's result hands to this screen.
     */
    protected void handleResultData(Intent data) {
        if (data != null) {
            for (Detachable<?> detachable : getIntentDetachables(data)) {
                addDetachable(detachable);
            }
        }
    }

    /**
     * The toolbar mode callbacks of the host screen.
     */
    protected ActionBarHelper.ActionModeHolder obtainPresenter(Activity activity) {
        return ActivityUtils.findActivity(activity, ActivityLifecycleListener.class).getActionModeCallbacks();
    }

    @Override
    public void onDestroyView() {
        resetContentState();
        super.onDestroyView();
    }
}
