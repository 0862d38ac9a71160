/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the one helper
 * the connector plug-ins call.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.ITasksCoreConstants;
import org.eclipse.mylyn.internal.tasks.core.LocalTask;
import org.eclipse.mylyn.tasks.core.ITask;

public final class TasksUiUtil {

	private TasksUiUtil() {
	}

	/** Whether the task is a new local task, not yet submitted, made for a repository of that connector kind. */
	public static boolean isOutgoingNewTask(ITask task, String connectorKind) {
		return task instanceof LocalTask
				&& connectorKind.equals(task.getAttribute(ITasksCoreConstants.ATTRIBUTE_OUTGOING_NEW_CONNECTOR_KIND));
	}
}
