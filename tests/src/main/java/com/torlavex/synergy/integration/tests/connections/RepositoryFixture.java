package com.torlavex.synergy.integration.tests.connections;

import com.torlavex.synergy.integration.tests.OnDisplay;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;

/**
 * What the connection, browsing and toolbar tests share: connections to new stand-in databases,
 * added to the views as the New Connection wizard adds them, and the views' actions and the
 * program's dialogs used the way a user uses them, on the UI thread.
 */
abstract class RepositoryFixture {
	final CMApi api = CorePlugin.getCCMObject();
	final List<String> connections = new ArrayList<String>();
	private final List<Path> folders = new ArrayList<Path>();

	@After
	public void removeConnections() throws Exception {
		for (String name : connections) {
			if (CorePlugin.getDefault().getConnectionMap().containsKey(name.toUpperCase())) {
				api.stop(name);
			}
			ui(() -> {
				UIPlugin.getRepositoryViewInstance().cleanConnection(name);
				UIPlugin.getTaskViewInstance().deleteConnection(name);
				UIPlugin.getChangeRequestViewInstance().deleteConnection(name);
				return null;
			});
		}
		for (Path folder : folders) {
			try (Stream<Path> files = Files.walk(folder)) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	Path folder() throws Exception {
		folders.add(Files.createTempDirectory("conn"));
		return folders.get(folders.size() - 1);
	}

	/** A connection to a new database, registered and shown in the views as the New Connection wizard does. */
	CMSRegisteredConnectionNew connect(String name) throws Exception {
		CMSRegisteredConnectionNew c = new CMSRegisteredConnectionNew();
		c.connectionName = name;
		c.userName = System.getProperty("user.name");
		c.password = "pw";
		c.savePassword = true;
		c.synergyInstallPath = CorePlugin.getDefault().getSynergyCMInstallPath();
		c.databasePath = folder().resolve("db").toString();
		c.engineHost = "localhost";
		c.ccmDelim = "-";
		connections.add(name);
		ui(() -> {
			repository().addConnection(c);
			UIPlugin.getTaskViewInstance().updateConnection();
			UIPlugin.getChangeRequestViewInstance().updateConnection();
			return null;
		});
		return c;
	}

	/** A new project of the connection's database, as the stand-in's client creates it. */
	String createProject(String connection, String name, String purpose) throws Exception {
		File description = File.createTempFile("description", ".txt", folder().toFile());
		api.createProject(connection, name, CorePlugin.getDelimiter(connection), "1", "1.0", purpose, "Any", description.getPath());
		return name + CorePlugin.getDelimiter(connection) + "1:project:1";
	}

	static CMSRepositoryView repository() {
		return UIPlugin.getRepositoryViewInstance();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	static <T> T ui(Callable<T> job) throws Exception {
		return OnDisplay.call(job);
	}

	/** The child of a view node with this name, or null. */
	static CMSViewModel child(CMSViewModel parent, String name) {
		for (CMSViewModel each : parent.getChildrenList()) {
			if (each.getName().equals(name)) {
				return each;
			}
		}
		return null;
	}

	/** Selects the repository view's node, as a click on it does. */
	static void select(CMSViewModel node) {
		repository().getViewer().setSelection(new StructuredSelection(node), true);
	}

	/** Expands the repository view's node, as a click on its arrow does. */
	static void expand(CMSViewModel node) {
		TreeItem item = (TreeItem) repository().getViewer().testFindItem(node);
		Event e = new Event();
		e.item = item;
		item.getParent().notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
	}

	/** The repository view's context-menu action with this label, as the menu shows it for the selection. */
	static CMSRepositoryAction action(String label) {
		MenuManager menu = new MenuManager();
		repository().menuAboutToShow(menu);
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem && label.equals(((ActionContributionItem) item).getAction().getText())) {
				return (CMSRepositoryAction) ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no action " + label);
	}

	/** Answers the next dialog the program opens: act gets each open shell until it answers one. */
	static void answer(Predicate<Shell> act) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && act.test(shell)) {
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/** Presses the button with this label, as a click on it does. */
	static void press(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(label)) {
				c.notifyListeners(SWT.Selection, new Event());
				return;
			} else if (c instanceof Composite) {
				press((Composite) c, label);
			}
		}
	}

	/** The text fields of a page, in the order they show. */
	static List<Text> texts(Control control) {
		List<Text> texts = new ArrayList<Text>();
		if (control instanceof Text) {
			texts.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				texts.addAll(texts(c));
			}
		}
		return texts;
	}
}
