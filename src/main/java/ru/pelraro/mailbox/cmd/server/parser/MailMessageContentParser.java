/*
 * Turns a message's JSON into a MailMessageContent and, through separate calls, into its lists of
 * attachments, linked files, cloud files and money transfers. parseContent comes first; its result
 * is passed to each list method, which sets it as the owner of every item. Each list method reads
 * only its own key and returns an empty list when that key is absent or not an array. The
 * attachment count is taken from array lengths in parseContent, before any list is parsed.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.JsonUtils;

/**
 * Reads the content of one message: its header fields, its HTML "body", the flags of the read
 * screen, its attachments ("attaches": parts as AttachParser reads them, an inline one with its
 * "ContentID"), its linked files ("links", of the group "attach_link_group"), its cloud files
 * ("cloud") and its money transfers ("money"). Only "id" is required; the dates are in seconds.
 */
public class MailMessageContentParser {

    /**
     * The context and host are used only to build the AttachParser.
     */
    private final Context context;
    private final String accountName;
    private final String host;

    public MailMessageContentParser(Context context, String accountName, String host) {
        this.context = context;
        this.accountName = accountName;
        this.host = host;
    }

    public MailMessageContent parseContent(JSONObject json) throws JSONException {
        MailMessageContent content = new MailMessageContent();
        content.setId(json.getString("id"));
        content.setAccountName(accountName);
        content.setFrom(JsonUtils.optString(json, "from", null));
        // The fallback is the from value set just above, so fromFull is null only when both keys
        // are missing.
        content.setFromFull(JsonUtils.optString(json, "from_full", content.getFrom()));
        content.setTo(JsonUtils.optString(json, "to", ""));
        content.setCC(JsonUtils.optString(json, "cc", ""));
        content.setSubject(JsonUtils.optString(json, "subject", ""));
        // Seconds are scaled to milliseconds; a missing date becomes now, truncated to the second.
        content.setMillis(json.optLong("date", System.currentTimeMillis() / 1000) * 1000);
        // A missing send_date gives 0, not now.
        content.setSendDate(json.optLong("send_date", 0L) * 1000);
        content.setFormattedBodyHtml(JsonUtils.optString(json, "body", ""));
        content.setHasImages(json.optBoolean("has_images", false));
        // Raw array entries are counted, not parsed items: 2 attaches, 1 link and no cloud key
        // give 3. Money transfers are not counted.
        content.setAttachCount(count(json, "attaches") + count(json, "links") + count(json, "cloud"));
        content.setAttachLinkGroupId(JsonUtils.optString(json, "attach_link_group", null));
        content.setCanUnsubscribe(json.optBoolean("can_unsubscribe", false));
        String dkim = JsonUtils.optString(json, "dkim", null);
        // The text is upper-cased and matched to a Dkim constant. A value with no matching
        // constant makes valueOf throw IllegalArgumentException, which is not a JSONException.
        content.setDkim(dkim == null ? null : MailMessageContent.Dkim.valueOf(dkim.toUpperCase()));
        JSONObject meta = json.optJSONObject("meta");
        // Meta is kept as JSON text; a missing key or a non-object value gives null.
        content.setMeta(meta == null ? null : meta.toString());
        // Comma-separated pieces are counted: to "a@x,b@y" with cc "c@z" gives 3. An empty or null
        // field counts 0.
        content.setRecipientsCount(countAddresses(content.getTo()) + countAddresses(content.getCC()));
        content.setSmartReply(json.optBoolean("smart_reply", false));
        return content;
    }

    public List<Attach> parseAttaches(JSONObject json, MailMessageContent content) throws JSONException {
        List<Attach> result = new ArrayList<>();
        JSONArray attaches = json.optJSONArray("attaches");
        // One parser instance is shared by every attachment of the message.
        AttachParser parser = new AttachParser(context, content, accountName, host, "prefetch");
        for (int i = 0; attaches != null && i < attaches.length(); i++) {
            Attach attach = parser.parseAttach(attaches.getJSONObject(i));
            // ContentID is read again from the raw item after parsing; when it is absent, the cid
            // is null.
            attach.setCid(JsonUtils.optString(attaches.getJSONObject(i), "ContentID", null));
            result.add(attach);
        }
        return result;
    }

    public List<AttachLink> parseLinks(JSONObject json, MailMessageContent content) throws JSONException {
        List<AttachLink> result = new ArrayList<>();
        JSONArray links = json.optJSONArray("links");
        CloudAttachParser.AttachLinkParser parser = new CloudAttachParser.AttachLinkParser();
        for (int i = 0; links != null && i < links.length(); i++) {
            AttachLink link = parser.parseLink(links.getJSONObject(i));
            // Links the item back to the content parsed earlier, which must be passed in by the
            // caller.
            link.setMessageContent(content);
            result.add(link);
        }
        return result;
    }

    public List<AttachCloud> parseCloud(JSONObject json, MailMessageContent content) throws JSONException {
        List<AttachCloud> result = new ArrayList<>();
        JSONArray files = json.optJSONArray("cloud");
        CloudAttachParser.AttachCloudParser parser = new CloudAttachParser.AttachCloudParser();
        for (int i = 0; files != null && i < files.length(); i++) {
            AttachCloud cloud = parser.parseCloud(files.getJSONObject(i));
            // Each cloud file gets the same owning content object.
            cloud.setMessageContent(content);
            result.add(cloud);
        }
        return result;
    }

    public List<AttachMoney> parseMoney(JSONObject json, MailMessageContent content) throws JSONException {
        List<AttachMoney> result = new ArrayList<>();
        JSONArray money = json.optJSONArray("money");
        JsonParser.AttachMoneyJsonParser parser = new JsonParser.AttachMoneyJsonParser();
        for (int i = 0; money != null && i < money.length(); i++) {
            AttachMoney attachMoney = parser.parseAttachMoney(money.getJSONObject(i));
            // Money items are owned by the content but are left out of its attach count.
            attachMoney.setMessageContent(content);
            result.add(attachMoney);
        }
        return result;
    }

    /**
     * Returns 0 when the key is absent or its value is not an array.
     */
    private static int count(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? 0 : array.length();
    }

    private static int countAddresses(String addresses) {
        // TextUtils.isEmpty covers both null and "", so neither reaches split.
        return TextUtils.isEmpty(addresses) ? 0 : addresses.split(",").length;
    }
}
