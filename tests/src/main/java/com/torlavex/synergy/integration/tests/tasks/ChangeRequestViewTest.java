package com.torlavex.synergy.integration.tests.tasks;

import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.children;
import static com.torlavex.synergy.integration.tests.tasks.TaskFixture.expand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestResolveAction;
import com.torlavex.synergy.integration.ui.UIPlugin;

/** The CR view shows a connection's CR queries, their change requests and each one's tasks; Resolve opens a change request's page. */
public class ChangeRequestViewTest {

	@Test
	public void changeRequestShowsUnderItsQueryWithItsTasks() throws Exception {
		try (TaskFixture f = new TaskFixture("Requests")) {
			String cr = f.newChangeRequest("Broken build");
			String task = f.api.createTask(f.name, "Fix the build", "dev", "1.0", "high", "core", "linux", "1", "", "", new ArrayList<String>(List.of(cr)));
			Tree tree = UIPlugin.getChangeRequestViewInstance().getViewer().getTree();
			List<String> queries = children(tree, f.name);
			assertTrue(queries.toString(), queries.contains("My Assigned Change Requests"));
			List<String> crs = children(tree, f.name, "My Assigned");
			assertEquals(1, crs.size());
			assertTrue(crs.toString(), crs.get(0).contains(cr) && crs.get(0).contains("Broken build"));
			List<String> tasks = children(tree, f.name, "My Assigned", "Broken build");
			assertTrue(tasks.toString(), tasks.get(0).startsWith(task + ":Fix the build"));
		}
	}

	/**
	 * The page Resolve hands to the web browser is the change request's page on Synergy; without a
	 * browser (none is installed here) the program says so in a message, which is closed.
	 */
	@Test
	public void resolveOpensTheChangeRequestsPage() throws Exception {
		try (TaskFixture f = new TaskFixture("Resolve")) {
			String cr = f.newChangeRequest("Resolve me");
			TaskFixture.expand(UIPlugin.getChangeRequestViewInstance().getViewer().getTree(), f.name, "My Assigned", "Resolve me");
			String[] message = new String[1];
			AtomicBoolean done = new AtomicBoolean();
			Thread closer = new Thread(() -> message[0] = closeMessage(done));
			closer.start();
			TaskFixture.runCR(new CMSChangeRequestResolveAction());
			done.set(true);
			closer.join();
			assertTrue(message[0], message[0] == null || message[0].endsWith("Could not find web browser"));
			File page = new File(f.connection.databasePath, "cr" + cr + ".html");
			assertTrue(page + " holds no synopsis", Files.readString(page.toPath()).contains("problem_synopsis = Resolve me"));
		}
	}

	/** Waits for the program's message dialog until the action is done, closes it and returns its text (null if none came). */
	private static String closeMessage(AtomicBoolean done) {
		while (!done.get()) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isVisible() ? find((Container) w) : null;
				if (pane != null) {
					try {
						SwingUtilities.invokeAndWait(w::dispose);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					return String.valueOf(pane.getMessage());
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	private static JOptionPane find(Container c) {
		for (Component k : c.getComponents()) {
			JOptionPane p = k instanceof JOptionPane ? (JOptionPane) k : k instanceof Container ? find((Container) k) : null;
			if (p != null) {
				return p;
			}
		}
		return null;
	}
}
