/*
 * Builds RequestFactory instances bound to a Context, each turning a Callable into a
 * BaseRequestImpl-backed Request. When the callable throws anything, the request logs an analytics
 * event and rethrows the failure wrapped in a RuntimeException. That makes it reach
 * BaseRequestImpl's error handler, which callers must still set before execute.
 */
package ru.pelraro.fragments.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;

public class RequestFactories {

    private static class RequestFactoryImpl implements RequestFactory {

        private final Context context;

        public RequestFactoryImpl(Context context) {
            this.context = context;
        }

        @Override
        public <T> Request<T> createRequest(final Callable<T> callable) {
            // The context is passed as the request input, but performRequest ignores it and runs
            // only the callable.
            return new BaseRequestImpl<T, Context>(context) {
                @Override
                protected T performRequest(Context args) {
                    try {
                        return callable.call();
                    } catch (Throwable e) {
                        logInflateError();
                        throw new RuntimeException("Failed to perform action", e);
                    }
                }
            };
        }

        @Analytics
        private void logInflateError() {
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            // Skipped when the context is an AnalyticsAware; otherwise the event is logged with an
            // empty parameter map.
            if (!(context instanceof AnalyticsAware)) {
                AnalyticsTracker.from(context).logEvent("WebView_Inflate_Error", params);
            }
        }

        protected Context getContext() {
            return context;
        }
    }

    public interface RequestFactory {
        public <T> Request<T> createRequest(Callable<T> callable);
    }

    /**
     * Each call returns a new factory holding the given context.
     */
    public static RequestFactory create(Context context) {
        return new RequestFactoryImpl(context);
    }
}
