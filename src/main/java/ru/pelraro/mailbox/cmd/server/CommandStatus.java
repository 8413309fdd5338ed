/*
 * Models each outcome of a command as a subclass of one status type, so callers test the outcome
 * with instanceof (as CommandStatusHelper does for OK) and read what it carries from getData. What
 * the data holds depends on the command and the kind: a folder id or a parsed list on OK, the
 * Response or the exception on ERROR.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * The outcome of a server command; each kind is a subclass, OK carries the command's data.
 */
public class CommandStatus<T> {
    private final T data;

    public CommandStatus(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints the kind and the data, e.g. OK{5} for an OK status carrying folder id 5.
        return getClass().getSimpleName() + "{" + data + "}";
    }

    public static class OK<T> extends CommandStatus<T> {
        public OK(T data) {
            super(data);
        }
    }

    public static class ERROR<T> extends CommandStatus<T> {
        public ERROR(T data) {
            super(data);
        }
    }

    public static class ERROR_RETRY_LIMIT_EXCEEDED<T> extends CommandStatus<T> {
        public ERROR_RETRY_LIMIT_EXCEEDED(T data) {
            super(data);
        }
    }

    public static class NOT_MODIFIED<T> extends CommandStatus<T> {
        public NOT_MODIFIED(T data) {
            super(data);
        }
    }

    public static class CANCELLED<T> extends CommandStatus<T> {
        public CANCELLED(T data) {
            super(data);
        }
    }

    public static class NOT_EXECUTED<T> extends CommandStatus<T> {
        public NOT_EXECUTED(T data) {
            super(data);
        }
    }

    public static class FOLDER_ACCESS_DENIED<T> extends CommandStatus<T> {
        public FOLDER_ACCESS_DENIED(T data) {
            super(data);
        }
    }
}
