/*
 * Hosts the settings preference screen and offers static helpers that other screens read.
 * SettingsFragment builds the screen from the settings XML and adds a threads switch for the
 * current account. It also ties the PIN switch to the protection screen and shapes the ads section
 * from the server configuration. The PIN switch is synced with the stored PIN again in onResume,
 * so a change made on the protection screen shows once the user returns.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.Locator;
import ru.pelraro.fragments.settings.pin.PinCode;
import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.mailapp.subscription.SubscriptionData;
import ru.pelraro.mailapp.subscription.SubscriptionDetails;
import ru.pelraro.mailapp.subscription.SubscriptionPeriod;
import ru.pelraro.mailapp.subscription.SubscriptionSummary;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's settings: the values the other screens read, and the screens of the PIN, folders,
 * filters, invitations and About.
 */
public class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager brings the fragment back itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    /**
     * Whether the current account's mail is grouped in threads.
     */
    public static boolean isThreadModeEnabled(Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getMailboxContext().getProfile();
        // Without a profile, meaning no current account, threads count as off.
        return profile != null && ThreadPreferences.isThreadsEnabled(context, profile);
    }

    /**
     * On API 18 a screen's content view may be laid out under the status bar: it is padded below
     * it.
     */
    public static void fixContentViewForApi18(Activity activity, View content) {
        // getIdentifier returns 0 when the system has no such dimension, and then the padding is
        // left alone.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            // Replaces the top padding with the status bar height instead of adding to it; the
            // other sides keep their values.
            content.setPadding(content.getPaddingLeft(), activity.getResources().getDimensionPixelSize(id),
                    content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        private CheckBoxPreference pin;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            CheckBoxPreference threads = new CheckBoxPreference(getActivity());
            // The key comes from the current profile, so each account stores its own threads
            // value.
            threads.setKey(ThreadPreferences.getKey(CommonDataManager.from(getActivity()).getMailboxContext().getProfile()));
            threads.setTitle(R.string.settings_threads);
            ((PreferenceGroup) findPreference("mail")).addPreference(threads);
            pin = (CheckBoxPreference) findPreference("pin");
            pin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning the switch on returns false, so it stays unchecked until onResume
                    // finds a PIN saved on the protection screen. Turning it off saves a PinCode
                    // of null and accepts the change.
                    if ((Boolean) newValue) {
                        startActivity(new Intent(getActivity(), ProtectionSettingsActivity.class));
                        return false;
                    }
                    CommonDataManager.from(getActivity()).savePin(new PinCode(null), null);
                    return true;
                }
            });
            showAdsManagement();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Read on every resume, so the switch follows the stored PIN rather than the last
            // click.
            pin.setChecked(CommonDataManager.from(getActivity()).hasPin());
        }

        /**
         * The ads switches where the configuration lets the user turn ads off, the ad-free
         * subscriptions where it offers them, nothing where it allows neither.
         */
        private void showAdsManagement() {
            Configuration configuration = Locator.from(getActivity()).locate(ConfigurationHolder.class).getConfiguration();
            PreferenceGroup ads = (PreferenceGroup) findPreference("ads");
            // Only NONE and CAN_BUY_SUBSCRIPTION change the screen; any other value keeps the ads
            // section as the XML declares it.
            switch (configuration.getAllowedAdsManagement()) {
                case NONE:
                    getPreferenceScreen().removePreference(ads);
                    break;
                case CAN_BUY_SUBSCRIPTION:
                    // The switches from the XML are removed and replaced by one entry for each
                    // configured offer, in the configuration's order.
                    ads.removeAll();
                    for (String offer : configuration.getSubscriptionList()) {
                        ads.addPreference(createSubscription(createSubscriptionData(offer)));
                    }
                    break;
            }
        }

        /**
         * An offer of the configuration's "ads_subscriptions" is an ISO 8601 period such as "P1M",
         * "P3M" or "P1Y": paid each month or year, for that many of them.
         */
        private SubscriptionData createSubscriptionData(String offer) {
            // Only the last letter is checked, so an offer that does not end in Y counts as
            // months.
            SubscriptionPeriod period = offer.endsWith("Y") ? SubscriptionPeriod.YEAR : SubscriptionPeriod.MONTH;
            // period.ordinal() indexes the array of period names, so that array must follow the
            // declaration order of SubscriptionPeriod. The count is the text between the first and
            // last characters: "P3M" gives MONTH and 3, and "P1Y" gives YEAR and 1. A non-numeric
            // middle makes parseInt throw NumberFormatException.
            return new SubscriptionData(getString(R.string.settings_no_ads),
                    getResources().getStringArray(R.array.subscription_periods)[period.ordinal()], period,
                    Integer.parseInt(offer.substring(1, offer.length() - 1)));
        }

        /**
         * The offer's summary; a tap shows its details. It is only shown here: nothing is bought.
         */
        private Preference createSubscription(SubscriptionData data) {
            SubscriptionSummary summary = new SubscriptionSummary(data);
            final SubscriptionDetails details = new SubscriptionDetails(data);
            Preference preference = new Preference(getActivity());
            preference.setTitle(summary.getTitle());
            preference.setSummary(summary.getSubtitle());
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The duration is cast to int for the plural lookup, where it both picks the
                    // plural form and fills the number, so a three-month offer puts 3 into the
                    // chosen subscription_months text.
                    int duration = (int) details.getDuration();
                    new AlertDialog.Builder(getActivity()).setTitle(details.getTitle())
                            .setMessage(details.getSubtitle() + "\n" + getResources().getQuantityString(details.getPeriod()
                                    == SubscriptionPeriod.YEAR ? R.plurals.subscription_years : R.plurals.subscription_months,
                                    duration, duration))
                            .show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            return preference;
        }
    }
}
