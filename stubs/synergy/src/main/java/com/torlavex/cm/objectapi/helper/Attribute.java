/*
 * Stand-in (stubs/synergy), not the CM product: one attribute of an object - name, base type
 * ("string", "text", "time" with a java.util.Date value, "boolean" with "true"/"false") and value.
 */
package com.torlavex.cm.objectapi.helper;

import java.io.Serializable;

public abstract class Attribute implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name, baseType;
	private final Object value;

	Attribute(String name, String baseType, Object value) {
		this.name = name;
		this.baseType = baseType;
		this.value = value;
	}

	public static Attribute buildAttribute(String name, String baseType, String value) {
		return new Value(name, baseType, value);
	}

	public static Attribute buildAttribute(String name, String baseType, Object value) {
		return new Value(name, baseType, value);
	}

	public String getName() {
		return name;
	}

	public String getBaseType() {
		return baseType;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return value == null ? "" : value.toString();
	}

	public static final class Value extends Attribute {
		Value(String name, String baseType, Object value) {
			super(name, baseType, value);
		}
	}
}
