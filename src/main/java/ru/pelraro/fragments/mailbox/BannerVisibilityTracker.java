package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;

import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import ru.pelraro.fragments.adapter.AdViewHolderProvider;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Counts a banner beside a message as viewed once any of it has scrolled into sight; then it stops
 * listening. Where the banner is comes from the screen (applyItemRect).
 */
public abstract class BannerVisibilityTracker implements ScrollRegistry.OnScrollListener {

    private final Context context;
    private final Advertising.Location location;
    private final AdViewHolderProvider provider;

    protected BannerVisibilityTracker(Context context, Advertising.Location location, AdViewHolderProvider provider) {
        this.context = context.getApplicationContext();
        this.location = location;
        this.provider = provider;
    }

    /**
     * Sets the rect to the visible part of the banner in the message's container.
     */
    abstract void applyItemRect(BannersAdapter.BannerHolder holder, RectF rect);

    @Override
    public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
        BannersAdapter.BannerHolder holder = provider.getBannerHolder();
        if (holder == null) {
            return ScrollRegistry.ListenerState.DONE;
        }
        RectF rect = new RectF();
        applyItemRect(holder, rect);
        if (rect.isEmpty()) {
            return ScrollRegistry.ListenerState.LISTENING;
        }
        CommonDataManager.from(context).getAdsManager().tracker(location)
                .trackAdsProviders(holder.getBanner().getCurrentProvider()).view();
        return ScrollRegistry.ListenerState.DONE;
    }
}
