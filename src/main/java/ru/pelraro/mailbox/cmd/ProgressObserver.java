package ru.pelraro.mailbox.cmd;

import java.io.Serializable;

/**
 * Told the progress of a running operation.
 */
public interface ProgressObserver<T> extends Serializable {

    void updateProgress(T progress);
}
