package com.torlavex.synergy.integration.util;

/**
 * Helper class for all casting needs
 * 
 */
public final class Cast {

	/**
	 * Suppresses the 'unchecked' warning.
	 * @param <T> the target type
	 * @param object Here we want to pass an object that needs casting
	 * @return casted value
	 */
	@SuppressWarnings("unchecked")
	public static <T> T uncheckedCast(final Object object)
    {
        // Nothing is checked here; a wrong T shows up later as a ClassCastException where the
        // caller uses the result.
        return (T) object;
    }
	
}
