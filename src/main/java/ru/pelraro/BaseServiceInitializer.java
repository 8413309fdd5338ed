package ru.pelraro;

/**
 * Creates an app-wide service at start and registers it in the Locator under its class.
 */
abstract class BaseServiceInitializer implements MailApplication.Initializer {
    private final Class<?> serviceClass;

    protected BaseServiceInitializer(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(MailApplication application) {
        application.getLocator().register((Class<Object>) serviceClass, createService(application));
    }

    public abstract Object createService(MailApplication application);
}
