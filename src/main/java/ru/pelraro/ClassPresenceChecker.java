package ru.pelraro;

/**
 * Class.forName runs static initializers on the calling thread. A missing class is ignored.
 */
class ClassPresenceChecker implements MailApplication.Initializer {
    @Override
    public void init(MailApplication application) {
        // Loads the AsyncTask classes ahead of their first use.
        try {
            Class.forName("android.os.AsyncTask");
            Class.forName("ru.pelraro.util.bitmapfun.upgrade.AsyncTask");
        } catch (ClassNotFoundException ignored) {
        }
    }
}
