package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Deletes a folder of the account, with its messages, on the server: the request of
 * ClearFolderCommand at its own path.
 */
@UrlPath(segments = {"api", "v1", "folders", "delete"})
public class DeleteFolderCommand extends ClearFolderCommand {

    public DeleteFolderCommand(Context context, String login, long folderId) {
        super(context, login, folderId);
    }
}
