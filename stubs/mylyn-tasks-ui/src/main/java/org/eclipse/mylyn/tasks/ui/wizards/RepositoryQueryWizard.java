/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the query
 * wizard; on finish its page updates the query it edits, or a new query joins the host's task list.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.ui.TaskRepositoriesHandler;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class RepositoryQueryWizard extends Wizard {

	private final TaskRepository repository;

	public RepositoryQueryWizard(TaskRepository repository) {
		this.repository = repository;
		setWindowTitle("Query");
	}

	public boolean performFinish() {
		AbstractRepositoryQueryPage page = (AbstractRepositoryQueryPage) getStartingPage();
		IRepositoryQuery query = page.getQuery();
		if (query == null) {
			query = TaskRepositoriesHandler.MODEL.createRepositoryQuery(repository);
			page.applyTo(query);
			TaskRepositoriesHandler.TASK_LIST.addQuery((RepositoryQuery) query);
		} else {
			page.applyTo(query);
		}
		return true;
	}
}
