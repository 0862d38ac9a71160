/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the base of a
 * connector's new-task wizard.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.ui.INewWizard;

public abstract class NewTaskWizard extends Wizard implements INewWizard {

	private final TaskRepository taskRepository;

	/** The mapping holds initial values for the new task; this stand-in hands none on. */
	public NewTaskWizard(TaskRepository taskRepository, ITaskMapping taskSelection) {
		this.taskRepository = taskRepository;
		setWindowTitle("New Task");
	}

	public TaskRepository getTaskRepository() {
		return taskRepository;
	}
}
