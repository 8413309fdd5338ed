/*
 * Builds the request that posts a stored message's fields to the messages send path of the mail
 * API and reports the response body as an OK status. The constructor copies every field out of the
 * message into Params at once, so the command keeps no reference to the message object.
 * onPostExecuteRequest does no parsing, so any body that comes back, even an empty one, becomes
 * the OK data unchanged.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

/**
 * Sends a stored message of the account with its uploaded attachments, or saves it in its drafts
 * when it is a draft.
 */
@UrlPath(segments = {"api", "v1", "messages", "send"})
public class SendMessageCommand extends NetworkCommand<SendMessageCommand.Params, CommandStatus<?>> {

    public SendMessageCommand(Context context, SendMessagePersistParamsImpl message) {
        // The config key and both resources match those of the share and smart-reply commands, so
        // all of them address the same API host.
        super(new Params(message), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        // The body is passed on as raw text; callers must interpret it themselves.
        return new CommandStatus.OK<>(response.getBody());
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "to")
        private final String to;
        @Param(method = HttpMethod.POST, name = "cc")
        private final String cc;
        @Param(method = HttpMethod.POST, name = "subject")
        private final String subject;
        @Param(method = HttpMethod.POST, name = "body")
        private final String body;
        @Param(method = HttpMethod.POST, name = "attaches")
        private final String attaches;
        @Param(method = HttpMethod.POST, name = "draft")
        private final boolean draft;

        /**
         * Each value is read once through the message's getters; draft comes from isDraft and
         * attaches is sent as the single string the message holds.
         */
        Params(SendMessagePersistParamsImpl message) {
            login = message.getAccount();
            to = message.getTo();
            cc = message.getCc();
            subject = message.getSubject();
            body = message.getBody();
            attaches = message.getAttaches();
            draft = message.isDraft();
        }
    }
}
