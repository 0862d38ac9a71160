/*
 * Static helpers for collections, parsing, closing and argument checks, plus path formatting built
 * on the Eclipse Path class. Most of them turn a null input into an empty result or a default
 * value instead of throwing. verifyNotNull and verifyNotEmpty do the opposite: they throw on bad
 * input so that callers stop early.
 */
package com.torlavex.synergy.integration.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class JavaUtils {

    private JavaUtils() {
        throw new RuntimeException(new StringBuilder().append("Do not create instances of ")
                .append(getClass().getName()).toString());
    }

    /**
     * Swapping the operands reverses natural order: compare(1, 2) returns 2.compareTo(1), which is
     * positive, so 2 sorts first. A null element throws NullPointerException.
     */
    public static <T extends Comparable<T>> Comparator<T> reverseOrder() {
        return new Comparator<T>() {

            @Override
            public int compare(final T object1, final T object2) {
                return object2.compareTo(object1);
            }
        };
    }

    /**
     * Null gives an immutable empty list; otherwise Arrays.asList wraps the array without copying,
     * so set writes through to the array and add or remove throw UnsupportedOperationException.
     */
    public static <T> List<T> arrayToList(final T[] array) {
        if (array == null) {
            return Collections.<T> emptyList();
        } else {
            return Arrays.asList(array);
        }
    }

    /**
     * Returns the first element in the collection's iteration order, or null when the collection
     * is null or empty; any further elements are ignored, and a null first element looks the same
     * as no result.
     */
    public static <T> T makeSingletonResult(final Collection<? extends T> multiValuedResult) {
        if ((multiValuedResult != null) && !multiValuedResult.isEmpty()) {
            return multiValuedResult.iterator().next();
        } else {
            return null;
        }
    }

    /**
     * Wraps a possibly null single result as an immutable collection of size zero or one.
     */
    public static <E, T extends E> Collection<E> resultCollection(final T result) {
        final Collection<E> resultList;
        if (result == null) {
            resultList = Collections.<E> emptyList();
        } else {
            resultList = Collections.<E> singleton(result);
        }
        return resultList;
    }

    /**
     * Same as resultCollection, but the result is an immutable List.
     */
    public static <E, T extends E> List<E> resultList(final T result) {
        final List<E> resultList;
        if (result == null) {
            resultList = Collections.<E> emptyList();
        } else {
            resultList = Collections.<E> singletonList(result);
        }
        return resultList;
    }

    /**
     * Null or unparsable text returns defaultValue: "12" gives 12, while " 12", "12.0" or a value
     * outside int range all give defaultValue.
     */
    public static int exceptionSafeParseInt(final String value, final int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Null is skipped, and an IOException is logged as a warning instead of rethrown; runtime
     * exceptions from close still propagate.
     */
    public static void close(final Closeable item) {
        if (item == null) {
            return;
        }
        try {
            item.close();
        } catch (final IOException ex) {
            Logger.getLogger(JavaUtils.class.getName()).log(Level.WARNING,
                    new StringBuilder().append("Failed to close ").append(item).toString(), ex);
        }
    }

    /**
     * Compares the two as sets, so order and duplicates are ignored: [a,a,b] equals [b,a]. Two
     * nulls count as equal and a single null does not; a Set argument is used as it is, so its own
     * equals applies.
     */
    public static boolean sameContents(final Collection<?> c1, final Collection<?> c2) {
        if ((c1 == null) || (c2 == null)) {
            if ((c1 == null) && (c2 == null)) {
                return true;
            }

            return false;
        }

        final Collection<?> s1 = (c1 instanceof Set) ? c1 : Factories.hashSet(c1);
        final Collection<?> s2 = (c2 instanceof Set) ? c2 : Factories.hashSet(c2);

        return s1.equals(s2);
    }

    /**
     * The separator goes only between elements, because the first append uses the empty delimiter:
     * [a,b,c] with ", " gives "a, b, c", an empty collection gives "", and null elements appear as
     * "null".
     */
    public static String join(final Collection<?> elements, final String separator) {
        final StringBuilder result = new StringBuilder();
        String delimiter = "";
        for (final Object element : elements) {
            result.append(delimiter);
            result.append(element);
            delimiter = separator;
        }

        return result.toString();
    }

    /**
     * Null becomes an immutable empty set; otherwise the same instance is returned.
     */
    public static <T> Collection<T> fixCollection(final Collection<T> returnedCollection) {
        if (returnedCollection == null) {
            return Collections.<T> emptySet();
        } else {
            return returnedCollection;
        }
    }

    /**
     * Null becomes an immutable empty list; otherwise the same instance is returned.
     */
    public static <T> List<T> fixList(final List<T> returnedList) {
        if (returnedList == null) {
            return Collections.<T> emptyList();
        } else {
            return returnedList;
        }
    }

    /**
     * argName appears only in the exception message.
     */
    public static void verifyNotNull(final String arg, final String argName) {
        if (arg == null) {
            throw new NullPointerException(String.format("The value of %s must not be null", argName));
        }
    }

    /**
     * Null throws NullPointerException from verifyNotNull before isEmpty is reached; "" throws
     * IllegalArgumentException, and whitespace-only text passes.
     */
    public static void verifyNotEmpty(final String arg, final String argName) {
        verifyNotNull(arg, argName);
        if (arg.isEmpty()) {
            throw new IllegalArgumentException(String.format("The value of %s must not be empty", argName));
        }
    }

    /**
     * Rewrites the path with the running platform's separators.
     */
    public static String makeOSFilePath(final String path) {
        return new Path(path).toOSString();
    }

    /**
     * Paths with more than five segments keep the first four, then "...", then the last:
     * a/b/c/d/e/f becomes a/b/c/d/.../f, since removing 6 - 4 = 2 segments leaves a/b/c/d. Shorter
     * paths are returned whole in OS form.
     */
    public static String makeCompactDisplayPath(final String path) {
        final IPath p = new Path(path);
        final int numSegments = p.segmentCount();
        if (numSegments > 5) {
            final String finalName = p.lastSegment();
            final IPath firstPath = p.removeLastSegments(numSegments - 4);
            return new StringBuilder().append(firstPath.toOSString()).append(File.separator).append("...").append(
                    File.separator).append(finalName).toString();
        } else {
            return p.toOSString();
        }
    }

    /**
     * The Iterable returns the same iterator on every call, so it can be looped over only once; a
     * second loop finds the iterator already used up.
     */
    public static <T> Iterable<T> iterable(final Iterator<T> i) {
        return new Iterable<T>() {

            @Override
            public Iterator<T> iterator() {
                return i;
            }
        };
    }
}
