package com.torlavex.synergy.integration.tests.mylyn;

import com.torlavex.synergy.integration.tests.OnDisplay;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.mylyn.internal.tasks.core.RepositoryModel;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.core.TaskActivityManager;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.internal.tasks.core.data.SynchronizationManger;
import org.eclipse.mylyn.internal.tasks.core.data.TaskDataManager;
import org.eclipse.mylyn.internal.tasks.core.data.TaskDataStore;
import org.eclipse.mylyn.internal.tasks.core.sync.SynchronizeQueriesJob;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.mylyn.core.SynergyRepositoryConnector;

/**
 * Joins the Mylyn connector as the host does (the extension registry, the repository manager and
 * the task list of tasks.core) to connections on the Synergy stand-in, and presses the buttons of
 * the dialogs the connector opens.
 */
final class MylynFixture {

	static final String KIND = "synergy";

	static final TaskList TASK_LIST = new TaskList();

	static final TaskRepositoryManager MANAGER = (TaskRepositoryManager) TasksUi.getRepositoryManager();

	static final RepositoryModel MODEL = new RepositoryModel(TASK_LIST, MANAGER);

	static final TaskDataManager DATA = new TaskDataManager(new TaskDataStore(MANAGER), MANAGER, TASK_LIST,
			new TaskActivityManager(MANAGER, TASK_LIST), new SynchronizationManger(MODEL));

	private MylynFixture() {
	}

	static SynergyRepositoryConnector connector() {
		return (SynergyRepositoryConnector) MANAGER.getRepositoryConnector(KIND);
	}

	/** Synchronizes the query with tasks.core's own job, as the host does. */
	static void synchronize(TaskRepository repository, RepositoryQuery query) throws Exception {
		DATA.setDataPath(Files.createTempDirectory("mylyn-data").toString());
		new SynchronizeQueriesJob(TASK_LIST, DATA, MODEL, connector(), repository, Collections.singleton(query))
				.run(new NullProgressMonitor());
	}

	/** The connector UI contributed to the repositories extension point. */
	static AbstractRepositoryConnectorUi connectorUi() throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.mylyn.tasks.ui.repositories")) {
			if (element.getName().equals("connectorUi")) {
				return (AbstractRepositoryConnectorUi) element.createExecutableExtension("class");
			}
		}
		throw new AssertionError("no connectorUi contributed");
	}

	/** A connection registered with the connection plug-in, not started. */
	static CMSRegisteredConnectionNew register(String name) throws Exception {
		CMSRegisteredConnectionNew connection = new CMSRegisteredConnectionNew();
		connection.connectionName = name;
		connection.userName = System.getProperty("user.name");
		connection.password = "mylyn-pw";
		connection.savePassword = true;
		connection.synergyInstallPath = ConnectionPlugin.getDefault().getSynergyCMInstallPath();
		connection.databasePath = Files.createTempDirectory("mylyn-db").toString();
		ConnectionPlugin.getDefault().getConnectionMap().put(name.toUpperCase(), connection);
		return connection;
	}

	/** A started connection on a fresh database of the Synergy stand-in, and its task repository. */
	static TaskRepository repository(String connectionName) throws Exception {
		register(connectionName);
		CorePlugin.getCCMObject().start(connectionName);
		TaskRepository repository = new TaskRepository(KIND, connectionName);
		MANAGER.addRepository(repository);
		return repository;
	}

	static String createTask(String connectionName, String synopsis, String priority) throws Exception {
		return CorePlugin.getCCMObject().createTask(connectionName, synopsis, System.getProperty("user.name"), "1.0",
				priority, "core", "linux", "2", "", synopsis + " described", new ArrayList<String>());
	}

	/** The number of the connection's default task ("N: synopsis" on Synergy). */
	static String defaultTask(String connectionName) throws Exception {
		return CorePlugin.getCCMObject().getDefaultTask(connectionName).split(":")[0];
	}

	static File tempFile(String name, String content) throws Exception {
		File file = new File(Files.createTempDirectory("mylyn-att").toFile(), name);
		Files.writeString(file.toPath(), content);
		return file;
	}

	/** Once a dialog with a button of that text opens (a modal loop runs meanwhile), fills it and presses the button. */
	static void whenOpen(final String button, final Filler filler) {
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					Button found = find(shell, Button.class, button);
					if (shell.isVisible() && found != null && found.isEnabled()) {
						filler.fill(shell);
						found.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(100, this);
				}
			}
		});
	}

	interface Filler {
		void fill(Shell shell);
	}

	/** Runs the body on the UI thread (the tests run in a thread of their own). */
	static void ui(final Body body) throws Exception {
		OnDisplay.call(() -> {
			body.run();
			return null;
		});
	}

	interface Body {
		void run() throws Exception;
	}

	/** The first control of that type below root whose text is the given one (any text for null). */
	static <T extends Control> T find(Control root, Class<T> type, String text) {
		List<T> all = new ArrayList<T>();
		collect(root, type, all);
		for (T control : all) {
			if (text == null || text.equals(textOf(control))) {
				return control;
			}
		}
		return null;
	}

	/** The first control of that type that follows, among its siblings, the label with that text. */
	static <T extends Control> T after(Control root, String label, Class<T> type) {
		List<Control> all = new ArrayList<Control>();
		collect(root, Control.class, all);
		for (Control control : all) {
			if (label.equals(textOf(control))) {
				List<Control> siblings = Arrays.asList(control.getParent().getChildren());
				for (Control next : siblings.subList(siblings.indexOf(control), siblings.size())) {
					if (type.isInstance(next)) {
						return type.cast(next);
					}
				}
			}
		}
		return null;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, List<? super T> into) {
		if (type.isInstance(control)) {
			into.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, type, into);
			}
		}
	}

	private static String textOf(Control control) {
		try {
			return (String) control.getClass().getMethod("getText").invoke(control);
		} catch (Exception e) {
			return null;
		}
	}
}
