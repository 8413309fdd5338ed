package com.bridelio.android.view.web;

/**
 * Leaves the touches to the web view while it selects text (while its action mode is on), so the
 * container does not scroll under the selection handles.
 */
public class TouchEventPreInterceptor implements BaseWebView.ActionModeListener {

    private boolean mSelecting;

    public static TouchEventPreInterceptor create(MailMessageContainer container, BaseWebView webView) {
        TouchEventPreInterceptor interceptor = new TouchEventPreInterceptor();
        webView.addActionModeListener(interceptor);
        return interceptor;
    }

    public boolean intercept() {
        return mSelecting;
    }

    @Override
    public void onActionModeStarted() {
        mSelecting = true;
    }

    @Override
    public void onActionModeFinished() {
        mSelecting = false;
    }
}
