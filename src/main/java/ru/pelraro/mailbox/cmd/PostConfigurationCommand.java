/*
 * Logs the behavior name and issue time of the configuration that the ConfigurationHolder
 * currently holds. That holder is found through a Locator built from the Context given as params.
 * Nothing is changed and the result is always null.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.Locator;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs after ApplyConfigurationCommand, on the same executor: records which configuration is in
 * effect.
 */
@LogConfig(logTag = "PostConfigurationCommand", logLevel = Level.D)
public class PostConfigurationCommand extends MailCommand<Context, Void> {
    private static final Log log = Log.getLog(PostConfigurationCommand.class);

    public PostConfigurationCommand(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Returns the executor the context keeps under the name "COMPUTATION", the same one the
        // class comment names for ApplyConfigurationCommand.
        return context.getSingleCommandExecutor("COMPUTATION");
    }

    @Override
    protected Void onExecute(CommandContext context) {
        // The configuration is looked up when the command runs, not when it is built, so the log
        // shows whatever the holder has at that moment.
        Configuration configuration = Locator.from(getParams()).locate(ConfigurationHolder.class).getConfiguration();
        log.i("Configuration in effect: " + configuration.getBehaviorName() + ", issued " + configuration.getIssueTime());
        return null;
    }
}
