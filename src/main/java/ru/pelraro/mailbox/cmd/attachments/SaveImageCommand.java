/*
 * Runs on the "FILE_IO" executor and writes the params' bitmap to the params' path as PNG. Missing
 * parent directories are created first. OK carries the File; an IOException from opening, writing
 * or closing the stream becomes an ERROR carrying that exception.
 */
package ru.pelraro.mailbox.cmd.attachments;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

/**
 * Writes an image as PNG to a file. OK carries the file.
 */
public class SaveImageCommand extends MailCommand<SaveImageCommand.SaveImageParams, CommandStatus<?>> {

    public SaveImageCommand(SaveImageParams params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        File file = new File(getParams().path);
        // The result of mkdirs is not checked; when the directories are missing, opening the
        // stream fails and the ERROR branch returns it.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream on every path, and an existing file at the path is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            getParams().bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new CommandStatus.OK<>(file);
        } catch (IOException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    public static class SaveImageParams {
        private final Bitmap bitmap;
        private final String path;

        public SaveImageParams(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }
    }
}
