/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the page of a
 * query wizard, holding the query it edits (null for a new one).
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public abstract class AbstractRepositoryQueryPage extends WizardPage {

	private final TaskRepository taskRepository;

	private final IRepositoryQuery query;

	public AbstractRepositoryQueryPage(String pageName, TaskRepository taskRepository) {
		this(pageName, taskRepository, null);
	}

	public AbstractRepositoryQueryPage(String pageName, TaskRepository taskRepository, IRepositoryQuery query) {
		super(pageName);
		this.taskRepository = taskRepository;
		this.query = query;
	}

	public abstract String getQueryTitle();

	/** Copies the page's title and query into the query. */
	public abstract void applyTo(IRepositoryQuery query);

	public TaskRepository getTaskRepository() {
		return taskRepository;
	}

	public IRepositoryQuery getQuery() {
		return query;
	}
}
