package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * An action that needs access to the data: a SimpleAccessor runs it with access, and it reports to
 * its target (T) while one is attached.
 */
public abstract class BaseAccessEvent<T> implements Detachable<T>, AccessCallBack, Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void access(AccessCallBackHolder holder) throws AccessibilityException;

    /**
     * Whether the event is saved with its screen's state and run on after the screen is restored.
     */
    public boolean isRecoverable() {
        return false;
    }

    @Override
    public boolean onCancelled() {
        return true;
    }

    /**
     * Told when the folder the event needs is protected and not opened; by default the event waits.
     */
    public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
    }
}
