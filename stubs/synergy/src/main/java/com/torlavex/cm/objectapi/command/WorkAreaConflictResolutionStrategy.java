/*
 * Stand-in (stubs/synergy), not the CM product: how a work-area conflict is resolved.
 */
package com.torlavex.cm.objectapi.command;

public enum WorkAreaConflictResolutionStrategy {
	UPDATE_WORK_AREA_FROM_DATABASE
}
