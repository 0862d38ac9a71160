/*
 * Lists Synergy task fields, pairing each display label with a field key and with hidden and
 * read-only flags; toString returns the label.
 */
package com.torlavex.synergy.integration.mylyn.core;

public enum SynergyTaskElement {
	SYNOPSIS ("Task Synopsis:",				"task_synopsis",		false,	false),
	RESOLVER ("Resolver",					"resolver",			false,	false),
	RELEASE ("Release",					"release",				false,	false),
	PRIORITY ("Priority:",					"priority",			false,	false),
	SUBSYSTEM ("Subsystem:",				"subsystem",			false,	false),
	PLATFORM ("Platform:",					"platform",						false),
	ESTIMATED_EFFORT ("Estimated Effort:",	"estimated_effort",		false,	false),
	DATE ("Estimated Date:",				"date",							false),
	CHANGE_REQUEST ("Change Request:",		"change_request",		false,	false),
	FIXES_TASK ("This task fixes:",				"fixes_task",					false,	false),
	DESCRIPTION ("Description:",			"description",			false,	false);

	private final String prettyName;
	private final String keyString;
	private final boolean isHidden;
	private final boolean isReadOnly;

	/**
	 * Delegates with readonly set to false. PLATFORM and DATE use this constructor, so no listed
	 * element is hidden or read-only.
	 */
	SynergyTaskElement(String prettyName, String fieldName,
			boolean hidden) {
		this(prettyName, fieldName, hidden, false);
	}
	
	SynergyTaskElement(String prettyName, String fieldName,
			boolean hidden,boolean readonly) {
		this.prettyName = prettyName;
		this.keyString = fieldName;
		this.isHidden = hidden;
		this.isReadOnly = readonly;
	}

	public String getKeyString() {
		return keyString;
	}

	public boolean isHidden() {
		return isHidden;
	}
	public boolean isReadOnly() {
		return isReadOnly;
	}

	@Override
	public String toString() {
		return prettyName;
	}

}
