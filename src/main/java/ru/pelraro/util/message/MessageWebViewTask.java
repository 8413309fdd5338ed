package ru.pelraro.util.message;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Renders a message as printed in a web view of its own, for the client to take the page.
 */
public class MessageWebViewTask {

    private final Context context;
    private final MailMessageContent content;

    public MessageWebViewTask(Context context, MailMessageContent content) {
        this.context = context;
        this.content = content;
    }

    public void start(WebViewClient client) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(client);
        webView.loadDataWithBaseURL(null, MessagePrintHtml.of(content), "text/html", "utf-8", null);
    }
}
