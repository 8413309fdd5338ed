/*
 * Turns one attachment JSON object from a server response into an Attach. It fills the Attach from
 * the JSON and from the message, account, host and prefetch folder given to the constructor. parse
 * delegates to parseAttach, which reads the fields, derives the name and body length, then builds
 * the download link and finally the local prefetch path. buildDownloadLink is static and can also
 * be called without an instance.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.StringDecoder;
import ru.pelraro.util.ActivityUtils;

public class AttachParser extends BaseParser {

    /**
     * Set once in the constructor and shared by every Attach this instance parses: content and
     * accountName are stored on each attach, host feeds the link, and context and prefetchFolder
     * feed the prefetch path.
     */
    private final Context context;
    private final MailMessageContent content;
    private final String accountName;
    private final String host;
    private final String prefetchFolder;

    @Override
    public Object parse(JSONObject jsonObject) throws JSONException {
        return parseAttach(jsonObject);
    }

    public AttachParser(Context context, MailMessageContent messageContent, String accountName, String host, String prefetchFolder) {
        content = messageContent;
        this.accountName = accountName;
        this.host = host;
        this.context = context;
        this.prefetchFolder = prefetchFolder;
    }
    public Attach parseAttach(JSONObject jsonObject) throws JSONException {
        Attach attach = new Attach();

        attach.setPartId(jsonObject.getString("PartID"));

        attach.setFileId(ActivityUtils.optString(jsonObject, "FileId", null));

        // FileName is required and getString throws JSONException when it is absent; an empty name
        // falls back to Subject, which must then exist.
        String fileName = jsonObject.getString("FileName");
        fileName = fileName.equals("") ? jsonObject.getString("Subject") : fileName;

        if (fileName != null) {
            fileName = StringDecoder.decode(fileName);
        }

        attach.setAttachName(fileName);

        // A missing or zero OriginalBodyLen falls back to the FileSize string: FileSize "2048"
        // gives 2048, while a non-numeric value is printed and leaves 0.
        long originalBodyLen = ActivityUtils.optLong(jsonObject, "OriginalBodyLen", 0L);
        if (originalBodyLen == 0) {
            try {
                originalBodyLen = Long.parseLong(ActivityUtils.optString(jsonObject, "FileSize", "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        attach.setAttachBodyLength(originalBodyLen);

        attach.setAttachContentType(jsonObject.getString("ContentType"));

        attach.setShowThumbnails(!jsonObject.isNull("ShowThumbnail") && jsonObject.getInt("ShowThumbnail") == 1);

        attach.setMessageContent(content);
        attach.setAccountName(accountName);
        attach.setDownloadLink(buildDownloadLink(host, fileName, attach.getPartId()));
        // Computed after every other field is set, because the whole attach is passed in.
        attach.setPrefetchPath(AttachmentHelper.getAttachPrefetchLocalPath(context, accountName, prefetchFolder, accountName, attach));
        return attach;
    }

    public static String buildDownloadLink(String host, String fileName, String partId) {
        String downloadLink = null;
        if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(partId)) {
            Uri.Builder builder = new Uri.Builder();
            try {
                downloadLink = builder
                        .scheme("https")
                        .authority(host)
                        .appendEncodedPath(URLEncoder.encode(fileName, "utf-8"))
                        .appendQueryParameter("id", partId)
                        .appendQueryParameter("mode", "attachment")
                        .appendQueryParameter("notype", "1")
                        .build().toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return downloadLink;
    }
}
