/*
 * Returns the Locator's CommandArbiter, typed only as an ExecutorSelector.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ArbiterProvider {

    public static ExecutorSelector from(Context context) {
        return CommandArbiter.from(context);
    }
}
