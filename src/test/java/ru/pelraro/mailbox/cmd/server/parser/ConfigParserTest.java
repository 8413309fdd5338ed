/*
 * Feeds JSON documents to ConfigParser and checks the MutableConfiguration it builds: the
 * behaviour name, promo plates, localized strings, sticker packs and settings from the config
 * block. Plates that can't be used are dropped one by one. A document without a promo block, or
 * with a malformed custom plate, is rejected whole with JSONException. One test reruns parsing
 * with the default locale set to Turkish to check that enum names are matched regardless of
 * locale.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MutableConfiguration;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.PlateType;
import ru.pelraro.mailbox.content.StringResEntry;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
    /**
     * Holds one custom plate with a %s slot for the button's text colour, so each test can insert
     * a valid or invalid colour with String.format.
     */
    private static final String CUSTOM_PLATE = "{\"id\":\"promo\",\"type\":\"custom\",\"startCounter\":0,"
            + "\"showDaysSequence\":{\"begin\":[3,1,3],\"step\":7,\"end\":30},"
            + "\"texts\":[{\"color\":\"#112233\",\"body\":\"Hello\"}],"
            + "\"buttons\":[{\"type\":\"url\",\"fill-color\":\"#ffffff\",\"text-color\":\"%s\",\"payload\":{\"url\":\"https://promo.example\"}}]}";

    /** The configuration JSON becomes a MutableConfiguration. */
    @Test
    public void parsesConfiguration() throws Exception {
        // The promo block has three plates: a full custom one, one with no type, and one with the
        // id "custom" but no start counter.
        MutableConfiguration configuration = new ConfigParser().parseConfiguration(new JSONObject("{\"jsonname\":\"served\","
                + "\"promo\":{\"plates\":[" + String.format(CUSTOM_PLATE, "#000000") + ",{\"id\":\"banner\",\"startCounter\":1},"
                + "{\"id\":\"custom\",\"texts\":[]}]},"
                + "\"resources\":{\"strings\":[{\"locale\":\"en\",\"values\":[{\"key\":\"a\",\"value\":\"A\"}]},"
                + "{\"locale\":\"ruRU\",\"values\":[{\"key\":\"b\",\"value\":\"B\"}]}]},"
                + "\"stickers\":[{\"name\":\"pack\",\"thumbnailUrl\":\"https://s.example/t.png\",\"stickers\":[{\"imageUrl\":\"https://s.example/1.png\"}]}],"
                + "\"config\":{\"dkim_warning\":\"fail_only\",\"local_push_polling_period\":5,"
                + "\"search_transaction_categories\":[\"travel\",\"lottery\"],\"enabled_sounds\":[\"error\",\"chime\"]}}"));

        assertEquals("served", configuration.getBehaviorName());
        // The banner is of no known type and the second custom plate has no start counter.
        assertEquals(1, configuration.getPlates().size());
        Plate plate = configuration.getPlates().iterator().next();
        assertEquals(PlateType.CUSTOM, plate.getType());
        // Strings from all locale blocks come back as one list in document order, with the fields
        // the JSON lacks left null.
        assertEquals(Arrays.asList(new StringResEntry("a", "A", "en", null, null, null),
                new StringResEntry("b", "B", "ruRU", null, null, null)), configuration.getStrings());
        assertEquals(1, configuration.getStickers().size());
        assertEquals(Configuration.DKIMWarning.FAIL_ONLY, configuration.getDkimWarning());
        // The polling period of 5 is not stored as given; it reads back as 900 seconds.
        assertEquals(900, configuration.getLocalPushesFetchPeriodSeconds());
        // Unknown category names such as "lottery" are dropped, so only TRAVEL remains.
        assertArrayEquals(new MailItemTransactionCategory[]{MailItemTransactionCategory.TRAVEL}, configuration.getTransactionCategoriesForSearch());
        // The unknown sound "chime" is dropped, leaving only ERROR.
        assertEquals(Collections.singleton(Configuration.SoundKey.ERROR), configuration.getEnabledSounds());
    }

    /** A configuration without promo plates, with a plate of an invalid colour or without its show days, is rejected. */
    @Test
    public void rejectsConfigurationWithoutPlatesOrWithInvalidColour() throws Exception {
        // The cases in turn: no promo block, a three-character colour "#12", and a plate whose
        // showDaysSequence lacks begin.
        for (String json : Arrays.asList("{\"jsonname\":\"served\"}",
                "{\"promo\":{\"plates\":[" + String.format(CUSTOM_PLATE, "#12") + "]}}",
                "{\"promo\":{\"plates\":[" + String.format(CUSTOM_PLATE, "#000000").replace("\"begin\":[3,1,3],", "") + "]}}")) {
            try {
                new ConfigParser().parseConfiguration(new JSONObject(json));
                fail(json);
            } catch (JSONException expected) {
            }
        }
    }

    /** The server's DKIM warning is read on a device set to Turkish. */
    @Test
    public void parsesDkimWarningInTurkish() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the Turkish locale, upper-casing "fail_only" turns 'i' into a dotted capital İ, so
        // a lookup that used the default locale would miss FAIL_ONLY.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // An empty plates array is accepted, unlike a missing promo block.
            assertEquals(Configuration.DKIMWarning.FAIL_ONLY, new ConfigParser().parseConfiguration(new JSONObject(
                    "{\"promo\":{\"plates\":[]},\"config\":{\"dkim_warning\":\"fail_only\"}}")).getDkimWarning());
        } finally {
            // Restores the locale in finally so that a failing assertion can't leave later tests
            // running in Turkish.
            Locale.setDefault(locale);
        }
    }
}
