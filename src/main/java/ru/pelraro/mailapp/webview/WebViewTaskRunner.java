/*
 * Wraps a piece of work in a request built by RequestFactories so that any exception thrown by
 * that work shows an error toast and finishes the held activity. The activity supplies the
 * context, the message string and the finish call.
 */
package ru.pelraro.mailapp.webview;

import android.app.Activity;
import android.widget.Toast;

import com.my.mail.R;

import java.util.concurrent.Callable;

import ru.pelraro.fragments.utils.ErrorFunction;
import ru.pelraro.fragments.utils.RequestFactories;

public class WebViewTaskRunner {

    private final Activity activity;

    public WebViewTaskRunner (Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the task in the background; on failure shows a toast and closes the activity.
     */
    public void runSafely(final Runnable runnable) {
        // The Runnable is adapted to a Callable<Void> so it can be passed to createRequest; null
        // is the only value a Void can return. Exceptions thrown by the runnable leave call and
        // reach the error function.
        RequestFactories.create(activity.getApplicationContext())
                .createRequest(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        runnable.run();
                        return null;
                    }
                }).onError(new ErrorFunction() {
                    @Override
                    public Object call(Object error) {
                        // The toast uses the application context, so it can still appear after the
                        // activity is finished on the next line.
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.webview_inflate_failed)
                                , Toast.LENGTH_LONG).show();
                        // The error object itself is ignored; every failure ends the screen the
                        // same way, and the function returns null.
                        activity.finish();
                        return null;
                    }
        }).execute();
    }
}
