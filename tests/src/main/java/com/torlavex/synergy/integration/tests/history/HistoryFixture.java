package com.torlavex.synergy.integration.tests.history;

import com.torlavex.synergy.integration.tests.OnDisplay;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.teamaction.ShowHistoryViewAction;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;

/**
 * A workspace project shared with a new Synergy project (as Team > Share Project maps it) on a new
 * database, with a default task and a file a.txt of three versions: 1, then 2 and the parallel 3,
 * both successors of 1; 3 is the one in the project.
 */
final class HistoryFixture {
	final CMApi api = CorePlugin.getCCMObject();
	final String connection;
	final IProject project;
	final IFile file;
	private final Path database;
	private final boolean prompt = UIPlugin.preferencenew.PROMPTTOADDNEWFILES;

	HistoryFixture(String name) throws Exception {
		connection = name;
		database = Files.createTempDirectory("history");
		CMSRegisteredConnectionNew c = new CMSRegisteredConnectionNew();
		c.connectionName = name;
		c.userName = "dev";
		c.password = "pw";
		c.savePassword = true;
		c.synergyInstallPath = ConnectionPlugin.getDefault().getSynergyCMInstallPath();
		c.databasePath = database.resolve("db").toString();
		CorePlugin.getDefault().getConnectionMap().put(name.toUpperCase(), c);
		api.start(name);
		Path description = Files.writeString(database.resolve("description.txt"), "history");
		api.createProject(name, "hp", CorePlugin.getDelimiter(name), "1", "1.0", "Insulated Development", "Any", description.toString());
		api.setDefaultTask(name, api.createTask(name, "history", "dev", "1.0", "high", "core", "linux", "1", "", "", null));
		// the files are added through the API, so the prompt to add new files stays away
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = false;
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		CMSResource synergyProject = new CMSResource();
		synergyProject.connectionName = name;
		synergyProject.name = "hp";
		synergyProject.version = "1";
		synergyProject.instance = "1";
		synergyProject.type = "project";
		TeamPlugin.mapProject(null, synergyProject, project);
		file = project.getFile("a.txt");
		Files.writeString(path(), "base\nsecond\n");
		api.create(name, path().toString(), "ascii");
		api.checkin(name, path().toString(), "first");
		newVersion("base\nsecond\nv2\n", "second\nline two");
		api.useVersion(name, path().toString(), "1");
		newVersion("base\nsecond\nv3\n", "parallel");
	}

	Path path() {
		return Paths.get(file.getLocation().toOSString());
	}

	/** Checks the file out, writes text into it and checks it in. */
	void newVersion(String text, String comment) throws Exception {
		api.checkout(connection, path().toString(), "");
		Files.writeString(path(), text);
		api.checkin(connection, path().toString(), comment);
		file.refreshLocal(IResource.DEPTH_ZERO, null);
	}

	/** The four-part names of a version's predecessors, as the history holds them. */
	List<String> predecessors(String version) throws Exception {
		for (Object o : api.getHistoryInfo(connection, path().toString(), file)) {
			CMSHistoryResource each = (CMSHistoryResource) o;
			if (each.version.equals(version)) {
				return new ArrayList<String>(each.getPredecessor());
			}
		}
		throw new AssertionError("no version " + version);
	}

	/** Team > Show in History View on the file. */
	CMSHistoryView showHistory() {
		ShowHistoryViewAction action = new ShowHistoryViewAction();
		action.selectionChanged(null, new StructuredSelection(file));
		action.run(null);
		return UIPlugin.getHistoryViewInstance();
	}

	void close() throws Exception {
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = prompt;
		TeamPlugin.unMapProject(project, null);
		project.delete(true, true, null);
		api.stop(connection);
		CorePlugin.getDefault().getConnectionMap().remove(connection.toUpperCase());
		try (Stream<Path> files = Files.walk(database)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	// ---- the workbench, as a user works it

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** The versions the history view lists, in its order. */
	static List<String> versions(CMSHistoryView view) {
		List<String> l = new ArrayList<String>();
		for (TableItem row : view.getViewer().getTable().getItems()) {
			l.add(((CMSViewModel) row.getData()).getVersion());
		}
		return l;
	}

	/** Selects the rows of these versions, as clicking them does. */
	static void select(CMSHistoryView view, String... versions) {
		Table table = view.getViewer().getTable();
		List<String> all = versions(view);
		int[] rows = new int[versions.length];
		for (int i = 0; i < versions.length; i++) {
			rows[i] = all.indexOf(versions[i]);
		}
		table.setSelection(rows);
		table.notifyListeners(SWT.Selection, new Event());
	}

	/** The action labelled label in the view's context menu (menu) or toolbar. */
	static IAction action(CMSHistoryView view, String label, boolean menu) {
		MenuManager manager = new MenuManager();
		view.menuAboutToShow(manager);
		IContributionItem[] items = menu ? manager.getItems() : view.getViewSite().getActionBars().getToolBarManager().getItems();
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem && label.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError(label + " is not offered");
	}

	/** Lets user work the next dialog that opens, as a user would; it gives up after ten seconds. */
	static void inNextDialog(Consumer<Shell> user) {
		Display display = Display.getDefault();
		Runnable[] poll = new Runnable[1];
		int[] tries = { 0 };
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && shell.getData() instanceof Dialog) {
					user.accept(shell);
					return;
				}
			}
			if (tries[0]++ < 100) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
	}

	/** Presses the button labelled text in the next dialog. */
	static void answerNextDialog(String text) {
		inNextDialog(shell -> press(button(shell, text, SWT.PUSH)));
	}

	static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Composite parent, String text, int style) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && (c.getStyle() & style) != 0 && ((Button) c).getText().replace("&", "").equals(text)) {
				return (Button) c;
			}
			Button b = c instanceof Composite ? button((Composite) c, text, style) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Runs on the display thread (the tests run on the startup thread), rethrowing what fails. */
	static void onDisplay(Callable<Void> body) throws Exception {
		OnDisplay.call(body);
	}
}
