/*
 * Defines twenty display phrases for kinds of task query parameter, covering id, people, state,
 * release, component, priority, subsystem, platform, dates, effort, change request, database
 * conditions and a custom entry, and gathers them into an ordered list.
 */
package com.torlavex.synergy.integration.mylyn.core;

import java.util.ArrayList;
import java.util.List;

public class SynergyParamConstants {

	
	public final static String ID = "With ID";
	public final static String RESOLVER = "With Resolver";
	public final static String ASSIGNED_TO = "Assigned To";
	public final static String COMPLETED_BY = "Completed By";
	public final static String STATE = "In State";
	public final static String RELEASE = "For Release";
	public final static String COMPONENT = "For Component";
	public final static String PRIORITY = "With Priority";
	public final static String SUBSYSTEM = "With Subsystem";
	public final static String PLATFORM = "For Platform";
	/**
	 * The three phrases from here through ESTIMATED_COMPLETED concern dates, and the two after
	 * them concern effort.
	 */
	public final static String ASSIGNED_DATE = "Assigned";
	public final static String COMPLETED_DATE = "Completed";
	public final static String ESTIMATED_COMPLETED = "Estimated to be Completed";
	public final static String ACTUAL_EFFORT = "With Actual Effort";
	public final static String ESTIMATED_EFFORT = "With Estimated Effort";
	public final static String CHANGE_REQUEST = "For Change Request";
	public final static String CREATED_IN_DB = "Created in Database";
	public final static String MODIFIABLE_IN_DB = "Modifiable in Database";
	public final static String COMPLETED_IN_DB = "Completed in Database";
	public final static String CUSTOM = "Custom";

	/**
	 * Holds the list built by the latest getParamList call and stays null until the first call.
	 */
	public static List<String> paramList = null;
	
	/**
	 * Builds a new list on every call and replaces paramList with it, so a list returned earlier
	 * is not changed by later calls; the order is fixed, with ID first and CUSTOM last, twenty
	 * entries in all.
	 */
	public static List getParamList() {
		paramList = new ArrayList<String>();
		paramList.add(ID);
		paramList.add(RESOLVER);
		paramList.add(ASSIGNED_TO);
		paramList.add(COMPLETED_BY);
		paramList.add(STATE);
		paramList.add(RELEASE);
		paramList.add(COMPONENT);
		paramList.add(PRIORITY);
		paramList.add(SUBSYSTEM);
		paramList.add(PLATFORM);
		paramList.add(ASSIGNED_DATE);
		paramList.add(COMPLETED_DATE);
		paramList.add(ESTIMATED_COMPLETED);
		paramList.add(ACTUAL_EFFORT);
		paramList.add(ESTIMATED_EFFORT);
		paramList.add(CHANGE_REQUEST);
		paramList.add(CREATED_IN_DB);
		paramList.add(MODIFIABLE_IN_DB);
		paramList.add(COMPLETED_IN_DB);
		paramList.add(CUSTOM);
		return paramList;
	}

}
