/*
 * Builds a MutableConfiguration from the server's configuration JSON. parseConfiguration reads
 * promo plates, trusted URL patterns, the auth_flow sign-in settings, string and drawable
 * resources, then the optional "config" flags and "stickers" packs. Each optional block is applied
 * only when its key is present, so absent keys leave whatever MutableConfiguration already holds.
 * Resource and list helpers catch JSONException and return what they parsed so far. A wrongly
 * typed plate or config value instead throws out of parseConfiguration.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.BandwidthConstants;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MutableConfiguration;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.PlateType;
import ru.pelraro.mailbox.content.StringResEntry;
import ru.pelraro.util.log.Log;
import github.ankushsachdeva.emojicon.t;
import github.ankushsachdeva.emojicon.v;

public class ConfigParser extends BaseParser {

    private final static Log LOG = Log.getLog(ConfigParser.class);

    /**
     * Used only by applyFlags, to turn the search_transaction_categories array into categories.
     */
    private ConfigHelper helper;

    public ConfigParser() {
        helper = new ConfigHelper();
    }

    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseConfiguration(object);
    }

    /**
     * promo.plates is required: a missing "promo" object or "plates" array throws JSONException
     * before anything else is set.
     */
    public MutableConfiguration parseConfiguration(JSONObject object) throws JSONException {
        MutableConfiguration mutableConfiguration = new MutableConfiguration();
        JSONArray plates = object.getJSONObject("promo").getJSONArray("plates");
        if (object.has("jsonname")) {
            mutableConfiguration.setBehaviorName(object.getString("jsonname"));
        }
        // Each key maps to a Pattern compiled from its string value; an invalid regex throws
        // PatternSyntaxException out of this method.
        if (object.has("trusted_urls")) {
            mutableConfiguration.setTrustedUrls(parseTrustedUrls(object.getJSONObject("trusted_urls")));
        }
        List<Plate> plateList = new ArrayList<>();
        PlateParser parser = new PlateParser();
        // A plate is kept only when its type is known and its counter is zero or more, so a plate
        // with counter -1 is dropped.
        for (int i = 0; i < plates.length(); i++) {
            Plate plate = parser.parsePlate(plates.getJSONObject(i));
            if (plate.getType() != PlateType.UNKNOWN
                    && plate.getCounter() >= 0) {
                plateList.add(plate);
            }
        }
        mutableConfiguration.setPlates(plateList);

        JSONArray domains = new JSONArray(); // default value
        JSONArray accountTypes = new JSONArray(); // default value
        boolean enableSmartLock = false; // default value
        boolean enableAccountManager = false; // default value

        // Any missing key throws, and the catch keeps the values assigned before it: with
        // "smartlock" present but "account_manager" absent, smart lock takes the server value
        // while account manager stays false and both lists stay empty.
        try {
            JSONObject authFlow = object.getJSONObject("auth_flow");
            if (authFlow != null) {
                JSONObject smartLock = authFlow.getJSONObject("smartlock");
                enableSmartLock = smartLock.getBoolean("enable");

                JSONObject accountManager = authFlow.getJSONObject("account_manager");
                enableAccountManager = accountManager.getBoolean("enable");
                domains = accountManager.getJSONArray("domains");
                accountTypes = accountManager.getJSONArray("account_types");
            }
        } catch (JSONException e) {
            LOG.d("error", e);
        }

        mutableConfiguration.setSmartLockEnabled(enableSmartLock);
        mutableConfiguration.setAccountManagerEnabled(enableAccountManager);
        mutableConfiguration.setDomainsForSignInSuggests(parseStringList(domains));
        mutableConfiguration.setAccountManagerTypesForSignInSuggests(parseStringList(accountTypes));
        mutableConfiguration.setStrings(parseStrings(object));
        mutableConfiguration.setDrawables(parseDrawables(object));
        // optJSONObject and optJSONArray return null when the key is missing or holds another
        // type, so these blocks are skipped rather than throwing.
        if (object.optJSONObject("config") != null) {
            applyFlags(mutableConfiguration, object.getJSONObject("config"));
        }
        if(object.optJSONArray("stickers") != null) {
            applyStickers(mutableConfiguration, object.getJSONArray("stickers"));
        }
        return mutableConfiguration;
    }

    private void applyStickers(MutableConfiguration mutableConfiguration, JSONArray jsonArray) throws JSONException {
        mutableConfiguration.setStickers(parseStickers(jsonArray));
    }

    @NonNull
    public static ArrayList<v> parseStickers(JSONArray jsonArray) throws JSONException {
        ArrayList<v> packs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject packJson = jsonArray.getJSONObject(i);
            String packName = packJson.getString("name");
            String thumbnailUrl = packJson.getString("thumbnailUrl");
            ArrayList<t> stickers = new ArrayList<>();
            JSONArray stickersJson = packJson.getJSONArray("stickers");
            for (int j = 0; j < stickersJson.length(); j++) {
                stickers.add(new t(stickersJson.getJSONObject(j).getString("imageUrl")) );
            }
            packs.add(new v(packName, thumbnailUrl, stickers));
        }
        return packs;
    }

    private Map<String, Pattern> parseTrustedUrls(JSONObject urls) throws JSONException {
        final Map<String, Pattern> masks = new HashMap<>();
        Iterator<String> keys = urls.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            masks.put(key, Pattern.compile(urls.getString(key)));
        }
        return masks;
    }

    /**
     * On a JSONException the strings read before the failing index are returned.
     */
    private List<String> parseStringList(JSONArray array) {
        List<String> strings = new ArrayList<String>();
        try {
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Keys not listed here are ignored. Because this runs outside parseConfiguration's try, a
     * value that can't be read as the requested type throws JSONException to the caller.
     */
    private void applyFlags(MutableConfiguration mutableConfiguration, JSONObject object) throws JSONException {
        if (object.has("light_mode")) {
            mutableConfiguration.setLightModeEnabled(object.getBoolean("light_mode"));
        }
        if (object.has("unsubscribe_enabled")) {
            mutableConfiguration.setUnsubscribeEnabled(object.getBoolean("unsubscribe_enabled"));
        }
        if (object.has("counter_badge_enabled")) {
            mutableConfiguration.setCounterBadgeEnabled(object.getBoolean("counter_badge_enabled"));
        }
        if (object.has("check_facebook_installed")) {
            mutableConfiguration.setCheckFacebookInstalled(object.getBoolean("check_facebook_installed"));
        }
        if (object.has("allowed_ads_management")) {
            // Unrecognised values match no case in applyAdsManagement and leave the setting
            // unchanged.
            applyAdsManagement(mutableConfiguration, object.getString("allowed_ads_management"));
        }
        if (object.has("add_contact_footer_enabled")) {
            mutableConfiguration.setAddContactFooterEnabled(object.getBoolean("add_contact_footer_enabled"));
        }
        if (object.has("tornado_api_requests")) {
            // The value is read as a string and parsed again as a JSON array; text that is not an
            // array yields an empty list.
            mutableConfiguration.setNewApiConfig(parseUpperStringList(object.getString("tornado_api_requests")));
        }
        if (object.has("libverify_enabled")) {
            mutableConfiguration.setLibverifyEnabled(object.getBoolean("libverify_enabled"));
        }
        if (object.has("msg_body_ad_block_enabled")) {
            mutableConfiguration.setMsgBodyAdBlockEnabled(object.getBoolean("msg_body_ad_block_enabled"));
        }
        if (object.has("connection_sampling_period_seconds")) {
            mutableConfiguration.setConnectionSamplingPeriodSeconds(object.getInt("connection_sampling_period_seconds"));
        }
        if (object.has("search_transaction_categories")) {
            List<MailItemTransactionCategory> categories = helper.parseTransactionCategories(object.getJSONArray("search_transaction_categories"));
            // The list is copied into an array; an empty JSON array gives a zero-length array.
            mutableConfiguration.setTransactionCategoriesForSearch(categories.toArray(new MailItemTransactionCategory[0]));
        }
        if (object.has("enabled_sounds")) {
            mutableConfiguration.setEnabledSounds(parseSoundKeys(object.getJSONArray("enabled_sounds")));
        }
        if (object.has("logs_in_crash_report_enabled")) {
            mutableConfiguration.setLogsInCrashReportEnabled(object.getBoolean("logs_in_crash_report_enabled"));
        }
        if (object.has("user_data_refresh_enabled")) {
            mutableConfiguration.setUserDataRefreshEnabled(object.getBoolean("user_data_refresh_enabled"));
        }
        if (object.has("schedule")) {
            JSONObject scheduleJson = object.getJSONObject("schedule");
            // Updates the schedule object already held by the configuration, so each absent
            // sub-key keeps its earlier value.
            MutableConfiguration.MutableSchedule mutableSchedule = mutableConfiguration.getMutableSchedule();
            if (scheduleJson.has("schedule_send")) {
                mutableSchedule.setEnabled(scheduleJson.getBoolean("schedule_send"));
            }
            if (scheduleJson.has("default_tab")) {
                mutableSchedule.setDefaultTab(scheduleJson.getString("default_tab"));
            }
            if (scheduleJson.has("delay")) {
                mutableSchedule.setDelay(scheduleJson.getLong("delay"));
            }
        }
        if (object.has("enabled_assertions")) {
            mutableConfiguration.setEnabledAssertionsList(parseStringSet(object.getJSONArray("enabled_assertions")));
        }
        if (object.has("shrink_enabled")) {
            mutableConfiguration.setShrinkEnabled(object.getBoolean("shrink_enabled"));
        }
        if (object.has("min_supported_sbrowser_version")) {
            mutableConfiguration.setMinSupportedSBrowserVersion(object.getString("min_supported_sbrowser_version"));
        }
        if (object.has("cloud_upload_enabled")) {
            mutableConfiguration.setCloudUploadEnabled(object.getBoolean("cloud_upload_enabled"));
        }
        if (object.has("dkim_warning")) {
            // The name is upper-cased in Locale.US before Enum.valueOf, so "abc" is looked up as
            // "ABC"; a name with no matching constant throws IllegalArgumentException out of
            // parsing.
            mutableConfiguration.setDkimWarning(Configuration.DKIMWarning.valueOf(object.getString("dkim_warning").toUpperCase(Locale.US)));
        }
        if (object.has("default_dkim_more_url")) {
            mutableConfiguration.setDkimMoreUrl(object.getString("default_dkim_more_url"));
        }
        if (object.has("smart_reply_enabled")) {
            mutableConfiguration.setSmartReplyEnabled(object.getBoolean("smart_reply_enabled"));
        }
        if (object.has("money_transfer_enabled")) {
            mutableConfiguration.setMoneyTransferEnabled(object.getBoolean("money_transfer_enabled"));
        }
        if (object.has("backend_quote_enabled")) {
            mutableConfiguration.setAutoBlockQuoteEnabled(object.getBoolean("backend_quote_enabled"));
        }
        if (object.has("server_quotation_trashold")) {
            mutableConfiguration.setServerQuotationTrashold(object.getLong("server_quotation_trashold"));
        }
        if (object.has("drawer_scroll_angle")) {
            mutableConfiguration.setDrawerScrollAngle(object.getInt("drawer_scroll_angle"));
        }
        if (object.has("firebase_performance_enabled")) {
            mutableConfiguration.setFirebasePerformanceEnabled(object.getBoolean("firebase_performance_enabled"));
        }
        if (object.has("personal_data_processing_denial_visible")) {
            mutableConfiguration.setPersonalDataProcessingDenialVisible(object.getBoolean("personal_data_processing_denial_visible"));
        }
        if (object.has("out_date_period")) {
            mutableConfiguration.setOutDatePeriod(object.getLong("out_date_period"));
        }
        if (object.has("webview_mixed_sources_enabled")) {
            mutableConfiguration.setWebViewMixedSourceEnabled(object.getBoolean("webview_mixed_sources_enabled"));
        }
        if (object.has("ads_subscriptions")) {
            mutableConfiguration.setSubscriptionList(parseSubscriptions(object.getJSONArray("ads_subscriptions")));
        }
        // Always runs, so bandwidth constants are rebuilt on every parse even when no bandwidth
        // key is present.
        applyBandwidth(object, mutableConfiguration);
        // The server gives minutes and the result is in seconds. A missing key reads as 0, so 0 is
        // set. Any value that gives a period from 1 to 899 seconds is raised to 900: 10 minutes
        // gives 600 seconds, which becomes 900. Larger values pass through: 20 minutes gives 1200.
        int pushedPeriodInSeconds = object.optInt("local_push_polling_period") * 60;
        if (pushedPeriodInSeconds <= 0) {
            mutableConfiguration.setLocalPushedFetchPeriodSeconds(0);
        } else if (pushedPeriodInSeconds > 0 && pushedPeriodInSeconds < 900){
            mutableConfiguration.setLocalPushedFetchPeriodSeconds(900);
        } else {
            mutableConfiguration.setLocalPushedFetchPeriodSeconds(pushedPeriodInSeconds);
        }

    }

    @NonNull
    private Set<Configuration.SoundKey> parseSoundKeys(JSONArray jEnabledSounds) throws JSONException {
        Set<Configuration.SoundKey> enabledSounds = new HashSet<>();
        for (int i = 0; i < jEnabledSounds.length(); i++) {
            Configuration.SoundKey soundKeyByValue = Configuration.SoundKey.findByKey(jEnabledSounds.getString(i));
            if (soundKeyByValue != null) {
                enabledSounds.add(soundKeyByValue);
            } else {
                LOG.e("No match found for soundKey: " + jEnabledSounds.getString(i));
            }
        }
        return enabledSounds;
    }

    /**
     * Duplicate names collapse into one entry; a non-string element is coerced or throws
     * JSONException to applyFlags.
     */
    private Set<String> parseStringSet(JSONArray jEnabledAssertions) throws JSONException {
        Set<String> enabledAssertions = new HashSet<>();
        for (int i = 0; i < jEnabledAssertions.length(); i++) {
            enabledAssertions.add(jEnabledAssertions.getString(i));
        }
        return enabledAssertions;
    }


    /**
     * Only the keys present are passed to the builder; absent ones keep whatever the builder holds
     * by default.
     */
    private void applyBandwidth(JSONObject jsonObject, MutableConfiguration mutableConfiguration) throws JSONException {
        BandwidthConstants.Builder builder = new BandwidthConstants.Builder();
        if (jsonObject.has("default_poor_bandwidth")) {
            builder.setPoorBandwidth(jsonObject.getInt("default_poor_bandwidth"));
        }
        if (jsonObject.has("default_moderate_bandwidth")) {
            builder.setModerateBandwidth(jsonObject.getInt("default_moderate_bandwidth"));
        }
        if (jsonObject.has("default_good_bandwidth")) {
            builder.setGoodBandwidth(jsonObject.getInt("default_good_bandwidth"));
        }
        mutableConfiguration.setBandwidthConstants(builder.build());
    }

    /**
     * Each group's optional locale, orientation, width and height are copied onto every key/value
     * entry in that group. A missing "values", "key" or "value" ends parsing at that point, and
     * the entries added before it are kept.
     */
    private List<StringResEntry> parseStrings(JSONObject object) {
        List<StringResEntry> strings = new ArrayList<>();
        try {
            if (object.has("resources") && object.getJSONObject("resources").has("strings")) {
                JSONArray stringArray = object.getJSONObject("resources").getJSONArray("strings");
                for (int i = 0; i < stringArray.length(); i++) {
                    JSONObject string = stringArray.getJSONObject(i);
                    String locale = string.has("locale") ? string.getString("locale") : null;
                    String orientation = string.has("orientation") ? string.getString("orientation") : null;
                    String width = string.has("width") ? string.getString("width") : null;
                    String height = string.has("height") ? string.getString("height") : null;
                    JSONArray values = string.getJSONArray("values");
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject value = values.getJSONObject(j);
                        String key = value.getString("key");
                        String text = value.getString("value");
                        // An entry is kept only when it has no locale or a locale two or four
                        // characters long, such as "en" or "ruRU".
                        if (locale == null || locale.length() == 2 || locale.length() == 4) {
                            strings.add(new StringResEntry(key, text, locale, orientation, width, height));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LOG.d("error",e);
        }
        return strings;
    }


    /**
     * Each drawable group must have a "size", which is copied onto each of its key/url entries; as
     * with strings, an error keeps the entries parsed before it.
     */
    public static List<DrawableResEntry> parseDrawables(JSONObject object) {
        List<DrawableResEntry> drawables = new ArrayList<>();
        try {
            if (object.has("resources") && object.getJSONObject("resources").has("drawable")) {
                JSONArray dArray = object.getJSONObject("resources").getJSONArray("drawable");
                for (int i = 0; i < dArray.length(); i++) {
                    JSONObject drawable = dArray.getJSONObject(i);
                    String size = drawable.getString("size");
                    JSONArray values = drawable.getJSONArray("values");
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject value = values.getJSONObject(j);
                        String key = value.getString("key");
                        String url = value.getString("value");
                        drawables.add(new DrawableResEntry(key, url, size));
                    }
                }
            }
        } catch (JSONException e) {
            LOG.d("error",e);
        }
        return drawables;
    }

    /**
     * Locale.US keeps upper-casing the same on every device locale, for example leaving "i" as "I"
     * under a Turkish locale.
     */
    private Collection<String> parseUpperStringList(String attrValue) {
        List<String> strings;
        try {
            JSONArray array = new JSONArray(attrValue);
            strings = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                strings.add(array.getString(i).toUpperCase(Locale.US));
            }
        } catch (JSONException exc) {
            return Collections.emptyList();
        }
        return strings;
    }

    /**
     * Only the three listed strings change the setting; matching is exact and case-sensitive.
     */
    private void applyAdsManagement(MutableConfiguration mutableConfiguration, String allowedAdsManagement) {
        switch (allowedAdsManagement) {
            case "none":
                mutableConfiguration.setAllowedAdsManagement(Configuration.AdsManagement.NONE);
                break;
            case "can_disable":
                mutableConfiguration.setAllowedAdsManagement(Configuration.AdsManagement.CAN_DISABLE);
                break;
            case "can_buy_subscription":
                mutableConfiguration.setAllowedAdsManagement(Configuration.AdsManagement.CAN_BUY_SUBSCRIPTION);
                break;
        }
    }

    /**
     * The list is presized to the array length; on a JSONException the items read before the
     * failure are returned.
     */
    private List<String> parseSubscriptions(JSONArray adsSubscriptions) {
        List<String> list = new ArrayList<>(adsSubscriptions.length());
        try {
            for (int i=0;i<adsSubscriptions.length();i++) {
                list.add(adsSubscriptions.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
