/*
 * Drives the repository view through the shared fixture. Each test registers a connection to a new
 * database and checks in a project holding src/a.txt through the CM API. It then works on the UI
 * thread, expanding tree nodes by firing SWT.Expand events and reading node names from the view
 * model. The first test also adds a baseline through the client's own jar and reopens the view to
 * check that expansion survives. The second test double-clicks the file and reads the editor it
 * opens.
 */
package com.torlavex.synergy.integration.tests.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStorageEditorInput;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;

/** Browsing a connection's projects and baselines in the repository view, and opening a file from it. */
public class RepositoryBrowseTest extends RepositoryFixture {

	/** A project with the file src/a.txt, checked in; returns the project's four-part name. */
	private String projectWithFile(String connection) throws Exception {
		// The connection is started before anything is created through it.
		api.start(connection);
		String project = createProject(connection, "proj", "Insulated Development");
		// The work area holds a folder named after the project, so the source folder is <work
		// area>/proj/src.
		File src = new File(api.getWaPath(connection, project), "proj" + File.separator + "src");
		src.mkdirs();
		// The folder exists on disk and is created as a dir object before the file inside it is
		// created.
		api.create(connection, src.getPath(), "dir");
		File file = new File(src, "a.txt");
		// The text one written here is what the double-click test expects to read back from the
		// editor.
		Files.writeString(file.toPath(), "one");
		api.create(connection, file.getPath(), "ascii");
		api.checkin(connection, file.getPath(), "first");
		return project;
	}

	/** Expands connection, My Projects and the project, as clicks on their arrows do; returns the project's node. */
	private static CMSViewModel expandProject(String connection) {
		CMSViewModel node = child(repository().getModel(), connection);
		// Each node is expanded before the next name is looked up among its children, one level at
		// a time. If a name is absent, child returns null and the next expand fails.
		for (String name : new String[] { "My Projects", "proj" }) {
			expand(node);
			node = child(node, name);
		}
		// The project node is expanded after the loop, so callers can look up src in it straight
		// away.
		expand(node);
		return node;
	}

	/**
	 * Names come in getChildrenList order, and the tests compare them as ordered lists.
	 */
	private static List<String> names(CMSViewModel node) {
		List<String> names = new ArrayList<String>();
		for (CMSViewModel each : node.getChildrenList()) {
			names.add(each.getName());
		}
		return names;
	}

	@Test
	public void connectionShowsGroupsProjectsFoldersFilesAndBaselinesAndKeepsWhatWasExpanded() throws Exception {
		CMSRegisteredConnectionNew c = connect("Browse");
		String project = projectWithFile("Browse");
		// a baseline made in the stand-in's own client (its main window's New baseline form)
		try (URLClassLoader client = new URLClassLoader(new URL[] { new File(c.synergyInstallPath, "lib/ccmjava.jar").toURI().toURL() })) {
			// The class is loaded from the jar by name. The static open method is invoked with a
			// null target on the database path, and createBaseline is called on the object it
			// returns with the user, BL1 and the project name.
			Class<?> db = client.loadClass("com.torlavex.cm.standin.Db");
			db.getMethod("createBaseline", String.class, String.class, String.class)
					.invoke(db.getMethod("open", String.class).invoke(null, c.databasePath), c.userName, "BL1", project);
		}
		ui(() -> {
			CMSViewModel connection = child(repository().getModel(), "Browse");
			// Order matters: the six groups must appear exactly in this sequence.
			assertEquals(List.of("My Project Groupings", "Build Management Project Groupings", "Baselines Created in Last 30 Days",
					"My Projects", "My Shared Projects", "Static Projects"), names(connection));
			CMSViewModel src = child(expandProject("Browse"), "src");
			expand(src);
			assertEquals(List.of("a.txt"), names(src));
			CMSViewModel baselines = child(connection, "Baselines Created in Last 30 Days");
			expand(baselines);
			// The database folder is named db in connect, so baseline BL1 shows as db#BL1.
			CMSViewModel baseline = child(baselines, "db#BL1");
			expand(baseline);
			assertEquals(List.of("proj"), names(baseline));
			return null;
		});
		// The check below relies on this preference being on.
		assertTrue(UIPlugin.preferencenew.PERSISTREPOSITORYVIEW);
		ui(() -> {
			page().hideView(repository());
			// repository() is called again after showView, so the lookups below read the reopened
			// view.
			page().showView(CMSRepositoryView.VIEW_ID);
			// The path is walked without calling expand, so src is found only if the view restored
			// its expansion.
			CMSViewModel src = child(child(child(child(repository().getModel(), "Browse"), "My Projects"), "proj"), "src");
			assertTrue("expanded before the view closed", repository().getViewer().getExpandedState(src));
			return null;
		});
	}

	@Test
	public void doubleClickOnAFileOpensItsDatabaseVersion() throws Exception {
		connect("Open");
		projectWithFile("Open");
		ui(() -> {
			CMSViewModel src = child(expandProject("Open"), "src");
			expand(src);
			CMSViewModel file = child(src, "a.txt");
			select(file);
			Event e = new Event();
			e.item = repository().getViewer().testFindItem(file);
			// A DefaultSelection event on the selected item is what a double-click sends.
			repository().getViewer().getTree().notifyListeners(SWT.DefaultSelection, e);
			IEditorPart editor = page().getActiveEditor();
			try {
				assertEquals("one", new String(((IStorageEditorInput) editor.getEditorInput()).getStorage().getContents().readAllBytes()));
			} finally {
				// The editor is closed without saving even when the assertion fails, so it does
				// not carry over into later tests.
				page().closeEditor(editor, false);
			}
			return null;
		});
	}
}
