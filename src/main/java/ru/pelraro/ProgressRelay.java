/*
 * Remembers the last send-message progress and relays updates to at most one delegate, so a
 * delegate attached later immediately receives the latest stored value.
 */
package ru.pelraro;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.ProgressObserver;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;

public class ProgressRelay implements ProgressObserver {

    @Nullable
    private transient SendMessageProgressDetachableStatus progress;

    @Nullable
    private transient ProgressObserver<SendMessageProgressDetachableStatus> delegate;

    @Override
    public void updateProgress(Object progress) {
        // An argument that is not a SendMessageProgressDetachableStatus fails this cast with
        // ClassCastException.
        setProgress((SendMessageProgressDetachableStatus) progress);
    }

    public void setDelegate(ProgressObserver<SendMessageProgressDetachableStatus> delegate) {
        this.delegate = delegate;
        if (this.progress != null) {
            this.delegate.updateProgress(progress);
        }
    }

    public void removeDelegate(ProgressObserver<SendMessageProgressDetachableStatus> delegate) {
        // Compared by identity, so a late detach from an older delegate does not clear a newer
        // one.
        if (this.delegate == delegate) {
            this.delegate = null;
        }
    }

    public void setProgress(SendMessageProgressDetachableStatus progress) {
        // A null update still goes to the delegate but keeps the stored value; only resetProgress
        // clears it, which stops the replay in the next setDelegate.
        if (progress != null) {
            this.progress = progress;
        }
        if (delegate != null) {
            delegate.updateProgress(progress);
        }
    }

    public void resetProgress() {
        this.progress = null;
    }
}
