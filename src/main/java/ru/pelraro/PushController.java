package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.pushfilters.PushFilterManager;

/**
 * The owner of the push state, created by MailApplication: it keeps the push filters up to date,
 * refreshing them whenever the stored push filters change (see PushFilterObserver).
 */
public class PushController {
    private final PushFilterManager mFilterManager;

    public PushController(Context context) {
        mFilterManager = new PushFilterManager(context);
        CommonDataManager.from(context).registerObserver(new PushFilterObserver(this));
    }

    public PushFilterManager getFilterManager() {
        return mFilterManager;
    }
}
