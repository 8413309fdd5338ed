/*
 * GETs the folders of the profile's login and parses each element of the answer's "folders" array
 * with a MailBoxFolderParser bound to the context. It then stores the answer's "features" on the
 * profile. The login is read once, at construction.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.MailBoxFolderParser;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Fetches the folders of the context's account with their message totals, and the features its
 * server supports, which it sets on the context's profile. On OK the data is the list of parsed folders.
 */
@UrlPath(segments = {"api", "v1", "folders"})
public class FoldersCommand extends NetworkCommand<FoldersCommand.Params, CommandStatus<?>> {

    // Kept for the parser and for writing features back to the profile after the answer arrives.
    private final MailboxContext mailboxContext;

    public FoldersCommand(Context context, MailboxContext mailboxContext) {
        super(new Params(mailboxContext.getProfile().getLogin()), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
        this.mailboxContext = mailboxContext;
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONObject answer = new JSONObject(response.getBody());
            JSONArray json = answer.getJSONArray("folders");
            MailBoxFolderParser parser = new MailBoxFolderParser(mailboxContext);
            List<MailBoxFolder> folders = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                folders.add(parser.parseFolder(json.getJSONObject(i)));
            }
            // join wraps each string in quotes, so ["a","b"] gives "a","b", and stripping the
            // quotes leaves a,b. This runs only after every folder is parsed, so a JSONException
            // in the folders or a missing features array leaves the profile's features unchanged.
            mailboxContext.getProfile().setFeatures(answer.getJSONArray("features").join(",").replace("\"", ""));
            return new CommandStatus.OK<>(folders);
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed folders", e);
        }
    }

    static class Params {
        @Param(method = HttpMethod.GET, name = "login")
        private final String login;

        Params(String login) {
            this.login = login;
        }
    }
}
