/*
 * Requests api/v1/configuration with no parameters and parses the JSON body into a
 * MutableConfiguration through ConfigParser. Bodies that are not JSON objects, and parse failures
 * raised as JSONException, end as PostExecuteException rather than a status.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.cmd.server.parser.ConfigParser;
import ru.pelraro.mailbox.content.MutableConfiguration;

/**
 * Fetches the configuration from the mail API. On OK the data is the parsed configuration, which
 * keeps its JSON and is issued now.
 */
@UrlPath(segments = {"api", "v1", "configuration"})
public class ServerConfigurationCommand extends NetworkCommand<Void, CommandStatus<?>> {

    public ServerConfigurationCommand(Context context) {
        // Params are null because the request sends none. Scheme and host come from the
        // "new_mail_api" configuration and its string resources.
        super(null, new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            MutableConfiguration configuration = new ConfigParser().parseConfiguration(new JSONObject(response.getBody()));
            configuration.setJson(response.getBody());
            // The issue time is the device clock at parsing, not a server value, so it marks when
            // this device received the configuration.
            configuration.setIssueTime(System.currentTimeMillis());
            return new CommandStatus.OK<>(configuration);
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed configuration", e);
        }
    }
}
