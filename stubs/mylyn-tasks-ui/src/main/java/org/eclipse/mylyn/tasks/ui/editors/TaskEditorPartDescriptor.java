/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): describes a
 * part of a task editor page. This stand-in lays the parts out in order and does not use the path.
 */
package org.eclipse.mylyn.tasks.ui.editors;

public abstract class TaskEditorPartDescriptor {

	private final String id;

	public TaskEditorPartDescriptor(String id) {
		this.id = id;
	}

	public abstract AbstractTaskEditorPart createPart();

	public String getId() {
		return id;
	}

	public TaskEditorPartDescriptor setPath(String path) {
		return this;
	}
}
