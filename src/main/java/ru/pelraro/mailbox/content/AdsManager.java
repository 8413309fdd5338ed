package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.server.AdsCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's advertising: refresh loads the advertising of a location from the server into the
 * database (the stored one stays when that fails) and selects it; a single-command listener is
 * told each step, the selection's result being a CommonResponse with the stored advertising. It
 * counts the visits of the screens with ads, and calls the providers' tracking addresses of the
 * ads seen (tracker).
 */
@LogConfig(logTag = "AdsManager")
public class AdsManager {

    private static final Log LOG = Log.getLog(AdsManager.class);

    public enum Screen {
        READ_EMAIL
    }

    private final CommonDataManager mDataManager;
    private final Map<Screen, Integer> mVisits = new EnumMap<>(Screen.class);
    private final Map<Advertising.Location, Tracker> mTrackers = new EnumMap<>(Advertising.Location.class);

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

    public synchronized void visitScreen(Screen screen) {
        mVisits.put(screen, getVisits(screen) + 1);
    }

    private synchronized int getVisits(Screen screen) {
        Integer visits = mVisits.get(screen);
        return visits == null ? 0 : visits;
    }

    /**
     * Whether the banners are shown on this visit of the screen: ads are on and there are banners,
     * and by the banners' settings the visit is the first position one or an interval after it.
     */
    public boolean shouldShowAds(Screen screen, BannersContent banners) {
        if (!BaseSettingsActivity.isAdsEnabled(mDataManager.getContext()) || banners.getBanners().isEmpty()) {
            return false;
        }
        AdvertisingSettings settings = banners.getSettings();
        int visit = getVisits(screen);
        return settings == null || visit >= settings.getFirstPosition()
                && (settings.getInterval() <= 0 || (visit - settings.getFirstPosition()) % settings.getInterval() == 0);
    }

    public synchronized Tracker tracker(Advertising.Location location) {
        Tracker tracker = mTrackers.get(location);
        if (tracker == null) {
            tracker = new Tracker();
            mTrackers.put(location, tracker);
        }
        return tracker;
    }

    /**
     * The tracking addresses to call for the ads of a location.
     */
    public class Tracker {
        private final List<String> mPending = new ArrayList<>();

        public ProviderTracker trackAdsProviders(AdsProvider provider) {
            return new ProviderTracker(this, provider);
        }

        /**
         * Calls the pending addresses; those that fail stay pending.
         */
        public void requestSync() {
            final List<String> urls;
            synchronized (this) {
                urls = new ArrayList<>(mPending);
                mPending.clear();
            }
            mDataManager.submitRequest(new MailCommand<List<String>, Void>(urls) {
                @NonNull
                @Override
                protected CommandExecutor selectCodeExecutor(CommandContext context) {
                    return context.getCommandGroupExecutor();
                }

                @Override
                protected Void onExecute(CommandContext context) {
                    for (String url : getParams()) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                            int code = connection.getResponseCode();
                            connection.disconnect();
                            if (code >= 400) {
                                throw new IOException("HTTP " + code);
                            }
                        } catch (Exception e) {
                            LOG.w("Tracking address not reached: " + url, e);
                            add(url);
                        }
                    }
                    return null;
                }
            });
        }

        synchronized void add(String url) {
            mPending.add(url);
        }
    }

    /**
     * The events of one provider's ad.
     */
    public class ProviderTracker {
        private final Tracker mTracker;
        private final AdsProvider mProvider;

        ProviderTracker(Tracker tracker, AdsProvider provider) {
            mTracker = tracker;
            mProvider = provider;
        }

        /**
         * The ad was seen: its "open" addresses are pending.
         */
        public Tracker open() {
            try {
                for (AdsStatistic statistic : mDataManager.<AdsStatistic, Integer>getDao(AdsStatistic.class).queryBuilder()
                        .where().eq("provider_id", mProvider.getGeneratedId()).and().eq("action", "open").query()) {
                    mTracker.add(statistic.getUrl());
                }
            } catch (SQLException e) {
                LOG.e("Tracking addresses not read", e);
            }
            return mTracker;
        }
    }
}
