/*
 * Requests advertising for a location, sending login, location name and participants as GET
 * parameters. It then replaces what is stored for that location inside one callBatchTasks call.
 * The old rows are deleted child-first by CLEAR_SQL, and statistics left without a provider are
 * dropped. The optional banners and interstitial blocks are then inserted parent-first: settings,
 * content, banners, providers and statistics, then interstitial, providers and statistics. Any
 * JSON, enum-lookup or SQL failure becomes a PostExecuteException, and OK carries the location.
 * SelectBannersContent and SelectInterstitial read what this stores.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.server.parser.AdsStatisticParser;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingSettingsImpl;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Interstitial;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.JsonUtils;

/**
 * Loads the advertising of a location (its banners with their placement, its interstitial) and
 * stores it in place of the stored one.
 */
@UrlPath(segments = {"api", "v1", "ads"})
public class AdsCommand extends NetworkCommand<AdsCommand.Params, CommandStatus<?>> {

    // The order matters: rows that refer to others go before the rows they refer to. Settings are
    // deleted before banners_content, because their subquery finds them through
    // banners_content.settings_id. Each statement takes the location name as its only argument.
    private static final String[] CLEAR_SQL = {
            "DELETE FROM ads_provider WHERE interstitial_id IN (SELECT _id FROM interstitial WHERE location = ?)",
            "DELETE FROM interstitial WHERE location = ?",
            "DELETE FROM ads_provider WHERE banner_id IN (SELECT b._id FROM advertising_banner b"
                    + " JOIN banners_content c ON b.content_id = c._id WHERE c.location = ?)",
            "DELETE FROM advertising_banner WHERE content_id IN (SELECT _id FROM banners_content WHERE location = ?)",
            "DELETE FROM advertising_settings WHERE _id IN (SELECT settings_id FROM banners_content WHERE location = ?)",
            "DELETE FROM banners_content WHERE location = ?"};

    // Supplies every DAO used while storing.
    private final CommonDataManager dataManager;

    public AdsCommand(Context context, AdvertisingContentInfo info) {
        super(new Params(CommonDataManager.from(context).getMailboxContext().getProfile(), info), new MailApiConfig(context,
                "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
        dataManager = CommonDataManager.from(context);
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            final JSONObject json = new JSONObject(response.getBody());
            // The name was taken from a Location in Params, so valueOf turns it back into that
            // constant.
            final Advertising.Location location = Advertising.Location.valueOf(getParams().location);
            final Dao<AdsProvider, Integer> providers = dataManager.getDao(AdsProvider.class);
            // Everything from the deletes to the last insert runs in this one batch call. An
            // exception thrown inside comes out here and is wrapped below.
            providers.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (String sql : CLEAR_SQL) {
                        providers.executeRaw(sql, location.name());
                    }
                    // Removes statistics whose provider no longer exists, including those of the
                    // providers just deleted. This covers every location, not only this one.
                    providers.executeRaw("DELETE FROM ads_statistic WHERE provider_id NOT IN (SELECT _id FROM ads_provider)");
                    // A missing or non-object banners value leaves the location with no banners,
                    // since the old ones are already deleted.
                    JSONObject banners = json.optJSONObject("banners");
                    if (banners != null) {
                        storeBanners(location, banners, providers);
                    }
                    JSONObject interstitialJson = json.optJSONObject("interstitial");
                    if (interstitialJson != null) {
                        // A missing timeout is stored as 0.
                        Interstitial interstitial = new Interstitial(location, interstitialJson.optLong("timeout"));
                        // The interstitial is created before its providers, which refer to it.
                        dataManager.<Interstitial, Integer>getDao(Interstitial.class).create(interstitial);
                        // Unlike the block itself, the providers array is required here; its
                        // absence throws and aborts the batch.
                        JSONArray list = interstitialJson.getJSONArray("providers");
                        for (int i = 0; i < list.length(); i++) {
                            AdsProvider provider = parseProvider(list.getJSONObject(i));
                            provider.setInterstitial(interstitial);
                            storeProvider(provider, list.getJSONObject(i), providers);
                        }
                    }
                    return null;
                }
            });
            // The data is the Location, not the stored objects; readers load those through the
            // select commands.
            return new CommandStatus.OK<>(location);
        } catch (Exception e) {
            throw new PostExecuteException("Advertising not stored", e);
        }
    }

    private void storeBanners(Advertising.Location location, JSONObject json, Dao<AdsProvider, Integer> providers) throws Exception {
        // Inside a present banners object, settings, its three integer fields and items are all
        // required; a missing key throws JSONException.
        JSONObject settingsJson = json.getJSONObject("settings");
        AdvertisingSettingsImpl settings = new AdvertisingSettingsImpl(settingsJson.getInt("first_position"),
                settingsJson.getInt("interval"), settingsJson.getInt("letter_injection_min"));
        // Settings are inserted before the content that refers to them.
        dataManager.<AdvertisingSettingsImpl, Integer>getDao(AdvertisingSettingsImpl.class).create(settings);
        BannersContent content = new BannersContent(location, settings);
        dataManager.<BannersContent, Integer>getDao(BannersContent.class).create(content);
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // One banner row per item, each created before its providers so they can point to it.
            AdvertisingBanner banner = new AdvertisingBanner(content);
            dataManager.<AdvertisingBanner, Integer>getDao(AdvertisingBanner.class).create(banner);
            JSONArray list = items.getJSONObject(i).getJSONArray("providers");
            for (int j = 0; j < list.length(); j++) {
                AdsProvider provider = parseProvider(list.getJSONObject(j));
                provider.setBanner(banner);
                storeProvider(provider, list.getJSONObject(j), providers);
            }
        }
    }

    /**
     * Stores the provider with its tracking addresses ("statistics").
     */
    private void storeProvider(AdsProvider provider, JSONObject json, Dao<AdsProvider, Integer> providers) throws Exception {
        // The provider is inserted before its statistics, which point to it.
        providers.create(provider);
        JSONArray statistics = json.optJSONArray("statistics");
        // A missing statistics array means none; the null check sits in the loop condition.
        for (int i = 0; statistics != null && i < statistics.length(); i++) {
            AdsStatistic statistic = new AdsStatisticParser().parseStatistic(statistics.getJSONObject(i));
            statistic.setProvider(provider);
            dataManager.<AdsStatistic, Integer>getDao(AdsStatistic.class).create(statistic);
        }
    }

    private static AdsProvider parseProvider(JSONObject json) throws JSONException {
        // type must name an AdsProvider.Type constant, or valueOf throws. placement_id, icon_url
        // and image_url default to null, while delay_timeout and rating default to 0.
        return new AdsProvider(AdsProvider.Type.valueOf(json.getString("type")), JsonUtils.optString(json, "placement_id", null),
                json.optLong("delay_timeout"), json.optDouble("rating", 0), JsonUtils.optString(json, "icon_url", null),
                JsonUtils.optString(json, "image_url", null));
    }

    static class Params {
        @Param(method = HttpMethod.GET, name = "login")
        private final String login;
        @Param(method = HttpMethod.GET, name = "location")
        private final String location;
        @Param(method = HttpMethod.GET, name = "participants")
        private final String participants;

        Params(MailboxProfile profile, AdvertisingContentInfo info) {
            // With no profile, the login parameter is null instead of failing.
            login = profile == null ? null : profile.getLogin();
            location = info.getLocation().name();
            participants = info.getParticipants();
        }
    }
}
