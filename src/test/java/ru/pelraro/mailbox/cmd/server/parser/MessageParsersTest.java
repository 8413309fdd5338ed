/*
 * Checks the parsers that turn server JSON into mail messages and folders. A message-list row is a
 * positional array read by index, and fields past its end take defaults. A message object is read
 * by key, and flags it leaves unset come from a bit mask given to the parser. Folders are parsed
 * against a mailbox context that supplies the account name, and a folder missing its required
 * counts is refused with JSONException.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;

@RunWith(RobolectricTestRunner.class)
public class MessageParsersTest {

    private static final String LOGIN = "user@mail.example";

    /** A message-list row, with its fields at fixed positions, becomes a message. */
    @Test
    public void parsesMessageRow() throws Exception {
        JSONArray row = new JSONArray();
        // Fills 29 nulls so every index up to 28 exists; the puts below then overwrite single
        // positions.
        for (int i = 0; i < 29; i++) {
            row.put(JSONObject.NULL);
        }
        // From and subject are URL-encoded. The subject "Hi%20%20there+" reads back as "Hi
        // there+", so the two spaces collapse to one and '+' stays a plus sign.
        row.put(0, "m1").put(1, 1).put(3, 1).put(6, 1).put(7, "Alice%20%3Calice%40mail.example%3E")
                .put(9, "Hi%20%20there+").put(10, 1500000000L).put(15, 1).put(16, 950).put(28, "snippet");

        MailMessage message = new JsonArrayMessageParser(LOGIN, 1).parseMessage(row);

        assertEquals("m1", message.getId());
        assertTrue(message.isUnread());
        assertTrue(message.hasAttach());
        assertEquals("Alice <alice@mail.example>", message.getFrom());
        assertEquals("Hi there+", message.getSubject());
        // The row's date is in seconds; multiplying by 1000 gives the milliseconds held in the
        // Date.
        assertEquals(1500000000000L, message.getDate().getTime());
        assertTrue(message.isFlagged());
        assertEquals(950L, message.getFolderId());
        // The account name is the login given to the parser, not a field of the row.
        assertEquals(LOGIN, message.getAccountName());
    }

    /** A short row leaves the missing fields at their defaults: no subject, now as the date. */
    @Test
    public void shortRowGetsDefaults() throws Exception {
        // Rounded down to whole seconds so the check still holds if the default date has no
        // milliseconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // Only the id is present, so every other field takes its default.
        MailMessage message = new JsonArrayMessageParser(LOGIN, 1).parseMessage(new JSONArray().put("m2"));

        assertEquals("m2", message.getId());
        assertFalse(message.isUnread());
        assertNull(message.getFrom());
        assertEquals("", message.getSubject());
        assertTrue(message.getDate().getTime() >= before);
    }

    /** A message object becomes a message; a missing flag takes the parser's default. */
    @Test
    public void parsesMessageObjectWithDefaultFlags() throws Exception {
        MailboxContext context = new MailboxContext(new MailboxProfile(LOGIN));
        JSONObject json = new JSONObject().put("id", "m3").put("subject", "Report").put("flagged", false)
                .put("folder", 500000L).put("date", 1500000000L);

        // The mask makes unread and flagged the defaults. The JSON gives flagged as false but no
        // unread value, so unread comes from the mask and flagged from the JSON.
        MailMessage message = new MailMessageParser(context,
                BaseJsonObjectParser.FLAG_UNREAD | BaseJsonObjectParser.FLAG_FLAGGED).parseMessage(json);

        assertEquals("m3", message.getId());
        assertEquals("Report", message.getSubject());
        assertTrue(message.isUnread());
        assertFalse(message.isFlagged());
        assertEquals(500000L, message.getFolderId());
        // The account name comes from the context's profile, not from the JSON.
        assertEquals(LOGIN, message.getAccountName());
    }

    /** A folder of the list becomes a folder of the context's account. */
    @Test
    public void parsesFolder() throws Exception {
        JSONObject json = new JSONObject().put("id", 7).put("name", "Work").put("messages_unread", 2)
                .put("messages_total", 10).put("parent", 0).put("child", true).put("security", true);

        MailBoxFolder folder = new MailBoxFolderParser(new MailboxContext(new MailboxProfile(LOGIN))).parseFolder(json);

        assertEquals(Long.valueOf(7L), folder.getId());
        assertEquals("Work", folder.getName());
        assertEquals(LOGIN, folder.getAccountName());
        assertEquals(2, folder.getUnreadMessagesCount());
        assertEquals(10, folder.getMessagesCount());
        assertEquals(0L, folder.getParentId());
        assertTrue(folder.isSubFolder());
        assertTrue(folder.isAccessRestricted());
    }

    /** A folder without a required field is refused, so the caller can skip it. */
    @Test(expected = JSONException.class)
    public void folderWithoutCountsIsRefused() throws Exception {
        // messages_unread and messages_total are absent, so parsing throws JSONException instead
        // of returning a folder.
        new MailBoxFolderParser(new MailboxContext(new MailboxProfile(LOGIN)))
                .parseFolder(new JSONObject().put("id", 7).put("name", "Work"));
    }
}
