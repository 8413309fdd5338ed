package standin.mailapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The data of the mail API stand-in (see MailApiServer): the configuration JSON it hands out and
 * the accounts with their messages (each message with its attachments, money transfers among
 * them) and their folders (the protected ones opened with their passwords), the accounts whose
 * IMAP activation is not ready, the advertising of each location, the credentials the accounts sign in
 * with, the Google users' tokens by uid and the apps' HMAC secrets, the accounts' mail and push
 * filters, the invitations they sent and the attachments uploaded for mails being written. The
 * start and the tests fill it with made-up data; requests that change mail change it.
 */
public class MailStore {
    private String configuration;
    private final Map<String, JSONArray> messages = new LinkedHashMap<>();
    private final Map<String, JSONArray> folders = new LinkedHashMap<>();
    private final Map<String, JSONArray> features = new HashMap<>();
    private final Map<String, JSONObject> ads = new HashMap<>();
    private final Map<String, JSONArray> cloud = new HashMap<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final Map<String, String> googleTokens = new HashMap<>();
    private final Map<String, String> appSecrets = new HashMap<>();
    private final Map<String, JSONArray> filters = new HashMap<>();
    private final Map<String, JSONObject> pushFilters = new HashMap<>();
    private final List<String> invitations = new ArrayList<>();
    private final Map<String, JSONObject> uploads = new HashMap<>();
    private int lastFilterId;
    private final JSONArray adEvents = new JSONArray();
    private final Set<String> openedFolders = new HashSet<>();
    private final Set<String> imapNotReady = new HashSet<>();

    public synchronized void setConfiguration(String json) {
        configuration = json;
    }

    public synchronized String getConfiguration() {
        return configuration;
    }

    /** Adds the account anew: no messages, no folders (none opened), its IMAP activation ready. */
    public synchronized void addAccount(String login) {
        messages.put(login, new JSONArray());
        folders.put(login, new JSONArray());
        openedFolders.removeIf(key -> key.startsWith(login + " "));
        imapNotReady.remove(login);
    }

    /** Sets the features (MailFeature names) the server supports for the account; it has none until then. */
    public synchronized void setFeatures(String login, String... names) {
        features.put(login, new JSONArray(Arrays.asList(names)));
    }

    public synchronized JSONArray getFeatures(String login) {
        return features.containsKey(login) ? features.get(login) : new JSONArray();
    }

    /** Adds a folder (id, name, parent, child, security) to the account. */
    public synchronized void addFolder(String login, JSONObject folder) {
        folders.get(login).put(folder);
    }

    /** The account's folders, each with the totals of its messages ("folder" id, "unread" flag); null for an unknown account. */
    public synchronized JSONArray getFolders(String login) throws JSONException {
        JSONArray list = folders.get(login);
        if (list == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject folder = new JSONObject(list.getJSONObject(i).toString());
            int total = 0;
            int unread = 0;
            JSONArray mail = messages.get(login);
            for (int j = 0; j < mail.length(); j++) {
                if (mail.getJSONObject(j).optLong("folder") == folder.getLong("id")) {
                    total++;
                    unread += mail.getJSONObject(j).optBoolean("unread") ? 1 : 0;
                }
            }
            result.put(folder.put("messages_total", total).put("messages_unread", unread));
        }
        return result;
    }

    /** Deletes the messages of the account's folder; false when the account has no such folder. */
    public synchronized boolean clearFolder(String login, long folderId) throws JSONException {
        JSONArray list = folders.get(login);
        boolean found = false;
        for (int i = 0; list != null && i < list.length(); i++) {
            found |= list.getJSONObject(i).getLong("id") == folderId;
        }
        if (found) {
            JSONArray mail = messages.get(login);
            for (int j = mail.length() - 1; j >= 0; j--) {
                if (mail.getJSONObject(j).optLong("folder") == folderId) {
                    mail.remove(j);
                }
            }
        }
        return found;
    }

    /** Removes the account's folder and its messages; false when the account has no such folder. */
    public synchronized boolean deleteFolder(String login, long folderId) throws JSONException {
        boolean found = clearFolder(login, folderId);
        JSONArray list = folders.get(login);
        for (int i = list == null ? -1 : list.length() - 1; i >= 0; i--) {
            if (list.getJSONObject(i).getLong("id") == folderId) {
                list.remove(i);
            }
        }
        return found;
    }

    /** Adds a message to the account; its money transfers sit in its "money" array. */
    public synchronized void addMessage(String login, JSONObject message) {
        messages.get(login).put(message);
    }

    /**
     * The advertising of a location: its "banners" ("settings" and "items", each with its
     * "providers") and its "interstitial" ("timeout" and "providers").
     */
    public synchronized void setAds(String location, JSONObject advertising) {
        ads.put(location, advertising);
    }

    public synchronized JSONObject getAds(String location) {
        return ads.get(location);
    }

    /** Whether the account has a folder with this id. */
    public synchronized boolean hasFolder(String login, long folderId) throws JSONException {
        return findFolder(login, folderId) != null;
    }

    private JSONObject findFolder(String login, long folderId) throws JSONException {
        JSONArray list = folders.get(login);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("id") == folderId) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the account's folder is protected ("security") and not opened with its password yet. */
    public synchronized boolean isFolderLocked(String login, long folderId) throws JSONException {
        JSONObject folder = findFolder(login, folderId);
        return folder != null && folder.optBoolean("security") && !openedFolders.contains(login + " " + folderId);
    }

    /** Renames the account's folder; false when the account has no such folder. */
    public synchronized boolean renameFolder(String login, long folderId, String name) throws JSONException {
        JSONObject folder = findFolder(login, folderId);
        if (folder != null) {
            folder.put("name", name);
        }
        return folder != null;
    }

    /** Marks the account's IMAP activation ready or not; until it is ready, the account's headers are not served. */
    public synchronized void setImapActivationReady(String login, boolean ready) {
        if (ready) {
            imapNotReady.remove(login);
        } else {
            imapNotReady.add(login);
        }
    }

    public synchronized boolean isImapActivationReady(String login) {
        return !imapNotReady.contains(login);
    }

    /**
     * A page of the account's messages, newest first, of one folder, thread or sender (the one
     * given): {"total": the number of them, "messages": the page}; null for an unknown account.
     */
    public synchronized JSONObject getHeaders(String login, Long folder, String thread, String from, int offset, int limit)
            throws JSONException {
        JSONArray list = messages.get(login);
        if (list == null) {
            return null;
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject message = list.getJSONObject(i);
            if (folder != null ? message.optLong("folder") == folder : thread != null ? thread.equals(message.optString("thread"))
                    : message.optString("from").contains(from)) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.put(found.get(i));
        }
        return new JSONObject().put("total", found.size()).put("messages", page);
    }

    /** The money transfer with this id in any account's messages; null when there is none. */
    public synchronized JSONObject findMoney(String transactionId) throws JSONException {
        for (JSONArray list : messages.values()) {
            for (int i = 0; i < list.length(); i++) {
                JSONArray money = list.getJSONObject(i).optJSONArray("money");
                for (int j = 0; money != null && j < money.length(); j++) {
                    if (money.getJSONObject(j).getString("transactionId").equals(transactionId)) {
                        return money.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    /** Marks the money transfer cancelled; false when there is none with this id. */
    public synchronized boolean cancelMoney(String transactionId) throws JSONException {
        JSONObject money = findMoney(transactionId);
        if (money == null) {
            return false;
        }
        money.put("transationState", "cancelled");
        return true;
    }

    /** Lets the login sign in with this credential of this kind ("PhoneToken" or "OAuthToken"). */
    public synchronized void addCredential(String login, String kind, String credential) {
        credentials.put(kind + " " + login, credential);
    }

    /** A new session for the login when the credential is the one stored; else null. */
    public synchronized String signIn(String login, String kind, String credential) {
        boolean known = credential != null && credential.equals(credentials.get(kind + " " + login));
        return known ? "session-" + UUID.randomUUID() : null;
    }

    /** The Google user with this uid has verified the app: goauth gives this token for the uid. */
    public synchronized void addGoogleUser(String uid, String token) {
        googleTokens.put(uid, token);
    }

    public synchronized String getGoogleToken(String uid) {
        return googleTokens.get(uid);
    }

    public synchronized void addApp(String appId, String secret) {
        appSecrets.put(appId, secret);
    }

    public synchronized String getAppSecret(String appId) {
        return appSecrets.get(appId);
    }

    /** The account's mail filters (id, folder, conditions of field and value); null for an unknown account. */
    public synchronized JSONArray getFilters(String login) {
        return messages.containsKey(login) ? filters(login) : null;
    }

    private JSONArray filters(String login) {
        if (!filters.containsKey(login)) {
            filters.put(login, new JSONArray());
        }
        return filters.get(login);
    }

    /** Adds the filter (null id) or replaces the one with the id; its id, or null for an unknown account or filter. */
    public synchronized String saveFilter(String login, String id, long folder, JSONArray conditions) throws JSONException {
        if (!messages.containsKey(login)) {
            return null;
        }
        JSONArray list = filters(login);
        int index = list.length();
        for (int i = 0; id != null && i < list.length(); i++) {
            index = list.getJSONObject(i).getString("id").equals(id) ? i : index;
        }
        if (id != null && index == list.length()) {
            return null;
        }
        String filterId = id != null ? id : "filter-" + (++lastFilterId);
        list.put(index, new JSONObject().put("id", filterId).put("folder", folder).put("conditions", conditions));
        return filterId;
    }

    /** Sets the account's push filters: {"folders": [{id, name}], "senders": [{id, name}]}. */
    public synchronized void setPushFilters(String login, JSONObject filters) {
        pushFilters.put(login, filters);
    }

    public synchronized JSONObject getPushFilters(String login) {
        return pushFilters.get(login);
    }

    /** Sends the account's invitation of the kind ("mail" or "sms") to each address; false for an unknown account. */
    public synchronized boolean invite(String login, String kind, String[] to, String text) {
        if (!messages.containsKey(login)) {
            return false;
        }
        for (String address : to) {
            invitations.add(kind + " " + address + " " + text);
        }
        return true;
    }

    /** The message with this id in the account's messages; null when there is none. */
    public synchronized JSONObject findMessage(String login, String id) throws JSONException {
        JSONArray list = login == null ? null : messages.get(login);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Changes the account's messages: "mark" (UNREAD_SET/UNREAD_UNSET/FLAG_SET/FLAG_UNSET), "move"
     * to the folder, "remove", "unsubscribe" (from its mailing list). False when a message is unknown.
     */
    public synchronized boolean editMessages(String login, String[] ids, String action, String value) throws JSONException {
        for (String id : ids) {
            if (findMessage(login, id) == null) {
                return false;
            }
        }
        for (String id : ids) {
            JSONObject message = findMessage(login, id);
            switch (action) {
                case "mark":
                    if (value.startsWith("UNREAD")) {
                        message.put("unread", value.equals("UNREAD_SET"));
                    } else {
                        message.put("flagged", value.equals("FLAG_SET"));
                    }
                    break;
                case "move":
                    message.put("folder", Long.parseLong(value));
                    break;
                case "remove":
                    JSONArray list = messages.get(login);
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("id").equals(id)) {
                            list.remove(i);
                            break;
                        }
                    }
                    break;
                case "unsubscribe":
                    message.put("unsubscribed", true).put("can_unsubscribe", false);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /** The invitations sent, each as "kind address text". */
    public synchronized List<String> getInvitations() {
        return new ArrayList<>(invitations);
    }

    /**
     * Puts the message in the account's Sent folder (or Drafts for a draft) with the uploads of
     * these ids as its attachments; its id, or null for an unknown account.
     */
    public synchronized String sendMessage(String login, String to, String cc, String subject, String body, String[] attaches,
                                           boolean draft) {
        if (!messages.containsKey(login)) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        try {
            JSONArray parts = new JSONArray();
            for (String upload : attaches) {
                JSONObject part = uploads.remove(upload);
                if (part != null) {
                    parts.put(part);
                }
            }
            messages.get(login).put(new JSONObject().put("id", id).put("folder", draft ? 500001 : 500000)
                    .put("to", to).put("cc", cc).put("subject", subject).put("body", body).put("attaches", parts));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** Copies the part of the account's message into the uploads; the upload's id, or null when the part is not there. */
    public synchronized String upload(String login, String id, String part) throws JSONException {
        JSONObject attach = findPart(login, id, part);
        if (attach == null) {
            return null;
        }
        String upload = UUID.randomUUID().toString();
        uploads.put(upload, new JSONObject(attach.toString()));
        return upload;
    }

    /** The account's messages in the folder. */
    public synchronized List<JSONObject> getMessages(String login, long folder) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray list = messages.get(login);
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optLong("folder") == folder) {
                result.add(list.optJSONObject(i));
            }
        }
        return result;
    }

    /** The array under the key of the message; null when there is no such message. */
    public synchronized JSONArray messageArray(String login, String id, String key) throws JSONException {
        JSONObject message = findMessage(login, id);
        return message == null ? null : message.optJSONArray(key) == null ? new JSONArray() : message.getJSONArray(key);
    }

    /** The data (base64) of the part of the message; null when there is none. */
    public synchronized String attachData(String login, String id, String part) throws JSONException {
        JSONObject attach = findPart(login, id, part);
        return attach == null ? null : attach.optString("data", null);
    }

    private JSONObject findPart(String login, String id, String part) throws JSONException {
        JSONArray attaches = messageArray(login, id, "attaches");
        for (int i = 0; attaches != null && i < attaches.length(); i++) {
            if (attaches.getJSONObject(i).getString("PartID").equals(part)) {
                return attaches.getJSONObject(i);
            }
        }
        return null;
    }

    /** The links of the group of linked attachments; null when no message has the group. */
    public synchronized JSONArray linkGroup(String login, String group) throws JSONException {
        JSONArray list = login == null ? null : messages.get(login);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (group != null && group.equals(list.getJSONObject(i).optString("attach_link_group", null))) {
                return list.getJSONObject(i).optJSONArray("links");
            }
        }
        return null;
    }

    /**
     * Copies the parts of the message into the account's cloud; false (and nothing copied) when one
     * of them is not there.
     */
    public synchronized boolean saveToCloud(String login, String id, String[] parts) throws JSONException {
        JSONArray files = new JSONArray();
        for (String part : parts) {
            String data = attachData(login, id, part);
            if (data == null) {
                return false;
            }
            files.put(new JSONObject().put("message", id).put("part", part).put("data", data));
        }
        for (int i = 0; i < files.length(); i++) {
            cloud.computeIfAbsent(login, key -> new JSONArray()).put(files.getJSONObject(i));
        }
        return true;
    }

    /** The files of the account's cloud: message, part and data (base64) of each. */
    public synchronized JSONArray getCloudFiles(String login) {
        return cloud.getOrDefault(login, new JSONArray());
    }

    /** Keeps advertising events told by the app (each: location, placement, action). */
    public synchronized void addAdEvents(JSONArray events) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            adEvents.put(events.getJSONArray(i));
        }
    }

    public synchronized JSONArray getAdEvents() {
        return adEvents;
    }

    /** Whether the password opens the account's folder: the one of its "password" field; the folder stays open then. */
    public synchronized boolean openFolder(String login, long folderId, String password) throws JSONException {
        JSONObject folder = findFolder(login, folderId);
        boolean open = folder != null && password != null && password.equals(folder.optString("password", null));
        if (open) {
            openedFolders.add(login + " " + folderId);
        }
        return open;
    }
}
