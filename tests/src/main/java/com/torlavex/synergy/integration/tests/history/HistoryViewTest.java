/*
 * Checks the Synergy History view of a file with a parallel branch: its version list, title and
 * comments, the Show Parallel flag, options that outlive the view, a refresh after a new version,
 * and the Team menu History action that opens the client's own window. History options are
 * captured when the test instance is built and restored in close(), along with parallel mode off
 * and a fresh view, so later tests see the defaults. Everything touching widgets runs inside
 * onDisplay; only the check on the client's window runs after it returns.
 */
package com.torlavex.synergy.integration.tests.history;

import com.torlavex.synergy.integration.tests.ClientWindow;

import static com.torlavex.synergy.integration.tests.history.HistoryFixture.action;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.button;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.inNextDialog;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.onDisplay;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.page;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.press;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.select;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.versions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.teamaction.HistoryAction;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;

/** The history of a file with a parallel branch, from the Team menu, in the Synergy History view. */
public class HistoryViewTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the options as they were before
	 * that test changed them.
	 */
	private final CMSHistoryViewOptionsData options = UIPlugin.getHistoryOptions();
	private HistoryFixture f;

	@Before
	public void share() throws Exception {
		f = new HistoryFixture("HistView");
	}

	@After
	public void close() throws Exception {
		// Restores the options and turns parallel mode off; hiding and showing the view again
		// builds a view from those restored settings.
		UIPlugin.storeHistoryOptions(options);
		UIPlugin.setParallelMode(false);
		onDisplay(() -> {
			page().hideView(UIPlugin.getHistoryViewInstance());
			page().showView(CMSHistoryView.VIEW_ID);
			return null;
		});
		f.close();
	}

	@Test
	public void versionsCommentsParallelBranchOptionsAndTheClientsWindow() throws Exception {
		onDisplay(() -> {
			CMSHistoryView view = f.showHistory();
			// Versions 1 to 3 are listed in table order.
			assertEquals(List.of("1", "2", "3"), versions(view));
			// The part name is the connection name in brackets followed by the file's OS path.
			assertEquals("[HistView] " + f.file.getLocation().toOSString(), view.getPartName());
			select(view, "2");
			// Selecting a version fills the comment pane with its full multi-line comment.
			assertEquals("second\nline two", view.commentText.getText());

			IAction parallel = action(view, "Show Parallel", false);
			parallel.setChecked(true);
			parallel.run();
			// With All still chosen every row is shown, so this reads the parallel flag of each
			// row rather than the visible rows.
			assertEquals(List.of("2", "3"), parallelVersions(view));

			// no Instance column, parallel versions only: kept for the view of the next start
			inNextDialog(shell -> {
				button(shell, "Instance", SWT.CHECK).setSelection(false);
				button(shell, "All", SWT.RADIO).setSelection(false);
				button(shell, "Parallel Only", SWT.RADIO).setSelection(true);
				press(button(shell, "Set", SWT.PUSH));
			});
			action(view, "Options...", false).run();
			// A hidden and reshown view is a new one, so the missing column and the filtered rows
			// can only come from the stored options.
			page().hideView(view);
			view = f.showHistory();
			assertFalse(view.getColumnHeaders().contains(CMSHistoryView.INSTANCECOLNAME));
			assertEquals(List.of("2", "3"), versions(view));

			// 4 follows 3, so 2 and 4 are the parallel versions now
			f.newVersion("base\nsecond\nv3\nv4\n", "fourth");
			action(view, "Refresh", false).run();
			// After a refresh 3 is no longer parallel and the new 4 is, while 2 stays.
			assertEquals(List.of("2", "4"), versions(view));

			// The Team menu action is fed the file as its selection; null stands for the action
			// and the part, which this run does not need.
			HistoryAction history = new HistoryAction();
			history.selectionChanged(null, new StructuredSelection(f.file));
			history.run(null);
			return null;
		});
		// The window title names version 4, the newest one; close returns false when no such
		// window was found.
		assertTrue("the client's history window did not open", ClientWindow.close("History of a.txt~4:ascii:1"));
	}

	/**
	 * Collects, in table order, the version of each row whose history element is flagged parallel.
	 */
	private static List<String> parallelVersions(CMSHistoryView view) {
		List<String> l = new ArrayList<String>();
		for (TableItem row : view.getViewer().getTable().getItems()) {
			CMSViewModel version = (CMSViewModel) row.getData();
			if (((CMSHistoryElement) version.getNodeElement()).isParallel()) {
				l.add(version.getVersion());
			}
		}
		return l;
	}
}
