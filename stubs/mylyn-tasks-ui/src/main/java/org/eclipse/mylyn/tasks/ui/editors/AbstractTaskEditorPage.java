/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): a task editor
 * page. It gets the task's data from the connector and shows the parts of createPartDescriptors in
 * order; of the host's own parts (attributes, attachments, comments ...) only the attachments part
 * is in this stand-in.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.mylyn.internal.tasks.ui.editors.TaskEditorAttachmentPart;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

public abstract class AbstractTaskEditorPage extends FormPage {

	public static final String ID_PART_ATTACHMENTS = "org.eclipse.mylyn.tasks.ui.editors.parts.attachments";

	private final String connectorKind;

	public AbstractTaskEditorPage(TaskEditor editor, String connectorKind) {
		super(editor, TaskEditor.ID_EDITOR + "." + connectorKind, connectorKind);
		this.connectorKind = connectorKind;
	}

	protected Set<TaskEditorPartDescriptor> createPartDescriptors() {
		Set<TaskEditorPartDescriptor> descriptors = new LinkedHashSet<TaskEditorPartDescriptor>();
		descriptors.add(new TaskEditorPartDescriptor(ID_PART_ATTACHMENTS) {
			public AbstractTaskEditorPart createPart() {
				return new TaskEditorAttachmentPart();
			}
		});
		return descriptors;
	}

	protected void createFormContent(IManagedForm managedForm) {
		TaskEditorInput input = ((TaskEditor) getEditor()).getTaskEditorInput();
		TaskData taskData;
		try {
			taskData = TasksUi.getRepositoryManager().getRepositoryConnector(connectorKind)
					.getTaskData(input.getTaskRepository(), input.getTask().getTaskId(), new NullProgressMonitor());
		} catch (CoreException e) {
			managedForm.getForm().setMessage(e.getMessage(), IMessageProvider.ERROR);
			return;
		}
		Composite body = managedForm.getForm().getBody();
		body.setLayout(new GridLayout());
		for (TaskEditorPartDescriptor descriptor : createPartDescriptors()) {
			AbstractTaskEditorPart part = descriptor.createPart();
			part.taskData = taskData;
			part.taskEditorPage = this;
			managedForm.addPart(part);
			part.createControl(body, managedForm.getToolkit());
		}
	}
}
