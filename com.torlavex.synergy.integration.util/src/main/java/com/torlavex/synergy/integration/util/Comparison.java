/*
 * Result contract that splits two compared collections into members unique to each and members
 * they share.
 */
package com.torlavex.synergy.integration.util;

import java.util.Collection;

public interface Comparison<T> {

    Collection<T> getUniqueToEarlier();

    Collection<T> getUniqueToLater();

    Collection<T> getCommon();
}
