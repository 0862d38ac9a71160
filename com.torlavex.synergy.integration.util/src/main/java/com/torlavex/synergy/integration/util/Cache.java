/*
 * Key-to-value cache contract with insert, lookup, single-key removal and full clearing.
 */
package com.torlavex.synergy.integration.util;

public interface Cache<K, V> {

    void put(K key, V data);

    V get(K key);

    void remove(K key);

    void clear();
}
