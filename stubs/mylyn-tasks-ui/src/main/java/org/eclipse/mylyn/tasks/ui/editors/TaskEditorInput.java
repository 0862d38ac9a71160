/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the input of
 * the task editor, a task of a repository.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TaskEditorInput implements IEditorInput {

	private final TaskRepository taskRepository;

	private final ITask task;

	public TaskEditorInput(TaskRepository taskRepository, ITask task) {
		this.taskRepository = taskRepository;
		this.task = task;
	}

	public ITask getTask() {
		return task;
	}

	public TaskRepository getTaskRepository() {
		return taskRepository;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return task.getTaskId() + ": " + task.getSummary();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
