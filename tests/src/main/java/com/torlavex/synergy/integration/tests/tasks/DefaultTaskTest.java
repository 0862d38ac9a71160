/*
 * Checks the default task through the toolbar's Select Task and Show Task actions and the task
 * view's Set Default Task action. The toolbar helper runs a workbench window action with one
 * dialog handler and returns the titles handled; select picks a task's row in the Select Task
 * wizard and finishes it. The first test selects a task, renames it through Properties, switches
 * to another through the Mine query and clears the default with the none row, reading the default
 * task back from the store after each step. The second test checks that the Properties wizard
 * lists a fixed task once after its connection is chosen again.
 */
package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.field;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.finish;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.withDialogs;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.wizardPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskSetDefTaskAction;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.toolbar.SelectTaskAction;
import com.torlavex.synergy.integration.ui.toolbar.ShowTaskAction;

/** Select, show, update and clear the default task (toolbar and task view). */
public class DefaultTaskTest {

	/**
	 * init must come before run; run gets null in place of the workbench's action proxy.
	 */
	private static List<String> toolbar(IWorkbenchWindowActionDelegate action, String title, java.util.function.Consumer<Shell> user) throws Exception {
		return withDialogs(Map.of(title, user), () -> {
			action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			action.run(null);
			return null;
		});
	}

	/** Picks the Select Task wizard's row whose first column is the task. */
	private static void select(Shell s, String task) {
		Table table = field(wizardPage(s), "table");
		// The loop goes on past a match; if no row's first column equals the task, nothing is
		// selected and finish still runs.
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText(0).equals(task)) {
				table.select(i);
			}
		}
		finish(s);
	}

	@Test
	public void defaultTaskIsSelectedUpdatedKeepingItsDueDateAndCleared() throws Exception {
		try (TaskFixture f = new TaskFixture("DefTask")) {
			Calendar next = Calendar.getInstance();
			next.add(Calendar.MONTH, 1);
			next.set(Calendar.DAY_OF_MONTH, 20);
			// The due date is the 20th of next month, formatted with the default SimpleDateFormat
			// pattern, the same form in which est_completion_date is read back.
			String due = new SimpleDateFormat().format(next.getTime());
			String cr = f.newChangeRequest("Related");
			// Only first gets a due date and the change request, so the Properties checks below
			// can see that both are kept.
			String first = f.api.createTask(f.name, "First", "dev", "1.0", "high", "core", "linux", "2", due, "one", new ArrayList<String>(List.of(cr)));
			String second = f.api.createTask(f.name, "Second", "dev", "1.0", "high", "core", "linux", "2", "", "two", null);

			assertEquals(List.of("Select Task"), toolbar(new SelectTaskAction(), "Select Task", s -> select(s, first)));
			// The default task reads back as number, colon, space, synopsis.
			assertEquals(first + ": First", f.api.getDefaultTask(f.name));

			String[] crs = new String[1];
			assertEquals(List.of("Properties"), toolbar(new ShowTaskAction(), "Properties", s -> {
				// crList is read before the rename, while the page still shows the task as it was
				// loaded.
				crs[0] = String.join(",", ((org.eclipse.swt.widgets.List) field(wizardPage(s), "crList")).getItems());
				((Text) field(wizardPage(s), "taskSynopsisText")).setText("First, renamed");
				finish(s);
			}));
			// Updating through Properties changes the synopsis but keeps the due date given at
			// creation.
			assertEquals(List.of("First, renamed", due), f.task(first, "task_synopsis", "est_completion_date"));
			assertEquals(cr, crs[0]);

			// Default task mode is off only while Mine is added and used, and is restored in
			// finally.
			boolean mode = UIPlugin.getDefTaskMode();
			UIPlugin.setDefTaskMode(false);
			try {
				f.addQuery("Mine", "status='task_assigned'");
				run(new CMSTaskSetDefTaskAction(), UIPlugin.getTaskViewInstance().getViewer().getTree(), f.name, "Mine", second);
			} finally {
				UIPlugin.setDefTaskMode(mode);
			}
			assertEquals(second + ": Second", f.api.getDefaultTask(f.name));

			// The row whose first column is none clears the default task, which the store then
			// reports as NONE.
			toolbar(new SelectTaskAction(), "Select Task", s -> select(s, "none"));
			assertEquals("NONE", f.api.getDefaultTask(f.name));
		}
	}

	@Test
	public void reloadingTheDefaultTasksPropertiesListsItsFixedTaskOnce() throws Exception {
		try (TaskFixture f = new TaskFixture("FixTask")) {
			String fixed = f.api.createTask(f.name, "Broken", "dev", "1.0", "high", "core", "linux", "2", "", "b", null);
			String fix = f.api.createTask(f.name, "Fix", "dev", "1.0", "high", "core", "linux", "2", "", "f", null);
			// fixed is checked in before fix is assigned to fix it, and assignTaskToFix must
			// report success.
			f.api.checkinTask(f.name, fixed, "done", "1");
			assertTrue(f.api.assignTaskToFix(f.name, fix, fixed, "probtrac"));
			f.api.setDefaultTask(f.name, fix);

			List<String> listed = new ArrayList<>();
			toolbar(new ShowTaskAction(), "Properties", s -> {
				// choosing the connection again reloads the task, as a user switching connections does
				Combo connection = field(wizardPage(s), "connectionCombo");
				// A Selection event on the combo, with its text unchanged, reloads the task, which
				// is the path that fills fixTaskList.
				connection.notifyListeners(SWT.Selection, new Event());
				listed.addAll(List.of(((org.eclipse.swt.widgets.List) field(wizardPage(s), "fixTaskList")).getItems()));
				s.close();
			});
			// Exactly one entry: reloading must not add the fixed task a second time.
			assertEquals(List.of(fixed), listed);
		}
	}
}
