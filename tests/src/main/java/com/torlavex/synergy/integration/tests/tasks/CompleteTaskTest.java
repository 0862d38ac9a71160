/*
 * Checks that Complete Task, started from the toolbar, the task view and the CR view, marks a task
 * completed, checks in its checked-out object and drops it from a task query. Three tasks are
 * made, and only the third is tied to a change request. For each task in turn the test makes it
 * the default task, checks out the shared file under it, refreshes the views and passes the action
 * to the complete helper. That helper finishes the Complete Task dialog, then polls the store and
 * the task view until the change shows. Default task mode is off for the run and restored
 * afterwards.
 */
package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.children;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.finish;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.runCR;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.withDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestCompleteTaskAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCompleteTaskAction;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.toolbar.CheckinTaskAction;

/** Complete Task from the toolbar, the task view and the CR view. */
public class CompleteTaskTest {

	/**
	 * The action must open a dialog titled Complete Task exactly once, and the handler finishes
	 * it.
	 */
	private static void complete(TaskFixture f, String task, Tree tasks, Callable<?> action) throws Exception {
		assertEquals(List.of("Complete Task"), withDialogs(Map.of("Complete Task", TaskFixture::finish), action));
		// Polls up to 100 times at 50 ms, about five seconds, because the status can change after
		// the action returns; the assert below then reports a timeout as a plain mismatch.
		for (int i = 0; i < 100 && !f.task(task, "status").get(0).equals("completed"); i++) {
			Thread.sleep(50);
		}
		assertEquals(List.of("completed"), f.task(task, "status"));
		// The file checked out under the task must now be in the integrate state, showing that
		// Complete Task also checked in the task's object.
		assertEquals(List.of("integrate"), List.of(f.api.getTaskRelatedObjectInfo(f.name, task, "%status")));
		// Waits in the same way for the Mine query, whose condition is status='task_assigned', to
		// stop listing a label that starts with the task number and a colon.
		for (int i = 0; i < 100 && children(tasks, f.name, "Mine").toString().contains(task + ":"); i++) {
			Thread.sleep(50);
		}
		assertFalse(children(tasks, f.name, "Mine").toString().contains(task + ":"));
	}

	@Test
	public void completedTaskChecksInItsObjectsAndLeavesTheViews() throws Exception {
		// The old mode is saved here and restored in finally, so later tests find it as before.
		boolean mode = UIPlugin.getDefTaskMode();
		UIPlugin.setDefTaskMode(false);
		try (TaskFixture f = new TaskFixture("Complete")) {
			File file = f.addFile("ct");
			String cr = f.newChangeRequest("To complete");
			f.addQuery("Mine", "status='task_assigned'");
			Tree tasks = UIPlugin.getTaskViewInstance().getViewer().getTree();
			Tree crs = UIPlugin.getChangeRequestViewInstance().getViewer().getTree();

			String[] task = new String[3];
			for (int i = 0; i < 3; i++) {
				// Only task 2 is created related to the change request, so only the CR view run
				// can select a task under To complete.
				task[i] = f.api.createTask(f.name, "Task " + i, "dev", "1.0", "high", "core", "linux", "1", "", "", i == 2 ? new ArrayList<String>(List.of(cr)) : null);
			}
			f.api.setDefaultTask(f.name, task[0]);
			// Each checkout comes after setDefaultTask and uses its own comment, so Complete Task
			// has an object to check in; Refresh All then lets both views show the new state.
			f.api.checkout(f.name, file.getPath(), "zero");
			TaskFixture.refresh();
			complete(f, task[0], tasks, () -> {
				CheckinTaskAction toolbar = new CheckinTaskAction();
				toolbar.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				toolbar.run(null);
				return null;
			});

			f.api.setDefaultTask(f.name, task[1]);
			f.api.checkout(f.name, file.getPath(), "one");
			TaskFixture.refresh();
			complete(f, task[1], tasks, () -> {
				run(new CMSTaskCompleteTaskAction(), tasks, f.name, "Mine", task[1]);
				return null;
			});

			f.api.setDefaultTask(f.name, task[2]);
			f.api.checkout(f.name, file.getPath(), "two");
			TaskFixture.refresh();
			complete(f, task[2], tasks, () -> {
				// The CR view path selects the task under its change request before running the
				// action.
				runCR(new CMSChangeRequestCompleteTaskAction(), crs, f.name, "My Assigned", "To complete", task[2]);
				return null;
			});
			// The completed task stays under its change request in the CR view, even though it has
			// left the Mine query.
			assertEquals(1, children(crs, f.name, "My Assigned", "To complete").size());
		} finally {
			UIPlugin.setDefTaskMode(mode);
		}
	}
}
