/*
 * Command callback that also receives the finished message command along with two banner contents,
 * the first of which may be null.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.BannersContent;

public interface MessageCmdListener extends CommandCallback {
    void onGetMessageCmdCompleted(MailCommand<?, ?> cmd, @Nullable BannersContent bannersContent, BannersContent sidebarContent);
}
