/*
 * Turns a message JSON object into a MailMessage by delegating to a BaseJsonObjectParser. That
 * parser is built once with the profile login and the default flags, so both stay fixed for this
 * parser's lifetime.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

public class MailMessageParser extends BaseParser {
    private BaseJsonObjectParser messageReader;

    public MailMessageParser(MailboxContext mailboxContext, int defaultFlags) {
        messageReader = new BaseJsonObjectParser(mailboxContext.getProfile().getLogin(), defaultFlags);
    }

    @Override
    public Object parseObject(JSONObject object) throws JSONException {
        return parseMessage(object);
    }

    public MailMessage parseMessage(JSONObject messageJson) throws JSONException {
        return messageReader.parseMessage(messageJson);
    }
}
