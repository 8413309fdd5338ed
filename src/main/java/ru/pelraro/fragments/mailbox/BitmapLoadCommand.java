/*
 * Decodes an image file into a Bitmap as a mail command run on the executor registered under
 * "FILE_IO". onExecute delegates to loadBitmap, which reads the path and size from the LoadParams
 * given to the constructor and wraps the outcome in a BitmapResult. A null path yields a result
 * holding a null bitmap rather than an error. A decoder memory failure is rethrown as the
 * throwable its holder builds with the stored context.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.DecodeBitmapFileMemoryError;
import ru.pelraro.util.bitmapfun.upgrade.BitmapDecoder;

class BitmapLoadCommand extends MailCommand {

    /**
     * Kept only to build the throwable for a decoding memory failure.
     */
    private final Context context;

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return loadBitmap(commandContext);
    }

    public BitmapLoadCommand(Context context, LoadParams params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        // Returns the executor the command context keeps under "FILE_IO", so decoding runs on the
        // executor registered for file work.
        return commandContext.getSingleCommandExecutor("FILE_IO");
    }

    protected BitmapResult loadBitmap(CommandContext commandContext) {
        Bitmap bitmap = null;
        // getParams() returns the params passed to the constructor, cast back to LoadParams on
        // each use; a null path skips decoding entirely.
        if (((LoadParams) getParams()).path != null) {
            try {
                // The same size is passed as both dimensions, so a size of 200 asks the decoder
                // for 200 by 200.
                bitmap = BitmapDecoder.decodeBitmap(((LoadParams) getParams()).path, ((LoadParams) getParams()).size,
                        ((LoadParams) getParams()).size);
            } catch (DecodeBitmapFileMemoryError.HolderException e) {
                // build(context) produces the throwable; loadBitmap declares no checked
                // exceptions, so it must be unchecked and leaves onExecute as is.
                throw e.getBuilder().build(context);
            }
        }
        return new BitmapResult(bitmap);
    }

    public static class LoadParams {
        private final int size;
        private final String path;

        public LoadParams(int size, String path) {
            this.size = size;
            this.path = path;
        }
    }

    /**
     * getBitmap returns null when the params had no path.
     */
    public static class BitmapResult {
        private final Bitmap bitmap;

        public BitmapResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

}
