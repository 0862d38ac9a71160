/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): makes a page of
 * the task editor, contributed as pageFactory to the editors extension point.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.editor.IFormPage;

public abstract class AbstractTaskEditorPageFactory {

	public abstract boolean canCreatePageFor(TaskEditorInput input);

	public abstract IFormPage createPage(TaskEditor parentEditor);

	public abstract Image getPageImage();

	public abstract String getPageText();
}
