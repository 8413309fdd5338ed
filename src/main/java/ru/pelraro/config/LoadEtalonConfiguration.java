/*
 * Reads a JSON configuration bundled in the app's assets and parses it with ConfigParser. The
 * asset name travels as the command params and is read back in readAssetFile. A read failure, an
 * empty file or a parse error yields null, and a parsed result gets issue time 0.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.parser.ConfigParser;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MutableConfiguration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@SuppressWarnings("WeakerAccess")
@LogConfig(logTag = "LoadEtalonConfiguration", logLevel = Level.D)
public class LoadEtalonConfiguration extends MailCommand {
    private final Context context;
    private static final Log log = Log.getLog(LoadEtalonConfiguration.class);

    public LoadEtalonConfiguration(Context context, String assetsFileName) {
        super(assetsFileName);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        // File reads run on the executor named FILE_IO rather than on the command group executor.
        return commandContext.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    @Nullable
    protected Object onExecute(CommandContext commandContext) {
        return loadConfiguration(commandContext);
    }

    @Nullable
    protected Configuration loadConfiguration(CommandContext commandContext) {
        String rawConfiguration = readAssetFile();
        // A null from a read failure and an empty file both skip parsing.
        return TextUtils.isEmpty(rawConfiguration) ? null : parseConfiguration(rawConfiguration);
    }

    @Nullable
    private String readAssetFile() {
        BufferedReader reader = null;
        StringBuilder configuration = new StringBuilder();
        try {
            InputStream inputStream = this.context.getAssets().open((String) getParams());
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators, so the text "a\nb" becomes "ab" and
                // tokens split across lines join directly.
                configuration.append(line);
            }
            return configuration.toString();
        } catch (IOException e) {
            log.e("Unable to read configuration from assets", e);
        } finally {
            // Closing in finally covers both the return path and the IOException path; reader
            // stays null if opening the asset threw.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.e("Unable to close assets stream", e);
                }
            }
        }
        return null;
    }

    @Nullable
    private Configuration parseConfiguration(String rawConfiguration) {
        MutableConfiguration result = null;
        try {
            JSONObject json = new JSONObject(rawConfiguration);
            ConfigParser parser = new ConfigParser();
            result = parser.parseConfiguration(json);
            // Issue time 0 dates the result at the epoch, so ConfigurationRepository's outdated
            // check compares 0 plus the out-date period against the current time.
            result.setIssueTime(0);
        } catch (JSONException e) {
            // On a parse error, result is still null and is returned as null.
            log.e("Unable to parse json configuration from assets", e);
        }
        return result;
    }
}
