/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the task editor,
 * one page from each page factory contributed to the editors extension point that takes the task.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.forms.editor.FormEditor;

public class TaskEditor extends FormEditor {

	public static final String ID_EDITOR = "org.eclipse.mylyn.tasks.ui.editors.task";

	protected void addPages() {
		setPartName(getEditorInput().getName());
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.mylyn.tasks.ui.editors")) {
			try {
				AbstractTaskEditorPageFactory factory = (AbstractTaskEditorPageFactory) element
						.createExecutableExtension("class");
				if (factory.canCreatePageFor(getTaskEditorInput())) {
					int index = addPage(factory.createPage(this));
					setPageImage(index, factory.getPageImage());
					setPageText(index, factory.getPageText());
				}
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
	}

	public TaskEditorInput getTaskEditorInput() {
		return (TaskEditorInput) getEditorInput();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
