/*
 * GETs the account's push filters and flattens the answer's "folders" and "senders" arrays into
 * one list, parsing each element with a PushFilterEntityParser set to the matching type. Folders
 * come first, then senders, each in array order. Both arrays must be present; a missing array or a
 * bad element discards the whole list as an ERROR status.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.PushFilterEntityParser;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

/**
 * Fetches the push filters of the account: the folders and the senders whose new mail is pushed.
 * On OK the data is the list of parsed filters.
 */
@UrlPath(segments = {"api", "v1", "push", "filters"})
public class PushFiltersCommand extends NetworkCommand<PushFiltersCommand.Params, CommandStatus<?>> {

    public PushFiltersCommand(Context context, String login) {
        super(new Params(login), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getBody());
            List<PushFilterEntity> filters = new ArrayList<>();
            // The parser, not the position in the list, marks each entity as a folder filter or a
            // sender filter.
            parse(json.getJSONArray("folders"), new PushFilterEntityParser(PushFilter.Type.FOLDER), filters);
            parse(json.getJSONArray("senders"), new PushFilterEntityParser(PushFilter.Type.SENDER), filters);
            return new CommandStatus.OK<>(filters);
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed push filters", e);
        }
    }

    // Appends into the shared list rather than returning a new one, so both calls fill the same
    // result.
    private static void parse(JSONArray json, PushFilterEntityParser parser, List<PushFilterEntity> into) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            into.add(parser.parseEntity(json.getJSONObject(i)));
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
