/*
 * Checks the extension plug-in's contributions from the UI thread, using local helpers for the
 * page and the display thread. The first test builds the context menu of a bare connection node
 * through menuAboutToShow. It splits the action labels into enabled and disabled lists and
 * compares both in order. The second test builds a task tree by hand and asks the task view's
 * content provider for a connection's children with the default task mode on and then off. Each
 * test removes what it changed in a finally block.
 */
package com.torlavex.synergy.integration.tests.extension;

import com.torlavex.synergy.integration.tests.OnDisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskFilter;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSConnection;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSTaskQuery;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

/** The extension plug-in's contributions, as the UI views load them from its plugin.xml. */
public class ExtensionContributionsTest {

	@Test
	public void repositoryContextMenuOfAConnectionListsTheContributedActions() throws Exception {
		onDisplay(() -> {
			CMSRepositoryView view = (CMSRepositoryView) page().showView(CMSRepositoryView.VIEW_ID);
			// The connection only has a name; it has no database and is never started.
			CMSRegisteredConnectionNew connection = new CMSRegisteredConnectionNew();
			connection.connectionName = "ExtMenu";
			view.addConnection(connection);
			try {
				// The matching top-level item is selected on the SWT tree itself, because
				// menuAboutToShow builds the menu from the current selection.
				for (TreeItem item : view.getViewer().getTree().getItems()) {
					if ("ExtMenu".equals(((CMSViewModel) item.getData()).getName())) {
						view.getViewer().getTree().setSelection(item);
					}
				}
				MenuManager menu = new MenuManager();
				view.menuAboutToShow(menu);
				List<String> enabled = new ArrayList<String>();
				List<String> disabled = new ArrayList<String>();
				for (IContributionItem item : menu.getItems()) {
					if (item instanceof ActionContributionItem) {
						// Only action items count; separators and group markers are skipped.
						ActionContributionItem action = (ActionContributionItem) item;
						(action.getAction().isEnabled() ? enabled : disabled).add(action.getAction().getText());
					}
				}
				// grouped by menugroup; the connection's own actions are enabled, the ones for
				// projects and objects are not
				assertEquals(List.of("New Connection", "Start Connection", "Stop Connection", "Set As Default",
						"Clear Default", "Delete Connection", "Refresh", "Properties"), enabled);
				assertEquals(List.of("Check Out Project...", "Open Project", "History", "Show History View",
						"Compare With Predecessor"), disabled);
			} finally {
				// Removes the node even when an assertion fails.
				view.cleanConnection("ExtMenu");
			}
			return null;
		});
	}

	@Test
	public void taskContentProviderPassesChildrenThroughTheContributedFilter() throws Exception {
		onDisplay(() -> {
			CMSTaskView view = (CMSTaskView) page().showView(CMSTaskView.VIEW_ID);
			ITreeContentProvider provider = (ITreeContentProvider) view.getViewer().getContentProvider();
			// The model is built by hand: an invisible root holds the connection, the connection
			// holds the query, and the query holds two tasks that differ in their last flag.
			CMSViewModel connection = new CMSViewModel(new CMSViewElement(new CMSConnection("ExtFilter")));
			CMSViewModel.createInvisibleNode().addElement(connection);
			CMSViewModel query = new CMSViewModel(new CMSViewElement(new CMSTaskQuery("ExtFilter", "My Tasks", "", false)));
			connection.addElement(query);
			CMSViewModel other = new CMSViewModel(new CMSViewElement(new CMSTask("ExtFilter", "other", "1", false)));
			CMSViewModel current = new CMSViewModel(new CMSViewElement(new CMSTask("ExtFilter", "current", "2", true)));
			query.addElement(other);
			query.addElement(current);
			// The mode is global static state, so the old value is restored in the finally block.
			boolean mode = UIPlugin.getDefTaskMode();
			try {
				UIPlugin.setDefTaskMode(true);
				// With the mode on, the connection's children are the filtered tasks: current
				// passes and other is dropped, skipping the query level.
				assertArrayEquals(new Object[] { current }, provider.getChildren(connection));
				// The filter in use is the extension's own class.
				assertTrue(UIPlugin.cmstaskviewfilter instanceof CMSTaskFilter);
				UIPlugin.setDefTaskMode(false);
				// With the mode off, the query itself is the connection's only child.
				assertArrayEquals(new Object[] { query }, provider.getChildren(connection));
			} finally {
				UIPlugin.setDefTaskMode(mode);
			}
			return null;
		});
	}

	private static IWorkbenchPage page() {
		// Views are shown on the active page of the first workbench window.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Runs on the display thread (the tests run on the startup thread), rethrowing what fails. */
	private static void onDisplay(Callable<Void> body) throws Exception {
		OnDisplay.call(body);
	}
}
