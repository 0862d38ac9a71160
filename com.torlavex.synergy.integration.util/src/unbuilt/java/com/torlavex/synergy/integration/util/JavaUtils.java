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

/**
 * A set of miscellaneous useful (static) methods that can be used by any code
 * in have writing Java code.
 */
public final class JavaUtils {
    private JavaUtils() {
        throw new RuntimeException("Do not create instances of "
                +getClass().getName());
    }    
    
    /**
     * Returns a comparator to order object in the reverse order from the object's
     * natural order.
     */
    public static <T extends Comparable<T>>Comparator<T> reverseOrder() {
        
        // Swapping the arguments, rather than negating compareTo, avoids overflow when compareTo
        // returns Integer.MIN_VALUE, whose negation is itself.
        Comparator<T> c = new Comparator<T>() {

            public int compare(T object1, T object2) {
                return object2.compareTo(object1);
            }
            
        };
        
        return c;
    }
    
    /**
     * Returns a List containing all the elements of the array.  If the given
     * array is {@code null}, then an empty list is returned.
     */
    public static <T> List<T> arrayToList(T[] array) {
        if(array == null) {
            return Collections.emptyList();
        }
        
        // Arrays.asList is a fixed-size view over the array, so set() writes through to the array
        // and add or remove throws. The null case returns an immutable empty list.
        return Arrays.asList(array);
    }
    
    /**
     * Convert a result from a query that is expected to be a null of
     * singleton result into just that singleton result.
     */
    public static <T> T makeSingletonResult(Collection<? extends T> multiValuedResult) {
        // If there is more than one element, the first one in iteration order is returned and the
        // rest are ignored.
        if(multiValuedResult == null || multiValuedResult.isEmpty()) {
            return null;
        }
        else {
            return multiValuedResult.iterator().next();
        }
    }
    
    /**
     * Creates a non-null result list containing result if result is non-null,
     * returns an empty list otherwise.
     * 
     * @see #resultList(Object)
     */
    public static <E, T extends E>Collection<E> resultCollection(T result) {
        Collection<E> resultList;
        if(result == null) {
            // Both branches return immutable collections. The cast is unchecked but holds because
            // T extends E.
            resultList = Collections.emptyList();
        }
        else {
            resultList = Collections.singleton((E)result);
        }
        
        return resultList;
    }
    
    /**
     * Creates a non-null result list containing result if result is non-null,
     * returns an empty list otherwise.
     * 
     * @see #resultCollection(Object)
     */
    public static <E, T extends E>List<E> resultList(T result) {
        List<E> resultList;
        if(result == null) {
            resultList = Collections.emptyList();
        }
        else {
            resultList = Collections.singletonList((E)result);
        }
        
        return resultList;
    }
    
    /**
     * Parses value and returns parsed int (even if its negative)
     * or the defaultValue if value is null or cannot be parsed.
     */
    public static int exceptionSafeParseInt(String value, int defaultValue) {
        if(value == null) {
            return defaultValue;
        }
                
        try {
            // "-5" gives -5. " 5", "5.0" and "2147483648", which overflows int, all give
            // defaultValue.
            return Integer.parseInt(value);
        } 
        catch (NumberFormatException e) {            
            return defaultValue;
        }        
    }
    
    /**
     * Closes item logging a warning if the close throws an exception
     */
    public static void close(Closeable item) {
        if(item == null) return;
        // Only IOException is logged. A RuntimeException from close still propagates to the
        // caller.
        try {
            item.close();
        } catch (IOException ex) {
            Logger.getLogger(JavaUtils.class.getName())
                    .log(Level.WARNING, "Failed to close "+item, ex);
        }
    }
    
    
    /**
     * Compare two collections and returns true of c1 contains the same elements
     * as c2.
     * 
     * @param c1 may be null
     * @param c2 may be null
     * @return true of c1 is the same as c2 (i.e. contains the same unique elements)
     */
    public static boolean sameContents(Collection<?> c1, Collection<?> c2) {
        // Both null gives true; only one null gives false.
        if(c1 == null || c2 == null) {
            return c1 == null && c2 == null;
        }
        
        
        // Comparing as sets ignores order and duplicates, so [a, a, b] and [b, a] are the same. A
        // Set argument keeps its own equals rules.
        Collection<?> s1 = c1 instanceof Set ? c1 : Factories.hashSet(c1);
        Collection<?> s2 = c2 instanceof Set ? c2 : Factories.hashSet(c2);
        return s1.equals(s2);
    }
    
    public static String join(Collection<?> elements, String separator) {
        StringBuilder result = new StringBuilder();
        String delimiter = "";
        
        // The separator goes only between elements: [a, b, c] with ", " gives "a, b, c". An empty
        // collection gives "", and null elements appear as "null".
        for(Object element : elements) {
            result.append(delimiter);
            result.append(element);
            delimiter = separator;
        }
        
        return result.toString();
    }
    
    public static <T>Collection<T> fixCollection(Collection<T> returnedCollection) {
        if(returnedCollection == null) {
            // A null input becomes an immutable empty set, so callers must not add to the result.
            return Collections.emptySet();
        }
        
        return returnedCollection;
    }
    public static <T>List<T> fixList(List<T> returnedList) {
        if(returnedList == null) {
            return Collections.emptyList();
        }
        
        return returnedList;
    }
    
    public static void verifyNotNull(String arg, String argName) {
        if(arg == null) {
            throw new NullPointerException(String.format(
                    "The value of %s must not be null", argName));            
        }        
    }
    public static void verifyNotEmpty(String arg, String argName) {
        // The null check comes first so that null gives NullPointerException rather than
        // IllegalArgumentException.
        verifyNotNull(arg, argName);
        
        if(arg.isEmpty()) {
            throw new IllegalArgumentException(String.format(
                    "The value of %s must not be empty", argName));
        }
    }
    
    public static String makeOSFilePath(String path) {
        return new Path(path).toOSString();
    }
    
    public static String makeCompactDisplayPath(String path) {
        IPath p = new Path(path);
        int numSegments = p.segmentCount();
        // "a/b/c/d/e/f" has 6 segments, so removing 2 keeps a/b/c/d and the result is
        // "a/b/c/d/.../f" with OS separators. Paths of up to 5 segments are returned whole.
        if(numSegments > 5) {            
            String finalName = p.lastSegment();
            IPath firstPath = p.removeLastSegments(numSegments - 4);
            return firstPath.toOSString()+File.separator+"..."+File.separator+finalName;
        }
        
        return p.toOSString();
    }
    
    
    /**
     * Makes an Iterable out of an Iterator
     */
    public static <T>Iterable<T> iterable(final Iterator<T> i) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                // Every call returns the same iterator, so the result can be traversed only once.
                return i;
            }            
        };
    }
}
