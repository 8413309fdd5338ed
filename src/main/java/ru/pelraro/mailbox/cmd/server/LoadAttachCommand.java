/*
 * GETs one part of a message by login, message id and part id, decodes the base64 "data" field of
 * the JSON answer, and writes it to a file fixed at construction. The static getFile gives the
 * same path, so callers can find an already downloaded attachment without running a command. A bad
 * answer, bad base64 or a write error all end as an ERROR status through PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.util.Base64;

import com.my.mail.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.AttachmentsStorage;
import ru.pelraro.mailbox.cmd.attach.LoadedAttach;
import ru.pelraro.mailbox.content.Attach;

/**
 * Downloads one part of a message (its "data", base64) into the account's attachment folder,
 * under the message and the part. On OK the data is the LoadedAttach.
 */
@UrlPath(segments = {"api", "v1", "messages", "attach"})
public class LoadAttachCommand extends NetworkCommand<LoadAttachCommand.Params, CommandStatus<?>> {

    private final File file;

    public LoadAttachCommand(Context context, String login, String messageId, Attach attach) {
        super(new Params(login, messageId, attach.getPartId()), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
        file = getFile(context, login, messageId, attach);
    }

    /**
     * Where the attachment is downloaded to (and found once it has been).
     */
    public static File getFile(Context context, String login, String messageId, Attach attach) {
        // Nests the account directory, the message id and the part id, with the attachment's full
        // name as the file name.
        return new File(new File(new File(AttachmentsStorage.getInstance(context).getAccountDirectory(login), messageId),
                attach.getPartId()), attach.getFullName());
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is why the catch
            // below includes it.
            byte[] data = Base64.decode(new JSONObject(response.getBody()).getString("data"), Base64.DEFAULT);
            // The mkdirs result is ignored; if the directories cannot be made, the
            // FileOutputStream throws IOException instead.
            file.getParentFile().mkdirs();
            // Overwrites any earlier download at the same path.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return new CommandStatus.OK<>(new LoadedAttach(file));
        } catch (JSONException | IOException | IllegalArgumentException e) {
            throw new PostExecuteException("Attachment not saved", e);
        }
    }

    static class Params {
        @Param(method = HttpMethod.GET, name = "login")
        private final String login;
        @Param(method = HttpMethod.GET, name = "id")
        private final String id;
        @Param(method = HttpMethod.GET, name = "part")
        private final String part;

        Params(String login, String id, String part) {
            this.login = login;
            this.id = id;
            this.part = part;
        }
    }
}
