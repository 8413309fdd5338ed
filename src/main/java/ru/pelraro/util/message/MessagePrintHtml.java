/*
 * Assembles the print page as a single HTML string. The header fields are escaped; the body is
 * inserted as HTML.
 */
package ru.pelraro.util.message;

import android.text.Html;

import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * A message as printed: the app's logo, the header fields, then the body.
 */
class MessagePrintHtml {

    static String of(MailMessageContent content) {
        // Any null field becomes empty text, so a missing subject, sender or recipient leaves a
        // blank line instead of the word null.
        return "<html><body><img src=\"print_logo.png\"/>"
                + "<p><b>" + Html.escapeHtml(nonNull(content.getSubject())) + "</b><br/>"
                + Html.escapeHtml(nonNull(content.getFromFull())) + "<br/>"
                + Html.escapeHtml(nonNull(content.getTo())) + "</p><hr/>"
                + nonNull(content.getFormattedBodyHtml()) + "</body></html>";
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
