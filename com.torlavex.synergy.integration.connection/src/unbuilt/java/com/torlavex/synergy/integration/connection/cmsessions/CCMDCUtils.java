/*
 * Turns reflected Synergy controlled objects into plain string maps of their cached attributes,
 * one map per object in the collection's iteration order. The class holds only static members and
 * refuses instantiation.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class CCMDCUtils {
	public static final Object[] NO_PARAMS = new Object[0];

	/**
	 * Shared formatter with the default pattern and locale; SimpleDateFormat is not thread-safe,
	 * so each use formats with a clone.
	 */
	private static final Format DATE_FORMAT = new SimpleDateFormat();

	private CCMDCUtils() {
		// Do not use

		throw new RuntimeException("Do not create instances of "
				+ getClass().getName());
	}

	public static Collection<Map<String, String>> attributeMapFromControlledObjects(
			ConnectionUtils cu, ClassLoader loader, Collection<?> controlledObjects) throws CmsException {
		Collection<Map<String, String>> results = new ArrayList<Map<String, String>>(
				controlledObjects.size());

		for (Object controlledObject : controlledObjects) {
			Map<String, ?> attributes = Cast.uncheckedCast(cu
					.callMethodByReflection(controlledObject, loader, "getCachedAttributes",
							NO_PARAMS));
			// Sized at twice the attribute count, so the default 0.75 load factor is never reached
			// while the map fills.
			Map<String, String> attributeMap = new HashMap<String, String>(
					attributes.size() * 2);

			for (Map.Entry<String, ?> entry : attributes.entrySet()) {
				String name = entry.getKey();
				Object attribute = entry.getValue();

                // An attribute whose entry is null is left out of the map instead of being stored
                // as null.
                if (attribute != null) {
                    Object rawValue = cu.callMethodByReflection(attribute, loader, "getValue",
                            NO_PARAMS);

                    String value;

                    // Only create_time and modify_time go through the date formatter; every other
                    // value uses its toString.
                    if ("create_time".equals(name) || "modify_time".equals(name)) {
                        value = ((Format) DATE_FORMAT.clone()).format(rawValue);
                    } else {
                        value = rawValue.toString();
                    }

                    attributeMap.put(name, value);
                }
			}

			results.add(attributeMap);
		}

		return results;
	}
	
}
