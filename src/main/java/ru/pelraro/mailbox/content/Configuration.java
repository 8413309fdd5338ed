package ru.pelraro.mailbox.content;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import github.ankushsachdeva.emojicon.v;
import ru.pelraro.BandwidthConstants;

/**
 * The app configuration sent by the server: feature switches, promo plates, server-side resources
 * and the time it was issued.
 */
public interface Configuration {

    boolean isSmartLockEnabled();

    boolean isAccountManagerEnabled();

    boolean isLightModeEnabled();

    List<String> getDomainsForSignInSuggests();

    List<String> getAccountManagerTypesForSignInSuggests();

    int getLocalPushesFetchPeriodSeconds();

    boolean isUnsubscribeEnabled();

    boolean isCounterBadgeEnabled();

    boolean isCheckFacebookInstalled();

    boolean isAddContactFooterEnabled();

    Collection<Plate> getPlates();

    Collection<StringResEntry> getStrings();

    Collection<DrawableResEntry> getDrawables();

    boolean isLibverifyEnabled();

    AdsManagement getAllowedAdsManagement();

    String getBehaviorName();

    int getConnectionSamplingPeriodSeconds();

    BandwidthConstants getBandwidthConstants();

    boolean isLogsInCrashReportEnabled();

    boolean isMsgBodyAdBlockEnabled();

    boolean isUserDataRefreshEnabled();

    boolean isShrinkEnabled();

    Schedule getSchedule();

    String getMinSupportedSBrowserVersion();

    boolean isCloudUploadEnabled();

    boolean isMoneyTransferEnabled();

    Collection<SoundKey> getEnabledSounds();

    boolean hasEnabledSounds();

    int getDrawerScrollAngle();

    boolean isFirebasePerformanceAvailable();

    long getOutDatePeriod();

    boolean isPersonalDataProcessingDenialVisible();

    long getIssueTime();

    String toJson();

    boolean isWebViewMixedSourcesEnabled();

    List<String> getSubscriptionList();

    Collection<String> getNewApiConfig();

    MailItemTransactionCategory[] getTransactionCategoriesForSearch();

    Set<String> getEnabledAssertionsSet();

    Map<String, Pattern> getTrustedUrls();

    List<v> getStickers();

    DKIMWarning getDkimWarning();

    String getDkimMoreUrl();

    boolean isAutoBlockQuoteEnabled();

    long getServerQuotationTrashold();

    boolean isSmartReplyEnabled();

    enum AdsManagement {
        NONE,
        CAN_DISABLE,
        CAN_BUY_SUBSCRIPTION
    }

    /**
     * When a message's DKIM result earns a warning: never, when it failed, or unless it passed.
     */
    enum DKIMWarning {
        OFF,
        FAIL_ONLY,
        NOT_PASS
    }

    /**
     * The sounds the server can switch on, by their key in the configuration.
     */
    enum SoundKey {
        ERROR("error");

        private final String key;

        SoundKey(String key) {
            this.key = key;
        }

        /** Null when no sound has this key. */
        public static SoundKey findByKey(String key) {
            for (SoundKey soundKey : values()) {
                if (soundKey.key.equals(key)) {
                    return soundKey;
                }
            }
            return null;
        }
    }

    /**
     * Scheduled sending: whether it is on, the tab shown first and the default delay.
     */
    interface Schedule {
        boolean isEnabled();

        String getDefaultTab();

        long getDelay();
    }
}
