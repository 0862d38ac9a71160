/*
 * Immutable holder for the three parts of a two-collection comparison: members found only in the
 * earlier collection, only in the later one, and in both.
 */
package com.torlavex.synergy.integration.util;

import java.util.Collection;
import java.util.Collections;

public final class BasicComparison<T> implements Comparison<T> {

    private final Collection<T> earlierValues;
    private final Collection<T> laterValues;
    private final Collection<T> commonValues;

    public BasicComparison(final Collection<T> earlierValues, final Collection<T> laterValues,
            final Collection<T> commonValues) {
        // These are read-only views, not copies, so later changes the caller makes to the passed
        // collections show through the getters; a null argument throws NullPointerException here.
        this.earlierValues = Collections.unmodifiableCollection(earlierValues);
        this.laterValues = Collections.unmodifiableCollection(laterValues);
        this.commonValues = Collections.unmodifiableCollection(commonValues);
    }

    @Override
    public Collection<T> getUniqueToEarlier() {
        return earlierValues;
    }

    @Override
    public Collection<T> getUniqueToLater() {
        return laterValues;
    }

    @Override
    public Collection<T> getCommon() {
        return commonValues;
    }
}
