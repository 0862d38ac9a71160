/*
 * Drives the plug-in's task-view and change-request-view object actions against a connection
 * opened by TaskFixture, and checks results on both sides: the task's related objects on the
 * server and the state of the Eclipse workspace. Two tests link the fixture's file directory to a
 * workspace project and run check in, undo check out, compare and history. One test leaves the
 * file outside any project. listening() inspects the workspace's notification manager by
 * reflection, so each action can be shown to leave the UI plug-in's resource listener registered.
 * Every test turns default-task mode off so query nodes appear in the tree, and restores the saved
 * mode in finally.
 */
package com.torlavex.synergy.integration.tests.tasks;

import com.torlavex.synergy.integration.tests.ClientWindow;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.field;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.runCR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestCheckInAction;
import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestCompareWithPredecessorAction;
import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestHistoryAction;
import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestUndoCheckoutAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCheckInAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCompareWithPredecessorAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskHistoryAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskUndoCheckOutAction;
import com.torlavex.synergy.integration.extension.taskviewextension.ShowHistoryViewAction;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CMSResource;

/** Check in, undo check out, compare and history of a task's objects from the task and CR views. */
public class TaskObjectsTest {

	/** Whether the UI plug-in's workspace listener (offers to add new files) is registered. */
	private static boolean listening() throws Exception {
		// The listener is read once and matched by identity below; when the plug-in holds none,
		// the null check makes the method return false instead of matching some entry field that
		// is also null.
		Object listener = field(UIPlugin.getDefault(), "resourceChangeListener");
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		// The notification manager is looked up on the workspace's runtime class and invoked
		// reflectively, and so is the listener list inside it.
		Method manager = ws.getClass().getMethod("getNotificationManager");
		Object list = field(manager.invoke(ws), "listeners");
		// Entries are not compared directly: a match is any declared field of an entry that holds
		// the plug-in's own listener instance.
		for (Object entry : (Object[]) list.getClass().getMethod("getListeners").invoke(list)) {
			for (Field f : entry.getClass().getDeclaredFields()) {
				// Needed so that private fields of the entry can be read.
				f.setAccessible(true);
				if (listener != null && f.get(entry) == listener) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void checkInAndUndoCheckOutKeepTheWorkspaceListener() throws Exception {
		// The mode is saved so finally can restore it; with the mode off, the tree shows
		// connection, query, task and object levels, which the paths passed to run rely on.
		boolean mode = UIPlugin.getDefTaskMode();
		UIPlugin.setDefTaskMode(false);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("to");
		try (TaskFixture f = new TaskFixture("Objects")) {
			File file = f.addFile("to");
			IProjectDescription d = ResourcesPlugin.getWorkspace().newProjectDescription("to");
			// The project is rooted at the directory of the fixture's file, so the checked-out
			// object is a workspace resource.
			d.setLocation(new Path(file.getParent()));
			project.create(d, null);
			project.open(null);
			// The listener is registered explicitly, so every assertion below starts from a known
			// listening state.
			UIPlugin.getDefault().addResourceChangeListener();
			String cr = f.newChangeRequest("Objects");
			// The task is linked to the new change request so the CR view lists it under
			// "Objects", which the runCR paths use.
			String task = f.api.createTask(f.name, "Objects", "dev", "1.0", "high", "core", "linux", "1", "", "", new ArrayList<String>(List.of(cr)));
			f.api.setDefaultTask(f.name, task);
			f.addQuery("Mine", "status='task_assigned'");
			Tree tasks = UIPlugin.getTaskViewInstance().getViewer().getTree();
			Tree crs = UIPlugin.getChangeRequestViewInstance().getViewer().getTree();

			// Checking out creates version 2, which the task-view check in then moves to
			// integrate.
			f.api.checkout(f.name, file.getPath(), "two");
			TaskFixture.refresh();
			run(new CMSTaskCheckInAction(), tasks, f.name, "Mine", task, "a.txt");
			assertArrayEquals(new String[] { "a.txt~2 integrate" }, f.api.getTaskRelatedObjectInfo(f.name, task, "%name~%version %status"));
			assertTrue("listener removed by task view check in", listening());

			// This checkout creates version 3; undoing it removes that version, so the next
			// assertion expects the same single object as before.
			f.api.checkout(f.name, file.getPath(), "three");
			TaskFixture.refresh();
			run(new CMSTaskUndoCheckOutAction(), tasks, f.name, "Mine", task, "a.txt ~ 3");
			assertArrayEquals(new String[] { "a.txt~2 integrate" }, f.api.getTaskRelatedObjectInfo(f.name, task, "%name~%version %status"));
			assertTrue("listener removed by task view undo check out", listening());

			// The undone version 3 is gone, so this checkout creates 3 again and the CR view
			// checks it in. Version 4 is then created and undone, which leaves versions 2 and 3
			// both in integrate.
			f.api.checkout(f.name, file.getPath(), "three");
			TaskFixture.refresh();
			runCR(new CMSChangeRequestCheckInAction(), crs, f.name, "My Assigned", "Objects", task, "a.txt ~ 3");
			assertTrue("listener removed by CR view check in", listening());
			f.api.checkout(f.name, file.getPath(), "four");
			TaskFixture.refresh();
			runCR(new CMSChangeRequestUndoCheckoutAction(), crs, f.name, "My Assigned", "Objects", task, "a.txt ~ 4");
			assertArrayEquals(new String[] { "a.txt~2 integrate", "a.txt~3 integrate" }, f.api.getTaskRelatedObjectInfo(f.name, task, "%name~%version %status"));
			assertTrue("listener removed by CR view undo check out", listening());
		} finally {
			// With deleteContent false and force true, the project is removed from the workspace
			// but the fixture's directory stays on disk.
			project.delete(false, true, null);
			UIPlugin.setDefTaskMode(mode);
		}
	}

	/** A check in whose object lies in no workspace project stops there, with the listener still on. */
	@Test
	public void checkInOutsideTheWorkspaceKeepsTheWorkspaceListener() throws Exception {
		boolean mode = UIPlugin.getDefTaskMode();
		UIPlugin.setDefTaskMode(false);
		try (TaskFixture f = new TaskFixture("Outside")) {
			// No project is created for this file's directory, so the checked-out object maps to
			// no workspace resource.
			File file = f.addFile("tx");
			UIPlugin.getDefault().addResourceChangeListener();
			// A null list means the task is tied to no change request.
			String task = f.api.createTask(f.name, "Outside", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
			f.api.setDefaultTask(f.name, task);
			f.addQuery("Mine", "status='task_assigned'");
			f.api.checkout(f.name, file.getPath(), "two");
			TaskFixture.refresh();
			run(new CMSTaskCheckInAction(), UIPlugin.getTaskViewInstance().getViewer().getTree(), f.name, "Mine", task, "a.txt");
			assertTrue("listener removed by a stopped check in", listening());
		} finally {
			UIPlugin.setDefTaskMode(mode);
		}
	}

	@Test
	public void compareAndHistoryFromTheTaskAndCRViews() throws Exception {
		boolean mode = UIPlugin.getDefTaskMode();
		UIPlugin.setDefTaskMode(false);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tc");
		try (TaskFixture f = new TaskFixture("Compare")) {
			File file = f.addFile("tc");
			IProjectDescription d = ResourcesPlugin.getWorkspace().newProjectDescription("tc");
			d.setLocation(new Path(file.getParent()));
			project.create(d, null);
			project.open(null);
			// The project is mapped to the connection's shared project "tc" version 1, so the
			// compare and history actions can resolve the workspace file.
			CMSResource shared = new CMSResource();
			shared.connectionName = f.name;
			shared.name = "tc";
			shared.version = "1";
			shared.instance = "1";
			shared.type = "project";
			TeamPlugin.mapProject(null, shared, project);
			String cr = f.newChangeRequest("Compare");
			String task = f.api.createTask(f.name, "Compare", "dev", "1.0", "high", "core", "linux", "1", "", "", new ArrayList<String>(List.of(cr)));
			f.api.setDefaultTask(f.name, task);
			f.api.checkout(f.name, file.getPath(), "two");
			// New content goes into the checked-out file so the working copy differs from version
			// 1; otherwise the compare would find no differences.
			Files.writeString(file.toPath(), "two");
			f.addQuery("Mine", "status='task_assigned'");
			TaskFixture.refresh();

			run(new CMSTaskCompareWithPredecessorAction(), UIPlugin.getTaskViewInstance().getViewer().getTree(), f.name, "Mine", task, "a.txt ~ 2");
			// CompareEditorInput.getCompareResult returns null when no differences were found.
			assertNotNull("no differences to version 1", compareResult());
			run(new ShowHistoryViewAction());
			// The history view should list two rows, versions 1 and 2 of the object; the count is
			// read on the display thread.
			assertEquals(2, TaskFixture.onDisplay(() -> UIPlugin.getHistoryViewInstance().getViewer().getTable().getItemCount()).intValue());
			run(new CMSTaskHistoryAction());
			// ClientWindow.close reports whether a window with this title was found and closed.
			assertTrue("no history window from the task view", ClientWindow.close("History of a.txt~2:ascii:1"));

			runCR(new CMSChangeRequestCompareWithPredecessorAction(), UIPlugin.getChangeRequestViewInstance().getViewer().getTree(), f.name, "My Assigned", "Compare", task, "a.txt ~ 2");
			assertNotNull("no differences to version 1", compareResult());
			runCR(new CMSChangeRequestHistoryAction());
			assertTrue("no history window from the CR view", ClientWindow.close("History of a.txt~2:ascii:1"));
		} finally {
			// This runs on the display thread, so a compare editor left open by a failed assertion
			// does not carry over to later tests.
			TaskFixture.onDisplay(() -> TaskFixture.page().closeAllEditors(false));
			TeamPlugin.unMapProject(project, null);
			project.delete(false, true, null);
			UIPlugin.setDefTaskMode(mode);
		}
	}

	/** The differences the compare editor just opened shows, and closes it. */
	private static Object compareResult() throws Exception {
		return TaskFixture.onDisplay(() -> {
			// The input is taken before closeAllEditors(false) closes the editor without saving,
			// and its computed result is still read afterwards.
			CompareEditorInput input = (CompareEditorInput) TaskFixture.page().getActiveEditor().getEditorInput();
			TaskFixture.page().closeAllEditors(false);
			return input.getCompareResult();
		});
	}
}
