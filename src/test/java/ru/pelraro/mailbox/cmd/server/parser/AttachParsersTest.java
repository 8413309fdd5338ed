/*
 * Checks the parsers that turn server JSON into attachment records: mail attachments, cloud links,
 * cloud files and money transfers. The first test writes through an SQLite helper and reads the
 * content back, showing that a parsed attachment points at the content it was built for. The other
 * tests call the parsers on hand-built JSON and compare fields, including the download link built
 * from host, name and part id.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.j256.ormlite.dao.Dao;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.SqliteHelper;

@RunWith(RobolectricTestRunner.class)
public class AttachParsersTest {

    private static final String LOGIN = "user@mail.example";

    /** An attachment description becomes an attachment of the stored message content. */
    @Test
    public void parsesAttachOfStoredContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real database lets the attachment be saved and then found again through its content.
        SqliteHelper helper = new SqliteHelper(app, "test_db");
        Dao<MailMessageContent, Integer> contents = helper.getDao(MailMessageContent.class);
        MailMessageContent content = new MailMessageContent();
        // The content is stored first so it has a generated id for the attachment to refer to.
        contents.create(content);
        // FileName is empty, so the name comes from the URL-encoded Subject. FileSize arrives as a
        // string and is read as a number of bytes.
        JSONObject json = new JSONObject().put("PartID", "1.2").put("FileName", "")
                .put("Subject", "Q3%20report.pdf").put("FileSize", "2048")
                .put("ContentType", "application/pdf").put("ShowThumbnail", 1);

        Attach attach = new AttachParser(app, content, LOGIN, "files.mail.example", "prefetch").parseAttach(json);
        helper.getDao(Attach.class).create(attach);

        assertEquals("1.2", attach.getPartId());
        assertEquals("Q3 report.pdf", attach.getFullName());
        assertEquals(2048L, attach.getFileSizeInBytes());
        assertEquals("application/pdf", attach.getContentType());
        // The link is built from the host and the decoded name, with the space written as '+',
        // followed by the part id and fixed mode and notype query values.
        assertEquals("https://files.mail.example/Q3+report.pdf?id=1.2&mode=attachment&notype=1",
                attach.getDownloadLink());
        // Rereading the content by its generated id and taking its first ATTACHMENT shows the
        // saved row is linked to that content.
        Attach stored = contents.queryForId(content.getGeneratedId())
                .getAttachList(Attach.Disposition.ATTACHMENT).iterator().next();
        assertEquals("1.2", stored.getPartId());
        // Closes the helper opened at the start of this test.
        helper.close();
    }

    /** Without a host there is no download link. */
    @Test
    public void noDownloadLinkWithoutHost() {
        // A null host gives null rather than a link without a host.
        assertNull(AttachParser.buildDownloadLink(null, "a.txt", "1"));
    }

    /** A cloud link keeps its due date's date part; a cloud file loses the public prefix. */
    @Test
    public void parsesLinksAndCloudFiles() throws Exception {
        // duedate is given in seconds since the epoch. As the assertion below shows, the parser
        // keeps only day, month and year, with a leading space.
        AttachLink link = new CloudAttachParser.AttachLinkParser().parseLink(new JSONObject()
                .put("name", "video.mp4").put("size", 5000000L).put("duedate", "1500033600")
                .put("href", new JSONObject().put("download", "https://cloud.mail.example/v")));
        // The download path begins with "/public/", which the parser removes.
        AttachCloud cloud = new CloudAttachParser.AttachCloudParser().parseCloud(new JSONObject()
                .put("name", "f.txt").put("href", new JSONObject().put("download", "/public/abc/f.txt")));

        assertEquals("video.mp4", link.getFullName());
        assertEquals(5000000L, link.getFileSizeInBytes());
        assertEquals(" 14 Jul 2017", link.getDueDate());
        assertEquals("https://cloud.mail.example/v", link.getDownloadLink());
        assertEquals("abc/f.txt", cloud.getDownloadLink());
    }

    /** A link without a due date is a parse error. */
    @Test(expected = JSONException.class)
    public void linkWithoutDueDateIsParseError() throws Exception {
        // Only name is given, so reading the absent duedate throws JSONException.
        new CloudAttachParser.AttachLinkParser().parseLink(new JSONObject().put("name", "video.mp4"));
    }

    /** Both money formats become transfers; the meta format is always a sent one. */
    @Test
    public void parsesMoneyTransfers() throws Exception {
        // The flat format has no state field, so the transaction state defaults to "pending" and
        // the state enum stays null.
        AttachMoney flat = new JsonParser.AttachMoneyJsonParser().parseAttachMoney(new JSONObject()
                .put("transactionId", "t1").put("typeCard", "visa").put("expires", 1L)
                .put("currency", "EUR").put("amount", "10.00"));
        // The meta format carries no currency, so the currency reads back as "RUB".
        AttachMoney meta = new JsonParser.MetaAttachMoneyParser().parseAttachMoney(new JSONObject()
                .put("id", "t2").put("meta", new JSONObject().put("card_type", "visa").put("state", "done")
                        .put("expires", 1L).put("amount", "5.00")));

        assertEquals("pending", flat.getTransactionState());
        assertNull(flat.getState());
        assertEquals("RUB", meta.getCurrency());
        assertEquals(AttachMoney.State.SENT, meta.getState());
    }
}
