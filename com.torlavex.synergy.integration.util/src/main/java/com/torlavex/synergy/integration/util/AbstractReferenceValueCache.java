package com.torlavex.synergy.integration.util;

import java.lang.ref.Reference;
import java.util.Map;

/**
 * A cache that holds its values through references made by the subclass, so a value may be gone
 * when it is asked for again.
 */
public abstract class AbstractReferenceValueCache<K, V> implements Cache<K, V> {

    private final Map<K, Reference<V>> map = Factories.concurrentMap();

    protected abstract Reference<V> makeReference(V value);

    public void put(K key, V data) {
        map.put(key, makeReference(data));
    }

    public V get(K key) {
        Reference<V> ref = map.get(key);
        return ref == null ? null : ref.get();
    }

    public void remove(K key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
