/*
 * Base for one-shot requests. It stores an input, runs the subclass's performRequest on execute
 * and turns a RuntimeException into a result through the error handler. Setting a handler is
 * required: execute throws IllegalStateException until onError or onErrorReturn has been called.
 */
package ru.pelraro.fragments.utils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseRequestImpl", logLevel = Level.D)
public abstract class BaseRequestImpl<T, V> implements Request<T> {

    private static final Log log = Log.getLog(BaseRequestImpl.class);
    private final V input;
    /**
     * Only the last handler set is kept; each onError call replaces the previous one.
     */
    private ErrorFunction<Throwable, T> errorHandler;

    public BaseRequestImpl(V input) {
        this.input = input;
    }

    @Override
    public Request<T> onError(ErrorFunction<Throwable, T> onErrorAction) {
        this.errorHandler = onErrorAction;
        return this;
    }

    @Override
    public Request<T> onErrorReturn(final T value) {
        // Wraps the constant in a handler that returns it for every exception, null included.
        return onError(new ErrorFunction<Throwable, T>() {
            @Override
            public T call(Throwable exc) {
                return value;
            }
        });
    }

    @Override
    public T execute() {
        if (errorHandler == null) {
            throw new IllegalStateException("Use one of onError(...), onErrorReturn(...) and onErrorThrow(...) methods to set error handler");
        }
        T result;
        try {
            result = performRequest(input);
        } catch (RuntimeException exc) {
            log.d("executeRequest , exc = " + exc);
            result = handleError(exc);

        }
        return result;
    }

    /**
     * Protected so subclasses can change how a failure becomes a result.
     */
    protected T handleError(Throwable exc) {
        return errorHandler.call(exc);
    }

    protected abstract T performRequest(V args);
}
