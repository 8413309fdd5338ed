package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.cmd.server.parser.JsonArrayMessageParser;
import ru.pelraro.mailbox.cmd.server.parser.MailMessageParser;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Loads a page of message headers of a folder, a thread or a search, newest first. On OK the data
 * is a Result; a folder the server does not have gives ERROR_FOLDER_NOT_EXIST, a protected folder
 * not opened with its password FOLDER_ACCESS_DENIED (with the folder's id), an account whose IMAP
 * activation is not ready IMAP_ACTIVATION_NOT_READY.
 */
@UrlPath(segments = {"api", "v1", "messages"})
public class HeadersCommand extends NetworkCommand<HeadersCommand.Params, CommandStatus<?>> {

    public HeadersCommand(Context context, Params params) {
        super(params, new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CommandStatus<?> status = super.onExecute(context);
        int code = status instanceof CommandStatus.ERROR && status.getData() instanceof Response
                ? ((Response) status.getData()).getCode() : HttpURLConnection.HTTP_OK;
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST<>(getParams().folder);
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return new CommandStatus.FOLDER_ACCESS_DENIED<>(getParams().folder);
        } else if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
            return new MailCommandStatus.IMAP_ACTIVATION_NOT_READY<>(getParams().login);
        }
        return status;
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getBody());
            JSONArray messages = json.getJSONArray("messages");
            MailMessageParser parser = new MailMessageParser(new MailboxContext(new MailboxProfile(getParams().login)), 0);
            JsonArrayMessageParser rowParser = new JsonArrayMessageParser(getParams().login, 0);
            List<MailMessage> headers = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                // A header comes as an object, or as a row of fixed positions.
                JSONArray row = messages.optJSONArray(i);
                headers.add(row != null ? rowParser.parseMessage(row) : parser.parseMessage(messages.getJSONObject(i)));
            }
            return new CommandStatus.OK<>(new Result(headers, json.getLong("total")));
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed headers", e);
        }
    }

    /**
     * The account, the container (one of folder, thread, from) and the page.
     */
    public static class Params {
        @Param(method = HttpMethod.GET, name = "login")
        private final String login;
        @Param(method = HttpMethod.GET, name = "offset")
        private final int offset;
        @Param(method = HttpMethod.GET, name = "limit")
        private final int limit;
        @Param(method = HttpMethod.GET, name = "folder")
        public Long folder;
        @Param(method = HttpMethod.GET, name = "thread")
        public String thread;
        @Param(method = HttpMethod.GET, name = "from")
        public String from;

        public Params(String login, int offset, int limit) {
            this.login = login;
            this.offset = offset;
            this.limit = limit;
        }

        public int getOffset() {
            return offset;
        }
    }

    /**
     * The headers of the page and the number of headers the container holds.
     */
    public static class Result {
        private final List<MailMessage> headers;
        private final long count;

        public Result(List<MailMessage> headers, long count) {
            this.headers = headers;
            this.count = count;
        }

        public List<MailMessage> getHeaders() {
            return headers;
        }

        public long getCount() {
            return count;
        }
    }
}
