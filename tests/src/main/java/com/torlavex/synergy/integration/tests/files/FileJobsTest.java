package com.torlavex.synergy.integration.tests.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.tests.SynergyConsole;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.teamaction.AddObjectAction;
import com.torlavex.synergy.integration.ui.teamaction.CCMAction;
import com.torlavex.synergy.integration.ui.teamaction.CheckinAction;
import com.torlavex.synergy.integration.ui.teamaction.CheckinTreeAction;
import com.torlavex.synergy.integration.ui.teamaction.CheckoutAction;
import com.torlavex.synergy.integration.ui.teamaction.CheckoutTreeAction;
import com.torlavex.synergy.integration.ui.teamaction.CompareWithAnotherVersionAction;
import com.torlavex.synergy.integration.ui.teamaction.CompareWithPreviousVersionAction;
import com.torlavex.synergy.integration.ui.teamaction.PropertiesAction;
import com.torlavex.synergy.integration.ui.teamaction.RefreshAction;
import com.torlavex.synergy.integration.ui.teamaction.RemoveObjectAction;
import com.torlavex.synergy.integration.ui.teamaction.ReplaceWithPreviousVersionAction;
import com.torlavex.synergy.integration.ui.teamaction.UndoCheckoutTreeAction;
import com.torlavex.synergy.integration.ui.teamaction.UndocheckoutAction;
import com.torlavex.synergy.integration.ui.teamaction.UseAction;
import com.torlavex.synergy.integration.ui.toolbar.WorkOfflineAction;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.Message;

/**
 * The Team menu's actions on the resources of a project shared with the provider, the
 * edit validator, the move/delete hook and the decorator, as the workbench runs them, against the
 * Synergy stand-in. Each test shares a new workspace project with a new Synergy project on a new
 * database; the dialogs the actions open are answered as a user answers them.
 */
public class FileJobsTest {
	private static final String DECORATOR = "com.torlavex.synergy.integration.ui.decorator.cmsdecorator";
	private static int count;
	private final CMApi api = CorePlugin.getCCMObject();
	private final Display display = PlatformUI.getWorkbench().getDisplay();
	private final boolean[] preferences = new boolean[5];
	private String conn, task;
	private Path database;
	private IProject project;

	@Before
	public void shareProject() throws Exception {
		preferences[0] = UIPlugin.preferencenew.PROMPTTOADDNEWFILES;
		preferences[1] = UIPlugin.preferencenew.USEAUTOCHECKOUT;
		preferences[2] = UIPlugin.preferencenew.USETHREEWAYCOMPARE;
		preferences[3] = UIPlugin.preferencenew.SHOWSTATUS;
		preferences[4] = UIPlugin.preferencenew.SHOWVERSION;
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = false;
		conn = "Files" + ++count;
		CMSRegisteredConnectionNew c = new CMSRegisteredConnectionNew();
		c.connectionName = conn;
		c.userName = "dev";
		c.password = "pw";
		c.savePassword = true;
		c.synergyInstallPath = ConnectionPlugin.getDefault().getSynergyCMInstallPath();
		database = Files.createTempDirectory("files");
		c.databasePath = database.resolve("db").toString();
		CorePlugin.getDefault().getConnectionMap().put(conn.toUpperCase(), c);
		assertTrue(api.start(conn));
		File description = database.resolve("description.txt").toFile();
		Files.writeString(description.toPath(), "demo");
		api.createProject(conn, "demo", CorePlugin.getDelimiter(conn), "1", "1.0", "Insulated Development", "Any", description.getPath());
		task = api.createTask(conn, "Files", "dev", "1.0", "high", "core", "linux", "1", "", "", null);
		api.setDefaultTask(conn, task);
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(conn);
		project.create(null);
		project.open(null);
		// the Synergy project as Team > Share Project lists it, mapped the way its wizard maps it
		CMSResource shared = new CMSResource();
		shared.connectionName = conn;
		shared.name = "demo";
		shared.version = "1";
		shared.status = "working";
		shared.instance = "1";
		shared.type = "project";
		shared.owner = "dev";
		shared.release = "1.0";
		assertTrue(TeamPlugin.mapProject(null, shared, project));
	}

	@After
	public void unshare() throws Exception {
		display.syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		TeamPlugin.unMapProject(project, null);
		project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = preferences[0];
		UIPlugin.preferencenew.USEAUTOCHECKOUT = preferences[1];
		UIPlugin.preferencenew.USETHREEWAYCOMPARE = preferences[2];
		UIPlugin.preferencenew.SHOWSTATUS = preferences[3];
		UIPlugin.preferencenew.SHOWVERSION = preferences[4];
		api.stop(conn);
		CorePlugin.getDefault().getConnectionMap().remove(conn.toUpperCase());
		try (Stream<Path> files = Files.walk(database)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> {
				f.toFile().setWritable(true);
				f.toFile().delete();
			});
		}
	}

	/** The parallel version is announced before the file is checked out; a tree checks out the folder and its file. */
	@Test
	public void checkOutFileWarnsOfParallelThenTree() throws Exception {
		IFile a = file("a.txt", "one", "two");
		api.useVersion(conn, path(a), "1");
		run(new CheckoutAction(), a, press("Yes"), type("fix", "Check Out"));
		assertEquals(Arrays.asList("3", "working", "fix"), attributes(a, "version", "status", "comment"));
		assertFalse(a.getResourceAttributes().isReadOnly());

		IFolder src = folder("src");
		IFile b = file("src/b.txt", "bee");
		run(new CheckoutTreeAction(), src, press("Check Out"));
		assertEquals(Arrays.asList("2", "working"), attributes(src, "version", "status"));
		assertEquals(Arrays.asList("2", "working"), attributes(b, "version", "status"));
	}

	/** Closing the parallel-version question of a tree check-out, as Escape does, leaves that file as it was. */
	@Test
	public void closingTheParallelQuestionOfATreeCheckOutChecksNothingOut() throws Exception {
		IFolder src = folder("src");
		IFile b = file("src/b.txt", "one", "two");
		api.useVersion(conn, path(b), "1");
		run(new CheckoutTreeAction(), src, press("Check Out"), new Answer("Yes", Shell::close));
		assertEquals(Arrays.asList("1", "integrate"), attributes(b, "version", "status"));
	}

	/** Checking in a file and a tree makes new versions in the store; the files are read-only again. */
	@Test
	public void checkInFileAndTree() throws Exception {
		IFile a = checkedOut(file("a.txt", "one"));
		Files.writeString(a.getLocation().toFile().toPath(), "two");
		run(new CheckinAction(), a, type("second", "Check In"));
		assertEquals(Arrays.asList("2", "integrate", "second"), attributes(a, "version", "status", "comment"));
		assertEquals("two", new String(Files.readAllBytes(new File(api.getSourceFile(conn, "a.txt~2:ascii:1")).toPath())));
		assertTrue(a.getResourceAttributes().isReadOnly());

		IFolder src = folder("src");
		IFile b = checkedOut(file("src/b.txt", "bee"));
		api.checkout(conn, path(src), "");
		run(new CheckinTreeAction(), src, type("tree", "Check In"));
		assertEquals(Arrays.asList("integrate", "tree"), attributes(b, "status", "comment"));
		assertEquals("integrate", attributes(src, "status").get(0));
		assertTrue(b.getResourceAttributes().isReadOnly());
	}

	/** Undoing a check-out brings the previous content back, for a file and for a tree. */
	@Test
	public void undoCheckOutRestoresThePreviousVersion() throws Exception {
		IFile a = checkedOut(file("a.txt", "one"));
		Files.writeString(a.getLocation().toFile().toPath(), "changed");
		run(new UndocheckoutAction(), a, press("Undo"));
		assertEquals("one", Files.readString(a.getLocation().toFile().toPath()));
		assertEquals(Arrays.asList("1", "integrate"), attributes(a, "version", "status"));

		IFolder src = folder("src");
		IFile b = checkedOut(file("src/b.txt", "bee"));
		api.checkout(conn, path(src), "");
		Files.writeString(b.getLocation().toFile().toPath(), "changed");
		run(new UndoCheckoutTreeAction(), src, press("Undo"));
		assertEquals("bee", Files.readString(b.getLocation().toFile().toPath()));
		assertEquals(Arrays.asList("1", "integrate"), attributes(src, "version", "status"));
	}

	/** When Undo Check Out ends with the sync its out-of-sync question offers, a file created afterwards is still offered for adding. */
	@Test
	public void undoCheckOutThatSyncsFirstKeepsOfferingNewFiles() throws Exception {
		IFile a = checkedOut(file("a.txt", "one"));
		project.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
		run(new UndocheckoutAction(), a, press("Yes"));
		newFileIsOfferedForAdding();
	}

	/** Add to Synergy controls a new folder and its file; a file created in the workspace is offered for adding. */
	@Test
	public void addNewFilesAndThePromptForAFileCreatedInTheWorkspace() throws Exception {
		IFolder lib = project.getFolder("lib");
		IFile c = lib.getFile("c.txt");
		lib.create(false, true, null);
		c.create(new java.io.ByteArrayInputStream("c".getBytes()), false, null);
		run(new AddObjectAction(), lib);
		waitFor(() -> api.fileIsControlled(conn, path(lib)) && api.fileIsControlled(conn, path(c)));

		IFile d = newFileIsOfferedForAdding();
		assertEquals("working", attributes(d, "status").get(0));
	}

	/** A file removed from the project leaves the project and the work area. */
	@Test
	public void removeFromTheProject() throws Exception {
		IFile a = file("a.txt", "one");
		run(new RemoveObjectAction(), a, press("Yes"));
		assertFalse(api.fileIsControlled(conn, path(a)));
		assertFalse(a.getLocation().toFile().exists());
	}

	/** The Compare editor shows a file against its previous and another version; a folder compares in Synergy's window. */
	@Test
	public void compareWithPreviousAndAnotherVersionKeepsTheThreeWaySetting() throws Exception {
		UIPlugin.preferencenew.USETHREEWAYCOMPARE = false;
		IFile a = file("a.txt", "one", "two", "three");
		run(new CompareWithPreviousVersionAction(), a);
		assertTrue(editor().getTitle(), editor().getTitle().endsWith("3 and 2"));
		run(new CompareWithAnotherVersionAction(), a, pick("1", "Compare"));
		assertTrue(editor().getTitle(), editor().getTitle().endsWith("3 and 1"));
		assertFalse(UIPlugin.preferencenew.USETHREEWAYCOMPARE);

		IFolder src = folder("src");
		api.checkout(conn, path(src), "");
		run(new CompareWithPreviousVersionAction(), src);
		waitFor(() -> Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getTitle().startsWith("Compare src~2")));
		Arrays.stream(java.awt.Frame.getFrames()).forEach(java.awt.Frame::dispose);
	}

	/** Replace with the previous version, use another one, and let Recommend pick the newest. */
	@Test
	public void replaceUseAndRecommendVersions() throws Exception {
		IFile a = file("a.txt", "one", "two");
		run(new ReplaceWithPreviousVersionAction(), a);
		assertEquals("one", Files.readString(a.getLocation().toFile().toPath()));
		assertEquals("1", attributes(a, "version").get(0));

		assertEquals("a.txt ~ 1", decorate(a));
		run(new UseAction(), a, pick("2", "Use"));
		assertEquals("two", Files.readString(a.getLocation().toFile().toPath()));
		assertEquals("a.txt ~ 2", decorate(a));

		api.useVersion(conn, path(a), "1");
		UIPlugin.refreshResource(new IResource[] { project });
		decorate(a);
		run(new UseAction(), a, pick("1", "Recommend"), press("Use"));
		assertEquals("2", attributes(a, "version").get(0));
	}

	/** In the object properties, an attribute changed and one deleted, the task association removed and added back. */
	@Test
	public void objectPropertiesChangeAttributesAndTheTask() throws Exception {
		IFile a = checkedOut(file("a.txt", "one"));
		api.modifyAttrValue(conn, "platform", "linux", "a.txt~2:ascii:1");
		// no priority, as the Create Task wizard leaves it for "Any"
		String other = api.createTask(conn, "Other", "dev", "1.0", "", "core", "linux", "1", "", "", null);
		decorate(a);
		run(new PropertiesAction(), a, new Answer("Add", shell -> {
			emptyText(shell).setText("described");
			for (Combo platforms : widgets(shell, Combo.class)) {
				if (platforms.indexOf("linux") >= 0) {
					platforms.select(platforms.indexOf("Any"));
				}
			}
			select(shell, task);
			button("Remove").notifyListeners(SWT.Selection, new Event());
		}), pick(other, "Select"), press("Update"));
		assertEquals(Arrays.asList("described", ""), attributes(a, "comment", "platform"));
		String[] objects = api.getTaskRelatedObjectInfo(conn, other, "%name~%version");
		assertEquals(Arrays.asList("a.txt~2"), Arrays.asList(objects));
		assertEquals(Arrays.asList("a.txt~1"), Arrays.asList(api.getTaskRelatedObjectInfo(conn, task, "%name~%version")));
	}

	/** Refresh Status replaces stored status that no longer holds. */
	@Test
	public void refreshStatusDropsStaleDetails() throws Exception {
		IFile a = file("a.txt", "one");
		decorate(project);
		CMSResource stale = api.getObjectProperties(conn, path(a));
		stale.version = "9";
		TeamPlugin.storeResourceDetails(a, stale);
		run(new RefreshAction(), a);
		assertEquals("a.txt ~ 1", decorate(a));
	}

	/** Typing into a file that is not checked out asks, then checks it out under the default task. */
	@Test
	public void editingAFileChecksItOutUnderTheDefaultTask() throws Exception {
		UIPlugin.preferencenew.USEAUTOCHECKOUT = false;
		IFile a = file("a.txt", "one");
		// the question names the file by its (shortened) location
		run(() -> assertTrue(ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { a }, null).isOK()), new Answer("Yes",
				shell -> assertTrue(widgets(shell, org.eclipse.swt.widgets.Label.class).stream()
						.anyMatch(l -> l.getText().startsWith("Do you want to Check Out " + File.separator)))));
		assertEquals(Arrays.asList("2", "working"), attributes(a, "version", "status"));
		assertTrue(Arrays.asList(api.getTaskRelatedObjectInfo(conn, task, "%name~%version %status")).contains("a.txt~2 working"));
	}

	/** Closing the check-out question (Escape or the title bar) declines the check-out. */
	@Test
	public void closingTheCheckOutQuestionChecksNothingOut() throws Exception {
		UIPlugin.preferencenew.USEAUTOCHECKOUT = false;
		IFile a = file("a.txt", "one");
		run(() -> ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { a }, null), new Answer("No", Shell::close));
		assertEquals(Arrays.asList("1", "integrate"), attributes(a, "version", "status"));
	}

	/** Cancelling the synchronize offered on returning online still leaves new files offered for adding. */
	@Test
	public void cancellingTheSyncOnReturningOnlineKeepsOfferingNewFiles() throws Exception {
		Action toggle = new Action("Work Offline", Action.AS_CHECK_BOX) {
		};
		run(() -> new WorkOfflineAction().run(toggle));
		project.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
		run(() -> new WorkOfflineAction().run(toggle), press("Cancel"));
		newFileIsOfferedForAdding();
	}

	/** A rename, a move and a delete of controlled resources reach the store through the move/delete hook. */
	@Test
	public void renameMoveAndDeleteGoThroughTheHook() throws Exception {
		IFile a = file("a.txt", "one");
		IFolder src = folder("src");
		IFile c = project.getFile("c.txt");
		IFile moved = src.getFile("c.txt");
		run(() -> a.move(c.getFullPath(), false, null));
		assertTrue(api.fileIsControlled(conn, path(c)));
		run(() -> c.move(moved.getFullPath(), false, null));
		assertTrue(api.fileIsControlled(conn, path(moved)));
		assertFalse(c.getLocation().toFile().exists());
		// a folder made in the workspace and not added: the hook creates it in Synergy, then moves
		IFolder lib = project.getFolder("lib");
		run(() -> lib.create(false, true, null));
		run(() -> moved.move(lib.getFile("c.txt").getFullPath(), false, null));
		assertTrue(api.fileIsControlled(conn, path(lib)));
		assertTrue(api.fileIsControlled(conn, path(lib.getFile("c.txt"))));
		run(() -> src.delete(false, null));
		assertFalse(api.fileIsControlled(conn, path(src)));
		assertFalse(src.getLocation().toFile().exists());
	}

	/** The decoration follows the status and the preference page's SHOW options; a folder Synergy doesn't hold reports nothing. */
	@Test
	public void decorationsFollowStatusAndShowOptions() throws Exception {
		IFile a = file("a.txt", "one");
		UIPlugin.preferencenew.SHOWSTATUS = true;
		assertEquals("a.txt ~ 1 : integrate", decorate(a));
		api.checkout(conn, path(a), "");
		UIPlugin.refreshResource(new IResource[] { project });
		assertEquals("a.txt ~ 2 : working", decorate(a));
		UIPlugin.preferencenew.SHOWVERSION = false;
		assertEquals("a.txt ~ working", decorate(a));
		assertEquals(conn + " ~ 1 ( " + conn + " )", decorate(project));
		project.setDefaultCharset("UTF-8", null); // Eclipse writes .settings, which stays out of Synergy
		String console = console(() -> decorate(project.getFile(".settings/org.eclipse.core.resources.prefs")));
		assertFalse(console, console.contains("Cannot retrieve information from database"));
	}

	// ---- the project's content, made through the API the actions call

	/** A file added to Synergy and checked in once per content. */
	private IFile file(String name, String... contents) throws Exception {
		IFile file = project.getFile(name);
		Path path = file.getLocation().toFile().toPath();
		for (int i = 0; i < contents.length; i++) {
			if (i == 0) {
				Files.writeString(path, contents[i]);
				api.create(conn, path.toString(), "ascii");
			} else {
				api.checkout(conn, path.toString(), "");
				Files.writeString(path, contents[i]);
			}
			api.checkin(conn, path.toString(), "version " + (i + 1));
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return file;
	}

	/** Creates d.txt in the project with the add prompt on, answers Add, and waits until it is controlled. */
	private IFile newFileIsOfferedForAdding() throws Exception {
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = true;
		IFile d = project.getFile("d.txt");
		run(() -> d.create(new java.io.ByteArrayInputStream("d".getBytes()), false, null), press("Add"));
		waitFor(() -> api.fileIsControlled(conn, path(d)));
		return d;
	}

	private IFolder folder(String name) throws Exception {
		IFolder folder = project.getFolder(name);
		folder.getLocation().toFile().mkdirs();
		api.create(conn, path(folder), "dir");
		api.checkin(conn, path(folder), "");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return folder;
	}

	private IFile checkedOut(IFile file) throws Exception {
		api.checkout(conn, path(file), "");
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return file;
	}

	private static String path(IResource resource) {
		return resource.getLocation().toOSString();
	}

	/** Attributes of the version in the project's work area, as the properties dialog reads them. */
	private java.util.List<String> attributes(IResource resource, String... names) throws Exception {
		CMSResource r = api.getObjectProperties(conn, path(resource));
		String fpn = r.name + CorePlugin.getDelimiter(conn) + r.version + ":" + r.type + ":" + r.instance;
		return Arrays.asList(api.getObjectPropertiesFromFourPartName(conn, fpn, names));
	}

	private String decorate(IResource resource) {
		String[] label = new String[1];
		display.syncExec(() -> {
			ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(DECORATOR);
			label[0] = decorator.decorateText(resource.getName(), resource);
		});
		return label[0];
	}

	/** What the Synergy console shows of the work's messages: its text between marks printed before and after. */
	private String console(Work work) throws Exception {
		String mark = "mark " + System.nanoTime();
		String[] text = { "" };
		UIPlugin.reportMessage(mark, Message.INFORMATION);
		work.run();
		UIPlugin.reportMessage(mark, Message.INFORMATION);
		waitFor(() -> {
			text[0] = SynergyConsole.text();
			return text[0].indexOf(mark) < text[0].lastIndexOf(mark);
		});
		return text[0].substring(text[0].indexOf(mark), text[0].lastIndexOf(mark));
	}

	private IEditorPart editor() {
		IEditorPart[] editor = new IEditorPart[1];
		display.syncExec(() -> editor[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		return editor[0];
	}

	// ---- running the workbench's actions and answering their dialogs

	interface Work {
		void run() throws Exception;
	}

	/** An answer to the next dialog that has the button: the dialog is filled in, then the button pressed. */
	private static final class Answer {
		final String button;
		final Consumer<Shell> fill;

		Answer(String button, Consumer<Shell> fill) {
			this.button = button;
			this.fill = fill;
		}
	}

	private static Answer press(String button) {
		return new Answer(button, shell -> {
		});
	}

	/** Types into the dialog's empty text field. */
	private static Answer type(String text, String button) {
		return new Answer(button, shell -> emptyText(shell).setText(text));
	}

	/** Selects the row or item that shows the text. */
	private static Answer pick(String text, String button) {
		return new Answer(button, shell -> select(shell, text));
	}

	/** Runs a Team menu action on a resource, as the workbench calls it on the selection. */
	private void run(CCMAction action, IResource selection, Answer... answers) throws Exception {
		Action item = new Action() {
		};
		run(() -> {
			action.selectionChanged(item, new StructuredSelection(selection));
			assertTrue(action.getClass().getSimpleName() + " is disabled", item.isEnabled());
			action.run(item);
		}, answers);
	}

	/** Runs work on the UI thread, answering the dialogs it opens in turn; dialogs left open are closed. */
	private void run(Work work, Answer... answers) throws Exception {
		Throwable[] failure = new Throwable[1];
		boolean[] done = new boolean[1];
		display.asyncExec(() -> {
			try {
				work.run();
			} catch (Throwable e) {
				failure[0] = e;
			} finally {
				done[0] = true;
			}
		});
		try {
			for (Answer answer : answers) {
				Button[] button = new Button[1];
				waitFor(() -> {
					display.syncExec(() -> button[0] = button(answer.button));
					return button[0] != null;
				});
				Throwable[] wrong = new Throwable[1];
				display.syncExec(() -> {
					try {
						answer.fill.accept(button[0].getShell());
					} catch (Throwable t) {
						wrong[0] = t;
					}
				});
				if (wrong[0] != null) {
					throw new AssertionError(wrong[0].getMessage(), wrong[0]);
				}
				display.asyncExec(() -> {
					if (!button[0].isDisposed()) {
						button[0].notifyListeners(SWT.Selection, new Event());
					}
				});
			}
			waitFor(() -> done[0]);
		} catch (AssertionError e) {
			StringBuilder open = new StringBuilder(e.getMessage());
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						open.append(" | ").append(shell.getText());
						widgets(shell, org.eclipse.swt.widgets.Label.class).forEach(l -> open.append(" / ").append(l.getText()));
					}
				}
			});
			throw new AssertionError(open.toString(), e);
		} finally {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
						shell.close();
					}
				}
			});
		}
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
	}

	/** The enabled button with the label in the newest open dialog that has one. */
	private Button button(String label) {
		Shell[] shells = display.getShells();
		for (int i = shells.length - 1; i >= 0; i--) {
			if (shells[i].isVisible() && shells[i] != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
				for (Button b : widgets(shells[i], Button.class)) {
					if (b.getText().replace("&", "").equals(label) && b.isEnabled()) {
						return b;
					}
				}
			}
		}
		return null;
	}

	private static Text emptyText(Shell shell) {
		for (Text t : widgets(shell, Text.class)) {
			if (t.getEditable() && t.getText().isEmpty()) {
				return t;
			}
		}
		throw new AssertionError("no empty text field in " + shell.getText());
	}

	/** Selects the first table row showing the text in a column, searching column by column, or the list or combo item. */
	private static void select(Shell shell, String text) {
		for (Table t : widgets(shell, Table.class)) {
			for (int i = 0; i < t.getColumnCount(); i++) {
				for (TableItem item : t.getItems()) {
					if (item.getText(i).equals(text)) {
						t.setSelection(item);
						return;
					}
				}
			}
		}
		for (List l : widgets(shell, List.class)) {
			if (l.indexOf(text) >= 0) {
				l.setSelection(l.indexOf(text));
				return;
			}
		}
		fail("nothing shows " + text + " in " + shell.getText());
	}

	private static <T extends Control> java.util.List<T> widgets(Composite parent, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(widgets((Composite) c, type));
			}
		}
		return found;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}
}
