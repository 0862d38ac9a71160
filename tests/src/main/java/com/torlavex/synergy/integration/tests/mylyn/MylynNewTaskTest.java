/*
 * Runs the connector UI's new-task wizard for a started repository and presses Finish, which opens
 * Synergy's create-task dialog; MylynFixture.whenOpen fills that dialog's synopsis and presses
 * Create. The created task becomes the connection's default task, whose synopsis is then read back
 * through the connector.
 */
package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The new-task wizard creates the task on Synergy, through Synergy's create-task dialog. */
public class MylynNewTaskTest {

	@Test
	public void newTaskWizardCreatesTheTask() throws Exception {
		final TaskRepository repository = MylynFixture.repository("Mylyn New");
		MylynFixture.ui(new MylynFixture.Body() {
			public void run() throws Exception {
				// null stands for the selection the wizard may start from.
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						MylynFixture.connectorUi().getNewTaskWizard(repository, null));
				dialog.setBlockOnOpen(false);
				dialog.open();
				// Registered before Finish is pressed: the create dialog runs its own modal loop,
				// and this timer polls every 100 ms, for up to 20 seconds, for a shell with an
				// enabled Create button.
				MylynFixture.whenOpen("Create", new MylynFixture.Filler() {
					public void fill(Shell shell) {
						MylynFixture.after(shell, "Task Synopsis:", Text.class).setText("Made from Mylyn");
					}
				});
				// The wizard's Finish button, found by its mnemonic text, is pressed by sending
				// its Selection event.
				MylynFixture.find(dialog.getShell(), Button.class, "&Finish").notifyListeners(SWT.Selection, new Event());
			}
		});
		// the new task becomes the default task
		String id = MylynFixture.defaultTask("Mylyn New");
		assertEquals("Made from Mylyn", MylynFixture.connector().getTaskData(repository, id, new NullProgressMonitor())
				.getRoot().getAttribute("synopsis").getValue());
	}
}
