/*
 * Contract for a holder of one value that can be read and replaced.
 */
package com.torlavex.synergy.integration.util;

public interface UpdateableReference<T> {

    T getValue();

    void setValue(T newValue);
}
