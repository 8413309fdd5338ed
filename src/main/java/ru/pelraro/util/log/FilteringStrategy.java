/*
 * Contract for filters that rewrite log events using string-rewriting constraints.
 */
package ru.pelraro.util.log;

public interface FilteringStrategy<T> {
    T filter(T event);
    void addConstraint(Constraint constraint);
    public interface Constraint {
        String apply(String text);
        String getPattern();
    }
}
