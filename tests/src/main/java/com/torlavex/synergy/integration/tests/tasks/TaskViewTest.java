/*
 * Exercises the task view's tree through TaskFixture. Tests add a query through the UI form, list
 * tasks and their objects under it, and use default-task mode, in which the connection shows just
 * the default task. connect gives each test a fresh fixture and the tree widget. close restores
 * the saved default-task mode and closes the fixture. await polls the tree for up to about five
 * seconds before asserting.
 */
package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.children;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.defaultTaskMode;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.field;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.fillClientForm;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.onDisplay;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.withDialogs;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.wizardPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskAddQueryAction;
import com.torlavex.synergy.integration.ui.UIPlugin;

/** The task view's queries, tasks and objects; default-task mode; double-click. */
public class TaskViewTest {
	/**
	 * JUnit creates a new instance for each test, so this initializer records the mode before that
	 * test changes it.
	 */
	private final boolean mode = UIPlugin.getDefTaskMode();
	private TaskFixture f;
	private Tree tree;

	@Before
	public void connect() throws Exception {
		f = new TaskFixture("TaskView");
		tree = UIPlugin.getTaskViewInstance().getViewer().getTree();
	}

	@After
	public void close() throws Exception {
		UIPlugin.setDefTaskMode(mode);
		f.close();
	}

	private void addQuery(String name, String query) throws Exception {
		// Opens the add-query form on the connection node, then fills it with the query's name and
		// expression.
		run(new CMSTaskAddQueryAction(), tree, f.name);
		fillClientForm("Define task query", name, query);
	}

	private static void await(TreeItem item, List<String> children) throws Exception {
		// At most 100 tries 50 ms apart, about 5 seconds in total; on timeout, the assertion below
		// reports the children as last seen.
		for (int i = 0; i < 100 && !children(item).equals(children); i++) {
			Thread.sleep(50);
		}
		assertEquals(children, children(item));
	}

	@Test
	public void addedQueryShowsItsTasksAndTheirObjects() throws Exception {
		defaultTaskMode(false);
		File file = f.addFile("tv");
		String task = f.api.createTask(f.name, "Query me", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
		f.api.setDefaultTask(f.name, task);
		f.api.checkout(f.name, file.getPath(), "for the task");

		addQuery("Mine", "status='task_assigned'");
		await(expand(tree, f.name), List.of("Mine"));
		assertEquals(List.of(task + ":Query me ~ 1.0", "NONE"), children(tree, f.name, "Mine"));
		List<String> objects = children(tree, f.name, "Mine", task);
		// The checkout puts exactly one object under the task; only the name prefix is checked,
		// not the version part of its label.
		assertTrue(objects.toString(), objects.size() == 1 && objects.get(0).startsWith("a.txt"));
	}

	@Test
	public void defaultTaskModeShowsOnlyTheDefaultTaskWhoseDoubleClickOpensItsProperties() throws Exception {
		String first = f.api.createTask(f.name, "First", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
		f.api.createTask(f.name, "Second", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
		f.api.setDefaultTask(f.name, first);
		// the view's start mode, with a query never expanded
		defaultTaskMode(true);
		f.addQuery("All", "status='task_assigned'");
		TreeItem connection = expand(tree, f.name);
		// Only the default task appears directly under the connection; "Second" does not.
		await(connection, List.of(first + ":First ~ 1.0"));
		TreeItem task = expand(tree, f.name, first);
		String[] number = new String[1];
		// The handler for the "Properties" dialog records the task number shown on its wizard
		// page, then closes the dialog; withDialogs yields the titles of the dialogs that opened.
		List<String> opened = withDialogs(Map.of("Properties", s -> {
			number[0] = ((Text) field(wizardPage(s), "taskNumberText")).getText();
			s.close();
		}), () -> {
			Event e = new Event();
			e.item = task;
			// A DefaultSelection event on the task item is the event a double-click sends, so this
			// drives the view's double-click handling without a mouse.
			tree.notifyListeners(SWT.DefaultSelection, e);
			return null;
		});
		assertEquals(List.of("Properties"), opened);
		assertEquals(first, number[0]);

		defaultTaskMode(false);
		// With the mode off, the query node replaces the task under the connection.
		assertEquals(List.of("All"), children(connection));
	}
}
