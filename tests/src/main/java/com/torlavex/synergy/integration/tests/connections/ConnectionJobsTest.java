/*
 * Drives the repository view's connection actions, toolbar and wizards on the display thread and
 * checks what they leave behind. Each test creates its connections through connect or a wizard,
 * runs the UI steps inside ui, then checks the registry, the view models or the database files on
 * disk. A dialog that an action opens is handled by a predicate passed to answer before that
 * action runs. The predicate fills in fields and presses a button by its label. The tests build on
 * the API, the connections list and the helper methods of RepositoryFixture.
 */
package com.torlavex.synergy.integration.tests.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionPropertiesWizard;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionWizard;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.wizards.CMSDCStartConnectionWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;

/** The repository view's connection jobs, run from its context menu, toolbar and wizards. */
public class ConnectionJobsTest extends RepositoryFixture {

	@Test
	public void newConnectionWizardRefusesWrongInstallAndEmptyUserThenSavesAndStartsTheConnection() throws Exception {
		// The database path is a db subfolder of the fixture folder, so its parent is an existing
		// folder that is not an install.
		Path db = folder().resolve("db");
		String install = CorePlugin.getDefault().getSynergyCMInstallPath();
		ui(() -> {
			CMSRepositoryConnectionWizard wizard = new CMSRepositoryConnectionWizard(repository());
			WizardDialog dialog = new WizardDialog(UIPlugin.getDefault().getShell(), wizard);
			dialog.create();
			try {
				IWizardPage installPage = wizard.getStartingPage();
				Text installPath = texts(installPage.getControl()).get(0);
				// The first text field of the install page starts out holding the install path
				// that the core plug-in reports.
				assertEquals("the install the connection plug-in names is offered", install, installPath.getText());
				installPath.setText(db.getParent().toString());
				// Only the install folder changed between this check and the one below, which goes
				// on to a complete page.
				assertFalse("an install without lib/ccmjava.jar", installPage.isPageComplete());
				installPath.setText(install);
				dialog.showPage(installPage.getNextPage());
				// connection name, user, password, database path, server
				List<Text> fields = texts(installPage.getNextPage().getControl());
				fields.get(0).setText("Wizard");
				fields.get(2).setText("pw");
				fields.get(3).setText(db.toString());
				fields.get(4).setText("localhost");
				// Every other field is filled, so the empty user alone is what blocks finishing.
				assertFalse("an empty user", wizard.canFinish());
				fields.get(1).setText(System.getProperty("user.name"));
				// The name is added to connections before finishing, just as connect records a
				// name before starting, so the connection is tracked even if performFinish throws.
				connections.add("Wizard");
				assertTrue(wizard.performFinish());
			} finally {
				dialog.close();
			}
			return null;
		});
		// The registry key is the upper-cased form of the name typed into the wizard.
		assertEquals(db.toString(), CorePlugin.getDefault().getConnectionMap().get("WIZARD").databasePath);
		// The database file is checked on disk because it only appears after a login.
		assertTrue("started: the first login made the database", new File(db.toFile(), "standin.db").exists());
		ui(() -> {
			assertNotNull(child(repository().getModel(), "Wizard"));
			assertNotNull(child(UIPlugin.getTaskViewInstance().getModel(), "Wizard"));
			assertNotNull(child(UIPlugin.getChangeRequestViewInstance().getModel(), "Wizard"));
			return null;
		});
	}

	@Test
	public void editedPropertiesAreKept() throws Exception {
		CMSRegisteredConnectionNew c = connect("Props");
		ui(() -> {
			CMSRepositoryConnectionPropertiesWizard wizard = new CMSRepositoryConnectionPropertiesWizard(repository(), c);
			WizardDialog dialog = new WizardDialog(UIPlugin.getDefault().getShell(), wizard);
			dialog.create();
			// connection name, user, password, install path, database path, server
			texts(wizard.getStartingPage().getControl()).get(5).setText("enginehost2");
			// performFinish is called directly, so the edits are applied without pressing Finish
			// in the dialog.
			assertTrue(wizard.performFinish());
			dialog.close();
			return null;
		});
		CMSRegisteredConnectionNew kept = CorePlugin.getDefault().getConnectionMap().get("PROPS");
		assertEquals("enginehost2", kept.engineHost);
		// Only the engine host was edited; the database path and the saved password must carry
		// over unchanged.
		assertEquals(c.databasePath, kept.databasePath);
		assertEquals("pw", kept.password);
		assertNotNull(ui(() -> child(repository().getModel(), "Props")));
	}

	@Test
	public void deletedConnectionLeavesTheRegistryAndTheViews() throws Exception {
		connect("Gone");
		ui(() -> {
			select(child(repository().getModel(), "Gone"));
			// The predicate presses Yes in the confirmation MessageDialog that Delete Connection
			// opens.
			answer(shell -> shell.getData() instanceof MessageDialog && yes(shell));
			action("Delete Connection").run();
			assertNull(child(repository().getModel(), "Gone"));
			assertNull(child(UIPlugin.getTaskViewInstance().getModel(), "Gone"));
			assertNull(child(UIPlugin.getChangeRequestViewInstance().getModel(), "Gone"));
			return null;
		});
		// Besides leaving all three view models, the connection must also leave the registry.
		assertNull(CorePlugin.getDefault().getConnectionMap().get("GONE"));
	}

	@Test
	public void deletedConnectionLeavesTheProjectsOfAnotherConnectionAlone() throws Exception {
		connect("Kept");
		String fpn = createProject("Kept", "kept", "Insulated Development");
		File a = new File(api.getWaPath("Kept", fpn), "kept" + File.separator + "a.txt");
		Files.writeString(a.toPath(), "one");
		api.create("Kept", a.getPath(), "ascii");
		CMSResource r = new CMSResource();
		r.connectionName = "Kept";
		r.name = "kept";
		r.version = "1";
		r.instance = "1";
		r.type = "project";
		r.status = "working";
		r.release = "1.0";
		// Opening the project puts it in the workspace, which gives a file whose team details can
		// name the Kept connection.
		IProject p = UIPlugin.getDefault().openProject(r, null);
		try {
			IFile file = p.getFile("a.txt");
			// Storing the details saves the file's connection name, so the later check reads a
			// stored value.
			TeamPlugin.storeResourceDetails(file, TeamPlugin.getResourceDetails(file, true));
			connect("Other");
			ui(() -> {
				select(child(repository().getModel(), "Other"));
				answer(shell -> shell.getData() instanceof MessageDialog && yes(shell));
				action("Delete Connection").run();
				return null;
			});
			// Deleting Other must leave untouched the stored details that name Kept.
			assertEquals("Kept", TeamPlugin.getResourceDetails(file).connectionName);
		} finally {
			// delete(false, true, ...) removes the project from the workspace with force, keeping
			// its files on disk, and runs whether or not the test passed.
			p.delete(false, true, null);
		}
	}

	private static boolean yes(org.eclipse.swt.widgets.Shell shell) {
		// Presses Yes and returns true, so it can serve as the last step of a predicate given to
		// answer.
		press(shell, "Yes");
		return true;
	}

	@Test
	public void defaultConnectionIsSetAndCleared() throws Exception {
		CMSRegisteredConnectionNew c = connect("Default");
		ui(() -> {
			select(child(repository().getModel(), "Default"));
			action("Set As Default").run();
			return null;
		});
		// getDefaultConnection answers with the name as given, not with its upper-cased registry
		// key.
		assertEquals("Default", CorePlugin.getDefaultConnection());
		ui(() -> {
			action("Clear Default").run();
			return null;
		});
		// Clearing the default changes the flag on the registered connection object itself.
		assertFalse(c.isDefault);
		assertNotEquals("Default", CorePlugin.getDefaultConnection());
	}

	@Test
	public void startAsksForABlankPasswordAndStopEndsTheSession() throws Exception {
		CMSRegisteredConnectionNew c = connect("Session");
		// With a blank password, Start Connection opens the start wizard to ask for one instead of
		// logging in.
		c.password = "";
		ui(() -> {
			select(child(repository().getModel(), "Session"));
			answer(shell -> {
				if (!(shell.getData() instanceof WizardDialog
						&& ((WizardDialog) shell.getData()).getCurrentPage().getWizard() instanceof CMSDCStartConnectionWizard)) {
					return false;
				}
				for (Text t : texts(shell)) {
					// The password field is recognised by its '*' echo character.
					if (t.getEchoChar() == '*') {
						t.setText("pw");
					}
				}
				press(shell, "Start");
				return true;
			});
			action("Start Connection").run();
			return null;
		});
		// The password typed into the wizard is written back to the registered connection, and the
		// login creates the database file.
		assertEquals("pw", c.password);
		assertTrue(new File(c.databasePath, "standin.db").exists());
		// a started session goes on without a new login; a stopped one needs one
		c.password = "wrong";
		// This query must succeed even though the password was changed to a wrong one just above.
		api.projectQuery("Session", "status='working'", "%name");
		ui(() -> {
			action("Stop Connection").run();
			return null;
		});
		try {
			// After Stop Connection, the query needs a new login, which the wrong password turns
			// into a BlankPasswordException.
			api.projectQuery("Session", "status='working'", "%name");
			fail("the stopped connection's session went on");
		} catch (BlankPasswordException expected) {
		}
	}

	@Test
	public void refreshAllAndRefreshShowProjectsCreatedSince() throws Exception {
		connect("Refresh");
		CMSViewModel myProjects = ui(() -> {
			CMSViewModel connection = child(repository().getModel(), "Refresh");
			expand(connection);
			CMSViewModel node = child(connection, "My Projects");
			expand(node);
			return node;
		});
		// A new database has no projects, so the expanded node starts out empty.
		assertEquals(0, myProjects.getChildrenList().size());
		createProject("Refresh", "alpha", "Insulated Development");
		ui(() -> {
			for (IContributionItem item : repository().getViewSite().getActionBars().getToolBarManager().getItems()) {
				// Runs every toolbar action labelled Refresh All.
				if (item instanceof ActionContributionItem && "Refresh All".equals(((ActionContributionItem) item).getAction().getText())) {
					((ActionContributionItem) item).getAction().run();
				}
			}
			return null;
		});
		// myProjects is the node captured before the refresh, so Refresh All must have added the
		// new child to that same node.
		assertNotNull(child(myProjects, "alpha"));
		createProject("Refresh", "beta", "Insulated Development");
		ui(() -> {
			select(myProjects);
			// A Refresh on the selected node alone must pick up the project created after the
			// earlier refresh.
			action("Refresh").run();
			return null;
		});
		assertNotNull(child(myProjects, "beta"));
	}
}
