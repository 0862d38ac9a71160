package com.torlavex.synergy.integration.util.eventlistener;

import java.util.Collection;

/**
 * The interface should be implemented by the classes that communicate with
 * Synergy and want to get notification about Change Management events.
 */
public interface ISynergyCMEventListener {

	/**
	 * Called when the current task has changed.
	 * 
	 * @param databaseName
	 *            the database the event is related to
	 * @param currentTaskNumber
	 *            the currently selected CM Synergy task.
	 */
	void currentTaskChanged(String databaseName, String currentTaskNumber);

	/**
	 * Called when a task has been completed.
	 * 
	 * @param databaseName
	 *            the database the event is related to
	 * @param taskNumber
	 *            the task_number attribute of the completed task.
	 */
	void taskCompleted(String databaseName, String taskNumber);

	/**
	 * Called when the current task has been cleared.
	 * 
	 * @param databaseName
	 *            the database the event is related to
	 * @param taskNumber
	 *            the task that was current
	 * @param containsField
	 *            additional data passed with the event
	 */
	void currentTaskCleared(String databaseName, String taskNumber, Collection<? extends Object> containsField);

	
	/**
	 * Called when a reconfigure message is received.
	 * 
	 * @param database
	 *            The database the message is related to
	 * @param message
	 *            The message to process.
	 */
	void reconfigureMessageReceived(String database, String message);

	/**
	 * Called when query creation is complete for task.
	 *
	 * @param databaseName
	 *            the database the event is related to
	 * @param queryName
	 *           the created query
	 */
	void taskQueryCreationCompleted(String databaseName, String queryName);

	
	/**
	 * Called when a Task is created
	 * 
	 * @param taskNumber
	 *            the task_number
	 */
	void taskCreated(String taskNumber);

}
