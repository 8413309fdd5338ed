/*
 * Sets up AuthConfig at startup with a delegate around the default OAuth parameter provider and a
 * configurable auth-config provider bound to the application context.
 */
package ru.pelraro;

import ru.pelraro.auth.AuthConfig;
import ru.pelraro.auth.DefaultOauthParamsProvider;
import ru.pelraro.auth.OauthParamsProviderDelegate;
import ru.pelraro.mailbox.content.ConfigurableAuthConfigProvider;

class AuthInitializer implements MailApplication.Initializer {
    @Override
    public void init(MailApplication application) {
        AuthConfig.init(new OauthParamsProviderDelegate(new DefaultOauthParamsProvider()), new ConfigurableAuthConfigProvider(application.getApplicationContext()));
    }
}
