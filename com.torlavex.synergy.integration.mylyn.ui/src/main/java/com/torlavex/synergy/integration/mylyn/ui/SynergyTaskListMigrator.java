/*
 * Tells Mylyn's task list migration which XML element names belong to the Synergy connector:
 * "SynergyTask" for tasks and "SynergyQuery" for queries. Both migrate methods leave the task or
 * query and the element untouched.
 */
package com.torlavex.synergy.integration.mylyn.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.mylyn.tasks.core.AbstractTaskListMigrator;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.w3c.dom.Element;

/**
 * SynergyTaskListMigrator implementation.
 */
public class SynergyTaskListMigrator extends AbstractTaskListMigrator {

	private static final String KEY_SYNERGY = "Synergy";

	/**
	 * The element names share the "Synergy" prefix, giving "SynergyTask" here and "SynergyQuery"
	 * below.
	 */
	private static final String KEY_SYNERGY_TASK = KEY_SYNERGY + "Task";

	private static final String KEY_SYNERGY_QUERY = KEY_SYNERGY + "Query";

	public SynergyTaskListMigrator() {
		super();
	}

	public String getConnectorKind() {
		return "synergy";
	}

	public Set<String> getQueryElementNames() {
		// A new set is built on each call and holds exactly one name.
		Set<String> queryNames = new HashSet<String>();
		queryNames.add(KEY_SYNERGY_QUERY);
		return queryNames;
	}

	public String getTaskElementName() {
		return KEY_SYNERGY_TASK;
	}

	public void migrateQuery(IRepositoryQuery query, Element element) {
	}

	public void migrateTask(ITask task, Element element) {
	}

}
