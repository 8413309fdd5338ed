/*
 * Loads the links of a message's linked-attachment group by running a nested LinksRequest on the
 * same context and waiting for it. The request keeps the whole body as a JSONObject, and onExecute
 * parses its "links" array element by element into AttachLink objects. A non-OK status becomes an
 * error response naming that status; interruption, a failed nested command or malformed JSON are
 * each returned as an error response rather than thrown.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.cmd.server.parser.CloudAttachParser;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Loads the links of a message's group of linked attachments (files kept on the mail server's
 * file store rather than in the message). The answer lists them; it fails when they cannot be had.
 */
public class GetMoreCommand extends MailCommand<MailMessageContent, AsyncDbHandler.CommonResponse<AttachLink, Integer>> {

    private final Context context;
    private final String login;

    public GetMoreCommand(Context context, String login, MailMessageContent content) {
        super(content);
        this.context = context.getApplicationContext();
        this.login = login;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected AsyncDbHandler.CommonResponse<AttachLink, Integer> onExecute(CommandContext commandContext) {
        try {
            // The group id comes from the message content; get() blocks this thread until the
            // request has ended.
            CommandStatus<?> status = new LinksRequest(context, login, getParams().getAttachLinkGroupId())
                    .execute(commandContext).get();
            if (!(status instanceof CommandStatus.OK)) {
                return new AsyncDbHandler.CommonResponse<>(new IllegalStateException("Links not loaded: " + status));
            }
            // The data is the JSONObject built in onPostExecuteRequest; a missing "links" key
            // throws JSONException, which becomes an error response.
            JSONArray json = ((JSONObject) status.getData()).getJSONArray("links");
            List<AttachLink> links = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                // Elements are parsed in array order, so the list keeps the server's order; an
                // empty array gives an empty list.
                links.add(new CloudAttachParser.AttachLinkParser().parseLink(json.getJSONObject(i)));
            }
            return new AsyncDbHandler.CommonResponse<>(links);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is returned as the error.
            Thread.currentThread().interrupt();
            return new AsyncDbHandler.CommonResponse<>(e);
        } catch (ExecutionException | JSONException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    @UrlPath(segments = {"api", "v1", "messages", "links"})
    private static class LinksRequest extends NetworkCommand<LinksRequest.Params, CommandStatus<?>> {
        LinksRequest(Context context, String login, String group) {
            // Uses the same "new_mail_api" configuration and default scheme and host resources as
            // the other mail API requests.
            super(new Params(login, group), new MailApiConfig(context, "new_mail_api",
                    R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
        }

        @Override
        protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
            try {
                // Only checks that the body is a JSON object; the "links" array is read by the
                // outer command.
                return new CommandStatus.OK<>(new JSONObject(response.getBody()));
            } catch (JSONException e) {
                // A body that is not a JSON object fails the request with this exception.
                throw new PostExecuteException("Malformed links", e);
            }
        }

        static class Params {
            /**
             * Both fields are sent as GET parameters named login and group.
             */
            @Param(method = HttpMethod.GET, name = "login")
            private final String login;
            @Param(method = HttpMethod.GET, name = "group")
            private final String group;

            Params(String login, String group) {
                this.login = login;
                this.group = group;
            }
        }
    }
}
