/*
 * Plain mutable single-value holder with no synchronization, so concurrent use needs outside
 * locking.
 */
package com.torlavex.synergy.integration.util;

public class BasicUpdateableReference<T> implements UpdateableReference<T> {

    private T currentValue;

    @Override
    public T getValue() {
        return currentValue;
    }

    @Override
    public void setValue(final T newValue) {
        currentValue = newValue;
    }

    /**
     * Builds a holder already set to the given value, which may itself be null.
     */
    public static <T> UpdateableReference<T> create(final T initialValue) {
        final UpdateableReference<T> result = new BasicUpdateableReference<T>();
        result.setValue(initialValue);
        return result;
    }

    /**
     * The new holder reads as null until setValue is called.
     */
    public static <T> UpdateableReference<T> create() {
        final UpdateableReference<T> result = new BasicUpdateableReference<T>();
        return result;
    }
}
