/*
 * Opens the perspective in the first workbench window and asserts that missingParts finds nothing
 * absent. Runner's start check calls missingParts on the already active page. Both paths therefore
 * share one list of the four expected views and the toolbar action set.
 */
package com.torlavex.synergy.integration.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.junit.Test;

import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

/** The Synergy perspective opens with the four Synergy views and the Synergy toolbar. */
public class SynergyPerspectiveTest {

	static final String PERSPECTIVE_ID = "com.torlavex.synergy.integration.ui.perspective.cmsperspective";

	@Test
	public void perspectiveOpensWithItsViewsAndToolbar() throws Exception {
		List<String> missing = new ArrayList<String>();
		Exception[] failure = new Exception[1];
		// Workbench calls need the display thread. An exception there is stored in the array and
		// rethrown on the test thread once syncExec returns.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				missing.addAll(missingParts(PlatformUI.getWorkbench().showPerspective(PERSPECTIVE_ID,
						PlatformUI.getWorkbench().getWorkbenchWindows()[0])));
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		// Comparing with an empty list makes a failing assertion print the ids that are missing.
		assertEquals(new ArrayList<String>(), missing);
	}

	/** The views and the action set that CMSPerspective lays out and the page does not show. */
	static List<String> missingParts(IWorkbenchPage page) {
		List<String> missing = new ArrayList<String>();
		String[] ids = { CMSRepositoryView.VIEW_ID, CMSTaskView.VIEW_ID, CMSHistoryView.VIEW_ID, CMSChangeRequestView.VIEW_ID };
		Class<?>[] views = { CMSRepositoryView.class, CMSTaskView.class, CMSHistoryView.class, CMSChangeRequestView.class };
		for (int i = 0; i < ids.length; i++) {
			// isInstance is false for null, so a view that is not open counts as missing, just
			// like a view of the wrong class.
			if (!views[i].isInstance(page.findView(ids[i]))) {
				missing.add(ids[i]);
			}
		}
		String actionSet = "com.torlavex.synergy.integration.ui.toolbar.toolbaractionset";
		boolean shown = false;
		// getActionSets is called on the internal WorkbenchPage type, so the page passed in must
		// be of that class.
		for (IActionSetDescriptor each : ((WorkbenchPage) page).getActionSets()) {
			shown |= actionSet.equals(each.getId());
		}
		if (!shown) {
			missing.add(actionSet);
		}
		return missing;
	}
}
