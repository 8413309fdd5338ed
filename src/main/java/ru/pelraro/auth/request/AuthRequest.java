package ru.pelraro.auth.request;

import ru.pelraro.mailbox.cmd.server.CommandStatus;

/**
 * A sign-in command at the mail API. Once it has run, its result is an AuthorizeRequestCommand.Result
 * when the server signed the user in, another status when not.
 */
public interface AuthRequest {
    CommandStatus<?> getResult();
}
