/*
 * Cache whose values are held through soft references, which the garbage collector may clear when
 * memory runs low.
 */
package com.torlavex.synergy.integration.util;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class SoftReferenceValueCache<K, V> extends AbstractReferenceValueCache<K, V> {

    @Override
    protected Reference<V> makeReference(final V value) {
        return new SoftReference<V>(value);
    }

    /**
     * Returns the cache typed only as the Cache interface.
     */
    public static <K, V> Cache<K, V> create() {
        return new SoftReferenceValueCache<K, V>();
    }
}
