/*
 * Sends advertising events as a single POST parameter holding a JSON array of three-element arrays
 * built from the given list. The response body is returned unparsed in an OK status.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;

import java.util.List;

/**
 * Tells the server advertising events: each of a location, a provider's placement and an action
 * ("open", "view").
 */
@UrlPath(segments = {"api", "v1", "ads", "events"})
public class AdsEventsCommand extends NetworkCommand<AdsEventsCommand.Params, CommandStatus<?>> {

    public AdsEventsCommand(Context context, List<String[]> events) {
        super(new Params(events), new MailApiConfig(context, "new_mail_api", R.string.new_mail_api_defualt_scheme,
                R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        // The body is not checked; any response that reaches here counts as success.
        return new CommandStatus.OK<>(response.getBody());
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "events")
        private final String events;

        Params(List<String[]> events) {
            JSONArray json = new JSONArray();
            for (String[] event : events) {
                // Only the first three entries of each event are sent, and a shorter array throws
                // ArrayIndexOutOfBoundsException. Example: {"L", "p", "view"} becomes
                // ["L","p","view"].
                json.put(new JSONArray().put(event[0]).put(event[1]).put(event[2]));
            }
            // An empty list sends "[]".
            this.events = json.toString();
        }
    }
}
