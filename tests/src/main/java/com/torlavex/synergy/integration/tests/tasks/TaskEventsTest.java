/*
 * Checks that setting and clearing the default task through the CM API, not through the view,
 * updates the task view's connection node. A workspace project named ev is placed over the new
 * file's folder and is deleted in finally, where the old default task mode is also restored. The
 * await helper polls the connection's children until they match the expected labels. With default
 * task mode on, the connection node lists only the default task, and NONE while none is set.
 */
package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.children;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.defaultTaskMode;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.torlavex.synergy.integration.ui.UIPlugin;

/** The CM client's task events reach the task view through the UI's listeners. */
public class TaskEventsTest {

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, since the change can reach the view
	 * after the API call returns; the assert then reports what was last seen.
	 */
	private static void await(TreeItem item, List<String> children) throws Exception {
		for (int i = 0; i < 100 && !children(item).equals(children); i++) {
			Thread.sleep(50);
		}
		assertEquals(children, children(item));
	}

	@Test
	public void currentTaskChangedAndClearedRefreshTheTaskView() throws Exception {
		boolean mode = UIPlugin.getDefTaskMode();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ev");
		try (TaskFixture f = new TaskFixture("Events")) {
			File file = f.addFile("ev");
			IProjectDescription d = ResourcesPlugin.getWorkspace().newProjectDescription("ev");
			d.setLocation(new Path(file.getParent()));
			project.create(d, null);
			project.open(null);
			String task = f.api.createTask(f.name, "Current", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
			// Mine is added with the mode off, then the mode is turned on, so the connection shows
			// the default task rather than queries.
			defaultTaskMode(false);
			f.addQuery("Mine", "status='task_assigned'");
			defaultTaskMode(true);
			TreeItem connection = expand(UIPlugin.getTaskViewInstance().getViewer().getTree(), f.name);
			assertEquals(List.of("NONE"), children(connection));

			f.api.setDefaultTask(f.name, task);
			// The expected label is number, colon, synopsis, a tilde and the release.
			await(connection, List.of(task + ":Current ~ 1.0"));
			f.api.checkout(f.name, file.getPath(), "for the task");
			TaskFixture.refresh();
			f.api.setDefaultTask(f.name, "NONE");
			await(connection, List.of("NONE"));
		} finally {
			// delete with deleteContent false removes the project from the workspace but leaves
			// its files on disk.
			project.delete(false, true, null);
			UIPlugin.setDefTaskMode(mode);
		}
	}
}
