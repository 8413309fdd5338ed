/*
 * GETs the account's filters and builds a Filter for each element of the JSON array answer, with
 * its id, target folder and field/value conditions, the same shape SaveFilterCommand sends. An
 * empty array gives OK with an empty list. Any missing or mistyped key fails the whole parse, so
 * no partial list is returned.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;

/**
 * Fetches the mail filters of the account. On OK the data is the list of filters.
 */
@UrlPath(segments = {"api", "v1", "filters"})
public class FiltersCommand extends NetworkCommand<FiltersCommand.Params, CommandStatus<?>> {

    public FiltersCommand(Context context, String login) {
        super(new Params(login), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // The body must be a top-level array; an object here throws JSONException.
            JSONArray json = new JSONArray(response.getBody());
            List<Filter> filters = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                Filter filter = new Filter();
                filter.setId(item.getString("id"));
                filter.setFolderId(item.getLong("folder"));
                JSONArray conditions = item.getJSONArray("conditions");
                for (int j = 0; j < conditions.length(); j++) {
                    JSONObject condition = conditions.getJSONObject(j);
                    // Conditions are appended, in array order, to the list the Filter itself
                    // holds.
                    filter.getConditions().add(new FilterCondition(condition.getString("field"), condition.getString("value")));
                }
                filters.add(filter);
            }
            return new CommandStatus.OK<>(filters);
        } catch (JSONException e) {
            // Wrapped so NetworkCommand turns it into an ERROR status carrying this exception.
            throw new PostExecuteException("Malformed filters", e);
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
