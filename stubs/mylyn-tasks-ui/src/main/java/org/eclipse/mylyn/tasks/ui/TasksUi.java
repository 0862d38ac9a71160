/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): only what the
 * connector plug-ins call. The repository manager is the real one of tasks.core, holding the
 * connectors that tasks.core's own loader reads from the repositories extension points.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.RepositoryModel;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.internal.tasks.core.externalization.TaskListExternalizer;
import org.eclipse.mylyn.internal.tasks.core.util.RepositoryConnectorLoader;
import org.eclipse.mylyn.tasks.core.IRepositoryManager;

public final class TasksUi {

	private static TaskRepositoryManager repositoryManager;

	private TasksUi() {
	}

	public static synchronized IRepositoryManager getRepositoryManager() {
		if (repositoryManager == null) {
			// set first: a connector's bundle that starts while its classes load asks for it again
			repositoryManager = new TaskRepositoryManager();
			new RepositoryConnectorLoader().registerConnectors(repositoryManager,
					new TaskListExternalizer(new RepositoryModel(new TaskList(), repositoryManager), repositoryManager));
		}
		return repositoryManager;
	}
}
