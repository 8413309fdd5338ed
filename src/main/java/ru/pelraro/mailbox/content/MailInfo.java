package ru.pelraro.mailbox.content;

/**
 * A sender as the message footer shows it: name and address.
 */
public class MailInfo {

    private final String name;
    private final String email;

    public MailInfo(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
