package com.torlavex.synergy.integration.tests.projects;

import static com.torlavex.synergy.integration.tests.projects.Dialogs.answer;
import static com.torlavex.synergy.integration.tests.projects.Dialogs.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.projectsetextension.CMSProjectSetCapability;
import com.torlavex.synergy.integration.extension.repositoryviewextension.OpenProjectAction;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.teamaction.CCMAction;
import com.torlavex.synergy.integration.ui.teamaction.DisconnectAction;
import com.torlavex.synergy.integration.ui.teamaction.GetlatestAction;
import com.torlavex.synergy.integration.ui.teamaction.ProjectConflictAction;
import com.torlavex.synergy.integration.ui.teamaction.ProjecthistoryAction;
import com.torlavex.synergy.integration.ui.teamaction.ProjectpropertiesAction;
import com.torlavex.synergy.integration.ui.teamaction.ReconcileAction;
import com.torlavex.synergy.integration.ui.teamaction.ReconfigureAction;
import com.torlavex.synergy.integration.ui.wizards.CMSConfigurationWizard;
import com.torlavex.synergy.integration.ui.wizards.CMSNewProjectWizard;
import com.torlavex.synergy.integration.ui.wizards.ProjectCheckOutwizard;
import com.torlavex.synergy.integration.ui.wizards.ProjectOpenWizard;
import com.torlavex.synergy.integration.util.common.CMSResource;

/**
 * The project jobs through the wizards and Team actions the workbench calls, on a new
 * database of the Synergy stand-in, with dialogs answered as a user does.
 */
public class ProjectJobsTest {
	private static final String CONN = "Projects";
	private final CMApi api = CorePlugin.getCCMObject();
	private Path database;
	private boolean prompt;

	@Before
	public void connect() throws Exception {
		CMSRegisteredConnectionNew c = new CMSRegisteredConnectionNew();
		c.connectionName = CONN;
		c.userName = "dev";
		c.password = "pw";
		c.savePassword = true;
		c.isDefault = true;
		c.synergyInstallPath = ConnectionPlugin.getDefault().getSynergyCMInstallPath();
		database = Files.createTempDirectory("projects");
		c.databasePath = database.resolve("db").toString();
		CorePlugin.getDefault().getConnectionMap().put(CONN.toUpperCase(), c);
		assertTrue(api.start(CONN));
		api.setDefaultTask(CONN, api.createTask(CONN, "projects", "dev", "1.0", "high", "core", "linux", "1", "", "", null));
		prompt = UIPlugin.preferencenew.PROMPTTOADDNEWFILES;
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = false;
	}

	@After
	public void disconnect() throws Exception {
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			p.delete(false, true, null);
		}
		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = prompt;
		api.stop(CONN);
		CorePlugin.getDefault().getConnectionMap().remove(CONN.toUpperCase());
		try (Stream<Path> files = Files.walk(database)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	private String fpn(String name, String version) throws Exception {
		return name + CorePlugin.getDelimiter(CONN) + version + ":project:1";
	}

	/** A project of the given release with one checked-in file a.txt; returns that file. */
	private File project(String name, String release) throws Exception {
		File description = File.createTempFile("description", ".txt");
		api.createProject(CONN, name, CorePlugin.getDelimiter(CONN), "1", release, "Insulated Development", "Any", description.getPath());
		File file = new File(api.getWaPath(CONN, fpn(name, "1")), name + File.separator + "a.txt");
		Files.writeString(file.toPath(), "one");
		api.create(CONN, file.getPath(), "ascii");
		api.checkin(CONN, file.getPath(), "first");
		return file;
	}

	/** Opens a working project of release 1.0, as the repository view's Open Project does. */
	private IProject open(String name, String version) throws Exception {
		CMSResource r = new CMSResource();
		r.connectionName = CONN;
		r.name = name;
		r.version = version;
		r.instance = "1";
		r.type = "project";
		r.status = "working";
		r.owner = "dev";
		r.release = "1.0";
		return UIPlugin.getDefault().openProject(r, null);
	}

	/** A new version of the file checked in with the given text, in the project holding it. */
	private void edit(File file, String text) throws Exception {
		api.checkout(CONN, file.getPath(), "edit");
		Files.writeString(file.toPath(), text);
		api.checkin(CONN, file.getPath(), "edit");
	}

	/** Runs a Team menu action on the selected resource as the workbench does, answering its dialogs so. */
	private static void run(CCMAction action, Object selected, String... answers) throws Exception {
		answer(() -> ui(() -> {
			action.selectionChanged(null, selected instanceof Object[] ? new StructuredSelection((Object[]) selected) : new StructuredSelection(selected));
			action.run(null);
			return null;
		}), answers);
	}

	/** Creates the wizard's pages in a dialog, chooses the labelled controls, and finishes the wizard. */
	private static boolean finish(IWizard wizard, String... labels) throws Exception {
		boolean[] finished = { false };
		answer(() -> ui(() -> {
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			for (String label : labels) {
				assertTrue(label, Dialogs.choose(dialog.getShell(), label));
			}
			try {
				return finished[0] = wizard.performFinish();
			} finally {
				dialog.close();
			}
		}));
		return finished[0];
	}

	private static CMSResource details(IProject p) throws Exception {
		return TeamPlugin.getProjectDetails(p);
	}

	private static boolean shared(IProject p) {
		return RepositoryProvider.getProvider(p, TeamPlugin.getTypeId()) != null;
	}

	/** A workspace project shared as a new Synergy project, whose new files can then be added. */
	@Test
	public void shareProjectCreatesTheSynergyProjectAndMapsTheWorkspaceProject() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("shared");
		p.create(null);
		p.open(null);
		assertTrue(finish(new CMSNewProjectWizard(CONN, "shared")));
		CMSConfigurationWizard share = new CMSConfigurationWizard();
		share.init(PlatformUI.getWorkbench(), p);
		assertTrue(finish(share));

		assertTrue(shared(p));
		assertEquals(new File(api.getWaPath(CONN, fpn("shared", "1")), "shared").getCanonicalFile(), p.getLocation().toFile().getCanonicalFile());
		assertEquals("1.0", details(p).release);
		File file = new File(p.getLocation().toFile(), "b.txt");
		Files.writeString(file.toPath(), "new");
		api.create(CONN, file.getPath(), "ascii");
		assertTrue(api.fileIsControlled(CONN, file.getPath()));
	}

	/** Check out from the repository view, with subprojects: a new version in its own work area, opened; the hierarchy keeps its purpose; an existing version is refused by the wizard. */
	@Test
	public void checkOutProjectOpensTheNewVersionWithItsOwnWorkArea() throws Exception {
		File file = project("co", "1.0");
		CMSResource selected = new CMSResource();
		selected.connectionName = CONN;
		selected.name = "co";
		selected.version = "1";
		selected.instance = "1";
		selected.status = "working";
		assertTrue(finish(new ProjectCheckOutwizard(selected), "Also Check Out Subprojects"));

		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProjects()[0];
		String version = details(p).version;
		assertNotEquals("1", version);
		assertTrue(shared(p));
		assertEquals("one", Files.readString(p.getFile("a.txt").getLocation().toFile().toPath()));
		assertNotEquals(file.getParentFile().getCanonicalFile(), p.getLocation().toFile().getCanonicalFile());
		List<CMSResource> hierarchy = api.getProjectHierarchy(CONN, fpn("co", version));
		assertEquals(1, hierarchy.size());
		assertEquals(api.projectQuery(CONN, "name='co' and version='" + version + "'", "%purpose")[0], hierarchy.get(0).projectPurpose);

		String[] versions = api.projectQuery(CONN, "name='co'", "%version");
		ProjectCheckOutwizard again = new ProjectCheckOutwizard(selected);
		List<String> dialogs = answer(() -> ui(() -> {
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), again);
			dialog.create();
			newVersionText(again.getPages()[0].getControl()).setText("1");
			assertFalse(again.performFinish());
			return dialog.close();
		}), "OK");
		assertEquals(List.of("Torlavex Synergy"), dialogs);
		assertArrayEquals(versions, api.projectQuery(CONN, "name='co'", "%version"));
	}

	/** The check-out page's first text field, its New Version. */
	private static Text newVersionText(Control c) {
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Text t = child instanceof Text ? (Text) child : newVersionText(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Open Project maps the chosen project version, also one older than another project's, as a workspace project. */
	@Test
	public void openProjectMapsTheChosenVersion() throws Exception {
		project("op", "1.0");
		project("oq", "1.0");
		api.checkoutProject(CONN, fpn("op", "1"), "Insulated Development", "", "later", "2", false, null, new NullProgressMonitor());
		assertTrue(finish(new ProjectOpenWizard(CONN), "op", "1"));

		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProjects()[0];
		assertTrue(shared(p));
		assertEquals("op", details(p).name);
		assertEquals("1", details(p).version);
		assertTrue(p.getFile("a.txt").exists());
	}

	/** The repository view's Open Project, left early, still has new files offered for adding. */
	@Test
	public void openProjectWithoutViewKeepsOfferingNewFiles() throws Exception {
		project("nv", "1.0");
		IProject p = open("nv", "1");
		UIPlugin.getDefault().addResourceChangeListener();
		new OpenProjectAction().run(new CMSRepositoryAction(null, null, null));

		UIPlugin.preferencenew.PROMPTTOADDNEWFILES = true;
		IFile added = p.getFile("new.txt");
		List<String> dialogs = answer(() -> {
			added.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
			return null;
		}, "Cancel");
		assertEquals(1, dialogs.size());
		assertTrue(TeamPlugin.isUncontrolled(added));
	}

	/** Disconnect unmaps the project from the provider. */
	@Test
	public void disconnectUnmapsTheProject() throws Exception {
		project("dc", "1.0");
		IProject p = open("dc", "1");
		run(new DisconnectAction(), p);

		assertTrue(p.exists());
		assertNull(RepositoryProvider.getProvider(p));
	}

	/** Project properties change the purpose, not the stored release; history and conflicts windows open. */
	@Test
	public void projectPropertiesHistoryAndConflicts() throws Exception {
		project("pp", "1.0");
		IProject p = open("pp", "1");
		run(new ProjectpropertiesAction(), p, "Collaborative Development", "Update");
		assertArrayEquals(new String[] { "Collaborative Development" }, api.projectQuery(CONN, "name='pp'", "%purpose"));
		assertEquals("1.0", details(p).release);

		run(new ProjecthistoryAction(), p);
		run(new ProjectConflictAction(), p);
		assertTrue(closeWindow("History of pp"));
		assertTrue(closeWindow("Membership conflicts of pp"));
	}

	/** Closes the CM client's window whose title starts so, once it shows; false if none does. */
	private static boolean closeWindow(String title) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isVisible() && f.getTitle().startsWith(title)) {
					f.dispose();
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Two workspace projects on one file: a newer version checked in through the first one. */
	private IProject[] twoProjects(String name) throws Exception {
		File file = project(name, "1.0");
		IProject first = open(name, "1");
		CMSResource second = api.checkoutProject(CONN, fpn(name, "1"), "Insulated Development", "", "second", "2", false, null, new NullProgressMonitor());
		edit(file, "two");
		return new IProject[] { first, open(name, second.version) };
	}

	/** Reconfigure brings a selected file, and a whole project, to the newest checked-in versions. */
	@Test
	public void reconfigureUpdatesFileAndProject() throws Exception {
		IProject[] p = twoProjects("rc");
		IFile file = p[1].getFile("a.txt");
		run(new ReconfigureAction(), file);
		assertEquals("two", Files.readString(file.getLocation().toFile().toPath()));

		edit(p[0].getFile("a.txt").getLocation().toFile(), "three");
		run(new ReconfigureAction(), p[1]);
		assertEquals("three", Files.readString(file.getLocation().toFile().toPath()));
	}

	/** Reconcile with each option of its wizard: work area from database, then database from work area with uncontrolled files. */
	@Test
	public void reconcileWithEachOption() throws Exception {
		project("rn", "1.0");
		IProject p = open("rn", "1");
		File file = p.getFile("a.txt").getLocation().toFile();
		file.setWritable(true);
		Files.writeString(file.toPath(), "local");
		run(new ReconcileAction(), p, "Update Work Area from Database", "Finish");
		assertEquals("one", Files.readString(file.toPath()));

		file.setWritable(true);
		Files.writeString(file.toPath(), "local");
		File extra = new File(file.getParentFile(), "extra.txt");
		Files.writeString(extra.toPath(), "extra");
		run(new ReconcileAction(), p, "Ignore Uncontrolled Files", "Recurse into subprojects", "Finish");
		assertEquals("local", Files.readString(new File(api.getSourceFile(CONN, "a.txt~2:ascii:1")).toPath()));
		assertTrue(api.fileIsControlled(CONN, extra.getPath()));
	}

	/** Get Latest brings the project's files to their recommended versions, in every selected project. */
	@Test
	public void getLatestUsesTheRecommendedVersions() throws Exception {
		IProject[] p = twoProjects("gl");
		run(new GetlatestAction(), p[1]);
		assertEquals("two", Files.readString(p[1].getFile("a.txt").getLocation().toFile().toPath()));

		IProject[] q = twoProjects("gm");
		IProject[] r = twoProjects("gn");
		run(new GetlatestAction(), new Object[] { q[1], r[1] });
		assertEquals("two", Files.readString(q[1].getFile("a.txt").getLocation().toFile().toPath()));
		assertEquals("two", Files.readString(r[1].getFile("a.txt").getLocation().toFile().toPath()));
	}

	/**
	 * A project set written from a shared project; imported into an empty workspace it finds
	 * the project, and a reference of another release is checked out in that release.
	 */
	@Test
	public void projectSetExportAndImport() throws Exception {
		project("ps", "1.0");
		IProject p = open("ps", "1");
		CMSProjectSetCapability capability = new CMSProjectSetCapability();
		ProjectSetSerializationContext context = new ProjectSetSerializationContext("ps.psf");
		String[] references = capability.asReference(new IProject[] { p }, context, null);
		assertEquals(1, references.length);
		assertTrue(references[0], references[0].endsWith("::ps::1::working::1::project::1.0::dev"));
		p.delete(false, true, null);

		List<IProject[]> imported = new ArrayList<IProject[]>();
		answer(() -> imported.add(capability.addToWorkspace(references, context, new NullProgressMonitor())), CONN, "OK for All");
		assertEquals("1", details(imported.get(0)[0]).version);

		String other = references[0].replace("::1.0::", "::2.0::");
		answer(() -> imported.add(capability.addToWorkspace(new String[] { other }, context, new NullProgressMonitor())),
				CONN, "OK for All", "All dev's Working Projects", "ps", "1", "Check Out");
		CMSResource checkedOut = details(imported.get(1)[0]);
		assertNotEquals("1", checkedOut.version);
		assertArrayEquals(new String[] { "2.0" }, api.projectQuery(CONN, "name='ps' and version='" + checkedOut.version + "'", "%release"));
	}
}
