/*
 * Stand-in for the part of Mylyn's tasks.ui that hosts a connector (part of the Eclipse host; no
 * registry serves it), in one short piece behind the menu entry Tasks > Add Task Repository...:
 * it adds a task repository through the connector UI's settings page, makes a query with its query
 * wizard, synchronizes the repository's queries with tasks.core's own job (which runs the
 * connector's performQuery), on the user's asking opens the query again in the query wizard to
 * edit it and synchronizes again, opens the task editor on the first task, runs the new-task
 * wizard and activates the first task (tasks.core calls the contributed activation listeners). The
 * task list, task data and activity are those of the real tasks.core, kept for this session only.
 */
package org.eclipse.mylyn.internal.tasks.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.internal.tasks.core.RepositoryModel;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.core.TaskActivityManager;
import org.eclipse.mylyn.internal.tasks.core.TaskJobFactory;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.internal.tasks.core.data.SynchronizationManger;
import org.eclipse.mylyn.internal.tasks.core.data.TaskDataManager;
import org.eclipse.mylyn.internal.tasks.core.data.TaskDataStore;
import org.eclipse.mylyn.internal.tasks.core.sync.SynchronizeQueriesJob;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class TaskRepositoriesHandler extends AbstractHandler {

	static final TaskRepositoryManager MANAGER = (TaskRepositoryManager) TasksUi.getRepositoryManager();

	public static final TaskList TASK_LIST = new TaskList();

	public static final RepositoryModel MODEL = new RepositoryModel(TASK_LIST, MANAGER);

	static final TaskActivityManager ACTIVITY = new TaskActivityManager(MANAGER, TASK_LIST);

	public static final TaskDataManager DATA = new TaskDataManager(new TaskDataStore(MANAGER), MANAGER, TASK_LIST,
			ACTIVITY, new SynchronizationManger(MODEL));

	/** Makes tasks.core's own jobs, as the attachments part of the task editor submits an attachment. */
	public static final TaskJobFactory JOBS = new TaskJobFactory(TASK_LIST, DATA, MANAGER, MODEL);

	static {
		DATA.setDataPath(Platform.getStateLocation(Platform.getBundle("org.eclipse.mylyn.tasks.ui")).toOSString());
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		AbstractRepositoryConnectorUi ui = connectorUi();
		final ITaskRepositoryPage page = ui.getSettingsPage(null);
		final TaskRepository[] added = new TaskRepository[1];
		final String kind = ui.getConnectorKind();
		Wizard settings = new Wizard() {
			public boolean performFinish() {
				added[0] = new TaskRepository(kind, page.getRepositoryUrl());
				page.applyTo(added[0]);
				MANAGER.addRepository(added[0]);
				return true;
			}
		};
		settings.setWindowTitle("Add Task Repository");
		settings.addPage(page);
		if (new WizardDialog(shell, settings).open() != Window.OK
				|| new WizardDialog(shell, ui.getQueryWizard(added[0], null)).open() != Window.OK) {
			return null;
		}
		Set<RepositoryQuery> queries = TASK_LIST.getRepositoryQueries(added[0].getRepositoryUrl());
		List<ITask> tasks = new ArrayList<ITask>();
		StringBuilder text = new StringBuilder();
		// synchronizes again each time the user edits the query in the connector's query wizard
		do {
			new SynchronizeQueriesJob(TASK_LIST, DATA, MODEL, MANAGER.getRepositoryConnector(kind), added[0], queries)
					.run(new NullProgressMonitor());
			tasks.clear();
			text.setLength(0);
			for (RepositoryQuery query : queries) {
				text.append(query.getSummary()).append('\n');
				for (ITask task : query.getChildren()) {
					tasks.add(task);
					text.append("  ").append(task.getTaskId()).append(": ").append(task.getSummary()).append('\n');
				}
			}
		} while (new MessageDialog(shell, "Synchronized", null, text.toString(), MessageDialog.INFORMATION,
				new String[] { IDialogConstants.OK_LABEL, "Edit Query..." }, 0).open() == 1
				&& new WizardDialog(shell, ui.getQueryWizard(added[0], queries.iterator().next())).open() == Window.OK);
		if (!tasks.isEmpty()) {
			try {
				HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage()
						.openEditor(new TaskEditorInput(added[0], tasks.get(0)), TaskEditor.ID_EDITOR);
			} catch (CoreException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		new WizardDialog(shell, ui.getNewTaskWizard(added[0], null)).open();
		if (!tasks.isEmpty()) {
			ACTIVITY.activateTask(tasks.get(0));
		}
		return null;
	}

	/** The UI of the first connector contributed to the repositories extension point. */
	private static AbstractRepositoryConnectorUi connectorUi() throws ExecutionException {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.mylyn.tasks.ui.repositories")) {
			if (element.getName().equals("connectorUi")) {
				try {
					return (AbstractRepositoryConnectorUi) element.createExecutableExtension("class");
				} catch (CoreException e) {
					throw new ExecutionException(e.getMessage(), e);
				}
			}
		}
		throw new ExecutionException("No task repository connector is installed.");
	}
}
