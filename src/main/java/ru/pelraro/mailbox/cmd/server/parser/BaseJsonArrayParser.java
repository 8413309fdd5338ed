package ru.pelraro.mailbox.cmd.server.parser;

/**
 * The base of the parsers of the positional message format, T being the row type.
 */
public abstract class BaseJsonArrayParser<T> {

    protected final int version;

    public BaseJsonArrayParser(int version) {
        this.version = version;
    }

    /**
     * Trims the subject and collapses each run of whitespace into one space.
     */
    protected String formatSubject(String subject) {
        return subject.trim().replaceAll("\\s+", " ");
    }
}
