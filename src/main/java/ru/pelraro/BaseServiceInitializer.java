package ru.pelraro;

/**
 * An initializer that creates one service and registers it in the Locator under the given class.
 */
abstract class BaseServiceInitializer implements MailApplication.Initializer {
    private final Class<?> mServiceClass;

    protected BaseServiceInitializer(Class<?> serviceClass) {
        mServiceClass = serviceClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(MailApplication application) {
        application.getLocator().register((Class<Object>) mServiceClass, createService(application));
    }

    public abstract Object createService(MailApplication application);
}
