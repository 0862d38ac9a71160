/*
 * Checks that the Create Task wizard, opened from the toolbar, the task view and the CR view,
 * stores every field the user entered, and that a blank synopsis is refused. The create helper
 * runs an action through withDialogs with two handlers: one fills the Create Task wizard, whose
 * date button opens Select Date, and the other picks a day there. fillAndCreate records each value
 * in entered in the same order as the attributes create reads back, so the two lists compare
 * directly. The new task is found as the default task after creation, and a task made from the CR
 * view must be related to that change request.
 */
package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.field;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.finish;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.runCR;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.withDialogs;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.wizardPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestCreateTaskAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSCreateTaskAction;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.toolbar.CreateTaskAction;

/** Create Task from the toolbar, the task view and the CR view (CreateTaskWizard). */
public class CreateTaskTest {

	/** What the user entered: synopsis, resolver, release, priority, subsystem, platform, effort, due date, description. */
	private final List<String> entered = new ArrayList<String>();

	/** Fills the wizard as a user does, the due date picked in its calendar, and presses Create. */
	private void fillAndCreate(Shell s, String synopsis) {
		Object page = wizardPage(s);
		// entered is cleared on each call, because one test instance runs three creations in a
		// row.
		entered.clear();
		((Text) field(page, "taskSynopsisText")).setText(synopsis);
		entered.add(synopsis);
		// Each combo gets its last item, whatever the connection offers, and the text it then
		// shows is what the store must hold.
		for (String name : new String[] { "resolverCombo", "releaseCombo", "priorityCombo", "subsystemCombo", "platformCombo" }) {
			Combo combo = field(page, name);
			combo.select(combo.getItemCount() - 1);
			entered.add(combo.getText());
		}
		((Text) field(page, "estimatedEffortText")).setText("3");
		entered.add("3");
		((Button) field(page, "selectEstimatedDateButton")).notifyListeners(SWT.Selection, new Event());
		// The date text is read only after the button's listener has returned, and by then the
		// Select Date handler has picked a day; create later checks that it is the 20th.
		entered.add(((Text) field(page, "estimatedDateText")).getText());
		((Text) field(page, "taskDescriptionText")).setText("all of it");
		entered.add("all of it");
		finish(s);
	}

	/** The calendar: picks the 20th of next month, as a double-click on that day does. */
	private static void pickDate(Shell calendar) {
		// Calendar.add keeps the date valid: run on 31 January, it gives a day in February, and
		// the day is then set to the 20th.
		DateTime day = find(calendar, DateTime.class);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// setDate takes a zero-based month, the same numbering as Calendar.MONTH, so the value
		// passes through unchanged.
		day.setDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 20);
		day.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/**
	 * Depth-first search that returns the first control of the type, starting with the control
	 * itself, or null if there is none.
	 */
	private static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				T t = find(k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private String create(TaskFixture f, String synopsis, Callable<?> action) throws Exception {
		// The Select Date handler defers pickDate with asyncExec, so the poll that found the shell
		// returns before the calendar is answered.
		List<String> seen = withDialogs(Map.of("Create Task", s -> fillAndCreate(s, synopsis), "Select Date", s -> s.getDisplay().asyncExec(() -> pickDate(s))), action);
		// Only the first two titles are checked, in the order they opened: the wizard, then its
		// calendar.
		assertEquals(List.of("Create Task", "Select Date"), seen.subList(0, 2));
		// The default task reads as number, colon, space, synopsis, so "12: From the toolbar"
		// gives the number "12".
		String task = f.api.getDefaultTask(f.name).split(":")[0];
		assertEquals(entered, f.task(task, "task_synopsis", "resolver", "release", "priority", "task_subsys", "platform", "est_duration",
				"est_completion_date", "task_description"));
		Calendar due = Calendar.getInstance();
		// The stored due date is parsed with the default SimpleDateFormat pattern, the form the
		// wizard's date text holds, and must fall on the 20th as picked.
		due.setTime(new SimpleDateFormat().parse(entered.get(7)));
		assertEquals(20, due.get(Calendar.DAY_OF_MONTH));
		return task;
	}

	@Test
	public void taskCreatedFromTheToolbarAndBothViewsHoldsEveryField() throws Exception {
		try (TaskFixture f = new TaskFixture("Create")) {
			create(f, "From the toolbar", () -> {
				CreateTaskAction toolbar = new CreateTaskAction();
				toolbar.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				toolbar.run(null);
				return null;
			});
			// The connection is expanded and selected before the view's action runs, because the
			// action works on the view's current selection.
			expand(UIPlugin.getTaskViewInstance().getViewer().getTree(), f.name);
			create(f, "From the task view", () -> {
				run(new CMSCreateTaskAction());
				return null;
			});
			String cr = f.newChangeRequest("Needs a task");
			// Here the change request itself is selected, so the task made from the CR view should
			// be related to it, as the last assert checks.
			expand(UIPlugin.getChangeRequestViewInstance().getViewer().getTree(), f.name, "My Assigned", "Needs a task");
			String task = create(f, "From the CR view", () -> {
				runCR(new CMSChangeRequestCreateTaskAction());
				return null;
			});
			// getTaskRelatedCRs returns rows of the requested attributes, and the first row's
			// problem_number must be this change request.
			assertEquals(List.of(cr), List.of(f.api.getTaskRelatedCRs(f.name, task, new ArrayList<String>(List.of("problem_number"))).get(0).get(0)));
		}
	}

	@Test
	public void emptySynopsisIsRefused() throws Exception {
		try (TaskFixture f = new TaskFixture("NoSynopsis")) {
			// A synopsis of two spaces counts as empty: after finish the wizard is still visible,
			// and a Synergy message appears, which the second handler closes.
			List<String> seen = withDialogs(Map.of("Create Task", s -> {
				((Text) field(wizardPage(s), "taskSynopsisText")).setText("  ");
				finish(s);
				assertTrue(s.isVisible());
				s.close();
			}, "Synergy", Shell::close), () -> {
				run(new CMSCreateTaskAction());
				return null;
			});
			assertEquals(List.of("Create Task", "Synergy"), seen);
			// No task with status task_assigned exists, so nothing was created.
			assertEquals(0, f.api.taskQuery(f.name, "status='task_assigned'", new ArrayList<String>(List.of("task_synopsis")), "|", "\n").length);
		}
	}
}
