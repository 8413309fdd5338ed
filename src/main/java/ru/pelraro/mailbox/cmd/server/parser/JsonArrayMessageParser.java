/*
 * Maps one message row from a server list response, given as a positional JSON array, to a
 * MailMessage for the given account. parseMessage reads flags, addresses, subject, folder, date
 * and snippet by fixed index and uses defaults when an element is missing. It records parse
 * metadata right after the id is set. The private helpers decode the subject, guard the snippet
 * index and convert the date from seconds.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.util.StringDecoder;
import ru.pelraro.util.ActivityUtils;

public class JsonArrayMessageParser extends BaseJsonArrayParser<JSONArray> {

    private String accountName;

    public JsonArrayMessageParser(String accountName, int version) {
        super(version);
        this.accountName = accountName;
    }

    public MailMessage parseMessage(JSONArray jsonArray) throws JSONException {
        MailMessage message = new MailMessage();

        message.setId(ActivityUtils.optString(jsonArray, 0, null));

        // Runs after setId, so the metadata holds the server id; getParseError gives null when
        // index 0 reads as a string, otherwise the exception message.
        addParseMetaData(jsonArray, message);

        // Unread and has-attaches need exactly 1, while replied and forwarded accept any non-zero
        // value: a 2 counts as replied but not as unread.
        message.setUnread(ActivityUtils.optInt(jsonArray, 1, 0) == 1);

        message.setPriority(new MailPriority.MailsListPriorityParser().parsePriority(ActivityUtils.optInt(jsonArray, 2, 0)));

        message.setReplied(ActivityUtils.optInt(jsonArray, 3, 0) != 0);

        message.setForwarded(ActivityUtils.optInt(jsonArray, 4, 0) != 0);

        message.setHasAttaches(ActivityUtils.optInt(jsonArray, 6, 0) == 1);

        String from = ActivityUtils.optString(jsonArray, 7, null);

        if (from != null) {
            message.setFrom(StringDecoder.decode(from));
        }

        // Unlike from, a missing recipient defaults to the empty string, which is still decoded
        // and set.
        String to = ActivityUtils.optString(jsonArray, 21, "");

        if (to != null) {
            message.setTo(StringDecoder.decode(to));
        }

        message.setSubject(parseSubject(jsonArray));

        message.setFlagged(ActivityUtils.optInt(jsonArray, 15, 0) == 1);

        message.setFolderId(ActivityUtils.optInt(jsonArray, 16, 0));

        message.setDate(parseDate(jsonArray));

        message.setSnippet(parseSnippet(jsonArray));

        message.setAccountName(accountName);

        return message;
    }

    private String parseSubject(JSONArray jsonArray) throws JSONException {
        String subject = ActivityUtils.optString(jsonArray, 9, null);
        if(subject != null) {
            // Plus signs are rewritten as "%2B" before decoding, a step the from and to fields
            // don't get; a missing subject becomes "".
            subject = formatSubject(StringDecoder.decode(subject.replace("+", "%2B")));
        }
        else {
            subject = "";
        }
        return subject;
    }

    private String parseSnippet(JSONArray jsonArray) throws JSONException {

        // Index 28 is read only when the array has at least 29 elements, otherwise the snippet is
        // "".
        if (28 < jsonArray.length()) {
            return ActivityUtils.optString(jsonArray, 28, "");
        } else {
            return "";
        }
    }

    /**
     * The server sends seconds: 60 becomes 60000 ms. A missing value falls back to the current
     * time, truncated to whole seconds.
     */
    private Date parseDate(JSONArray jsonArray) {
        long now = System.currentTimeMillis() / 1000;
        long seconds = ActivityUtils.optLong(jsonArray, 10, now);
        return new Date(seconds * 1000);
    }

    private static String getParseError(JSONArray response, int index) {
        String result = null;
        try {
            response.getString(index);
        } catch (JSONException e) {
            result = e.getMessage();
        }

        return result;
    }

    private static void addParseMetaData(JSONArray response, MailMessage mailMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("{from ").append("JsonArrayMessageParser").append("}")
                .append(",server_id = ").append(mailMessage.getId()).append("; ")
                .append("db_id = ").append(mailMessage.getGeneratedId()).append(";  ")
                .append("parseError  = ").append(getParseError(response, 0));
        mailMessage.setMetaData(sb.toString());
    }
}
