/*
 * Drives the connector's query wizard on an existing, empty query, then synchronizes that query
 * and checks the tasks it finds. Two tasks are created first. The wizard opens without blocking on
 * the UI thread, and its title and query-string fields are filled. Finishing must rename the query
 * and set its query string, while the task list still holds one query. Synchronizing must then
 * place both tasks under the query, with their summaries, priority and stored attributes.
 */
package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** A query edited in the connector's query wizard and synchronized holds the tasks, with their attributes. */
public class MylynQueryTest {

	@Test
	public void editedQuerySynchronizesToTheTasksWithTheirAttributes() throws Exception {
		final TaskRepository repository = MylynFixture.repository("Mylyn Query");
		final String first = MylynFixture.createTask("Mylyn Query", "Mylyn query one", "high");
		final String second = MylynFixture.createTask("Mylyn Query", "Mylyn query two", "low");
		// Cast to the concrete class so it can go into the task list and its children can be read
		// after synchronizing.
		final RepositoryQuery query = (RepositoryQuery) MylynFixture.MODEL.createRepositoryQuery(repository);
		MylynFixture.TASK_LIST.addQuery(query);
		// For task ids 12 and 13 this is task_number='12' or task_number='13'.
		final String queryString = "task_number='" + first + "' or task_number='" + second + "'";
		MylynFixture.ui(new MylynFixture.Body() {
			public void run() throws Exception {
				IWizard wizard = MylynFixture.connectorUi().getQueryWizard(repository, query);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				// Without this, open() would run the dialog's own event loop until it closed, and
				// the fields below would never be filled.
				dialog.setBlockOnOpen(false);
				dialog.open();
				// what the Select Query dialog puts into the page
				MylynFixture.after(dialog.getShell(), "Query Title", Text.class).setText("Both tasks");
				MylynFixture.after(dialog.getShell(), "Query String", Text.class).setText(queryString);
				assertTrue(wizard.canFinish());
				assertTrue(wizard.performFinish());
				dialog.close();
			}
		});
		// The summary is the entered title followed by " - " and the repository name.
		assertEquals("Both tasks - Mylyn Query", query.getSummary());
		assertEquals(queryString, query.getUrl());
		// One query here shows the wizard updated the query added above rather than adding
		// another.
		assertEquals(1, MylynFixture.TASK_LIST.getRepositoryQueries("Mylyn Query").size());

		// a synchronization before: only the tasks that this query finds changed since then are taken
		repository.setSynchronizationTimeStamp("01/01/20 12:00 AM");
		MylynFixture.synchronize(repository, query);
		Map<String, ITask> tasks = new HashMap<String, ITask>();
		for (ITask task : query.getChildren()) {
			tasks.put(task.getTaskId(), task);
		}
		assertEquals(2, tasks.size());
		assertEquals("Mylyn query one", tasks.get(first).getSummary());
		assertEquals("high", tasks.get(first).getPriority());
		assertEquals("Mylyn query two", tasks.get(second).getSummary());
		// Release and description are read from the stored task data, not from the task itself.
		TaskData data = MylynFixture.DATA.getTaskData(tasks.get(second));
		assertEquals("low", data.getRoot().getAttribute("priority").getValue());
		assertEquals("1.0", data.getRoot().getAttribute("release").getValue());
		assertEquals("Mylyn query two described", data.getRoot().getAttribute("description").getValue());
	}
}
