/*
 * Base for startup steps that run off the main thread: init starts an AsyncTask and returns at
 * once, and the task calls the subclass's runInBackground on its worker thread.
 */
package ru.pelraro;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class AsyncAppInitializer implements MailApplication.Initializer {
    @Override
    public void init(MailApplication application) {
        new InitializerTask(application).execute();
    }

    public abstract void runInBackground(MailApplication app);

    private class InitializerTask extends AsyncTask {
        /**
         * Weak so the pending task does not keep the application reachable; if it was collected
         * before the task runs, runInBackground is skipped.
         */
        private final WeakReference<MailApplication> applicationRef;

        private InitializerTask(MailApplication application) {
            applicationRef = new WeakReference<MailApplication>(application);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MailApplication application = applicationRef.get();
            if (application != null) {
                runInBackground(application);
            }
            return null;
        }
    }
}
