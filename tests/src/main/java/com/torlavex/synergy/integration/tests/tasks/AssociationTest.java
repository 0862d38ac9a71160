/*
 * Checks that associations between objects and tasks, and between tasks and change requests,
 * follow the views' cut, copy and paste actions and their drag and drop. Each test builds a
 * connection with TaskFixture and creates a From and a To task. It checks a file out while From is
 * the default task, so the new version belongs to From, and it sets up a Mine query. The views'
 * trees are then driven by item paths, and the results are read back through the API. Drag and
 * drop calls the listeners the views registered directly, with events built by reflection.
 */
package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.run;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.runCR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestCutAction;
import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestPasteAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCopyAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskCutAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskPasteAction;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.common.CMSViewModelDragListener;
import com.torlavex.synergy.integration.ui.common.CMSViewModelDropAdapter;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;

/** Objects onto tasks and tasks onto change requests, and back off them (cut, copy, paste; drag and drop). */
public class AssociationTest {

	@Test
	public void objectsAndTasksAreAssociatedByPasteAndDissociatedByCut() throws Exception {
		// The default-task mode is global; it is saved here and restored in finally so later tests
		// see the old value.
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

			// Copies a.txt from under From; the labels after the tree name the item path:
			// connection, query, task, object.
			run(new CMSTaskCopyAction(), tasks, f.name, "Mine", from, "a.txt");
			run(new CMSTaskPasteAction(), tasks, f.name, "Mine", to);
			// Pasting onto To associates the copied version; the %name~%version format lists it as
			// a.txt~2.
			assertArrayEquals(new String[] { "a.txt~2" }, f.api.getTaskRelatedObjectInfo(f.name, to, "%name~%version"));
			run(new CMSTaskCutAction(), tasks, f.name, "Mine", to, "a.txt");
			assertArrayEquals(new String[0], f.api.getTaskRelatedObjectInfo(f.name, to, "%name~%version"));

			// getTaskRelatedCRs returns one list of these attribute values per related change
			// request, so one linked request with problem number cr reads as [[cr]].
			ArrayList<String> number = new ArrayList<String>(List.of("problem_number"));
			run(new CMSTaskCopyAction(), tasks, f.name, "Mine", to);
			runCR(new CMSChangeRequestPasteAction(), crs, f.name, "My Assigned", "Gets a task");
			assertEquals(List.of(List.of(cr)), f.api.getTaskRelatedCRs(f.name, to, number));
			// The cut path goes down to the task beneath the change request, which is what
			// detaches it.
			runCR(new CMSChangeRequestCutAction(), crs, f.name, "My Assigned", "Gets a task", to);
			assertEquals(List.of(), f.api.getTaskRelatedCRs(f.name, to, number));
		} finally {
			UIPlugin.setDefTaskMode(mode);
		}
	}

	@Test
	public void objectsAndTasksAreMovedByDragAndDrop() throws Exception {
		boolean mode = UIPlugin.getDefTaskMode();
		UIPlugin.setDefTaskMode(false);
		try (TaskFixture f = new TaskFixture("Drag")) {
			File file = f.addFile("dr");
			String from = f.api.createTask(f.name, "From", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
			String to = f.api.createTask(f.name, "To", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
			f.api.setDefaultTask(f.name, from);
			f.api.checkout(f.name, file.getPath(), "two");
			String first = f.newChangeRequest("First");
			String second = f.newChangeRequest("Second");
			f.addQuery("Mine", "status='task_assigned'");
			TaskFixture.refresh();
			Tree tasks = UIPlugin.getTaskViewInstance().getViewer().getTree();
			Tree crs = UIPlugin.getChangeRequestViewInstance().getViewer().getTree();
			ArrayList<String> number = new ArrayList<String>(List.of("problem_number"));

			// A move, so To gains the object and From loses it.
			drag(expand(tasks, f.name, "Mine", from, "a.txt"), expand(tasks, f.name, "Mine", to));
			assertArrayEquals(new String[] { "a.txt~2" }, f.api.getTaskRelatedObjectInfo(f.name, to, "%name~%version"));
			assertArrayEquals(new String[0], f.api.getTaskRelatedObjectInfo(f.name, from, "%name~%version"));

			drag(expand(tasks, f.name, "Mine", to), expand(crs, f.name, "My Assigned", "First"));
			assertEquals(List.of(List.of(first)), f.api.getTaskRelatedCRs(f.name, to, number));
			// Moving the task from under First onto Second leaves only Second related.
			drag(expand(crs, f.name, "My Assigned", "First", to), expand(crs, f.name, "My Assigned", "Second"));
			assertEquals(List.of(List.of(second)), f.api.getTaskRelatedCRs(f.name, to, number));
		} finally {
			UIPlugin.setDefTaskMode(mode);
		}
	}

	/** Drags the source item onto the target item (a move), through the listeners the views register. */
	private static void drag(TreeItem source, TreeItem target) throws Exception {
		TaskFixture.onDisplay(() -> {
			// The drag source and drop target are stored on their controls under these keys; the
			// views' own listeners are taken as the first registered.
			DragSource dragSource = (DragSource) source.getParent().getData(DND.DRAG_SOURCE_KEY);
			DropTarget dropTarget = (DropTarget) target.getParent().getData(DND.DROP_TARGET_KEY);
			CMSViewModelDragListener drag = (CMSViewModelDragListener) dragSource.getDragListeners()[0];
			CMSViewModelDropAdapter drop = (CMSViewModelDropAdapter) dropTarget.getDropListeners()[0];
			CMSViewModelTransfer transfer = CMSViewModelTransfer.getInstance();
			TransferData type = transfer.getSupportedTypes()[0];

			// Selected first, as a user's drag starts on a selected item.
			source.getParent().setSelection(source);
			DragSourceEvent out = event(DragSourceEvent.class, dragSource);
			drag.dragStart(out);
			// dragSetData fills out.data for this type; it then goes through javaToNative here and
			// nativeToJava before the drop, the round trip a real drag takes.
			out.dataType = type;
			drag.dragSetData(out);
			transfer.javaToNative(out.data, type);

			DropTargetEvent in = event(DropTargetEvent.class, dropTarget);
			in.item = target;
			// DROP_MOVE asks for a move; the drop may change detail, and copying it back at the
			// end lets dragFinished see the operation that was done.
			in.detail = DND.DROP_MOVE;
			in.currentDataType = type;
			// dragEnter comes before drop, in the order SWT calls them.
			drop.dragEnter(in);
			in.data = transfer.nativeToJava(type);
			drop.drop(in);
			out.detail = in.detail;
			drag.dragFinished(out);
			return null;
		});
	}

	/** The event SWT hands the drag and drop listeners (made from its DNDEvent, which is not public). */
	private static <T> T event(Class<T> type, Widget widget) throws Exception {
		// DNDEvent is not public, so its no-argument constructor is reached through reflection;
		// the public event class then wraps it through its DNDEvent constructor.
		Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> c = dnd.getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		// The widget is set so the wrapped event reports the drag source or drop target as its
		// widget.
		e.widget = widget;
		return type.getConstructor(dnd).newInstance(e);
	}
}
