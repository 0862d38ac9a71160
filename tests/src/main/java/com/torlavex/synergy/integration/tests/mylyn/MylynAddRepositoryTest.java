/*
 * Checks the settings page the Synergy connector UI gives for a new task repository, inside a
 * non-blocking wizard dialog on the UI thread. Two connections are registered first, the page must
 * list both, be incomplete until one is chosen, and then name the repository's URL and label after
 * the chosen connection.
 */
package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.ITaskRepositoryPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The settings page of a new Synergy task repository lists the connections; the chosen one names it. */
public class MylynAddRepositoryTest {

	@Test
	public void settingsPageListsTheConnectionsAndNamesTheRepositoryAfterTheChosenOne() throws Exception {
		MylynFixture.register("Mylyn One");
		MylynFixture.register("Mylyn Two");
		MylynFixture.ui(new MylynFixture.Body() {
			public void run() throws Exception {
				// null asks for the page of a new repository, not of an existing one.
				ITaskRepositoryPage page = MylynFixture.connectorUi().getSettingsPage(null);
				Wizard wizard = new Wizard() {
					public boolean performFinish() {
						return true;
					}
				};
				wizard.addPage(page);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				// Without this, open() would block until the dialog closed and the test could not
				// drive it.
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					Combo connections = MylynFixture.find(page.getControl(), Combo.class, null);
					assertTrue(Arrays.asList(connections.getItems()).containsAll(Arrays.asList("Mylyn One", "Mylyn Two")));
					// Nothing is chosen yet, so the page cannot finish.
					assertFalse(page.isPageComplete());

					connections.select(connections.indexOf("Mylyn Two"));
					// select() alone sends no event, so the page's listener is run by hand.
					connections.notifyListeners(SWT.Selection, new Event());
					assertTrue(page.isPageComplete());
					TaskRepository repository = new TaskRepository(MylynFixture.KIND, page.getRepositoryUrl());
					page.applyTo(repository);
					assertEquals("Mylyn Two", repository.getRepositoryUrl());
					assertEquals("Mylyn Two", repository.getRepositoryLabel());
				} finally {
					// Closed even when an assertion fails, so no dialog is left over the
					// workbench.
					dialog.close();
				}
			}
		});
	}
}
