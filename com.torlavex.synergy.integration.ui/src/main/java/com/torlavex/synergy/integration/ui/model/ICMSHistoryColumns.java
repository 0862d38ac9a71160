/*
 * Column header labels for the history table. As interface fields they are implicitly static as
 * well as final, so every user shares one fixed string per column.
 */
package com.torlavex.synergy.integration.ui.model;

/**
 * Defines the default columns for the history table.
 * 
 */
public interface ICMSHistoryColumns 
{
	public final String COMMENTCOLNAME = "Comment";
	public final String CREATEDDATECOLNAME = "Created On";
	public final String MODIFIEDDATECOLNAME = "Modified On";
	public final String INSTANCECOLNAME = "Instance";
	public final String OWNERCOLNAME = "Owner";
	public final String RELEASECOLNAME = "Release";
	public final String STATUSCOLNAME = "Status";
	public final String TASKCOLNAME = "Task";
	public final String TYPECOLNAME = "Type";
	public final String VERSIONCOLNAME = "Version";
}
