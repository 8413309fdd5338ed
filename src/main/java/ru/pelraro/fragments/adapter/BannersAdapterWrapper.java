/*
 * One RecyclerView adapter that merges a messages adapter, an optional banners adapter and extra
 * adapters into a single list. A BannersPositionsMapper maps list positions to the inner adapters.
 * Every public constructor funnels into the private one, which builds the mapper keyed by message
 * ids and computes the first layout. A banner adapter, when given, is wired into the
 * AdapterController for clicks, swipes, binds and content events. Once banner content loads,
 * onContentLoaded places the banners by the received settings and may send an analytics event. The
 * list reports zero items while the messages adapter is empty.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingSettings;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BannersAdapterWrapper")
public class BannersAdapterWrapper extends CompositeAdapter<AdapterController> implements AdapterController.OnBannersContentListener {

    private static final Log log = Log.getLog(BannersAdapterWrapper.class);

    /**
     * Pairs an extra adapter with its placement and id provider. The placement defaults to
     * FixedPlacement(0, 0) until setPlacement is called, and ids come straight from the adapter's
     * own item ids.
     */
    public static class AdapterEntry {
        private RecyclerView.Adapter<? extends BaseViewHolder> adapter;
        private Placement placement;
        private IdProviders.CustomIdProvider idProvider;

        public AdapterEntry(RecyclerView.Adapter<? extends BaseViewHolder> adapter) {
            this.adapter = adapter;
            placement = new FixedPlacement(0, 0);
            idProvider = new IdProviders.AdapterIdProvider(this.adapter);
        }

        public void setPlacement(Placement placement) {
            this.placement = placement;
        }

        public RecyclerView.Adapter<? extends BaseViewHolder> getAdapter() {
            return adapter;
        }

        public Placement getPlacement() {
            return placement;
        }

        public IdProviders.CustomIdProvider getIdProvider() {
            return idProvider;
        }
    }

    BaseMailMessagesAdapter<?, ?> messagesAdapter;
    BannersAdapter bannerAdapter;

    @Override
    protected PositionsMapper getDelegate() {
        return getWrapperDelegate();
    }

    /**
     * Uses the message items' own ids as custom ids and the default MergeStrategy.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, AdapterEntry... innerAdapters) {
        this(adapter, createCustomIdProvider(adapter), innerAdapters);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter bannerAdapter, AdapterEntry... innerAdapters) {
        this(adapter, createCustomIdProvider(adapter), bannerAdapter, innerAdapters);
    }

    /**
     * The only public constructor that accepts a custom MergeStrategy. setBannerAdapter runs after
     * the chained constructor because it needs the controller created there.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter bannerAdapter, MergeStrategy mergeStrategy, AdapterEntry... innerAdapters) {
        this(adapter, buildDelegate(createCustomIdProvider(adapter), innerAdapters, mergeStrategy),
                collectAdaptersWithBanner(adapter, bannerAdapter, innerAdapters));
        setBannerAdapter(bannerAdapter);
    }

    /**
     * Without a banner adapter the inner adapter array is the messages adapter followed by the
     * entries, and the controller gets no banner wiring.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, IdProviders.CustomIdProvider idProvider, AdapterEntry... innerAdapters) {
        this(adapter, buildDelegate(idProvider, innerAdapters, new MergeStrategy()), collectAdapters(adapter, innerAdapters));
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, IdProviders.CustomIdProvider idProvider, BannersAdapter bannerAdapter, AdapterEntry... innerAdapters) {
        this(adapter, buildDelegate(idProvider, innerAdapters, new MergeStrategy()), collectAdaptersWithBanner(adapter, bannerAdapter, innerAdapters));
        setBannerAdapter(bannerAdapter);
    }

    /**
     * The composite copies the messages adapter's stable-id setting. The final update() computes
     * positions for the adapters registered so far.
     */
    private BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, PositionsMapper delegate, RecyclerView.Adapter<? extends BaseViewHolder>... adapters) {
        super(delegate, new AdapterController(), adapters);
        setHasStableIds(adapter.hasStableIds());
        setMessagesAdapter(adapter);
        getWrapperDelegate().update();
    }

    /**
     * The messages adapter's quick-action toggles are forwarded to the controller. If there is no
     * controller, only the field changes.
     */
    public void setMessagesAdapter(BaseMailMessagesAdapter<?, ?> adapter) {
        this.messagesAdapter = adapter;
        AdapterController controller = getController();
        if (controller != null) {
            controller.setMessagesAdapter(messagesAdapter);
            messagesAdapter.setOnActionToggledListener(new QuickActionsListener(controller));
        }
    }

    /**
     * A null banner adapter leaves the controller unchanged.
     */
    private void setBannerAdapter(BannersAdapter bannerAdapter) {
        this.bannerAdapter = bannerAdapter;
        AdapterController controller = getController();
        if(controller != null && bannerAdapter != null) {
            controller.setBannersSource(new AdapterController.BannersSource(getWrapperDelegate(), bannerAdapter));
            controller.setQuickActionsAdapter(bannerAdapter);
            controller.setBannerListener(bannerAdapter);
            controller.setOnItemClickListener(bannerAdapter);
            controller.setOnBannersContentListener(bannerAdapter);
            controller.setOnItemLongClickListener(bannerAdapter);
            controller.setOnBannersContentListener(this);
            controller.setOnItemSwipeListener(bannerAdapter);
            controller.setOnItemDismissListener(bannerAdapter);
            controller.setOnItemBindListener(bannerAdapter);

            bannerAdapter.setOnActionToggledListener(new QuickActionsListener(controller));
        }
    }

    /**
     * Messages are keyed for the mapper by each item's getId(), so that id decides where rows fall
     * when adapters are merged.
     */
    private static <T extends BaseMailMessagesAdapter<?, ?>> IdProviders.CustomIdProvider createCustomIdProvider(final T adapter) {
        return new IdProviders.CustomIdProvider(adapter) {
            @Override
            public Comparable<?> getCustomId(int position) {
                return ((BaseMailMessagesAdapter) getAdapter()).getItem(position).getId();
            }
        };
    }

    /**
     * Extra entries are registered in array order with tags 2, 3, and so on. Tag 1 is used by
     * applySettings for the banner adapter.
     */
    private static PositionsMapper buildDelegate(IdProviders.CustomIdProvider idProvider, AdapterEntry[] innerAdapters, MergeStrategy mergeStrategy) {
        BannersPositionsMapper delegate = new BannersPositionsMapper(idProvider, mergeStrategy);
        for (int i = 0; i < innerAdapters.length; i++) {
            delegate.addAdapter(i + 2, innerAdapters[i].getIdProvider(), innerAdapters[i].getPlacement());
        }
        return delegate;
    }

    /**
     * Resets the mapper and re-registers the banner adapter under tag 1 with an IntervalPlacement
     * built from the settings' first position, interval and letter-injection minimum. It then
     * recomputes positions and finally hands the settings to the mapper. Banner ids are the
     * adapter's item ids boxed as Long.
     */
    public void applySettings(AdvertisingSettings settings) {
        getWrapperDelegate().reset();
        getWrapperDelegate().addAdapter(1, new IdProviders.CustomIdProvider(bannerAdapter) {
            @Override
            public Comparable getCustomId(int position) {
                return getItemId(position);
            }

            public Long getItemId(int position) {
                return getAdapter().getItemId(position);
            }
        }, new IntervalPlacement(settings.getFirstPosition(), settings.getInterval(), settings.getLetterInjectionMin()));
        getWrapperDelegate().update();
        getWrapperDelegate().setSettings(settings);
    }

    /**
     * Only registers the adapter. Positions are not recomputed until update() runs again, for
     * example through applySettings or resetAdapter.
     */
    public void insertAdapter(int tag, IdProviders.CustomIdProvider<? extends BaseViewHolder, ? extends Comparable> idProvider, Placement placement) {
        getWrapperDelegate().addAdapter(tag, idProvider, placement);
    }

    /**
     * Reset followed by update, so the list is laid out again from what remains registered.
     */
    public void resetAdapter() {
        getWrapperDelegate().reset();
        getWrapperDelegate().update();
    }

    private static RecyclerView.Adapter<? extends BaseViewHolder>[] collectAdapters(BaseMailMessagesAdapter<?, ?> messagesAdapter, AdapterEntry... adapterEntries) {
        List<RecyclerView.Adapter> adapters = new ArrayList<>();
        adapters.add(messagesAdapter);
        return appendAdapters(adapters, adapterEntries);
    }

    /**
     * The array order is the messages adapter, then the banner adapter, then each entry's adapter.
     */
    private static RecyclerView.Adapter<? extends BaseViewHolder>[] collectAdaptersWithBanner(BaseMailMessagesAdapter<?, ?> messagesAdapter, BannersAdapter bannerAdapter, AdapterEntry... adapterEntries) {
        List<RecyclerView.Adapter> adapters = new ArrayList<>();
        adapters.add(messagesAdapter);
        adapters.add(bannerAdapter);
        return appendAdapters(adapters, adapterEntries);
    }


    private static RecyclerView.Adapter<? extends BaseViewHolder>[] appendAdapters(List<RecyclerView.Adapter> adapters,
                                                                            AdapterEntry... adapterEntries) {
        for(AdapterEntry entry : adapterEntries) {
            adapters.add(entry.getAdapter());
        }
        //noinspection SuspiciousToArrayCall
        return adapters.toArray(new RecyclerView.Adapter[adapters.size()]);
    }

    protected BannersPositionsMapper getWrapperDelegate() {
        return (BannersPositionsMapper)super.getDelegate();
    }

    /**
     * Long.MIN_VALUE is returned for the slot just past the end and for every position while there
     * are no messages.
     */
    @Override
    public long getItemId(int position) {
        if(position == getItemCount() || messagesAdapter.getItemCount() == 0) {
            return Long.MIN_VALUE;
        }
        return super.getItemId(position);
    }

    /**
     * Any banner or extra rows are hidden entirely while the messages adapter has no items.
     */
    @Override
    public int getItemCount() {
        return messagesAdapter.getItemCount() > 0 ? getWrapperDelegate().getCount() : 0;
    }

    Context getContext() {
        return messagesAdapter.getContext();
    }

    @Override
    @Analytics
    public void onContentLoaded(BannersContent value) {
        applySettings(value.getSettings());
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        AdCaseInfo caseInfo = new AdCaseInfo(this);
        params.put("adDisplayCase", String.valueOf(caseInfo.describeDisplayCase(value)));
        boolean isCloseBannerProblem = caseInfo.hasClosedBanners();

        BannerSettingsInfo settingsInfo = new BannerSettingsInfo();
        params.put("bannerSettingsHash", String.valueOf(settingsInfo.describeSettings(value)));

        isCloseBannerProblem = isCloseBannerProblem || settingsInfo.isSettingsChanged();

        ClosedBannersInfo closedBannersInfo = new ClosedBannersInfo();
        params.put("closedBanners", String.valueOf(closedBannersInfo.describeClosedBanners(value)));
        isCloseBannerProblem = isCloseBannerProblem || closedBannersInfo.hasClosedBanners();

        if(!(context instanceof AnalyticsAware) && !isCloseBannerProblem) {
            AnalyticsTracker.from(context).sendEvent("Ad_Case_State", params);
        }
    }

    static class AdCaseInfo {
        private final BannersAdapterWrapper wrapper;

        AdCaseInfo(BannersAdapterWrapper wrapper) {
            this.wrapper = wrapper;
        }

        /**
         * Returns "1" if any banner index maps to a placed position. Otherwise it returns "2" when
         * the list is shorter than the first banner position, for example 3 items with first
         * position 5, and "3" in the remaining cases.
         */
        public String describeDisplayCase(BannersContent value) {
            if(hasVisibleBanners(value)) {
                return "1";
            }
            if(wrapper.getItemCount() < value.getSettings().getFirstPosition()) {
                return "2";
            }
            return "3";
        }

        /**
         * A non-negative position from the mapper counts as visible. The loop checks every index
         * up to the number of banners without stopping early.
         */
        private boolean hasVisibleBanners(BannersContent value) {
            boolean hasVisibleItems = false;
            for(int i = 0; i < value.getBanners().size(); i++) {
                if(wrapper.getWrapperDelegate().getPosition(i) >= 0) {
                    hasVisibleItems = true;
                }
            }
            return hasVisibleItems;
        }

        public boolean hasClosedBanners() {
            return false;
        }
    }

    static class BannerSettingsInfo {
        /**
         * The settings object's hashCode, as a string, identifies the settings in the event.
         */
        public String describeSettings(BannersContent value) {
            return String.valueOf(value.getSettings().hashCode());
        }

        public boolean isSettingsChanged() {
            return false;
        }
    }

    static class ClosedBannersInfo {
        /**
         * Lists the indices of banners with a positive close timestamp, each followed by ", ". For
         * example, closed banners 0 and 2 give "0, 2, ", and none gives an empty string.
         */
        public String describeClosedBanners(BannersContent value) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for(AdvertisingBanner banner : value.getBanners()) {
                if(banner.getCloseTimestamp() > 0) {
                    builder.append(i);
                    builder.append(", ");
                }
                i++;
            }
            return builder.toString();
        }

        public boolean hasClosedBanners() {
            return false;
        }
    }

    /**
     * Forwards enable and disable toggles of a quick action to the controller's add and remove
     * calls.
     */
    private static class QuickActionsListener implements QuickActionsAdapter.OnActionToggledListener<QuickActionsAdapter.QuickActionItem> {

        private final AdapterController controller;

        public QuickActionsListener(AdapterController controller) {
            this.controller = controller;
        }

        @Override
        public void onActionToggled(boolean enabled, QuickActionsAdapter.QuickActionItem item) {
            if(enabled) {
                controller.addQuickActionItem(item);
            } else {
                controller.removeQuickActionItem(item);
            }
        }
    }
}
