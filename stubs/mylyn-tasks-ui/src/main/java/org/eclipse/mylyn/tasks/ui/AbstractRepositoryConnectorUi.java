/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the UI side of a
 * connector, contributed as connectorUi to the repositories extension point.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;

public abstract class AbstractRepositoryConnectorUi {

	public abstract String getConnectorKind();

	/** The settings page of a new repository (null) or of the given one. */
	public abstract ITaskRepositoryPage getSettingsPage(TaskRepository taskRepository);

	/** The wizard that makes a new query (null) or edits the given one. */
	public abstract IWizard getQueryWizard(TaskRepository taskRepository, IRepositoryQuery queryToEdit);

	public abstract IWizard getNewTaskWizard(TaskRepository taskRepository, ITaskMapping selection);

	public abstract boolean hasSearchPage();
}
