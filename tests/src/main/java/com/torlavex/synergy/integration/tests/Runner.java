/*
 * Runs as an IStartup inside the workbench and, depending on system properties, either checks the
 * started program or runs this bundle's test classes. earlyStartup picks one mode and turns
 * anything thrown into a FAILED line. It then writes that single line to the file the property
 * names and closes the workbench. With neither property set, it does nothing. check starts the
 * matching bundles and inspects the perspective, the console and the view contributions on the
 * display thread. test loads the *Test classes, runs them with JUnitCore and a Reports listener,
 * and reduces the counts to an OK or FAILED line.
 */
package com.torlavex.synergy.integration.tests;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.Message;

/**
 * Runs inside the started workbench (runtime/start.sh): with -Dsynergy.check=FILE it checks that
 * the program started as it should, with -Dsynergy.test=FILE it runs every *Test class of this
 * bundle (with -Dsynergy.reports=FOLDER also writing JUnit XML reports there). Either writes "OK ..."
 * or "FAILED ..." to FILE and closes the workbench.
 */
public class Runner implements IStartup {

	public void earlyStartup() {
		String check = System.getProperty("synergy.check");
		String test = System.getProperty("synergy.test");
		String result;
		try {
			// When both properties are set, check wins, and its file is the one the result goes
			// to.
			result = check != null ? check() : test != null ? test() : null;
		} catch (Throwable t) {
			t.printStackTrace();
			result = "FAILED " + t;
		}
		if (result == null) {
			return;
		}
		System.out.println(result);
		try {
			Files.writeString(new File(check != null ? check : test).toPath(), result + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The close is queued on the display thread with asyncExec and runs after the result file
		// has been written.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	/** Every Synergy bundle resolves and its activator runs; the workbench shows the Synergy perspective. */
	private String check() throws Exception {
		List<String> problems = new ArrayList<String>();
		for (Bundle bundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			String name = bundle.getSymbolicName();
			// Skips bundles outside the integration name prefix, except the one extra named
			// bundle, and skips this test bundle itself.
			if (!(name.startsWith("com.torlavex.synergy.integration") || name.equals("eclipse_int_mylyn_ui")) || bundle == FrameworkUtil.getBundle(getClass())) {
				continue;
			}
			try {
				// START_TRANSIENT starts the bundle without marking it to start on the next
				// launch. A failure is only printed here and then shows up as a bundle that is not
				// ACTIVE.
				bundle.start(Bundle.START_TRANSIENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bundle.getState() != Bundle.ACTIVE) {
				problems.add(name + " is not active");
			}
		}
		// Pages and views may only be touched on the display thread. syncExec blocks until
		// checkPerspective has added its problems to the shared list.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> checkPerspective(problems));
		problems.addAll(checkExtensionContributions());
		return problems.isEmpty() ? "OK start check" : "FAILED start check: " + problems;
	}

	/** The Synergy perspective is open with its four views and its toolbar, and the "Synergy" console is there. */
	private static void checkPerspective(List<String> problems) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		if (!SynergyPerspectiveTest.PERSPECTIVE_ID.equals(page.getPerspective().getId())) {
			problems.add("perspective " + page.getPerspective().getId() + " is open");
		}
		problems.addAll(SynergyPerspectiveTest.missingParts(page));
		// the program opens its console with its first message
		UIPlugin.reportMessageWithFocus("Synergy start check", Message.INFORMATION);
		boolean console = false;
		for (IConsole each : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			// The flag accumulates with |=, so a match anywhere in the console list sets it.
			console |= "Synergy".equals(each.getName());
		}
		if (!console) {
			problems.add("no Synergy console");
		}
	}

	/**
	 * The extension plug-in's actions reach the repository view's toolbar and context menu, and the
	 * task view opens.
	 */
	private List<String> checkExtensionContributions() {
		List<String> problems = new ArrayList<String>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
				IViewPart part = page.showView(CMSRepositoryView.VIEW_ID);
				if (!(part instanceof CMSRepositoryView)) {
					problems.add("repository view did not open: " + part);
					return;
				}
				// A new MenuManager filled by the view's own menuAboutToShow yields the context
				// menu items without showing a menu.
				MenuManager menu = new MenuManager();
				((CMSRepositoryView) part).menuAboutToShow(menu);
				List<String> toolbar = actionTexts(part.getViewSite().getActionBars().getToolBarManager().getItems());
				List<String> context = actionTexts(menu.getItems());
				// The toolbar must offer New Connection, and the context menu must offer both New
				// Connection and Properties.
				if (!toolbar.contains("New Connection") || !context.contains("New Connection") || !context.contains("Properties")) {
					problems.add("repository view actions missing: toolbar " + toolbar + ", context menu " + context);
				}
				part = page.showView(CMSTaskView.VIEW_ID);
				if (!(part instanceof CMSTaskView)) {
					problems.add("task view did not open: " + part);
				}
			} catch (Exception e) {
				e.printStackTrace();
				problems.add("views: " + e);
			}
		});
		return problems;
	}

	private static List<String> actionTexts(IContributionItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (IContributionItem item : items) {
			// Only action items carry text. Separators and other contribution kinds are skipped.
			if (item instanceof ActionContributionItem) {
				texts.add(((ActionContributionItem) item).getAction().getText());
			}
		}
		return texts;
	}

	/** Runs this bundle's *Test classes. */
	private String test() throws Exception {
		Bundle bundle = Platform.getBundle("com.torlavex.synergy.integration.tests");
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Searches recursively under /com. findEntries can return null when nothing matches, which
		// the loop guard allows for.
		Enumeration<URL> entries = bundle.findEntries("/com", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// Turns an entry path into a class name: "/com/x/FooTest.class" loses its leading
			// slash and ".class" suffix, and its slashes become dots, giving "com.x.FooTest".
			classes.add(bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.')));
		}
		JUnitCore junit = new JUnitCore();
		Reports reports = new Reports();
		junit.addListener(reports);
		Result result = junit.run(classes.toArray(new Class<?>[0]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		// JUnit's Result has no separate error count, so every failure, assertion or not, is
		// counted here.
		int failed = result.getFailureCount();
		if (System.getProperty("synergy.reports") != null) {
			reports.write(new File(System.getProperty("synergy.reports")));
		}
		System.out.println("Tests run: " + result.getRunCount() + ", Failures: " + failed + ", Errors: 0, Skipped: " + result.getIgnoreCount());
		String line = (result.getRunCount() - failed) + " passed, " + failed + " failed";
		// A run with zero tests is reported as FAILED, so an empty class search never reads as
		// success.
		return (failed == 0 && result.getRunCount() > 0 ? "OK " : "FAILED ") + line;
	}
}
