/*
 * Handles a broadcast that carries a push URL and hands the URL and an optional extras bundle to a
 * command that runs outside onReceive by way of goAsync. The command asks the Navigator found
 * through the Locator to resolve the URL and waits up to eight seconds for the path. It then
 * copies the extras, if present, into a new navigation context and navigates. The pending result
 * is finished on both success and failure.
 */
package ru.pelraro.util.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.concurrent.TimeUnit;

import ru.pelraro.Locator;
import ru.pelraro.mailapp.navigation.context.NavigationContext;
import ru.pelraro.mailapp.navigation.Navigator;
import ru.pelraro.mailapp.navigation.NavigationPath;
import ru.pelraro.mailbox.arbiter.ArbiterProvider;
import ru.pelraro.mailbox.cmd.ParamsCommand;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

public class PushUrlReceiver extends BroadcastReceiver {

    public static final String EXTRA_PUSH_URL = "push_url";
    public static final String EXTRA_INTENT_EXTRAS = "intent_extras";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = context.getString(R.string.action_open_push_url);
        // Only the action named by the string resource is handled, and every other broadcast is
        // ignored.
        if (action.equals(intent.getAction())) {
            final String pushUrl = intent.getStringExtra(EXTRA_PUSH_URL);
            // With no URL extra, goAsync is never called, so the broadcast ends when onReceive
            // returns.
            if (pushUrl != null) {
                // goAsync must be called inside onReceive, and the command takes ownership of the
                // returned PendingResult and must finish it.
                new AwaitCommand(context, goAsync(), pushUrl, intent.getBundleExtra(EXTRA_INTENT_EXTRAS)).execute(ArbiterProvider.from(context));
            }
        }
    }

    @LogConfig(logTag = "PromoPushUrlReceiverAwaitCommand")
    private static class AwaitCommand extends ParamsCommand<String, Void> {

        private static final Log LOG = Log.getLog(AwaitCommand.class);
        
        @NonNull
        private final Context mContext;
        @NonNull
        private final BroadcastReceiver.PendingResult mPendingResult;
        @Nullable
        private final Bundle mIntentExtras;

        AwaitCommand(@NonNull Context context, @NonNull BroadcastReceiver.PendingResult pendingResult, @NonNull String params, @Nullable Bundle intentExtras) {
            super(params);
            mPendingResult = pendingResult;
            mContext = context;
            mIntentExtras = intentExtras;
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(ExecutorSelector state) {
            return state.getCommandGroupExecutor();
        }

        @Nullable
        @Override
        protected Void onExecute(ExecutorSelector state) {
            try {
                final Locator locator = Locator.from(mContext);
                // Wait up to 8 seconds for the navigator to resolve the pushed url
                final NavigationPath path = locator.locate(Navigator.class).findPath(getParams()).get(8L, TimeUnit.SECONDS);
                NavigationContext event = new NavigationContext(mContext);
                if (mIntentExtras != null) {
                    // Bundle.putAll overwrites keys already present in the event's extras with the
                    // intent's values.
                    event.getExtras().putAll(mIntentExtras);
                }
                path.navigate(event);
            } catch (Exception ex) {
                // Timeouts, interruptions and failures while resolving or navigating all end up
                // here, are logged and are not rethrown.
                LOG.e("Exception while awaiting navigator trying to find the path", ex);
            }
            // This sits outside the try so it also runs after a failure. Otherwise the broadcast
            // would stay pending.
            mPendingResult.finish();

            return null;
        }
    }
}
