package com.torlavex.synergy.integration.util;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A view of a map whose get returns a default value for absent keys and null values.
 */
public class DefaultValuedMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;
    private final V defaultValue;

    public DefaultValuedMap(Map<K, V> map, V defaultValue) {
        this.map = map;
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        V value = map.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
