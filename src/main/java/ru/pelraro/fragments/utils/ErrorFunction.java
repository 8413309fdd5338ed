package ru.pelraro.fragments.utils;

/**
 * Turns what went wrong into a result.
 */
public interface ErrorFunction<A, R> {

    R call(A argument);
}
