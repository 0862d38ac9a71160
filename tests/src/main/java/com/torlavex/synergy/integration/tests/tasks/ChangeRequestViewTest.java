package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.children;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.torlavex.synergy.integration.ui.UIPlugin;

/** R1: the CR view shows a connection's CR queries, their change requests and each one's tasks. */
public class ChangeRequestViewTest {

	@Test
	public void changeRequestShowsUnderItsQueryWithItsTasks() throws Exception {
		try (TaskFixture f = new TaskFixture("Requests")) {
			String cr = f.newChangeRequest("Broken build");
			String task = f.api.createTask(f.name, "Fix the build", "dev", "1.0", "high", "core", "linux", "1", "", "", new ArrayList<String>(List.of(cr)));
			Tree tree = UIPlugin.getChangeRequestViewInstance().getViewer().getTree();
			List<String> queries = children(expand(tree, f.name));
			assertTrue(queries.toString(), queries.contains("My Assigned Change Requests"));
			List<String> crs = children(expand(tree, f.name, "My Assigned"));
			assertEquals(1, crs.size());
			assertTrue(crs.toString(), crs.get(0).contains(cr) && crs.get(0).contains("Broken build"));
			List<String> tasks = children(expand(tree, f.name, "My Assigned", "Broken build"));
			assertTrue(tasks.toString(), tasks.get(0).startsWith(task + ":Fix the build"));
		}
	}
}
