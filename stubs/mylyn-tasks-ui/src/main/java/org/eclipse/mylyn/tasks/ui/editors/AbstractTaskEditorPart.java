/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): a part of a task
 * editor page, showing the task's data in a section.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractTaskEditorPart extends AbstractFormPart {

	/** Set by the page before createControl. */
	TaskData taskData;

	/** Set by the page before createControl. */
	AbstractTaskEditorPage taskEditorPage;

	private String partName;

	public abstract void createControl(Composite parent, FormToolkit toolkit);

	public TaskData getTaskData() {
		return taskData;
	}

	public AbstractTaskEditorPage getTaskEditorPage() {
		return taskEditorPage;
	}

	protected void setPartName(String partName) {
		this.partName = partName;
	}

	protected Section createSection(Composite parent, FormToolkit toolkit, boolean expandedState) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE
				| (expandedState ? ExpandableComposite.EXPANDED : 0));
		section.setText(partName);
		return section;
	}

	/** Places the part's section on the page. */
	protected void setSection(FormToolkit toolkit, Section section) {
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}
}
