/*
 * Builds a Comparison of two collections using contains, so membership follows the elements'
 * equals and each test scans the other collection.
 */
package com.torlavex.synergy.integration.util;

import java.util.Collection;

public final class ComparisonUtils {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private ComparisonUtils() {
        throw new RuntimeException(new StringBuilder().append("Do not create instances of ")
                .append(getClass().getName()).toString());
    }

    public static <T> Comparison<T> basicCompare(
            final Collection<? extends T> earlierMembers, final Collection<? extends T> laterMembers) {
        final Collection<T> uniqueEarlier = Factories.arrayList();
        final Collection<T> uniqueLater = Factories.arrayList();
        final Collection<T> commonMembers = Factories.arrayList();

        // Each earlier member goes to common if later contains it, else to unique-earlier; earlier
        // [a,b] and later [b,c] give common [b] and unique-earlier [a]. Duplicates are kept, so
        // [b,b] against [b] puts b twice in common.
        for (final T m : earlierMembers) {
            if (laterMembers.contains(m)) {
                commonMembers.add(m);
            } else {
                uniqueEarlier.add(m);
            }
        }

        // Any later member equal to an earlier one is already in common, so testing common is
        // enough; in the example, c lands in unique-later.
        for (final T m : laterMembers) {
            if (!commonMembers.contains(m)) {
                uniqueLater.add(m);
            }
        }

        return new BasicComparison<T>(uniqueEarlier, uniqueLater, commonMembers);
    }
}
