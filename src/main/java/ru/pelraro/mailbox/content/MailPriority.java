package ru.pelraro.mailbox.content;

public enum MailPriority {
    HIGH, NORMAL, LOW;

    /**
     * Reads the list API's priority, which counts like X-Priority: 1 and 2 are high, 4 and 5 are
     * low, anything else is normal.
     */
    public static class MailsListPriorityParser {

        public MailPriority parsePriority(int value) {
            if (value == 1 || value == 2) {
                return HIGH;
            }
            if (value == 4 || value == 5) {
                return LOW;
            }
            return NORMAL;
        }
    }
}
