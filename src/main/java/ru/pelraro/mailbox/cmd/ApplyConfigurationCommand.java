package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailapp.BuildSettings;
import ru.pelraro.mailbox.content.Configuration;

/**
 * Puts a new configuration into effect: the launcher badge counter is shown only when the build
 * and the configuration both allow it.
 */
public class ApplyConfigurationCommand extends MailCommand<Configuration, Void> {

    public ApplyConfigurationCommand(Context context, Configuration configuration) {
        super(configuration);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("COMPUTATION");
    }

    @Override
    protected Void onExecute(CommandContext context) {
        me.leolin.shortcutbadger.a_2.a(BuildSettings.SHORTCUT_BADGER_ENABLED && getParams().isCounterBadgeEnabled());
        return null;
    }
}
