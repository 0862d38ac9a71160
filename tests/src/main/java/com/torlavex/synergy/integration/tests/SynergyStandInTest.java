package com.torlavex.synergy.integration.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

/**
 * The core API's session, project, file, history, task and query jobs, through the connection
 * layer, against the Synergy stand-in install (stubs/synergy) that the connection plug-in offers
 * as its default install path, each on a new database.
 */
public class SynergyStandInTest {
	/**
	 * A single API object serves every call; the connection name passed in picks the registry
	 * entry each call uses.
	 */
	private final CMApi api = CorePlugin.getCCMObject();
	private final List<String> connections = new ArrayList<String>();
	private final List<Path> databases = new ArrayList<Path>();

	@After
	public void stopConnections() throws Exception {
		// This still covers a test that failed after connect, because connect records the name
		// before it starts the connection.
		for (String name : connections) {
			api.stop(name);
			CorePlugin.getDefault().getConnectionMap().remove(name.toUpperCase());
		}
		for (Path database : databases) {
			try (Stream<Path> files = Files.walk(database)) {
				// Sorting the walked paths in reverse puts every file before the folder that holds
				// it, so each folder is already empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	/** A connection to a new database, registered as the program registers it. */
	private CMSRegisteredConnectionNew connect(String name, String password) throws Exception {
		CMSRegisteredConnectionNew c = new CMSRegisteredConnectionNew();
		c.connectionName = name;
		c.userName = "dev";
		c.password = password;
		c.savePassword = true;
		c.synergyInstallPath = ConnectionPlugin.getDefault().getSynergyCMInstallPath();
		databases.add(Files.createTempDirectory("standin"));
		// The database goes in a db subfolder of the new temporary folder; cleanup deletes the
		// whole temporary folder.
		c.databasePath = databases.get(databases.size() - 1).resolve("db").toString();
		// The registry key is the upper-cased name, which stopConnections removes using the same
		// conversion.
		CorePlugin.getDefault().getConnectionMap().put(name.toUpperCase(), c);
		connections.add(name);
		assertTrue(api.start(name));
		return c;
	}

	private String createProject(String connection, String name, String purpose) throws Exception {
		File description = File.createTempFile("description", ".txt");
		Files.writeString(description.toPath(), "project " + name);
		api.createProject(connection, name, CorePlugin.getDelimiter(connection), "1", "1.0", purpose, "Any", description.getPath());
		// The full project name is the name, the connection's delimiter, then "1:project:1" for
		// version 1, type project and instance 1.
		return name + CorePlugin.getDelimiter(connection) + "1:project:1";
	}

	/** A new project with a file added and checked in; returns the file's work-area path. */
	private File addFile(String connection) throws Exception {
		String project = createProject(connection, "proj", "Insulated Development");
		// The work area holds a folder named after the project, and the file is created inside
		// that folder.
		File file = new File(api.getWaPath(connection, project), "proj" + File.separator + "a.txt");
		Files.writeString(file.toPath(), "one");
		api.create(connection, file.getPath(), "ascii");
		api.checkin(connection, file.getPath(), "first");
		return file;
	}

	@Test
	public void loginWithWrongPasswordIsRefused() throws Exception {
		CMSRegisteredConnectionNew c = connect("Login", "right");
		// Stopping ends the session, so the next start must log in again, this time with the
		// changed password.
		api.stop("Login");
		c.password = "wrong";
		try {
			api.start("Login");
			fail("a wrong password was accepted");
		} catch (BlankPasswordException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("wrong password"));
		}
	}

	@Test
	public void checkedInChangeShowsInHistoryWithItsPredecessor() throws Exception {
		connect("History", "pw");
		File file = addFile("History");
		CMSResource checkedOut = api.checkout("History", file.getPath(), "second");
		// Checking out a file that is at version 1 creates version 2.
		assertEquals("2", checkedOut.version);
		Files.writeString(file.toPath(), "two");
		api.checkin("History", file.getPath(), "second version");

		List<?> history = api.getHistoryInfo("History", file.getPath(), null);
		assertEquals(2, history.size());
		for (Object o : history) {
			CMSHistoryResource version = (CMSHistoryResource) o;
			assertEquals("integrate", version.status);
			// Only version 2 has a predecessor, version 1 of a.txt, written as its full object
			// name. Version 1 has none.
			assertEquals(version.version.equals("2") ? Arrays.asList("a.txt~1:ascii:1") : Arrays.asList(),
					new ArrayList<String>(version.getPredecessor()));
		}
		// getSourceFile reads a version by its full object name, so this confirms that version 2
		// holds the text written before check-in.
		assertEquals("two", Files.readString(new File(api.getSourceFile("History", "a.txt~2:ascii:1")).toPath()));
	}

	@Test
	public void checkOutAssociatesTheNewVersionWithTheDefaultTask() throws Exception {
		connect("Tasks", "pw");
		File file = addFile("Tasks");
		String task = api.createTask("Tasks", "Fix it", "dev", "1.0", "high", "core", "linux", "2", "", "the fix", null);
		api.setDefaultTask("Tasks", task);
		// getDefaultTask answers with the task number, then ": ", then the task's synopsis.
		assertEquals(task + ": Fix it", api.getDefaultTask("Tasks"));

		assertEquals(task, api.checkout("Tasks", file.getPath(), "for the task").task);
		// The version made by checkout stays working and is the only object associated with the
		// task.
		assertArrayEquals(new String[] { "a.txt~2 working" }, api.getTaskRelatedObjectInfo("Tasks", task, "%name~%version %status"));
	}

	@Test
	public void projectQueryReturnsExactlyTheMatchingProjects() throws Exception {
		connect("Query", "pw");
		createProject("Query", "alpha", "Insulated Development");
		createProject("Query", "beta", "Integration Testing");
		createProject("Query", "gamma", "Collaborative Development");
		createProject("Query", "delta", "System Testing");

		String[] today = api.projectQuery("Query",
				"(status='working' or status = 'prep' or (status='test' and name!='delta')) and create_time>=time('-0:00:00:00')"
						+ " and create_time<=time('+0:23:59:59')", "%name");
		Arrays.sort(today);
		assertArrayEquals(new String[] { "alpha", "beta" }, today);
		// On a new database, no project can have been created more than a day ago, so this query
		// must return an empty array.
		assertArrayEquals(new String[0], api.projectQuery("Query", "status='working' and create_time<time('-1:00:00:00')", "%name"));
	}

	/** The CM client tells the program of a cleared default task and of the objects associated with it. */
	@Test
	public void clearedDefaultTaskIsReportedWithItsObjects() throws Exception {
		connect("Events", "pw");
		File file = addFile("Events");
		List<String> events = new CopyOnWriteArrayList<String>();
		// The listener that was in place before the test is kept so the finally block can restore
		// it.
		ISynergyCMEventListener before = ConnectionPlugin.getDefault().getSynergyCMTaskEventListener();
		CorePlugin.getDefault().setSynergyCMTaskEventListener(new ISynergyCMEventListener() {
			public void currentTaskChanged(String connection, String taskNumber) {
				events.add("changed");
			}

			public void currentTaskCleared(String connection, String taskNumber, Collection<? extends Object> objects) {
				events.add("cleared " + objects);
			}

			public void taskCompleted(String connection, String taskNumber) {
			}

			public void reconfigureMessageReceived(String connection, String message) {
			}

			public void taskQueryCreationCompleted(String connection, String queryName) {
			}

			public void taskCreated(String taskNumber) {
			}
		});
		try {
			System.gc();
			api.setDefaultTask("Events", api.createTask("Events", "Events", "dev", "1.0", "high", "core", "linux", "1", "", "", null));
			api.checkout("Events", file.getPath(), "for the task");
			// Events arrive on another thread; await polls until the list reaches the given count.
			await(events, 1);
			api.setDefaultTask("Events", "NONE");
			await(events, 2);
			// The cleared event carries the object that checkout associated with the task, version
			// 2 of a.txt.
			assertEquals(Arrays.asList("changed", "cleared [a.txt~2:ascii:1]"), events);
		} finally {
			CorePlugin.getDefault().setSynergyCMTaskEventListener(before);
		}
	}

	private static void await(List<String> events, int count) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about five seconds, and returns without failing. The
		// assertion that follows reports any missing event.
		for (int i = 0; i < 100 && events.size() < count; i++) {
			Thread.sleep(50);
		}
	}
}
