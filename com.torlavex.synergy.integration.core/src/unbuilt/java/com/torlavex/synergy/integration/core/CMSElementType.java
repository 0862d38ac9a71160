package com.torlavex.synergy.integration.core;

/**
 * Enumerates the different types of elements.
 * 
 */
public enum CMSElementType {
	/**
	 * Element type Project.
	 */
	PROJECT(140),
	/**
	 * Element type Directory.
	 */
	FOLDER(190),
	/**
	 * Element type File.
	 */
	FILE(210),
	/**
	 * Element type Task.
	 */
	TASK(230),
	/**
	 * Element type Connection.
	 */
	CONNECTION(260),
	/**
	 * Element type Project Query.
	 */
	PROJECT_QUERY(280),
	/**
	 * Element type Task Query.
	 */
	TASK_QUERY(300),
	/**
	 * Element type Change Request Query.
	 */
	CR_QUERY(310),
	/**
	 * Element type Project Collection.
	 */
	PROJECT_COLLECTION(330),
	/**
	 *  Element type History Item.
	 */
	HISTORY_ITEM(380),
	/**
	 * Element is type DUMMY.
	 */
	DUMMY(460),
	/**
	 * Element is a problem.
	 */
	PROBLEM(470),
	/**
	 * Element is type Baseline
	 */
	BASELINE(480),
	/**
	 * Uninitialized state of this enumeration.
	 */
	NULL(-1);

	/**
	 * Numeric code for each constant; valueOf(int) relies on these codes staying unique.
	 */
	private final int persistentValue;
	
	private CMSElementType(int persistentValue) {
		this.persistentValue = persistentValue;
	}
	
	public int getPersistentValue() {
		return this.persistentValue;
	}
	
	/**
	 * Maps a stored code back to its constant. An unknown code yields DUMMY, not NULL; only -1
	 * yields NULL.
	 */
	public static CMSElementType valueOf(int persistentValue) {
		for (CMSElementType v : CMSElementType.values()) {
			if (v.getPersistentValue() == persistentValue) {
				return v;
			}
		}
		
		return DUMMY;
	}
}
