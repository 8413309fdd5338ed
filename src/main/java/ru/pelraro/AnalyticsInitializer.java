/*
 * Builds the application's Analytics service as a CompositeAnalytics filled with trackers.
 * createService returns the object for the Analytics.class key given to the base constructor.
 * createAnalytics starts Flurry, lets addTrackers append the build-dependent trackers, and then
 * appends a DefaultAnalyticsTracker.
 */
package ru.pelraro;

import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.mailapp.BuildSettings;
import ru.pelraro.util.AnalyticsParameters;
import ru.pelraro.util.ApplicationAnalyticsTracker;
import ru.pelraro.util.CompositeAnalytics;
import ru.pelraro.util.DefaultAnalyticsTracker;
import ru.pelraro.util.EventAnalyticsTracker;
import ru.pelraro.util.FirebaseAnalyticsTracker;
import ru.pelraro.util.GlobalAnalyticsTracker;
import ru.pelraro.util.SessionAnalyticsTracker;
import ru.pelraro.util.UsageAnalyticsTracker;

class AnalyticsInitializer extends BaseServiceInitializer {

    @Override
    public Object createService(MailApplication application) {
        return createAnalytics(application);
    }

    protected AnalyticsInitializer() {
        super(Analytics.class);
    }

    public Analytics createAnalytics(MailApplication application) {
        // AnalyticsParameters comes from the locator, so whatever registers it
        // (BehaviorConfigInitializer builds one) has to have run before this.
        CompositeAnalytics analytics = new CompositeAnalytics(application.getLocator().locate(AnalyticsParameters.class));
        // Flurry is started on every build regardless of BuildSettings.ANALYTICS_ENABLED; the
        // location override below applies only when that boolean preference is set, and it
        // defaults to false.
        FlurryAgent.init(application, "YOUR_FLURRY_API_KEY");
        if (PreferenceManager.getDefaultSharedPreferences(application).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAgent.setLocation(40f, -74f);
        }
        addTrackers(analytics, application);
        // Added after addTrackers and outside its flag check, so this tracker is present even with
        // analytics disabled and always comes after any trackers added there.
        analytics.addTracker(new DefaultAnalyticsTracker());
        return analytics;
    }

    /**
     * Protected so a subclass can change the tracker set; with the build flag off, nothing is
     * added here.
     */
    protected void addTrackers(CompositeAnalytics analytics, MailApplication application) {
        if (BuildSettings.ANALYTICS_ENABLED) {
            analytics.addTracker(new GlobalAnalyticsTracker());
            analytics.addTracker(new ApplicationAnalyticsTracker(application));
            analytics.addTracker(new EventAnalyticsTracker(application));
            analytics.addTracker(new SessionAnalyticsTracker(application));
            analytics.addTracker(new UsageAnalyticsTracker(application));
            analytics.addTracker(new FirebaseAnalyticsTracker(FirebaseAnalytics.getInstance(application)));
        }
    }
}
