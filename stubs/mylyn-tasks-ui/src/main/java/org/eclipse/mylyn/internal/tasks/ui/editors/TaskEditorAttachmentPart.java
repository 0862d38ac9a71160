/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): the attachments
 * part of a task editor page. It lists the attachments of the task's data; Upload... posts a file
 * the user chooses, with the description the user gives, by tasks.core's own submit job (which runs
 * the connector's attachment handler and takes the task's data again); Download... writes the
 * chosen attachment, as the handler hands it on, to a file the user names.
 */
package org.eclipse.mylyn.internal.tasks.ui.editors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.mylyn.internal.tasks.core.data.FileTaskAttachmentSource;
import org.eclipse.mylyn.internal.tasks.ui.TaskRepositoriesHandler;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttachmentMapper;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.sync.SubmitJob;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.AbstractTaskEditorPart;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Lists the attachment attributes of the task's data in a table, posts a chosen file through
 * tasks.core's submit job and redraws the table from the task data manager once that job is done,
 * and saves a selected attachment's content, as the connector's attachment handler gives it, to a
 * file the user names. In this stub Upload... asks only for a file and a description and posts at
 * once, unlike Mylyn, which opens its attachment wizard.
 */
public class TaskEditorAttachmentPart extends AbstractTaskEditorPart {

	private Table table;

	public TaskEditorAttachmentPart() {
		setPartName("Attachments");
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		Section section = createSection(parent, toolkit, true);
		Composite composite = toolkit.createComposite(section);
		composite.setLayout(new GridLayout(2, false));
		table = toolkit.createTable(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		for (String column : new String[] { "Name", "Description", "Size", "Creator" }) {
			new TableColumn(table, SWT.NONE).setText(column);
		}
		Button upload = toolkit.createButton(composite, "Upload...", SWT.PUSH);
		upload.addListener(SWT.Selection, e -> upload());
		Button download = toolkit.createButton(composite, "Download...", SWT.PUSH);
		download.addListener(SWT.Selection, e -> download());
		section.setClient(composite);
		setSection(toolkit, section);
		list(getTaskData());
	}

	/** One row a task attribute of the attachment type, the row's data being that attribute. */
	private void list(TaskData taskData) {
		table.removeAll();
		List<TaskAttribute> attachments = taskData.getAttributeMapper().getAttributesByType(taskData,
				TaskAttribute.TYPE_ATTACHMENT);
		for (TaskAttribute attribute : attachments) {
			TaskAttachmentMapper attachment = TaskAttachmentMapper.createFrom(attribute);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { attachment.getFileName(), attachment.getDescription(),
					String.valueOf(attachment.getLength()),
					attachment.getAuthor() == null ? "" : attachment.getAuthor().getPersonId() });
			item.setData(attribute);
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		table.getParent().layout(true);
		getManagedForm().reflow(true);
	}

	private void upload() {
		FileDialog dialog = new FileDialog(table.getShell(), SWT.OPEN);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		InputDialog description = new InputDialog(table.getShell(), "Upload", "Description:", "", null);
		if (description.open() != Window.OK) {
			return;
		}
		FileTaskAttachmentSource source = new FileTaskAttachmentSource(new File(path));
		source.setDescription(description.getValue());
		final TaskEditorInput input = input();
		final SubmitJob job = TaskRepositoriesHandler.JOBS.createSubmitTaskAttachmentJob(
				TasksUi.getRepositoryManager().getRepositoryConnector(input.getTaskRepository().getConnectorKind()),
				input.getTaskRepository(), input.getTask(), source, "", null);
		// the job takes the task's data again once posted; the list shows it when the job is done
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				table.getDisplay().asyncExec(() -> uploaded(job, input.getTask()));
			}
		});
		job.schedule();
	}

	private void uploaded(SubmitJob job, ITask task) {
		if (table.isDisposed()) {
			return;
		}
		try {
			if (job.getStatus() != null) {
				throw new CoreException(job.getStatus());
			}
			list(TaskRepositoriesHandler.DATA.getTaskData(task));
		} catch (CoreException e) {
			ErrorDialog.openError(table.getShell(), "Upload", null, e.getStatus());
		}
	}

	private void download() {
		if (table.getSelectionCount() == 0) {
			MessageDialog.openInformation(table.getShell(), "Download", "Select an attachment to download.");
			return;
		}
		TaskAttribute attribute = (TaskAttribute) table.getSelection()[0].getData();
		FileDialog dialog = new FileDialog(table.getShell(), SWT.SAVE);
		dialog.setFileName(TaskAttachmentMapper.createFrom(attribute).getFileName());
		String path = dialog.open();
		if (path == null) {
			return;
		}
		TaskEditorInput input = input();
		TaskRepository repository = input.getTaskRepository();
		ITask task = input.getTask();
		try (InputStream in = TasksUi.getRepositoryManager().getRepositoryConnector(repository.getConnectorKind())
				.getTaskAttachmentHandler().getContent(repository, task, attribute, new NullProgressMonitor())) {
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		} catch (CoreException e) {
			ErrorDialog.openError(table.getShell(), "Download", null, e.getStatus());
		} catch (IOException e) {
			MessageDialog.openError(table.getShell(), "Download", e.getMessage());
		}
	}

	private TaskEditorInput input() {
		return ((TaskEditor) getTaskEditorPage().getEditor()).getTaskEditorInput();
	}
}
