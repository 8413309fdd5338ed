/*
 * Provides the AnalyticsParameters service and keeps its "behaviorname" entry in step with the
 * configuration. createBehaviorConfig locates ConfigurationHolder, so the service created by
 * ConfigInitializer has to exist first.
 */
package ru.pelraro;

import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.ObserveContexts;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.AnalyticsParameters;

public class BehaviorConfigInitializer extends ServiceInitializer {
    @Override
    public void init(MailApplication application) {
        super.init(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createBehaviorConfig(application);
    }

    protected BehaviorConfigInitializer() {
        super(AnalyticsParameters.class);
    }

    public AnalyticsParameters createBehaviorConfig(MailApplication application) {
        final AnalyticsParameters params = new AnalyticsParameters();
        // The callback writes into the same params instance that is returned, so each later
        // configuration update overwrites the key in the object its holders already use.
        Locator.from(application).locate(ConfigurationHolder.class).getObservableConfiguration()
                .observe(ObserveContexts.defaultContext(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                params.put("behaviorname", configuration.getBehaviorName());
            }
        });
        return params;
    }
}
