/*
 * Builds the print page in an off-screen WebView and, once it has loaded, opens the system print
 * dialog on it. The job name is the message subject.
 */
package ru.pelraro.util.message;

import android.app.Activity;
import android.content.Context;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Prints a message with the system's print dialog, once its page is rendered.
 */
public class MessageActivityTask {

    private final MailMessageContent content;

    public MessageActivityTask(Context context, MailMessageContent content) {
        this.content = content;
    }

    public void run(final Activity activity) {
        // The web view is never added to a layout; it exists only to render the page for printing.
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A null subject becomes an empty job name.
                String name = content.getSubject() == null ? "" : content.getSubject();
                ((PrintManager) activity.getSystemService(Context.PRINT_SERVICE))
                        .print(name, view.createPrintDocumentAdapter(name), null);
            }
        });
        webView.loadDataWithBaseURL(null, MessagePrintHtml.of(content), "text/html", "utf-8", null);
    }
}
