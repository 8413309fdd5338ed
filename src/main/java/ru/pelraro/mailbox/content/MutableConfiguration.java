/*
 * Holds the app's configuration as mutable fields behind the Configuration interface: a loader
 * fills it through setters, and the rest of the code reads it through the interface getters. Most
 * setters store the passed object itself, and most getters return the stored object, so callers
 * share the collections with this instance. One MutableSchedule is created with the object and
 * returned by both getSchedule and getMutableSchedule, so schedule edits made through the mutable
 * view are what interface readers see. getNewApiConfig parses its stored collection again on every
 * call, and toJson returns only what setJson stored. equals and hashCode cover the same subset of
 * fields, which leaves out issue time, JSON text, out-date period and several others.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import github.ankushsachdeva.emojicon.v;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.BandwidthConstants;

/**
 * Callers should treat returned collections as live: changing a list from
 * getDomainsForSignInSuggests, getPlates or getEnabledAssertionsSet changes this configuration,
 * and changing a list after passing it to a setter does the same. The transaction category array
 * is the only field copied both on the way in and on the way out. The enabled-assertions set is
 * copied only when it is set.
 */
public class MutableConfiguration implements Configuration {

    /**
     * Starting value of mDrawerScrollAngle. It is public so callers can tell whether the angle was
     * overridden, and it takes part in equals and hashCode.
     */
    public static final int DEF_DRAWER_SCROLL_ANGLE = 45;
    /**
     * Starting value of mServerQuotationTrashold (100). That field is not part of equals, hashCode
     * or toString, so changing it does not make two configurations unequal.
     */
    public static final long DEF_KILOBYTES_COUNT = 100L;
    /**
     * Starting value of mIssueTime, so getIssueTime returns 0 until setIssueTime is called. Issue
     * time is printed by toString but ignored by equals and hashCode.
     */
    public static final long OUTDATED_ISSUE_TIME = 0L;
    private boolean mSmartLockEnabled;
    private boolean mAccountManagerEnabled;
    private boolean mLightModeEnabled;
    /**
     * These lists start empty rather than null, so getters return an empty list before any setter
     * runs. Setters may still store null, which equals and hashCode tolerate through their null
     * checks.
     */
    private List<String> mDomains = new ArrayList<>();
    private List<String> mAccountManagerTypes = new ArrayList<>();
    private int mLocalPushedFetchPeriodSeconds;
    private boolean mUnsubscribeEnabled;
    private boolean mCounterBadgeEnabled = false;
    /**
     * The only boolean flag here that starts as true; every other flag defaults to false until its
     * setter runs.
     */
    private boolean mCheckFacebookInstalled = true;
    private boolean mAddContactFooterEnabled;
    private Collection<Plate> mPlates = new ArrayList<>();
    private Collection<StringResEntry> mStrings = new ArrayList<>();
    private Collection<DrawableResEntry> mDrawables = new ArrayList<>();
    private boolean mLibverifyEnabled;
    private Configuration.AdsManagement mAllowedAdsManagement = Configuration.AdsManagement.CAN_DISABLE;
    private String mBehaviorName = "withoutname";
    private int mConnectionSamplingPeriodSeconds = 0;
    private BandwidthConstants mBandwidthConstants = BandwidthConstants.getDefault();
    /**
     * Has no initializer, so it is null until setNewApiConfig runs; getNewApiConfig turns that
     * null into an empty list.
     */
    private Collection<String> mNewApiConfig;
    /**
     * Default search categories, five entries. The array stays private:
     * setTransactionCategoriesForSearch copies the array it receives, and the getter returns a
     * copy. It is not part of equals or hashCode.
     */
    private MailItemTransactionCategory[] mTransactionCategoriesForSearch = {
            MailItemTransactionCategory.REGISTRATION,
            MailItemTransactionCategory.TRAVEL,
            MailItemTransactionCategory.ORDER,
            MailItemTransactionCategory.FINANCE,
            MailItemTransactionCategory.EVENT};
    private boolean mMsgBodyAdBlockEnabled;
    private boolean mLogsInCrashReportEnabled = false;
    private boolean mUserDataRefreshEnabled = false;
    /**
     * Created once and never replaced, because no setter assigns this field. Both schedule getters
     * return this one instance. It is left out of the outer equals and hashCode, so two
     * configurations whose schedules differ can still compare equal.
     */
    private MutableSchedule mSchedule = new MutableSchedule();
    /**
     * The getter hands out this set directly, while setEnabledAssertionsList replaces it with a
     * fresh copy. Not compared in equals.
     */
    private Set<String> mEnabledAssertions = new HashSet<>();
    private boolean mAutoBlockQuoteEnabled;
    private boolean mShrinkEnabled = false;
    private String mMinSupportedSBrowserVersion = "5";
    /**
     * Maps a string key to a compiled Pattern. It is stored and returned by reference and is
     * excluded from equals, hashCode and toString.
     */
    private Map<String, Pattern> mTrustedUrls = new HashMap<>();
    private boolean mCloudUploadEnabled = false;
    /**
     * Starts as whatever PredefinedStickers.getStickers() returns, held by reference, and is
     * excluded from equality.
     */
    private List<v> mStickers = PredefinedStickers.getStickers();
    private Configuration.DKIMWarning mDKIMWarning = Configuration.DKIMWarning.OFF;
    private String mDefaultDkimMoreUrl = "";
    private Set<SoundKey> mSoundKeys = new HashSet<>();
    private long mServerQuotationTrashold = DEF_KILOBYTES_COUNT;
    private boolean mSmartReplyEnabled = false;
    private boolean mMoneyTransferEnabled = false;
    private int mDrawerScrollAngle = DEF_DRAWER_SCROLL_ANGLE;
    private boolean mFirebasePerformanceEnabled;
    private long mIssueTime = OUTDATED_ISSUE_TIME;
    /**
     * Raw JSON text returned verbatim by toJson. It is never built from the other fields, so it
     * can disagree with them unless the loader sets both, and it is null until setJson is called.
     */
    private String mJson = null;
    /**
     * Defaults to DateUtils.DAY_IN_MILLIS, that is 86,400,000 ms. The value is printed by toString
     * but is not compared in equals.
     */
    private long mOutDatePeriod = DateUtils.DAY_IN_MILLIS;
    private boolean mIsPersonalDataProcessingDenialVisible;
    private boolean mWebViewMixedSourceEnabled = false;
    /**
     * Must stay non-null: equals and hashCode call methods on it without a null check, unlike the
     * other collection fields.
     */
    private List<String> mSubscriptionList = new ArrayList<>();

    public void setSmartLockEnabled(boolean smartLockEnabled) {
        mSmartLockEnabled = smartLockEnabled;
    }

    public void setConnectionSamplingPeriodSeconds(int connectionSamplingPeriodSeconds) {
        mConnectionSamplingPeriodSeconds = connectionSamplingPeriodSeconds;
    }

    public void setAccountManagerEnabled(boolean accountManagerEnabled) {
        mAccountManagerEnabled = accountManagerEnabled;
    }

    public void setLightModeEnabled(boolean lightModeEnabled) {
        mLightModeEnabled = lightModeEnabled;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in
     * getDomainsForSignInSuggests.
     */
    public void setDomainsForSignInSuggests(List<String> domains) {
        mDomains = domains;
    }

    public void setAccountManagerTypesForSignInSuggests(List<String> accountManagerTypes) {
        mAccountManagerTypes = accountManagerTypes;
    }

    public void setLocalPushedFetchPeriodSeconds(int localPushedFetchPeriodSeconds) {
        mLocalPushedFetchPeriodSeconds = localPushedFetchPeriodSeconds;
    }

    public void setUnsubscribeEnabled(boolean unsubscribeEnabled) {
        mUnsubscribeEnabled = unsubscribeEnabled;
    }

    public void setCounterBadgeEnabled(boolean counterBadgeEnabled) {
        mCounterBadgeEnabled = counterBadgeEnabled;
    }

    public void setCheckFacebookInstalled(boolean checkFacebookInstalled) {
        mCheckFacebookInstalled = checkFacebookInstalled;
    }

    public void setAddContactFooterEnabled(boolean addContactFooterEnabled) {
        mAddContactFooterEnabled = addContactFooterEnabled;
    }

    /**
     * Stored by reference; getPlates returns the same collection, and equals compares it with the
     * collection's own equals.
     */
    public void setPlates(Collection<Plate> plates) {
        mPlates = plates;
    }

    public void setStrings(Collection<StringResEntry> strings) {
        mStrings = strings;
    }

    public void setDrawables(Collection<DrawableResEntry> drawables) {
        mDrawables = drawables;
    }

    public void setLibverifyEnabled(boolean libverifyEnabled) {
        mLibverifyEnabled = libverifyEnabled;
    }

    public void setAllowedAdsManagement(Configuration.AdsManagement allowedAdsManagement) {
        mAllowedAdsManagement = allowedAdsManagement;
    }

    public void setBehaviorName(String behaviorName) {
        mBehaviorName = behaviorName;
    }

    @Override
    public boolean isSmartLockEnabled() {
        return mSmartLockEnabled;
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return mAccountManagerEnabled;
    }

    @Override
    public boolean isLightModeEnabled() {
        return mLightModeEnabled;
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return mDomains;
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return mAccountManagerTypes;
    }

    @Override
    public int getLocalPushesFetchPeriodSeconds() {
        return mLocalPushedFetchPeriodSeconds;
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return mUnsubscribeEnabled;
    }

    @Override
    public boolean isCounterBadgeEnabled() {
        return mCounterBadgeEnabled;
    }

    @Override
    public boolean isCheckFacebookInstalled() {
        return mCheckFacebookInstalled;
    }

    @Override
    public boolean isAddContactFooterEnabled() {
        return mAddContactFooterEnabled;
    }

    @Override
    public Collection<Plate> getPlates() {
        return mPlates;
    }

    @Override
    public Collection<StringResEntry> getStrings() {
        return mStrings;
    }

    @Override
    public Collection<DrawableResEntry> getDrawables() {
        return mDrawables;
    }

    @Override
    public boolean isLibverifyEnabled() {
        return mLibverifyEnabled;
    }

    @Override
    public AdsManagement getAllowedAdsManagement() {
        return mAllowedAdsManagement;
    }

    @Override
    public String getBehaviorName() {
        return mBehaviorName;
    }

    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return mConnectionSamplingPeriodSeconds;
    }

    @Override
    public BandwidthConstants getBandwidthConstants() {
        return mBandwidthConstants;
    }

    public void setBandwidthConstants(BandwidthConstants bandwidthConstants) {
        this.mBandwidthConstants = bandwidthConstants;
    }

    @Override
    public boolean isLogsInCrashReportEnabled() {
        return mLogsInCrashReportEnabled;
    }

    public void setLogsInCrashReportEnabled(boolean logsInCrashReportEnabled) {
        this.mLogsInCrashReportEnabled = logsInCrashReportEnabled;
    }

    public void setMsgBodyAdBlockEnabled(boolean msgBodyAdBlockEnabled) {
        this.mMsgBodyAdBlockEnabled = msgBodyAdBlockEnabled;
    }

    @Override
    public boolean isMsgBodyAdBlockEnabled() {
        return mMsgBodyAdBlockEnabled;
    }

    @Override
    public boolean isUserDataRefreshEnabled() {
        return mUserDataRefreshEnabled;
    }

    @Override
    public boolean isShrinkEnabled() {
        return mShrinkEnabled;
    }

    public void setUserDataRefreshEnabled(boolean userDataRefreshEnabled) {
        this.mUserDataRefreshEnabled = userDataRefreshEnabled;
    }

    @Override
    public Schedule getSchedule() {
        return mSchedule;
    }

    @Override
    public String getMinSupportedSBrowserVersion() {
        return mMinSupportedSBrowserVersion;
    }

    public void setMinSupportedSBrowserVersion(String minSupportedSBrowserVersion) {
        this.mMinSupportedSBrowserVersion = minSupportedSBrowserVersion;
    }

    @Override
    public boolean isCloudUploadEnabled() {
        return mCloudUploadEnabled;
    }

    @Override
    public boolean isMoneyTransferEnabled() {
        return mMoneyTransferEnabled;
    }

    public void setCloudUploadEnabled(boolean cloudUploadEnabled) {
        mCloudUploadEnabled = cloudUploadEnabled;
    }

    /**
     * Returns the same object as getSchedule, typed so a loader can call the schedule's setters.
     * Edits here are visible through the interface getter.
     */
    public MutableSchedule getMutableSchedule() {
        return mSchedule;
    }

    /**
     * The set is kept as-is. Passing null makes hasEnabledSounds throw, because that method calls
     * isEmpty without a null check.
     */
    public void setEnabledSounds(Set<SoundKey> enabledSounds) {
        mSoundKeys = enabledSounds;
    }

    @Override
    public Collection<SoundKey> getEnabledSounds() {
        return mSoundKeys;
    }

    @Override
    public boolean hasEnabledSounds() {
        // True when at least one sound key is set. An empty set gives false, and a set holding one
        // key gives true.
        return !mSoundKeys.isEmpty();
    }

    @Override
    public int getDrawerScrollAngle() {
        return mDrawerScrollAngle;
    }

    /**
     * Reads the flag written by setFirebasePerformanceEnabled; the getter and the setter use
     * different words for the same field.
     */
    @Override
    public boolean isFirebasePerformanceAvailable() {
        return mFirebasePerformanceEnabled;
    }

    @Override
    public long getOutDatePeriod() {
        return mOutDatePeriod;
    }

    public void setOutDatePeriod(long outDatePeriod) {
        this.mOutDatePeriod = outDatePeriod;
    }

    @Override
    public boolean isPersonalDataProcessingDenialVisible() {
        return mIsPersonalDataProcessingDenialVisible;
    }

    @Override
    public long getIssueTime() {
        return mIssueTime;
    }

    @Override
    public String toJson() {
        // Returns the text last passed to setJson, or null if it was never called; nothing here
        // serializes the current field values.
        return mJson;
    }

    @Override
    public boolean isWebViewMixedSourcesEnabled() {
        return mWebViewMixedSourceEnabled;
    }

    public void setWebViewMixedSourceEnabled(boolean mixedSourceEnabled) {
        mWebViewMixedSourceEnabled = mixedSourceEnabled;
    }

    @Override
    public List<String> getSubscriptionList() {
        return mSubscriptionList;
    }

    /**
     * The list must not be null, or equals and hashCode will throw NullPointerException.
     */
    public void setSubscriptionList(List<String> subscriptionList) {
        this.mSubscriptionList = subscriptionList;
    }

    /**
     * Defaults are disabled, tab "time" and delay 10. equals and hashCode use all three fields, so
     * the schedule can be compared on its own even though the outer equals ignores it.
     */
    public static class MutableSchedule implements Configuration.Schedule {

        private boolean mIsEnabled = false;
        private String mDefaultTab = "time";
        private long mDelay = 10;

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        public void setEnabled(boolean enabled) {
            mIsEnabled = enabled;
        }

        @Override
        public String getDefaultTab() {
            return mDefaultTab;
        }

        public void setDefaultTab(String defaultTab) {
            mDefaultTab = defaultTab;
        }

        @Override
        public long getDelay() {
            return mDelay;
        }

        public void setDelay(long delay) {
            mDelay = delay;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass is compared instead of instanceof, so an instance of a subclass never
            // equals a plain MutableSchedule.
            if (o == null || getClass() != o.getClass()) return false;

            MutableSchedule that = (MutableSchedule) o;

            // mDefaultTab is dereferenced directly, so setDefaultTab(null) makes equals and
            // hashCode throw NullPointerException.
            return mIsEnabled == that.mIsEnabled
                    && mDelay == that.mDelay
                    && mDefaultTab.equals(that.mDefaultTab);
        }

        @Override
        public int hashCode() {
            int result = (mIsEnabled ? 1 : 0);
            result = 31 * result + mDefaultTab.hashCode();
            // Folds the 64-bit delay into an int by XOR-ing its high half into its low half. For
            // delay 10 the high half is 0, so 10 is added to 31 × (31 × 0 + "time".hashCode()) in
            // the default state.
            result = 31 * result + (int) (mDelay ^ (mDelay >>> 32));
            return result;
        }
    }

    public void setJson(String json) {
        mJson = json;
    }

    public void setIssueTime(long issueTime) {
        mIssueTime = issueTime;
    }

    /**
     * Requires an exact class match, then compares flags first and reference fields after. Issue
     * time, JSON text, out-date period, schedule, trusted URLs, stickers, assertions, search
     * categories, auto block-quote, shrink, quotation threshold and browser version take no part.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MutableConfiguration that = (MutableConfiguration) o;

        if (mSmartLockEnabled != that.mSmartLockEnabled) return false;
        if (mAccountManagerEnabled != that.mAccountManagerEnabled) return false;
        if (mLightModeEnabled != that.mLightModeEnabled) return false;
        if (mLocalPushedFetchPeriodSeconds != that.mLocalPushedFetchPeriodSeconds) return false;
        if (mUnsubscribeEnabled != that.mUnsubscribeEnabled) return false;
        if (mCounterBadgeEnabled != that.mCounterBadgeEnabled) return false;
        if (mCheckFacebookInstalled != that.mCheckFacebookInstalled) return false;
        if (mAddContactFooterEnabled != that.mAddContactFooterEnabled) return false;
        if (mLibverifyEnabled != that.mLibverifyEnabled) return false;
        if (mAllowedAdsManagement != that.mAllowedAdsManagement) return false;
        if (mConnectionSamplingPeriodSeconds != that.mConnectionSamplingPeriodSeconds) return false;
        if (mMsgBodyAdBlockEnabled != that.mMsgBodyAdBlockEnabled) return false;
        if (mDrawerScrollAngle != that.mDrawerScrollAngle) return false;
        if (mLogsInCrashReportEnabled != that.mLogsInCrashReportEnabled) return false;
        // Null-safe comparison: two nulls count as equal, and a null never equals a non-null
        // value. The same pattern repeats for the other reference fields up to the subscription
        // list.
        if (mDomains != null ? !mDomains.equals(that.mDomains) : that.mDomains != null)
            return false;
        if (mAccountManagerTypes != null ? !mAccountManagerTypes.equals(that.mAccountManagerTypes) : that.mAccountManagerTypes != null)
            return false;
        if (mPlates != null ? !mPlates.equals(that.mPlates) : that.mPlates != null) return false;
        if (mStrings != null ? !mStrings.equals(that.mStrings) : that.mStrings != null)
            return false;
        if (mDrawables != null ? !mDrawables.equals(that.mDrawables) : that.mDrawables != null)
            return false;
        if (mBehaviorName != null ? !mBehaviorName.equals(that.mBehaviorName) : that.mBehaviorName != null)
            return false;
        if (mBandwidthConstants != null ? !mBandwidthConstants.equals(that.mBandwidthConstants) : that.mBandwidthConstants != null)
            return false;
        if (mUserDataRefreshEnabled != that.mUserDataRefreshEnabled) return false;
        if (mCloudUploadEnabled != that.mCloudUploadEnabled) return false;
        if (mDKIMWarning != that.mDKIMWarning) return false;
        if (mDefaultDkimMoreUrl != null ? !mDefaultDkimMoreUrl.equals(that.mDefaultDkimMoreUrl) : that.mDefaultDkimMoreUrl != null)
            return false;
        if (mSoundKeys != null ? !mSoundKeys.equals(that.mSoundKeys) : that.mSoundKeys != null)
            return false;
        if (mNewApiConfig != null ? !mNewApiConfig.equals(that.mNewApiConfig) : that.mNewApiConfig != null)
            return false;
        if (mSmartReplyEnabled != that.mSmartReplyEnabled) return false;
        if (mMoneyTransferEnabled != that.mMoneyTransferEnabled) return false;
        if (mFirebasePerformanceEnabled != that.mFirebasePerformanceEnabled) return false;
        if (mIsPersonalDataProcessingDenialVisible != that.mIsPersonalDataProcessingDenialVisible) return false;
        if (mWebViewMixedSourceEnabled != that.mWebViewMixedSourceEnabled) return false;
        if (!mSubscriptionList.equals(that.mSubscriptionList)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields that equals compares, each step multiplying by 31, so equal
        // configurations always produce equal hashes. Booleans contribute 1 or 0, and null
        // references contribute 0.
        int result = (mSmartLockEnabled ? 1 : 0);
        result = 31 * result + (mAccountManagerEnabled ? 1 : 0);
        result = 31 * result + (mLightModeEnabled ? 1 : 0);
        result = 31 * result + (mDomains != null ? mDomains.hashCode() : 0);
        result = 31 * result + (mAccountManagerTypes != null ? mAccountManagerTypes.hashCode() : 0);
        result = 31 * result + mLocalPushedFetchPeriodSeconds;
        result = 31 * result + (mUnsubscribeEnabled ? 1 : 0);
        result = 31 * result + (mCounterBadgeEnabled ? 1 : 0);
        result = 31 * result + (mCheckFacebookInstalled ? 1 : 0);
        result = 31 * result + (mAddContactFooterEnabled ? 1 : 0);
        result = 31 * result + mDrawerScrollAngle;
        result = 31 * result + (mPlates != null ? mPlates.hashCode() : 0);
        result = 31 * result + (mStrings != null ? mStrings.hashCode() : 0);
        result = 31 * result + (mDrawables != null ? mDrawables.hashCode() : 0);
        result = 31 * result + (mLibverifyEnabled ? 1 : 0);
        result = 31 * result + (mAllowedAdsManagement != null ? mAllowedAdsManagement.hashCode() : 0);
        result = 31 * result + (mBehaviorName != null ? mBehaviorName.hashCode() : 0);
        result = 31 * result + mConnectionSamplingPeriodSeconds;
        result = 31 * result + (mBandwidthConstants != null ? mBandwidthConstants.hashCode() : 0);
        result = 31 * result + (mNewApiConfig != null ? mNewApiConfig.hashCode() : 0);
        result = 31 * result + (mMsgBodyAdBlockEnabled ? 1 : 0);
        result = 31 * result + (mLogsInCrashReportEnabled ? 1 : 0);
        result = 31 * result + (mUserDataRefreshEnabled ? 1 : 0);
        result = 31 * result + (mCloudUploadEnabled ? 1 : 0);
        result = 31 * result + (mDKIMWarning != null ? mDKIMWarning.hashCode() : 0);
        result = 31 * result + (mDefaultDkimMoreUrl != null ? mDefaultDkimMoreUrl.hashCode() : 0);
        result = 31 * result + (mSoundKeys != null ? mSoundKeys.hashCode() : 0);
        result = 31 * result + (mSmartReplyEnabled ? 1 : 0);
        result = 31 * result + (mMoneyTransferEnabled ? 1 : 0);
        result = 31 * result + (mFirebasePerformanceEnabled ? 1 : 0);
        result = 31 * result + (mIsPersonalDataProcessingDenialVisible ? 1 : 0);
        result = 31 * result + (mWebViewMixedSourceEnabled ? 1 : 0);
        result = 31 * result + mSubscriptionList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints issue time and out-date period, which equals ignores, so two equal configurations
        // can print differently. JSON text, schedule, trusted URLs and stickers are not printed.
        return "MutableConfiguration{" +
                "mSmartLockEnabled=" + mSmartLockEnabled +
                ", mAccountManagerEnabled=" + mAccountManagerEnabled +
                ", mLightModeEnabled=" + mLightModeEnabled +
                ", mDomains=" + mDomains +
                ", mAccountManagerTypes=" + mAccountManagerTypes +
                ", mLocalPushedFetchPeriodSeconds=" + mLocalPushedFetchPeriodSeconds +
                ", mUnsubscribeEnabled=" + mUnsubscribeEnabled +
                ", mCounterBadgeEnabled=" + mCounterBadgeEnabled +
                ", mCheckFacebookInstalled=" + mCheckFacebookInstalled +
                ", mAddContactFooterEnabled=" + mAddContactFooterEnabled +
                ", mPlates=" + mPlates +
                ", mStrings=" + mStrings +
                ", mDrawables=" + mDrawables +
                ", mLibverifyEnabled=" + mLibverifyEnabled +
                ", mAllowedAdsManagement=" + mAllowedAdsManagement +
                ", mBehaviorName='" + mBehaviorName + '\'' +
                ", mConnectionSamplingPeriodSeconds=" + mConnectionSamplingPeriodSeconds +
                ", mBandwidthConstants=" + mBandwidthConstants +
                ", mNewApiConfig='" + mNewApiConfig + '\'' +
                ", mMsgBodyAdBlockEnabled=" + mMsgBodyAdBlockEnabled +
                ", mLogsInCrashReportEnabled=" + mLogsInCrashReportEnabled +
                ", mUserDataRefreshEnabled=" + mUserDataRefreshEnabled +
                ", mCloudUploadEnabled=" + mCloudUploadEnabled +
                ", mDKIMWarning=" + mDKIMWarning +
                ", mDefaultDkimMoreUrl=" + mDefaultDkimMoreUrl +
                ", mSoundsKey=" + mSoundKeys +
                ", mSmartReplyEnabled=" + mSmartReplyEnabled +
                ", mMoneyTransferEnabled=" + mMoneyTransferEnabled +
                ", mFirebasePerformanceEnabled=" + mFirebasePerformanceEnabled +
                ", mIssueTime=" + mIssueTime +
                ", mOutDatePeriod=" + mOutDatePeriod +
                ", mWebViewMixedSourceEnabled=" + mWebViewMixedSourceEnabled +
                ", mSubscriptionList=" + mSubscriptionList +
                '}';
    }

    /**
     * Returns this so calls can be chained; setAutoBlockQuoteEnabled, setServerQuotationTrashold,
     * setPersonalDataProcessingDenialVisible and setFirebasePerformanceEnabled do the same.
     */
    public MutableConfiguration setNewApiConfig(Collection<String> newApiConfig) {
        mNewApiConfig = newApiConfig;
        return this;
    }

    @NonNull
    @Override
    public Collection<String> getNewApiConfig() {
        // A null stored collection yields an immutable empty list rather than null, which keeps
        // the @NonNull contract.
        if (mNewApiConfig == null) {
            return Collections.emptyList();
        }
        final List<String> list;
        try {
            list = new ArrayList<>();
            // Builds a JSONArray from the stored collection on every call, so each call returns a
            // new list that callers may change freely.
            JSONArray array = new JSONArray(mNewApiConfig);
            for (int i = 0; i < array.length(); i++) {
                // Upper-cases with Locale.US so the result does not depend on the device locale;
                // for example, stored values "feed" and "search" come back as "FEED" and "SEARCH".
                list.add(array.getString(i).toUpperCase(Locale.US));
            }
        } catch (JSONException e) {
            // Any JSONException discards the list built so far, so a failure on the third element
            // returns an empty list, not the first two entries.
            return Collections.emptyList();
        }
        return list;
    }

    @Override
    public MailItemTransactionCategory[] getTransactionCategoriesForSearch() {
        // Returns a copy, so a caller that changes the returned array does not change the stored
        // categories.
        return Arrays.copyOf(mTransactionCategoriesForSearch, mTransactionCategoriesForSearch.length);
    }

    public void setTransactionCategoriesForSearch(MailItemTransactionCategory[] categories) {
        // Copies the incoming array; a null argument throws NullPointerException when its length
        // is read.
        mTransactionCategoriesForSearch = Arrays.copyOf(categories, categories.length);
    }

    @Override
    public Set<String> getEnabledAssertionsSet() {
        return mEnabledAssertions;
    }

    public void setTrustedUrls(Map<String, Pattern> urls) {
        mTrustedUrls = urls;
    }

    @Override
    public Map<String, Pattern> getTrustedUrls() {
        return mTrustedUrls;
    }

    public void setEnabledAssertionsList(Set<String> enabledAssertions) {
        // Copies into a new HashSet, so later changes to the caller's set do not reach this
        // configuration; a null argument throws from the HashSet constructor.
        this.mEnabledAssertions = new HashSet<>(enabledAssertions);
    }

    public void setShrinkEnabled(boolean shrinkEnabled) {
        this.mShrinkEnabled = shrinkEnabled;
    }

    @Override
    public List<v> getStickers() {
        return mStickers;
    }

    public void setStickers(List<v> stickers) {
        mStickers = stickers;
    }

    public void setDkimWarning(DKIMWarning warning) {
        mDKIMWarning = warning;
    }

    @Override
    public DKIMWarning getDkimWarning() {
        return mDKIMWarning;
    }

    public void setDkimMoreUrl(String url) {
        mDefaultDkimMoreUrl = url;
    }

    @Override
    public String getDkimMoreUrl() {
        return mDefaultDkimMoreUrl;
    }

    @Override
    public boolean isAutoBlockQuoteEnabled() {
        return mAutoBlockQuoteEnabled;
    }

    @Override
    public long getServerQuotationTrashold() {
        // Returns 100 unless setServerQuotationTrashold has replaced it.
        return mServerQuotationTrashold;
    }

    public MutableConfiguration setAutoBlockQuoteEnabled(boolean autoBlockQuoteEnabled) {
        mAutoBlockQuoteEnabled = autoBlockQuoteEnabled;
        return this;
    }

    public MutableConfiguration setServerQuotationTrashold(long serverQuotationTrashold) {
        mServerQuotationTrashold = serverQuotationTrashold;
        return this;
    }

    public MutableConfiguration setPersonalDataProcessingDenialVisible(boolean personalDataProcessionDenial) {
        mIsPersonalDataProcessingDenialVisible = personalDataProcessionDenial;
        return this;
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return mSmartReplyEnabled;
    }

    public void setSmartReplyEnabled(boolean smartReplyEnabled) {
        mSmartReplyEnabled = smartReplyEnabled;
    }

    public void setMoneyTransferEnabled(boolean moneyTransferEnabled) {
        mMoneyTransferEnabled = moneyTransferEnabled;
    }

    /**
     * No range check: any int is stored and then compared in equals and hashCode.
     */
    public void setDrawerScrollAngle(int drawerScrollAngle) {
        this.mDrawerScrollAngle = drawerScrollAngle;
    }

    /**
     * Chainable setter for the flag that isFirebasePerformanceAvailable reports.
     */
    public MutableConfiguration setFirebasePerformanceEnabled(boolean firebasePerformanceEnabled) {
        mFirebasePerformanceEnabled = firebasePerformanceEnabled;
        return this;
    }
}
