package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' task, the outcome of an asynchronous call (see
 * GoogleSignIn): its result, or the exception it failed with.
 */
public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
