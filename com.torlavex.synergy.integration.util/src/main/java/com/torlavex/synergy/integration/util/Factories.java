/*
 * Static factories that return new, empty or copied java.util collections typed as their
 * interfaces, so callers can omit type arguments. Each call creates a fresh instance that the
 * caller owns. The copy overloads for lists and sets return an empty collection when given null,
 * while the map copy passes null straight to HashMap.
 */
package com.torlavex.synergy.integration.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public final class Factories {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private Factories() {
        throw new RuntimeException(new StringBuilder().append("Do not create instances of ")
                .append(getClass().getName()).toString());
    }

    /**
     * Gives the same result as linkedQueue: a LinkedList seen as a Queue, which, unlike most
     * queues, accepts null elements.
     */
    public static <E> Queue<E> linkBasedQueue() {
        return new LinkedList<E>();
    }

    public static <E> List<E> linkedList() {
        return new LinkedList<E>();
    }

    public static <E> Queue<E> linkedQueue() {
        return new LinkedList<E>();
    }

    /**
     * The queue has no bound, with capacity Integer.MAX_VALUE, so put never waits for space; null
     * elements are rejected with NullPointerException.
     */
    public static <E> BlockingQueue<E> fifoQueue() {
        return new LinkedBlockingQueue<E>();
    }

    /**
     * Iteration follows first insertion, and adding an element that is already present does not
     * move it.
     */
    public static <E> Set<E> insertOrderedSet() {
        return new LinkedHashSet<E>();
    }

    public static <E> List<E> arrayList() {
        return new ArrayList<E>();
    }

    /**
     * A negative capacity throws IllegalArgumentException.
     */
    public static <E> List<E> arrayList(final int initialCapacity) {
        return new ArrayList<E>(initialCapacity);
    }

    /**
     * A null source gives a new empty list; otherwise elements are copied in the source's
     * iteration order, and later changes to either list do not affect the other.
     */
    public static <E> List<E> arrayList(final Collection<? extends E> original) {
        if (original == null) {
            return arrayList();
        } else {
            return new ArrayList<E>(original);
        }
    }

    /**
     * A null comparator makes the set use the elements' natural ordering.
     */
    public static <E> SortedSet<E> treeSet(final Comparator<? super E> comparator) {
        return new TreeSet<E>(comparator);
    }

    public static <E> SortedSet<E> treeSet() {
        return new TreeSet<E>();
    }

    /**
     * This constructor always uses natural ordering, so elements must be Comparable and a
     * SortedSet source's comparator is not carried over; a null source gives an empty set.
     */
    public static <E> SortedSet<E> treeSet(final Collection<? extends E> original) {
        if (original == null) {
            return treeSet();
        } else {
            return new TreeSet<E>(original);
        }
    }

    public static <E> Set<E> hashSet() {
        return new HashSet<E>();
    }

    /**
     * Duplicates in the source collapse to one element, and iteration order is not kept.
     */
    public static <E> Set<E> hashSet(final Collection<? extends E> original) {
        if (original == null) {
            return hashSet();
        } else {
            return new HashSet<E>(original);
        }
    }

    public static <K, V> Map<K, V> hashMap() {
        return new HashMap<K, V>();
    }

    /**
     * A negative capacity throws IllegalArgumentException.
     */
    public static <K, V> Map<K, V> hashMap(final int initialCapacity) {
        return new HashMap<K, V>(initialCapacity);
    }

    /**
     * A null original throws NullPointerException from the HashMap constructor.
     */
    public static <K, V> Map<K, V> hashMap(final Map<? extends K, ? extends V> original) {
        return new HashMap<K, V>(original);
    }

    public static <K, V> SortedMap<K, V> treeMap() {
        return new TreeMap<K, V>();
    }

    /**
     * ConcurrentHashMap rejects null keys and null values.
     */
    public static <K, V> ConcurrentMap<K, V> concurrentMap() {
        return new ConcurrentHashMap<K, V>();
    }

    /**
     * Every write copies the backing array, and iterators see a snapshot taken when they were
     * created.
     */
    public static <E> Collection<E> copyOnWriteCollection() {
        return new CopyOnWriteArrayList<E>();
    }
}
