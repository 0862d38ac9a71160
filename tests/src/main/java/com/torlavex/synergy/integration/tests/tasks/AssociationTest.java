package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.runCR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestCutAction;
import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestPasteAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCopyAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCutAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskPasteAction;
import com.torlavex.synergy.integration.ui.UIPlugin;

/** T6: objects onto tasks and tasks onto change requests, and back off them (cut, copy, paste). */
public class AssociationTest {

	@Test
	public void objectsAndTasksAreAssociatedByPasteAndDissociatedByCut() throws Exception {
		boolean mode = UIPlugin.getDefTaskMode();
		UIPlugin.setDefTaskMode(false);
		try (TaskFixture f = new TaskFixture("Assoc")) {
			File file = f.addFile("as");
			String from = f.api.createTask(f.name, "From", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
			String to = f.api.createTask(f.name, "To", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
			f.api.setDefaultTask(f.name, from);
			f.api.checkout(f.name, file.getPath(), "two");
			TaskFixture.refresh();
			String cr = f.newChangeRequest("Gets a task");
			f.addQuery("Mine", "status='task_assigned'");
			Tree tasks = UIPlugin.getTaskViewInstance().getViewer().getTree();
			Tree crs = UIPlugin.getChangeRequestViewInstance().getViewer().getTree();

			expand(tasks, f.name, "Mine", from, "a.txt");
			run(new CMSTaskCopyAction());
			expand(tasks, f.name, "Mine", to);
			run(new CMSTaskPasteAction());
			assertArrayEquals(new String[] { "a.txt~2" }, f.api.getTaskRelatedObjectInfo(f.name, to, "%name~%version"));
			expand(tasks, f.name, "Mine", to, "a.txt");
			run(new CMSTaskCutAction());
			assertArrayEquals(new String[0], f.api.getTaskRelatedObjectInfo(f.name, to, "%name~%version"));

			ArrayList<String> number = new ArrayList<String>(List.of("problem_number"));
			expand(tasks, f.name, "Mine", to);
			run(new CMSTaskCopyAction());
			expand(crs, f.name, "My Assigned", "Gets a task");
			runCR(new CMSChangeRequestPasteAction());
			assertEquals(List.of(List.of(cr)), f.api.getTaskRelatedCRs(f.name, to, number));
			expand(crs, f.name, "My Assigned", "Gets a task", to);
			runCR(new CMSChangeRequestCutAction());
			assertEquals(List.of(), f.api.getTaskRelatedCRs(f.name, to, number));
		} finally {
			UIPlugin.setDefTaskMode(mode);
		}
	}
}
