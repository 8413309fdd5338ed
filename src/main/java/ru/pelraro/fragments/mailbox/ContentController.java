package ru.pelraro.fragments.mailbox;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * The banners a read screen loads: made here, and loaded again when the screen comes back after
 * its state was saved (their views went with the old screen).
 */
public class ContentController {

    private final List<ReadEmailAdAdapter> loaders = new ArrayList<>();
    private boolean stateSaved;

    public ReadEmailAdAdapter createBannerLoader(Activity activity, AdvertisingBanner banner,
                                                 ReadEmailAdAdapter.BannerListener listener, Advertising.Location location) {
        ReadEmailAdAdapter loader = new ReadEmailAdAdapter(activity, banner, listener, location);
        loaders.add(loader);
        return loader;
    }

    public void start() {
        if (stateSaved) {
            stateSaved = false;
            for (ReadEmailAdAdapter loader : loaders) {
                loader.load();
            }
        }
    }

    public void onSaveState() {
        stateSaved = true;
    }
}
