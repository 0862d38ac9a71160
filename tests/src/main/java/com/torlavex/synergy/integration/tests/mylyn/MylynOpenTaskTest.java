/*
 * Creates a task on a started connection, checks the task data the connector builds for it, then
 * opens it in the Mylyn task editor on the UI thread. The editor's page must show a label of the
 * number and synopsis; its View / Update button opens Synergy's update dialog, which
 * MylynFixture.whenOpen fills with a new synopsis and confirms. The new synopsis is then read back
 * from the connector after the editor is closed.
 */
package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.junit.Test;

/** A task opened in the task editor shows the Synergy page; View / Update changes the task on Synergy. */
public class MylynOpenTaskTest {

	@Test
	public void openedTaskShowsItsDataAndViewUpdateChangesIt() throws Exception {
		final TaskRepository repository = MylynFixture.repository("Mylyn Open");
		final String id = MylynFixture.createTask("Mylyn Open", "Mylyn open me", "high");
		// The task data's attributes carry what createTask passed, and the description is the
		// synopsis with " described" added.
		TaskData data = MylynFixture.connector().getTaskData(repository, id, new NullProgressMonitor());
		assertEquals("Mylyn open me", data.getRoot().getAttribute("synopsis").getValue());
		assertEquals("high", data.getRoot().getAttribute("priority").getValue());
		assertEquals("Mylyn open me described", data.getRoot().getAttribute("description").getValue());

		final ITask task = MylynFixture.MODEL.createTask(repository, id);
		MylynFixture.ui(new MylynFixture.Body() {
			public void run() throws Exception {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The editor input pairs the repository with the task made in the model for this
				// number.
				FormEditor editor = (FormEditor) page.openEditor(new TaskEditorInput(repository, task), TaskEditor.ID_EDITOR);
				try {
					Control form = editor.getActivePageInstance().getPartControl();
					// The page heads the task with its number, " : " and its synopsis.
					assertNotNull(MylynFixture.find(form, Label.class, id + " : Mylyn open me"));
					// Set up before the button is pressed, because the update dialog it answers
					// opens from that press.
					MylynFixture.whenOpen("Update", new MylynFixture.Filler() {
						public void fill(Shell shell) {
							MylynFixture.after(shell, "Task Synopsis:", Text.class).setText("Mylyn opened and updated");
						}
					});
					MylynFixture.find(form, Button.class, "View / Update").notifyListeners(SWT.Selection, new Event());
				} finally {
					// Closed without saving in any case, so a failed check leaves no editor open.
					page.closeEditor(editor, false);
				}
			}
		});
		// Fetched again so the check sees what Synergy now holds, not the data read before.
		data = MylynFixture.connector().getTaskData(repository, id, new NullProgressMonitor());
		assertEquals("Mylyn opened and updated", data.getRoot().getAttribute("synopsis").getValue());
	}
}
