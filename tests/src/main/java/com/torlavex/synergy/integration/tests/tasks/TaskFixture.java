package com.torlavex.synergy.integration.tests.tasks;

import com.torlavex.synergy.integration.tests.OnDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.changerequestviewextension.CMSChangeRequestRefreshAllAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskAddQueryAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskRefreshAllAction;
import com.torlavex.synergy.integration.extension.taskviewextension.CMSTaskToggleViewAction;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.toolbar.ShowSynergyCm;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;

/**
 * A connection to a new stand-in database, registered and shown in the task and change-request
 * views as the New Connection wizard leaves it; the views are driven as a user drives them.
 */
class TaskFixture implements AutoCloseable {
	final CMApi api = CorePlugin.getCCMObject();
	final String name;
	private final Path database;

	final CMSRegisteredConnectionNew connection = new CMSRegisteredConnectionNew();

	TaskFixture(String name) throws Exception {
		this.name = name;
		CMSRegisteredConnectionNew c = connection;
		c.isDefault = true;
		c.connectionName = name;
		c.userName = "dev";
		c.password = "pw";
		c.savePassword = true;
		c.synergyInstallPath = ConnectionPlugin.getDefault().getSynergyCMInstallPath();
		database = Files.createTempDirectory("tasks");
		c.databasePath = database.resolve("db").toString();
		CorePlugin.getDefault().getConnectionMap().put(name.toUpperCase(), c);
		assertTrue(api.start(name));
		onDisplay(() -> {
			page().showView(CMSTaskView.VIEW_ID);
			page().showView(CMSChangeRequestView.VIEW_ID);
			UIPlugin.getTaskViewInstance().updateConnection();
			UIPlugin.getChangeRequestViewInstance().updateConnection();
			return null;
		});
	}

	public void close() throws Exception {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
		api.stop(name);
		CorePlugin.getDefault().getConnectionMap().remove(name.toUpperCase());
		onDisplay(() -> {
			UIPlugin.getTaskViewInstance().deleteConnection(name);
			UIPlugin.getChangeRequestViewInstance().deleteConnection(name);
			return null;
		});
		try (Stream<Path> files = Files.walk(database)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** A new project with a file added and checked in; returns the file's work-area path. */
	File addFile(String project) throws Exception {
		File description = File.createTempFile("description", ".txt");
		String delim = CorePlugin.getDelimiter(name);
		api.createProject(name, project, delim, "1", "1.0", "Insulated Development", "Any", description.getPath());
		File file = new File(api.getWaPath(name, project + delim + "1:project:1"), project + File.separator + "a.txt");
		Files.writeString(file.toPath(), "one");
		api.create(name, file.getPath(), "ascii");
		api.checkin(name, file.getPath(), "first");
		return file;
	}

	/** Presses the task view's Default Task Mode toggle into the given state. */
	static void defaultTaskMode(boolean on) throws Exception {
		onDisplay(() -> {
			CMSTaskView view = UIPlugin.getTaskViewInstance();
			CMSTaskAction toggle = new CMSTaskAction(null, view, view.getViewer());
			toggle.setChecked(on);
			new CMSTaskToggleViewAction().run(toggle);
			return null;
		});
	}

	/** Refresh All in the task and CR views, as the user does after changes made elsewhere. */
	static void refresh() throws Exception {
		run(new CMSTaskRefreshAllAction());
		runCR(new CMSChangeRequestRefreshAllAction());
	}

	/** Defines a task query through Add Query in the task view and the CM client's query dialog. */
	void addQuery(String query, String string) throws Exception {
		run(new CMSTaskAddQueryAction(), UIPlugin.getTaskViewInstance().getViewer().getTree(), name);
		fillClientForm("Define task query", query, string);
		for (int i = 0; i < 100 && !api.getAllSavedTaskQueries(name).containsKey(query); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
	}

	/** A change request entered in the CM client's main window (toolbar: Show Synergy); returns its number. */
	String newChangeRequest(String synopsis) throws Exception {
		onDisplay(() -> {
			ShowSynergyCm show = new ShowSynergyCm();
			show.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			show.run(null);
			return null;
		});
		fillClientForm("New change request", synopsis, "dev");
		for (int i = 0; i < 100; i++) {
			String[] rows = api.problemQuery(name, "problem_synopsis='" + synopsis + "'", new ArrayList<String>(List.of("problem_number")), "|", "\n");
			if (rows.length == 1) {
				return rows[0].split("\\|")[0].trim();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no change request " + synopsis);
	}

	/** The task's value of each attribute, as the store holds it. */
	List<String> task(String number, String... attributes) throws Exception {
		String[] rows = api.taskQuery(name, "task_number='" + number + "'", new ArrayList<String>(List.of(attributes)), "|", "\n");
		assertEquals(1, rows.length);
		return List.of(rows[0].split("\\|", -1));
	}

	/** Runs a task view action's delegate on the view's current selection, as its menu item does. */
	static void run(ICMSTaskAction delegate, Tree tree, String... select) throws Exception {
		onDisplay(() -> {
			// selected in the same display run, so no view refresh still under way replaces the node first
			if (tree != null) {
				expand(tree, select);
			}
			CMSTaskView view = UIPlugin.getTaskViewInstance();
			delegate.run(new CMSTaskAction(null, view, view.getViewer()));
			return null;
		});
	}

	static void run(ICMSTaskAction delegate) throws Exception {
		run(delegate, null);
	}

	static void runCR(ICMSChangeRequestAction delegate, Tree tree, String... select) throws Exception {
		onDisplay(() -> {
			if (tree != null) {
				expand(tree, select);
			}
			CMSChangeRequestView view = UIPlugin.getChangeRequestViewInstance();
			delegate.run(new CMSChangeRequestAction(null, view, view.getViewer()));
			return null;
		});
	}

	static void runCR(ICMSChangeRequestAction delegate) throws Exception {
		runCR(delegate, null);
	}

	/**
	 * Runs job on the display; each dialog that opens meanwhile whose title has a handler is
	 * handed to it once (to fill and finish it, or close it). Returns the titles handled.
	 */
	static List<String> withDialogs(Map<String, Consumer<Shell>> handlers, Callable<?> job) throws Exception {
		List<String> seen = new ArrayList<String>();
		Set<Shell> done = new HashSet<Shell>();
		boolean[] running = { true };
		return onDisplay(() -> {
			Display display = Display.getCurrent();
			Runnable poll = new Runnable() {
				public void run() {
					if (running[0]) {
						display.timerExec(100, this);
					}
					for (Shell s : display.getShells()) {
						if (s.isVisible() && handlers.containsKey(s.getText()) && done.add(s)) {
							seen.add(s.getText());
							handlers.get(s.getText()).accept(s);
						}
					}
				}
			};
			display.timerExec(100, poll);
			try {
				job.call();
			} finally {
				// no later poll may take a dialog that the next job opens
				running[0] = false;
				display.timerExec(-1, poll);
			}
			return seen;
		});
	}

	static IWizardPage wizardPage(Shell s) {
		return ((WizardDialog) s.getData()).getCurrentPage();
	}

	/** Presses the wizard dialog's finish button. */
	static void finish(Shell s) {
		try {
			Method m = WizardDialog.class.getDeclaredMethod("finishPressed");
			m.setAccessible(true);
			m.invoke(s.getData());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static <T> T onDisplay(Callable<T> job) throws Exception {
		return OnDisplay.call(job);
	}

	/** The item whose label starts with (else holds) each text in turn, expanding each level as a click does. */
	static TreeItem expand(Tree tree, String... path) throws Exception {
		return onDisplay(() -> {
			TreeItem[] items = tree.getItems();
			TreeItem found = null;
			for (String text : path) {
				found = null;
				for (TreeItem item : items) {
					if (found == null && item.getText().contains(text) || item.getText().startsWith(text)) {
						found = item;
					}
				}
				assertNotNull(text + " not among " + labels(items), found);
				Event e = new Event();
				e.widget = tree;
				e.item = found;
				e.display = tree.getDisplay();
				tree.notifyListeners(org.eclipse.swt.SWT.Expand, e);
				found.setExpanded(true);
				items = found.getItems();
			}
			tree.setSelection(found);
			return found;
		});
	}

	static List<String> labels(TreeItem[] items) {
		List<String> l = new ArrayList<String>();
		for (TreeItem i : items) {
			l.add(i.getText());
		}
		return l;
	}

	static List<String> children(TreeItem item) throws Exception {
		return onDisplay(() -> labels(item.getItems()));
	}

	/** The labels under the node at path, read in the same display run that finds it. */
	static List<String> children(Tree tree, String... path) throws Exception {
		return onDisplay(() -> labels(expand(tree, path).getItems()));
	}

	/** Fills the CM client's own form of that title and presses its OK, as the user does. */
	static void fillClientForm(String title, String... values) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && title.equals(f.getTitle())) {
					SwingUtilities.invokeAndWait(() -> {
						List<Component> all = new ArrayList<Component>();
						walk(f, all);
						int v = 0;
						for (Component c : all) {
							if (c instanceof JTextField) {
								((JTextField) c).setText(values[v++]);
							}
						}
						for (Component c : all) {
							if (c instanceof JButton) {
								((JButton) c).doClick();
							}
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	private static void walk(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) {
				walk((Container) k, all);
			}
		}
	}
}
