package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs access events of one screen: once the data manager is initialized (at once when it is), and
 * hands a refused access to the screen's error delegate.
 */
@LogConfig(logLevel = Level.D, logTag = "SimpleAccessor")
public class SimpleAccessor {

    private static final Log LOG = Log.getLog(SimpleAccessor.class);

    private final Context mContext;
    private final AccessibilityErrorDelegate mErrorDelegate;

    public SimpleAccessor(Context context, AccessibilityErrorDelegate errorDelegate) {
        mContext = context.getApplicationContext();
        mErrorDelegate = errorDelegate;
    }

    public void access(final BaseAccessEvent event, final AccessCallBack callback) {
        CommonDataManager.from(mContext).addInitializedObserver(new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                try {
                    event.access(new AccessCallBackHolder(mErrorDelegate, callback));
                } catch (AccessibilityException e) {
                    LOG.w("Access refused to " + event, e);
                    mErrorDelegate.onAccessDenied(e, callback);
                }
            }
        });
    }
}
