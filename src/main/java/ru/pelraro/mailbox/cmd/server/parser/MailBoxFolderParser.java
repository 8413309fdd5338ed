/*
 * Builds a MailBoxFolder from a folder JSON object and tags it with the login of the profile held
 * by the context given at construction. The login is read on each parse, so it reflects the
 * context's profile at that moment. Missing id, counts, parent, child or security keys throw
 * JSONException.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.JsonUtils;

public class MailBoxFolderParser extends BaseParser {

    private MailboxContext mailboxContext;

    @Override
    public Object parseObject(JSONObject object) throws JSONException {
        return parseFolder(object);
    }

    public MailBoxFolderParser(MailboxContext mailboxContext) {
        this.mailboxContext = mailboxContext;
    }

    public MailBoxFolder parseFolder(JSONObject folderJson) throws JSONException {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(folderJson.getLong("id"));
        folder.setName(JsonUtils.optString(folderJson, "name", null));
        folder.setAccountName(mailboxContext.getProfile().getLogin());
        folder.setUnreadCount(folderJson.getInt("messages_unread"));
        folder.setMessagesCount(folderJson.getInt("messages_total"));
        // Thread counts are optional. When these keys are absent the setters are not called, and
        // the folder keeps the value it was created with.
        if(folderJson.has("threads_unread")) {
            folder.setUnreadThreadsCount(folderJson.getInt("threads_unread"));
        }
        if(folderJson.has("threads_total")) {
            folder.setThreadsCount(folderJson.getInt("threads_total"));
        }
        folder.setParentId(folderJson.getLong("parent"));
        folder.setSubFolder(folderJson.getBoolean("child"));
        // The security flag is stored as an int, with true giving 1 and false 0.
        folder.setAccessType(folderJson.getBoolean("security") ? 1 : 0);
        return folder;
    }
}
