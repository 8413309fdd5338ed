package ru.pelraro.fragments.utils;

/**
 * Work that execute() runs, with the handler whose answer is the result when the work fails. A
 * handler must be set before execute().
 */
public interface Request<T> {

    Request<T> onError(ErrorFunction<Throwable, T> onErrorAction);

    Request<T> onErrorReturn(T value);

    T execute();
}
