package ru.pelraro.fragments.mailbox;

import android.webkit.JavascriptInterface;

/**
 * The page side of a shown message: the scripts appended to its HTML report here, under the name
 * "MessageRenderJsBridge", the height of the rendered content, and once that the page is rendered.
 */
public class MessageRenderJsBridge {

    private static final String SCRIPTS = "<script>(function() {"
            + "function report() { MessageRenderJsBridge.onContentHeight(document.body.scrollHeight); }"
            + "window.addEventListener('load', function() { report(); MessageRenderJsBridge.onRendered(); });"
            + "window.addEventListener('resize', report);"
            + "})();</script>";

    private final MessageRenderListener listener;

    public MessageRenderJsBridge(MessageRenderListener listener) {
        this.listener = listener;
    }

    /**
     * The message HTML with the scripts that report to this bridge.
     */
    public static String appendScripts(String html) {
        return (html == null ? "" : html) + SCRIPTS;
    }

    @JavascriptInterface
    public void onContentHeight(int height) {
        listener.onContentHeightChanged(height);
    }

    @JavascriptInterface
    public void onRendered() {
        listener.onRendered(0);
    }
}
