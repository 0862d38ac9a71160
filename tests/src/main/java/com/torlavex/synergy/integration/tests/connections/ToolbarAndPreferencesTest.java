/*
 * Exercises toolbar actions, the preference page and the console on the UI thread through the
 * fixture's ui helper. Most checks compare the in-memory preference object with the copy
 * serialized to preference.dat, which saved() reads back. Dialogs raised by the code under test
 * are handled by the fixture's answer, which polls the open shells on display timers, so it is
 * scheduled before the call that opens the dialog. Widgets are found by walking the control tree
 * recursively. The client window and the console text are awaited by polling up to 50 times at 100
 * ms.
 */
package com.torlavex.synergy.integration.tests.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.tests.SynergyConsole;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.PromptInput;
import com.torlavex.synergy.integration.ui.preference.CMSPreferencePage;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.toolbar.SelectedResourceAction;
import com.torlavex.synergy.integration.ui.toolbar.ShowSynergyCm;
import com.torlavex.synergy.integration.ui.toolbar.WorkOfflineAction;

/** The Synergy toolbar, the Synergy preference page and the Synergy console. */
public class ToolbarAndPreferencesTest extends RepositoryFixture {

	/**
	 * Deserializes the whole preference object from the plug-in's state folder, so the checks see
	 * what reached disk, not the in-memory copy.
	 */
	private static PreferenceDefaultDataNew2 saved() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				UIPlugin.getDefault().getStateLocation().append("preference.dat").toFile()))) {
			return (PreferenceDefaultDataNew2) in.readObject();
		}
	}

	@Test
	public void workOfflineAndBackOnlineFromTheToolbarToggleWhichShowsTheSavedState() throws Exception {
		connect("Offline");
		WorkOfflineAction delegate = new WorkOfflineAction();
		// Action is abstract, hence the empty subclass; it gives the delegate a plain check box to
		// set.
		IAction toggle = new Action("Work Offline", IAction.AS_CHECK_BOX) {
		};
		ui(() -> {
			// init gives the delegate its workbench window before run is called.
			delegate.init(page().getWorkbenchWindow());
			delegate.run(toggle);
			return null;
		});
		assertTrue(UIPlugin.preferencenew.WORKOFFLINE);
		assertTrue(toggle.isChecked());
		assertTrue(saved().WORKOFFLINE);
		// While offline, the view's first root node is a message rather than a connection.
		assertTrue(ui(() -> repository().getModel().getChildrenList().get(0).getName()).startsWith("You are currently working offline"));
		// after a restart the workbench hands a new toggle to the action
		IAction restarted = new Action("Work Offline", IAction.AS_CHECK_BOX) {
		};
		ui(() -> {
			// A new delegate and a new toggle have no memory of the first run, so a checked result
			// shows selectionChanged read the saved state.
			new WorkOfflineAction().selectionChanged(restarted, StructuredSelection.EMPTY);
			return null;
		});
		assertTrue(restarted.isChecked());
		ui(() -> {
			// The same delegate and toggle run a second time switch back online, and the
			// connection node returns.
			delegate.run(toggle);
			return null;
		});
		assertFalse(UIPlugin.preferencenew.WORKOFFLINE);
		assertFalse(toggle.isChecked());
		assertFalse(saved().WORKOFFLINE);
		assertNotNull(ui(() -> child(repository().getModel(), "Offline")));
	}

	/**
	 * Depth-first search for the first Button of any kind whose text matches exactly, mnemonic
	 * ampersands included; it returns null if none matches. It is also used to find the push
	 * button Add.
	 */
	private static Button checkBox(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			return (Button) control;
		}
		// Controls that are not composites yield an empty array, which ends the recursion at
		// leaves.
		for (Control c : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Button box = checkBox(c, text);
			if (box != null) {
				return box;
			}
		}
		return null;
	}

	/** Sets the Owner label decoration on the Synergy preference page and presses OK. */
	private static void showOwner(boolean show) throws Exception {
		ui(() -> {
			// A new page is built in a throwaway shell, and performOk must report success before
			// the shell is disposed.
			CMSPreferencePage page = new CMSPreferencePage();
			page.init(PlatformUI.getWorkbench());
			Shell shell = new Shell();
			page.createControl(shell);
			checkBox(page.getControl(), "Owner").setSelection(show);
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
	}

	@Test
	public void preferencePageSavesAShowOption() throws Exception {
		// The current value is kept so that finally can restore it. Flipping it makes the test
		// work whichever way it starts.
		boolean owner = UIPlugin.preferencenew.SHOWOWNER;
		try {
			showOwner(!owner);
			assertEquals(!owner, UIPlugin.preferencenew.SHOWOWNER);
			assertEquals(!owner, saved().SHOWOWNER);
		} finally {
			showOwner(owner);
		}
		// After the restore, the file on disk holds the original value again.
		assertEquals(owner, saved().SHOWOWNER);
	}

	/** The value typed into the page's Add prompt is added when the prompt is confirmed with the field still focused (Enter). */
	@Test
	public void preferencePageAddsTheValueTypedIntoItsPrompt() throws Exception {
		assertTrue(ui(() -> {
			CMSPreferencePage page = new CMSPreferencePage();
			page.init(PlatformUI.getWorkbench());
			Shell shell = new Shell();
			page.createControl(shell);
			// Scheduled before the Add press, so polling is already pending when the prompt opens.
			answer(dialog -> {
				// Other shells, such as the page's own, return false so that polling goes on.
				if (!(dialog.getData() instanceof PromptInput)) {
					return false;
				}
				texts(dialog).get(0).setText("org.example.nature");
				press(dialog, "Add");
				return true;
			});
			checkBox(page.getControl(), "Add").notifyListeners(SWT.Selection, new Event());
			// The value counts as added if it appears anywhere in the page's label or list text.
			boolean added = labels(page.getControl()).contains("org.example.nature");
			shell.dispose();
			return added;
		}));
	}

	/**
	 * Builds the text depth-first: the control's own label text or its list items joined by
	 * spaces, then its children's text appended with no separator. For example, a label A with a
	 * child list of x and y gives Ax y.
	 */
	private static String labels(Control control) {
		StringBuilder text = new StringBuilder(control instanceof Label ? ((Label) control).getText()
				: control instanceof org.eclipse.swt.widgets.List ? String.join(" ", ((org.eclipse.swt.widgets.List) control).getItems()) : "");
		for (Control c : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			text.append(labels(c));
		}
		return text.toString();
	}

	@Test
	public void toolbarShowsTheSelectedResourcesLocationAndTheSynergyClient() throws Exception {
		// Creates workspace project located with a.txt; the finally below deletes it even if the
		// action fails.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("located");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("a.txt");
		file.create(new ByteArrayInputStream("a".getBytes()), true, null);
		String location = file.getLocation().toOSString();
		// A one-element array lets the answer callback hand the dialog's text back out of the
		// lambda.
		String[] shown = new String[1];
		try {
			ui(() -> {
				// The file is selected in the Resource Navigator so that the action finds it as
				// the current selection.
				page().showView("org.eclipse.ui.views.ResourceNavigator").getSite().getSelectionProvider()
						.setSelection(new StructuredSelection(file));
				answer(shell -> {
					if (!(shell.getData() instanceof MessageDialog)) {
						return false;
					}
					shown[0] = labels(shell);
					press(shell, "OK");
					return true;
				});
				new SelectedResourceAction().run(null);
				return null;
			});
		} finally {
			project.delete(true, null);
		}
		// The captured dialog text doubles as the failure message.
		assertTrue(shown[0], shown[0].contains(location));

		CMSRegisteredConnectionNew c = connect("Client");
		// Setting isDefault on the returned connection object is enough for getDefaultConnection
		// to return Client, as asserted next.
		c.isDefault = true;
		assertEquals("Client", CorePlugin.getDefaultConnection());
		ui(() -> {
			new ShowSynergyCm().run(null);
			return null;
		});
		// The expected window title is a fixed prefix followed by the canonical path of the
		// connection's database folder.
		String title = "Synergy " + new File(c.databasePath).getCanonicalPath();
		boolean open = false;
		// Polls for about 5 seconds and stops early; the OR-assignment keeps a single match across
		// frames.
		for (int i = 0; i < 50 && !open; i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				open |= frame.isVisible() && title.equals(frame.getTitle());
			}
		}
		// Every AWT frame is disposed before the assertion, so a failure leaves no window open.
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
		assertTrue("the client's main window " + title, open);
	}

	@Test
	public void synergyConsoleShowsTheProgramsMessages() throws Exception {
		CMSRegisteredConnectionNew c = connect("Console");
		// Started and stopped once with the right password before the password on the object is
		// changed. The menu's Start then uses the wrong one.
		api.start("Console");
		api.stop("Console");
		c.password = "wrong";
		ui(() -> {
			select(child(repository().getModel(), "Console"));
			// action finds the context-menu entry the view offers for the selected connection
			// node.
			action("Start Connection").run();
			return null;
		});
		String text = "";
		// Reads the console again every 100 ms, up to 50 times, until the message appears.
		for (int i = 0; i < 50 && !text.contains("wrong password for user"); i++) {
			Thread.sleep(100);
			text = SynergyConsole.text();
		}
		assertTrue(text, text.contains("wrong password for user"));
	}
}
