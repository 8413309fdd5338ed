/*
 * POSTs one Filter as login, id, folder and a JSON string of its conditions to the filters/save
 * path; on a 200 answer the data is the raw answer body. The conditions use the same field/value
 * shape that FiltersCommand parses.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;

/**
 * Saves a mail filter of the account on the server: a filter without an id is added, one with an
 * id replaces the filter it names.
 */
@UrlPath(segments = {"api", "v1", "filters", "save"})
public class SaveFilterCommand extends NetworkCommand<SaveFilterCommand.Params, CommandStatus<?>> {

    public SaveFilterCommand(Context context, String login, Filter filter) {
        super(new Params(login, filter), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        return new CommandStatus.OK<>(response.getBody());
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "id")
        private final String id;
        @Param(method = HttpMethod.POST, name = "folder")
        private final long folder;
        @Param(method = HttpMethod.POST, name = "conditions")
        private final String conditions;

        Params(String login, Filter filter) {
            this.login = login;
            id = filter.getId();
            folder = filter.getFolderId();
            // Serialized once, at construction, so later edits to the Filter do not change this
            // request. No conditions give [], and one gives e.g. [{"field":"from","value":"x"}].
            JSONArray json = new JSONArray();
            try {
                for (FilterCondition condition : filter.getConditions()) {
                    json.put(new JSONObject().put("field", condition.getField()).put("value", condition.getValue()));
                }
            } catch (JSONException e) {
                // Rethrown unchecked, so a bad condition fails the constructor rather than the
                // request.
                throw new IllegalArgumentException(e);
            }
            conditions = json.toString();
        }
    }
}
