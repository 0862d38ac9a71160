/*
 * Stand-in (stubs/synergy), not the CM product: relationships between change requests and tasks.
 */
package com.torlavex.cm.objectapi.helper;

public enum RelationshipType {
	ASSOCIATED_TASK
}
