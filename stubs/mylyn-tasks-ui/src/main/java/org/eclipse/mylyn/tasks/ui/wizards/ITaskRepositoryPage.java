/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the settings
 * page of a task repository, as the host reads it when the wizard finishes.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public interface ITaskRepositoryPage extends IWizardPage {

	String getRepositoryUrl();

	/** Copies the page's settings into the repository. */
	void applyTo(TaskRepository repository);
}
