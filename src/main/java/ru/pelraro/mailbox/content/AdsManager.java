package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.server.AdsCommand;
import ru.pelraro.mailbox.cmd.server.AdsEventsCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's advertising: refresh loads the advertising of a location from the server into the
 * database (the stored one stays when that fails) and selects it; a single-command listener is
 * told each step, the selection's result being a CommonResponse with the stored advertising.
 */
public class AdsManager {

    private final CommonDataManager mDataManager;

    public AdsManager(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    public EntityManager.EntityLoader<MailCommand> refresh(final AdvertisingContentInfo info) {
        return new EntityManager.EntityLoader<MailCommand>(mDataManager) {
            @Override
            protected MailCommand onLoad() {
                CommandGroup group = new CommandGroup();
                group.addCommand(new AdsCommand(mDataManager.getContext(), info));
                group.addCommand(info.createSelectCommand(mDataManager.getContext()));
                submit(group);
                return group;
            }
        };
    }

    /**
     * The screens that show advertising beside mail.
     */
    public enum Screen {
        READ_EMAIL
    }

    private final Set<Screen> mVisitedScreens = Collections.synchronizedSet(EnumSet.noneOf(Screen.class));
    private final List<String[]> mPendingEvents = new ArrayList<>();

    /**
     * The user is on the screen: from now on it may show advertising.
     */
    public void visitScreen(Screen screen) {
        mVisitedScreens.add(screen);
    }

    /**
     * Whether the visited screen shows the banners: the user has not switched ads off and there
     * are banners.
     */
    public boolean shouldShowAds(Screen screen, BannersContent banners) {
        return mVisitedScreens.contains(screen) && BaseSettingsActivity.isAdsEnabled(mDataManager.getContext())
                && banners != null && !banners.getBanners().isEmpty();
    }

    /**
     * Records the advertising events of a location, for the server.
     */
    public Tracker tracker(Advertising.Location location) {
        return new Tracker(location);
    }

    public class Tracker {
        private final Advertising.Location mLocation;
        private final List<AdsProvider> mProviders = new ArrayList<>();

        Tracker(Advertising.Location location) {
            mLocation = location;
        }

        public Tracker trackAdsProviders(AdsProvider... providers) {
            mProviders.addAll(Arrays.asList(providers));
            return this;
        }

        /**
         * The providers' ads were opened (bound into sight).
         */
        public Tracker open() {
            return add("open");
        }

        /**
         * The providers' ads came into the user's view.
         */
        public Tracker view() {
            return add("view");
        }

        private Tracker add(String action) {
            synchronized (mPendingEvents) {
                for (AdsProvider provider : mProviders) {
                    if (provider != null) {
                        mPendingEvents.add(new String[]{mLocation.name(), provider.getPlacementId(), action});
                    }
                }
            }
            return this;
        }

        /**
         * Sends the events recorded so far, of every location, to the server.
         */
        public void requestSync() {
            List<String[]> events;
            synchronized (mPendingEvents) {
                events = new ArrayList<>(mPendingEvents);
                mPendingEvents.clear();
            }
            if (!events.isEmpty()) {
                mDataManager.submitRequest(new AdsEventsCommand(mDataManager.getContext(), events));
            }
        }
    }
}
