/*
 * Turns one server JSON object into a MailMessage, filling a default for every optional key. The
 * five FLAG constants are bits of the defaultFlags mask given at construction, and hasDefault
 * reads that mask to supply each boolean whose key is absent.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.util.JsonUtils;

/**
 * Reads one message from a JSON object. Only "id" is required. A missing flag takes its value
 * from the default flags given at construction, a missing date is now.
 */
public class BaseJsonObjectParser {

    /**
     * The bit values are 1, 2, 4, 8 and 16, combined with |. For example, FLAG_UNREAD |
     * FLAG_HAS_ATTACHES = 17 makes a message lacking both keys unread with attachments.
     */
    public static final int FLAG_UNREAD = 1;
    public static final int FLAG_FLAGGED = 1 << 1;
    public static final int FLAG_REPLIED = 1 << 2;
    public static final int FLAG_FORWARDED = 1 << 3;
    public static final int FLAG_HAS_ATTACHES = 1 << 4;

    private final String accountName;
    private final int defaultFlags;

    public BaseJsonObjectParser(String accountName, int defaultFlags) {
        this.accountName = accountName;
        this.defaultFlags = defaultFlags;
    }

    /**
     * This only delegates, so both entry points give the same result.
     */
    public MailMessage parseMessage(JSONObject json) throws JSONException {
        return parseObjectMessage(json);
    }

    /**
     * Missing keys give flags from the mask, priority read from 0, from and thread null, to,
     * subject and snippet empty, folder 0, and a date of now truncated to whole seconds. For
     * example, date 1500000000 becomes 1500000000000 ms.
     */
    public MailMessage parseObjectMessage(JSONObject json) throws JSONException {
        MailMessage message = new MailMessage();
        // A missing "id" throws JSONException and aborts the whole message.
        message.setId(json.getString("id"));
        message.setUnread(json.optBoolean("unread", hasDefault(FLAG_UNREAD)));
        message.setFlagged(json.optBoolean("flagged", hasDefault(FLAG_FLAGGED)));
        message.setReplied(json.optBoolean("replied", hasDefault(FLAG_REPLIED)));
        message.setForwarded(json.optBoolean("forwarded", hasDefault(FLAG_FORWARDED)));
        message.setHasAttaches(json.optBoolean("has_attaches", hasDefault(FLAG_HAS_ATTACHES)));
        message.setPriority(new MailPriority.MailsListPriorityParser().parsePriority(json.optInt("priority", 0)));
        message.setFrom(JsonUtils.optString(json, "from", null));
        message.setTo(JsonUtils.optString(json, "to", ""));
        message.setSubject(JsonUtils.optString(json, "subject", ""));
        message.setFolderId(json.optLong("folder", 0L));
        // The server date is in seconds since the epoch.
        message.setDate(new Date(json.optLong("date", System.currentTimeMillis() / 1000) * 1000));
        message.setSnippet(JsonUtils.optString(json, "snippet", ""));
        message.setMailThreadId(JsonUtils.optString(json, "thread", null));
        // The account name comes from the constructor, not from the JSON.
        message.setAccountName(accountName);
        return message;
    }

    /**
     * The result is true when the flag's bit is set in the mask; with defaultFlags 0, every
     * missing flag reads false.
     */
    private boolean hasDefault(int flag) {
        return (defaultFlags & flag) != 0;
    }
}
