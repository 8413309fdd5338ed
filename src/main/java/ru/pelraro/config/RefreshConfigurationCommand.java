/*
 * Reads a JSON configuration file from the app's internal files directory and parses it with
 * ConfigParser on the FILE_IO executor. The file name comes from the constructor, not from the
 * command params. A missing, unreadable or empty file, or invalid JSON, yields null. A parsed
 * result is stamped with the last configuration request timestamp stored by
 * ConfigurationRepository.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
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

@LogConfig(logTag = "RefreshConfigurationCommand", logLevel = Level.D)
public class RefreshConfigurationCommand extends MailCommand {

    private static final Log log = Log.getLog(RefreshConfigurationCommand.class);
    private final String fileName;
    private Context context;

    public RefreshConfigurationCommand(Context context, String filename) {
        // Params stay null; the file name is kept in its own field instead.
        super(null);
        this.context = context;
        this.fileName = filename;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return loadConfiguration(commandContext);
    }

    protected Configuration loadConfiguration(CommandContext commandContext) {
        String rawConfiguration = readConfigFile();
        return TextUtils.isEmpty(rawConfiguration) ? null : parseConfiguration(rawConfiguration);
    }

    @Nullable
    private String readConfigFile() {
        FileInputStream inputStream = null;
        try {
            // Resolves the name against getFilesDir, so a name x.json becomes the files directory
            // path plus separator plus x.json.
            String filename = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            File configFile = new File(filename);
            // A missing file returns null without logging, which loadConfiguration treats like an
            // empty file.
            if (!configFile.exists()) {
                return null;
            }
            inputStream = new FileInputStream(configFile);
            return readStream(inputStream);
        } catch (IOException e) {
            log.e("Unable to read configuration from disk", e);
        } finally {
            // Closed in finally on both success and failure; stays null if the file was missing or
            // opening it threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.e("Unable to close input stream", e);
                }
            }
        }

        return null;
    }

    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // Each line is followed by a newline, so lines "a" and "b" read back as "a\nb\n", and
            // the final line gains one even if the file lacked it.
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }

    @Nullable
    private Configuration parseConfiguration(String rawConfiguration) {
        MutableConfiguration result = null;
        try {
            JSONObject json = new JSONObject(rawConfiguration);
            ConfigParser parser = new ConfigParser();
            result = parser.parseConfiguration(json);
            // The stored timestamp is -1 when never saved and 0 after
            // ConfigurationRepository.startRefresh, so the repository's outdated check then
            // measures the out-date period from that value.
            result.setIssueTime(ConfigurationRepository.getLastConfigurationRequest(context));
        } catch (JSONException e) {
            log.e("Unable to parse json configuration from disk", e);
        }
        return result;
    }
}
