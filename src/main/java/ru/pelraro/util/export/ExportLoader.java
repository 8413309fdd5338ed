package ru.pelraro.util.export;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.StorageLocations;
import ru.pelraro.util.sharing.ShareHelper;

/**
 * Saves a rendered message as a PDF named after its subject in the Downloads folder; its result
 * is the text that tells the user where it went, or that it failed.
 */
public class ExportLoader extends AsyncTaskLoader<String> {

    private final ShareHelper helper;
    private final String name;

    public ExportLoader(Context context, ShareHelper helper, String name) {
        super(context);
        this.helper = helper;
        this.name = name;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        File file = new File(StorageLocations.from(getContext()).getDownloadsDir(), name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf");
        try {
            return helper.writePdf(file) ? getContext().getString(R.string.file_saved_in_folder, file.getParent())
                    : getContext().getString(R.string.pdf_not_saved);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return getContext().getString(R.string.pdf_not_saved);
        }
    }
}
