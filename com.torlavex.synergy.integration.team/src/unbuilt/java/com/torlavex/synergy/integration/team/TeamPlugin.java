/*
 * Caches configuration-management details for workspace projects and resources in Eclipse session
 * properties and mirrors them to persistent properties. The store-persistently methods write
 * project and resource details as eleven "::"-joined fields, and getProjectDetails and
 * getResourceDetails parse them back; both look at the in-memory session value first and fill it
 * from the persistent value on a miss. start warms these caches on a background thread, and stop
 * writes back project details, ignore flags and any resource entry marked dirty by
 * storeResourceDetails. isIgnored decides which resources take part, combining Eclipse hints,
 * fetched system file filters, cached flags and a CM query. mapProject aligns a project with its
 * CM work area before registering this provider.
 */
package com.torlavex.synergy.integration.team;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.JavaUtils;
import com.torlavex.synergy.integration.util.SynergyUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.ui.SWTWorker;
import com.torlavex.synergy.integration.util.ui.SWTWorkerManager;
import com.torlavex.synergy.integration.util.ui.SystemErrSWTWorker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;
import org.osgi.framework.BundleContext;

/**
 * Singleton plug-in whose constructor stores itself in plugin; every static helper reaches it
 * through getDefault() for its class name in trace output and for the resource bundle.
 */
public class TeamPlugin extends Plugin {

	/**
	 * Set by the constructor and read by getDefault(). The static helpers dereference it for trace
	 * class names, so they need the plug-in to have been constructed.
	 */
	private static TeamPlugin plugin;
	public static QualifiedName SYNC_FLAG = new QualifiedName(getTypeId(), "sync_flag");
	/**
	 * Key for a resource's details. In the session store it holds a CMSResource object; in the
	 * persistent store it holds the "::"-joined string or the Uncontrolled marker.
	 */
	private static QualifiedName RESOURCE_DETAILS = new QualifiedName(getTypeId(), "resource_status");
	/**
	 * Key for a project's details, with the same split as RESOURCE_DETAILS: an object in the
	 * session, a joined string in the persistent store.
	 */
	private static QualifiedName PROJECT_DETAILS = new QualifiedName(getTypeId(), "project_details");
	/**
	 * Key for the project four-part name, kept apart from the joined details string and written in
	 * both stores.
	 */
	private static QualifiedName PFP_DETAILS = new QualifiedName(getTypeId(), "pfp_details");
	/**
	 * Session-only flag set to "true" by storeResourceDetails; saveAllPersistentProperties
	 * persists a resource's details only when it holds that value.
	 */
	private static QualifiedName DIRTY_CACHE = new QualifiedName(getTypeId(), "dirty_cache");
	/**
	 * Ignore decision cached as "T" or "F". isIgnored reads the session value, then the persistent
	 * one, and saveAllPersistentProperties copies session to persistent.
	 */
	private static QualifiedName ISIGNORED_VALUE = new QualifiedName(getTypeId(), "isIgnored");
	/**
	 * Stored as the entire persistent details string to mark a resource as not under CM control.
	 */
	private static final String UNCONTROLLED_VALUE = "Uncontrolled";
	/**
	 * Filter patterns fetched by updateFileSystemFilters and matched against resource names in
	 * isIgnored; writes and iterator creation synchronize on the collection itself.
	 */
	private static final Collection<String> systemFileFiltersList = Factories.copyOnWriteCollection();

	public static final String ID = "com.torlavex.integration.eclipse.synergycm.team";
	private static final String NATURE_ID = "com.torlavex.integration.eclipse.synergycm.team.cmsnature";
	private static final String PLUGIN_BUNDLE_NAME = "com.torlavex.synergy.integration.team.TeamPluginResources";
	private ResourceBundle resourceBundle;

	/**
	 * A missing bundle leaves resourceBundle null, which getResourceString handles by returning
	 * the key itself.
	 */
	public TeamPlugin() {
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle(PLUGIN_BUNDLE_NAME);
		}
		catch (MissingResourceException ex) {
		}
	}


	/**
	 * Loading runs on a separate thread so start returns without waiting for the workspace walk,
	 * which touches every member and may query CM through isIgnored.
	 */
	public void start(BundleContext context) throws Exception {

		Thread t = new Thread(new Runnable() {
			public void run() {
				loadAllPersistentProperties();
			}
		});
		t.start();
		super.start(context);
	}


	/**
	 * Writes the session caches to persistent properties first, because session properties are
	 * held in memory only and do not survive a restart.
	 */
	public void stop(BundleContext context) throws Exception {
		saveAllPersistentProperties();
		super.stop(context);
	}


	public static TeamPlugin getDefault() {
		return plugin;
	}


	/**
	 * Warms the session caches from persistent storage. For each open project mapped to
	 * CMSRepositoryProvider it calls getProjectDetails and getResourceDetails, whose miss path
	 * parses the stored string and sets the session property. A CmsException skips the rest of
	 * that project only.
	 */
	public static void loadAllPersistentProperties() {
		traceMessage("Loading all persistent properties", getDefault().getClass().getName());

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();
		for (IProject project : projects) {
			try {
				IProject thisProj = project;
				if (thisProj != null && thisProj.isOpen()) {
					traceMessage("Processing project " + thisProj.getName(), getDefault().getClass().getName());

					RepositoryProvider repo = RepositoryProvider.getProvider(thisProj);
					if ((repo != null)) {
						if (repo instanceof CMSRepositoryProvider) {

							getProjectDetails(thisProj);

							// getSubtreeMembers leaves out ignored resources, so their details are
							// not loaded.
							Collection<IResource> projMembers = getSubtreeMembers(thisProj);
							for (IResource curRes : projMembers) {
								if (curRes == null) {
									continue;
								}
								getResourceDetails(curRes);
							}
						}
					}
				}
			}
			catch (CmsException e) {
				traceMessage(e.getMessage(), getDefault().getClass().getName());
				traceMessage(e.getStackTraceString(), getDefault().getClass().getName());
			}
		}
	}


	/**
	 * Counterpart of loadAllPersistentProperties. For each mapped open project it writes the
	 * project details, then for each member the ignore flag and, when the member is marked dirty,
	 * its resource details. A CoreException on one member is traced and the loop continues; a
	 * CmsException ends that project.
	 */
	public static void saveAllPersistentProperties() {
		traceMessage("Storing all persistent properties", getDefault().getClass().getName());

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();
		for (IProject project : projects) {
			try {
				IProject thisProj = project;
				if (thisProj != null && thisProj.isOpen()) {
					traceMessage("Processing project " + thisProj.getName(), getDefault().getClass().getName());

					RepositoryProvider repo = RepositoryProvider.getProvider(thisProj);
					if ((repo != null)) {
						if (repo instanceof CMSRepositoryProvider) {

							// getProjectDetails returns either the session object or a freshly
							// parsed one, never null, so the null guard in
							// storeProjectDetailsPersistently is not reached from here.
							CMSResource projResource = getProjectDetails(thisProj);
							storeProjectDetailsPersistently(thisProj, projResource);

							Collection<IResource> projMembers = getSubtreeMembers(thisProj);
							for (IResource curRes : projMembers) {
								if (curRes == null) {
									continue;
								}

								try {
									// Only a flag cached in this session is copied. A resource
									// whose ignore state was never computed keeps whatever
									// persistent value it already had.
									Object obj = (Object) curRes.getSessionProperty(ISIGNORED_VALUE);
									if (obj != null) {
										String str = obj.toString();
										if ("T".equals(str)) {
											curRes.setPersistentProperty(ISIGNORED_VALUE, "T");
										}
										else {
											curRes.setPersistentProperty(ISIGNORED_VALUE, "F");
										}
									}

								}
								catch ( CoreException e) {
									traceMessage( e.getMessage(), getDefault().getClass().getName());
								}

								try {
									// Comparing with "true".equals treats an absent flag (null) as
									// not dirty, so resources that were only read from persistent
									// storage are not written again.
									boolean isDirty = "true".equals( curRes.getSessionProperty( DIRTY_CACHE));
									if ( isDirty) {
										CMSResource memberResource = (CMSResource) curRes.getSessionProperty( RESOURCE_DETAILS);
										if ( memberResource != null) {
											storeResourceDetailsPersistently(curRes, memberResource);
										}
									}
								}
								catch ( CoreException e) {
									traceMessage( e.getMessage(), getDefault().getClass().getName());
								}
							}
						}
					}
				}
			}
			catch (CmsException e) {
				traceMessage(e.getMessage(), getDefault().getClass().getName());
				traceMessage(e.getStackTraceString(), getDefault().getClass().getName());
			}
		}
	}


	/**
	 * Falls back to the key itself when the bundle failed to load or lacks the key, so callers get
	 * a usable string instead of an exception.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e) {
			return key;
		}
	}


	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}


	/**
	 * Nature id that doubles as the qualifier for every property key and as the provider id passed
	 * to RepositoryProvider.map.
	 */
	public static String getTypeId() {
		return NATURE_ID;
	}


	/**
	 * Thin delegates to CorePlugin, so tracing and logging share that plug-in's output.
	 */
	public static void traceMessage(String msg, String classInfo) {
		CorePlugin.traceMessage(msg, classInfo);
	}


	public static void logMessage(String msg, String classInfo, int type) {
		CorePlugin.logMessage(msg, classInfo, type);
	}


	/**
	 * Clears both stores, so the next getProjectDetails call caches and returns an empty
	 * CMSResource; mapProject calls this to roll back when mapping fails.
	 */
	public static void deleteProjectDetails(IProject project) throws CmsException {
		traceMessage("Called deleteProjectProperty()", getDefault().getClass().getName());
		try {
			project.setSessionProperty(PROJECT_DETAILS, null);
			project.setPersistentProperty(PROJECT_DETAILS, null);
		}
		catch (CoreException ex) {
			traceMessage("Error in calling deleteProjectProperty() " + ex, getDefault().getClass().getName());
			logMessage(ex.toString(), getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(ex.toString(), ex);
		}
	}


	/**
	 * Does nothing for a resource that does not exist. The four-part name and the dirty flag are
	 * left in place.
	 */
	public static void deleteResourceDetails(IResource resource) throws CmsException {
		traceMessage("Called storeResourceProperty()", getDefault().getClass().getName());

		try {
			if (resource.exists()) {
				resource.setPersistentProperty(RESOURCE_DETAILS, null);
				resource.setSessionProperty(RESOURCE_DETAILS, null);
				resource.setPersistentProperty(ISIGNORED_VALUE, null);
				resource.setSessionProperty(ISIGNORED_VALUE, null);
			}
		}
		catch (CoreException ex) {
			throw new CmsException(ex.toString(), ex);
		}
	}


	/**
	 * Returns at once on null or empty input. Each per-resource failure is traced and logged and
	 * the loop continues, so one failing resource does not stop the rest.
	 */
	public static void deleteResourceDetails(Collection<IResource> resources) {
		traceMessage("Called resetResourcePersistence() ", getDefault().getClass().getName());
		if (resources == null || resources.isEmpty()) { return; }

		for (IResource r : resources) {
			try {
				deleteResourceDetails(r);
			}
			catch (CmsException e) {
				traceMessage("Cannot clear the persistance property of resource " + r.getLocation(), getDefault().getClass().getName());
				logMessage("Cannot clear the persistance property of resource " + r.getLocation(), getDefault().getClass().getName(), Message.ERROR);
			}
		}
	}


	/**
	 * Collects the resource and all its descendants that are files, folders or projects and pass
	 * isIgnored. The visitor returns true for every node, so children of an excluded folder are
	 * still visited. A child of a folder excluded by a name filter or a CM flag is judged on its
	 * own, because the ancestor check in isIgnored looks only at derived and team-ignore hints. On
	 * a CoreException the set gathered so far is returned.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<IResource> getSubtreeMembers(IResource resource) {
		traceMessage("Called getSubtreeMembers()", getDefault().getClass().getName());
		final Collection<IResource> resources = (Collection<IResource>) Factories.hashSet();
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource inResource) throws CoreException {
				switch (inResource.getType()) {
					case IResource.FILE:
					case IResource.FOLDER:
					case IResource.PROJECT:
						if (!TeamPlugin.isIgnored(inResource)) {
							resources.add(inResource);
						}
						break;
					default:
						break;
				}
				return true;
			}
		};
		try {
			resource.accept(visitor);
		}
		catch (CoreException ex) {
			traceMessage("Error in calling resource.accept() " + ex, getDefault().getClass().getName());
			logMessage(ex.toString(), getDefault().getClass().getName(), Message.ERROR);
		}
		return resources;
	}


	/**
	 * Only the iterator creation is synchronized; isIgnored iterates after the lock is released.
	 */
	private static Iterator<String> getFileSystemFilters() {
		synchronized (systemFileFiltersList) {
			return systemFileFiltersList.iterator();
		}
	}


	/**
	 * Fetches the connection's filter list in doInBackground and replaces the shared list in
	 * updateInterface, with the worker scheduled through SWTWorkerManager. Until it completes,
	 * isIgnored matches against the previous list.
	 */
	public static void updateFileSystemFilters(final String connectionName) {
		SWTWorker<?> worker = new SystemErrSWTWorker<Collection<String>>() {

			@Override
			public Collection<String> doInBackground() throws Exception {
				Collection<String> filters = CorePlugin.getCCMObject().getSystemFileFilters(connectionName);
				return filters;
			}


			@Override
			public void updateInterface(Collection<String> filters) {
				// clear and addAll run under one lock, so getFileSystemFilters never creates an
				// iterator between them.
				synchronized (systemFileFiltersList) {
					systemFileFiltersList.clear();
					systemFileFiltersList.addAll(filters);
				}
			}
		};

		SWTWorkerManager.schedule(worker);
	}


	/**
	 * Checks in this order: the resource is derived or team-ignored, it is the work-area id file,
	 * it matches a system filter, an ancestor is derived or team-ignored, a cached "T"/"F" flag
	 * (session, then persistent), and finally a CM query for the project's connection. The first
	 * positive answer returns. Only the persistent-flag path and the CM path write the session
	 * cache; the earlier checks are recomputed on every call.
	 */
	public static boolean isIgnored(IResource resource) {

		boolean ignored = resource.isDerived() || Team.isIgnoredHint(resource);
		String waidFileName = SynergyUtils.getWorkAreaIdFileName();

		// check to ignore the work area id file
		if (waidFileName.equals(resource.getName())) {
			// The work-area id file is always ignored and is also marked team-private; a failure
			// to mark it is only traced.
			ignored = true;
			try {
				resource.setTeamPrivateMember(true);
			}
			catch (CoreException ex) {
				traceMessage(ex.toString(), getDefault().getClass().getName());
			}
		}
		if (ignored) { return ignored; }

		// check to ignore system filters
		for (String currentFilter : JavaUtils.iterable( getFileSystemFilters())) {

			// Empty patterns are skipped; compiled, an empty regex would match only an empty name.
			if (currentFilter.isEmpty()) {
				continue;
			}

			// Turns the glob into a regex: backslashes are doubled first, then dots are escaped,
			// then '*' becomes '.*'. This order leaves the dot inserted for '*' unescaped. For
			// example *.class becomes .*\.class and matches Foo.class as a whole name; other regex
			// characters pass through unchanged.
			currentFilter = currentFilter.replace("\\", "\\\\");
			currentFilter = currentFilter.replace(".", "\\.");
			currentFilter = currentFilter.replace("*", ".*");

			Pattern pattern;
			// On Windows names match case-insensitively; elsewhere case must match exactly.
			if (Environment.isWindowsOS()) {
				pattern = Pattern.compile(currentFilter, Pattern.CASE_INSENSITIVE);
			}
			else {
				pattern = Pattern.compile(currentFilter);
			}

			Matcher matcher = pattern.matcher(resource.getName());

			if (matcher.matches()) {
				ignored = true;
				break;
			}
		}
		if (ignored) { return ignored; }

		// we now need to check all the parent items to ignore ignored hints
		if (!ignored) {
			// Walks every ancestor up to the workspace root and stops at the first one that is
			// derived or team-ignored.
			IContainer parent = resource.getParent();
			if (parent != null) {
				while (!ignored && parent != null) {
					if (parent.isDerived() || Team.isIgnoredHint(parent)) {
						ignored = true;
					}
					parent = parent.getParent();
				}
			}
		}
		if (ignored) { return ignored; }

		// Now get the ignored flag from the resource.

		String isIgnoredStr = "";
		try {
			// Reads the session value first. A persistent value is copied into the session so
			// later calls skip the persistent lookup. CoreExceptions here are swallowed and fall
			// through to the next source.
			Object obj = (Object) resource.getSessionProperty(ISIGNORED_VALUE);
			if (obj != null) {
				isIgnoredStr = obj.toString();
			}
		}
		catch (CoreException e1) {
		}

		if (isIgnoredStr.isEmpty()) {
			try {
				Object obj = (Object) resource.getPersistentProperty(ISIGNORED_VALUE);
				if (obj != null) {
					isIgnoredStr = obj.toString();
					resource.setSessionProperty(ISIGNORED_VALUE, isIgnoredStr);
				}
			}
			catch (CoreException e) {
			}
		}

		// Any other cached text, including none, falls through to the CM query.
		if ("T".equals(isIgnoredStr)) {
			ignored = true;
			return ignored;
		}
		else if ("F".equals(isIgnoredStr)) {
			ignored = false;
			return ignored;
		}

		// Now get the isIgnored flag from CM
		try {
			IProject prj = resource.getProject();
			// A missing project or a blank connection name returns false without caching, so the
			// question is asked again on the next call.
			if (prj == null || !prj.exists()) { return ignored; }
			CMSResource lres = getProjectDetails(prj);
			String connectionName = lres.connectionName;
			CMApi api = CorePlugin.getCCMObject();
			String path = resource.getLocation().toOSString();

			if (connectionName == null || connectionName.trim().isEmpty()) { return ignored; }
			boolean ret = api.isIgnored(connectionName, path);
			if (ret) {
				ignored = true;
			}
		}
		catch (CmsException e) {
			// Errors whose message contains "is not open." are returned silently; others are
			// traced and logged. In both cases false is returned and nothing is cached.
			if (!e.getMessage().contains("is not open.")) {
				traceMessage("Error in calling CMApi.isIgnored() " + e, getDefault().getClass().getName());
				logMessage(e.toString(), getDefault().getClass().getName(), Message.ERROR);
			}
			return ignored;
		}
		catch (BlankPasswordException e) {
			traceMessage("Error in calling CMApi.isIgnored() " + e, getDefault().getClass().getName());
			logMessage(e.toString(), getDefault().getClass().getName(), Message.ERROR);
			return ignored;
		}

		try {
			// Caches the CM answer as "T" or "F" for existing resources only;
			// saveAllPersistentProperties later persists it.
			if (ignored && resource.exists()) {
				resource.setSessionProperty(ISIGNORED_VALUE, "T");
			}
			else if (!ignored && resource.exists()) {
				resource.setSessionProperty(ISIGNORED_VALUE, "F");
			}
		}
		catch (CoreException e) {
			traceMessage("Error in setting session property  isIgnored. " + e, getDefault().getClass().getName());
			logMessage(e.toString(), getDefault().getClass().getName(), Message.ERROR);
		}

		return ignored;
	}


	/**
	 * Removes the team provider mapping from the project; a TeamException is logged and reported
	 * as false rather than thrown.
	 */
	public static boolean unMapProject(IProject cmsproject, IProgressMonitor monitor) throws CmsException {

		try {
			RepositoryProvider.unmap(cmsproject);
			return true;
		}
		catch (TeamException ex) {

			logMessage(ex.toString(), "TeamPlugin", Message.ERROR);
			return false;
		}
	}


	/**
	 * Shares a workspace project with a CM project. It validates inputs, builds the object spec
	 * name + delimiter + version + ":project:" + instance, and makes sure the CM project has a
	 * work area. When the locations differ it moves the Eclipse project into that work area, then
	 * caches the details in the session and maps the provider. Every CM or I/O failure surfaces as
	 * CmsException.
	 */
	public static boolean mapProject(IProgressMonitor monitor, 	CMSResource wrkprj, IProject cmsproject) throws CmsException {

		if (cmsproject == null || wrkprj == null) { throw new CmsException("Null IProject value was passed in parameter. Cannot map project."); }
		if (wrkprj.connectionName == null || wrkprj.connectionName.isEmpty()) { throw new CmsException("Cannot identify Connection name. Cannot map project."); }
		String connectionName = wrkprj.connectionName;
		IPath workspacePath = null;

		workspacePath = cmsproject.getLocation();

		if (workspacePath == null) { throw new CmsException("Project path is null for " + cmsproject.getName() + ". Cannot map project."); }

		String delim = "";
		try {
			// The delimiter comes from CM per connection and joins name and version in every spec
			// below. If it were "-", name app, version 1.0 and instance 1 would give
			// app-1.0:project:1.
			delim = CorePlugin.getCCMObject().getDelimiter(connectionName);
		}
		catch (CmsException ex) {
			throw ex;
		}
		catch (BlankPasswordException ex) {
			throw new CmsException(ex.toString(), ex);
		}

		if (monitor != null) {
			monitor.subTask("Sharing workspace project " + cmsproject.getName() +
					" with Synergy PROJECT " + wrkprj.name + delim + wrkprj.version);
		}

		// Looks up the work area up to three times. cntr starts at 1. A path of two or more
		// characters adds 2, so the test cntr++ < 3 fails and the loop ends. A shorter path
		// triggers createWA, and the test passes for cntr 1 and 2. Trace: short, short, short
		// gives three lookups and three createWA calls and exits with the last short value in
		// oldwa; short then long exits after the second lookup.
		int cntr = 1;
		String oldwa;
		do {
			try {
				oldwa = CorePlugin.getCCMObject().getWaPath(connectionName, wrkprj.name + delim + wrkprj.version + ":project:" +
						wrkprj.instance);
			}
			catch (CmsException e) {
				String strmsg = "Cannot get work area information for project \"" + wrkprj.name + "\"";
				traceMessage(strmsg + e, getDefault().getClass().getName());
				logMessage(strmsg + e, getDefault().getClass().getName(), Message.ERROR);
				throw e;
			}
			catch (BlankPasswordException e) {
				String strmsg = "Cannot get work area information for project \"" + wrkprj.name + "\"";
				traceMessage(strmsg + e, getDefault().getClass().getName());
				logMessage(strmsg + e, getDefault().getClass().getName(), Message.ERROR);
				throw new CmsException(e.toString(), e);
			}

			// A path shorter than two characters is taken as no maintained work area.
			if (oldwa.length() < 2) {
				if (monitor != null) {
					monitor.subTask("Synergy project's work area is not maintained. Synchronizing work area, please wait.");
				}
					// command2 only appears in trace output; the work area itself is created
					// through createWA.
					String command2 = " work_area -wa  -project  \"" +
							wrkprj.name + delim + wrkprj.version + ":project:" + wrkprj.instance + "\"";
					traceMessage("Work are not maintained. Synchronizing " + command2, getDefault().getClass().getName());
					try {
						CorePlugin.getCCMObject().createWA(connectionName, wrkprj.name + delim + wrkprj.version + ":project:" +
								wrkprj.instance);
					}
					catch (CmsException e) {
						String strmsg = "Error syncing project workarea for project \"" + wrkprj.name + delim + wrkprj.version + "\"";
						traceMessage(strmsg + e, getDefault().getClass().getName());
						logMessage(strmsg + e, getDefault().getClass().getName(), Message.ERROR);
						throw e;
					}
					catch (BlankPasswordException e) {
						String strmsg = "Error syncing project workarea for project \"" + wrkprj.name + delim + wrkprj.version + "\"";
						traceMessage(strmsg + e, getDefault().getClass().getName());
						logMessage(strmsg + e, getDefault().getClass().getName(), Message.ERROR);
						throw new CmsException(e.toString(), e);
					}

					traceMessage("Running " + command2, getDefault().getClass().getName());
			}
			else {
				cntr += 2;
			}
		}
			while (cntr++ < 3);

			// The project directory is the work area plus the project name; for example, work area
			// /wa and project app give /wa/app.
			oldwa = oldwa + File.separator + wrkprj.name;
			IPath synergyPath = new Path(oldwa);

		// check workspace path and cm project path are different
		// if different change the workspace project's location by moving project.

		File synergyPathFile = synergyPath.toFile();
		File workspacePathFile = workspacePath.toFile();
		String synergypathstr, workspacePathstr;
		try {
			// Canonical paths resolve relative parts and symbolic links. The comparison ignores
			// case, so paths that differ only in letter case count as the same location on every
			// OS.
			synergypathstr = synergyPathFile.getCanonicalPath();
			workspacePathstr = workspacePathFile.getCanonicalPath();
		}
		catch (IOException e) {
			throw new CmsException(e.getMessage());
		}

		if (workspacePathstr.equalsIgnoreCase(synergypathstr)) {
			traceMessage("Refreshing project. Created project " + wrkprj.name + " and CM project work area are same " + oldwa,
					getDefault().getClass().getName());
		}
		else {
			traceMessage(
					"Created project " + wrkprj.name + " and CM project work area are different. ",
					getDefault().getClass().getName());

			traceMessage("Workspace project path: " + workspacePath + ", Synergy project path:" + synergyPath, getDefault().getClass().getName());

			// Changing location in project desc.

			String ccmwaidFileName = SynergyUtils.getWorkAreaIdFileName();
			// Builds the id file path inside the target directory, adding a separator unless the
			// canonical path already ends with one.
			File ccmwaidFile = synergypathstr.endsWith(File.separator) ? new File(synergypathstr + ccmwaidFileName)
					: new File(synergypathstr + File.separator + ccmwaidFileName);

			// The id file is parked one level up, in the work area, so that the target directory
			// can become empty.
			IPath rootpath = synergyPath.removeLastSegments(1);
			File target = rootpath.toString().endsWith(File.separator) ? new File(rootpath.toString() + ccmwaidFileName) : new File(rootpath.toString() + File.separator + ccmwaidFileName);

			if (ccmwaidFile.exists()) {
				ccmwaidFile.renameTo(target);
			}

			// File.delete removes a directory only when it is empty, so this clears the way for
			// the move only if the id file was all it held.
			File rootDir = new File(synergypathstr);
			if (rootDir.exists()) {
				rootDir.delete();
			}

			IProjectDescription desc;
			try {
				desc = cmsproject.getDescription();
			}
			catch (CoreException ex) {
				throw new CmsException(ex.toString());
			}

			traceMessage("Changing location in project desc ", getDefault().getClass().getName());

			if (desc == null) {
				traceMessage("Project Desc is null", getDefault().getClass().getName());
				throw new CmsException("Project Desc is null. Cannot map project.");
			}

			// Pointing the description at the CM path and calling move with force true relocates
			// the project there. The id file is then renamed back into place, and the tree is
			// refreshed so Eclipse sees the work-area files.
			desc.setLocation(synergyPath);

			try {
				traceMessage("Moving project to " + synergyPath, getDefault().getClass().getName());
				cmsproject.move(desc, true, null);
				target.renameTo(ccmwaidFile);
				cmsproject.refreshLocal(IResource.DEPTH_INFINITE, monitor);

			}
			catch (CoreException ex) {
				traceMessage(ex.toString(), getDefault().getClass().getName());
				throw new CmsException(ex.toString(), ex);
			}
		}

		if (monitor != null) {
			monitor.subTask("Team sharing workspace project with Synergy project.");
		}

		try {
			// Details go only into the session store here; saveAllPersistentProperties writes the
			// persistent copy on stop. If mapping fails, deleteProjectDetails undoes this store.
			storeProjectDetails(cmsproject, wrkprj);
			RepositoryProvider.map(cmsproject, getTypeId());

			return true;
		}
		catch (TeamException e) {
			deleteProjectDetails(cmsproject);
			traceMessage(e.toString(), getDefault().getClass().getName());
			throw new CmsException(e.toString(), e);
		}
	}


	/**
	 * Session-only store; a null argument throws NullPointerException rather than CmsException.
	 */
	public static void storeProjectDetails(IProject project, CMSResource cmsresource) throws CmsException {
		if (cmsresource == null || project == null) { throw new NullPointerException("Null parameters passed."); }

		try {
			project.setSessionProperty(PROJECT_DETAILS, cmsresource);
		}
		catch (CoreException e) {
			traceMessage("Error in calling setSessionProperty() " + e, getDefault().getClass().getName());
			logMessage("Error in calling setSessionProperty() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString(), e);
		}
	}


	/**
	 * Serializes eleven fields in a fixed order joined by "::": connectionName, name, version,
	 * status, instance, type, owner, dateCreated, dateModified, task, release. getProjectDetails
	 * parses the same order, so both must change together. A null field is appended as the text
	 * "null", and the four-part name goes to its own property.
	 */
	public static void storeProjectDetailsPersistently(IProject project, CMSResource cmsresource) throws CmsException {
		if (cmsresource == null || project == null) { throw new NullPointerException("Null parameters passed."); }

		StringBuilder details = new StringBuilder();
		details.append(cmsresource.connectionName);
		details.append("::");
		details.append(cmsresource.name);
		details.append("::");
		details.append(cmsresource.version);
		details.append("::");
		details.append(cmsresource.status);
		details.append("::");
		details.append(cmsresource.instance);
		details.append("::");
		details.append(cmsresource.type);
		details.append("::");
		details.append(cmsresource.owner);
		details.append("::");
		details.append(cmsresource.dateCreated);
		details.append("::");
		details.append(cmsresource.dateModified);
		details.append("::");
		details.append(cmsresource.task);
		details.append("::");
		details.append(cmsresource.release);

		traceMessage("Called storeProjectDetails()", getDefault().getClass().getName());

		try {
			project.setPersistentProperty(PROJECT_DETAILS, details.toString());
			project.setPersistentProperty(PFP_DETAILS, cmsresource.projectFourPartName);

		}
		catch (CoreException e) {
			traceMessage("Error in calling setpersistentProperty() " + e, getDefault().getClass().getName());
			logMessage("Error in calling setpersistentProperty() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString());
		}
	}


	/**
	 * Caches the details in the session and sets the dirty flag, so the next
	 * saveAllPersistentProperties also writes them persistently. The dirty flag is set first, so a
	 * failure on a later property can leave it set without new details.
	 */
	public static void storeResourceDetails(IResource resource, CMSResource cmsresource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }
		if (cmsresource == null) { throw new NullPointerException("Null CMSResource parameters passed."); }

		traceMessage("Called storeResourceDetails()", getDefault().getClass().getName());
		try {
			resource.setSessionProperty( DIRTY_CACHE, "true");
			resource.setSessionProperty(RESOURCE_DETAILS, cmsresource);
			resource.setSessionProperty(PFP_DETAILS, cmsresource.projectFourPartName);
		}
		catch (CoreException e) {
			traceMessage("Error in calling setSessionProperty() " + e, getDefault().getClass().getName());
			logMessage("Error in calling setSessionProperty() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString(), e);
		}
	}

	
	/**
	 * Checks the session store only; persistent details count only after getResourceDetails has
	 * loaded them into the session.
	 */
	public static boolean isResourceInCache(IResource resource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }

		traceMessage("Called isResourceInCache()", getDefault().getClass().getName());
		boolean presentInCache = false;
		try {
			CMSResource res = (CMSResource) resource.getSessionProperty(RESOURCE_DETAILS);
			if (res != null) {
				presentInCache = true;
			}
		}
		catch (CoreException e) {
			traceMessage("Error in calling getSessionProperty() " + e, getDefault().getClass().getName());
			logMessage("Error in calling getSessionProperty() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString(), e);
		}

		return presentInCache;
	}
	

	/**
	 * Uses the same eleven-field "::" layout as storeProjectDetailsPersistently, which
	 * getResourceDetails reads back; the dirty flag is left as it is.
	 */
	public static void storeResourceDetailsPersistently(IResource resource, CMSResource cmsresource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }
		if (cmsresource == null) { throw new NullPointerException("Null CMSResource parameters passed."); }
		
		StringBuilder details = new StringBuilder();
		details.append(cmsresource.connectionName);
		details.append("::");
		details.append(cmsresource.name);
		details.append("::");
		details.append(cmsresource.version);
		details.append("::");
		details.append(cmsresource.status);
		details.append("::");
		details.append(cmsresource.instance);
		details.append("::");
		details.append(cmsresource.type);
		details.append("::");
		details.append(cmsresource.owner);
		details.append("::");
		details.append(cmsresource.dateCreated);
		details.append("::");
		details.append(cmsresource.dateModified);
		details.append("::");
		details.append(cmsresource.task);
		details.append("::");
		details.append(cmsresource.release);
		
		traceMessage("Called storeResourceDetailsPersistently()", getDefault().getClass().getName());

		try {
			resource.setPersistentProperty(RESOURCE_DETAILS, details.toString());
			resource.setPersistentProperty(PFP_DETAILS, cmsresource.projectFourPartName);
		}
		catch (CoreException e) {
			traceMessage("Error in calling setpersistentProperty() " + e, getDefault().getClass().getName());
			logMessage("Error in calling setpersistentProperty() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString(), e);
		}
	}	
	
	
	/**
	 * Replaces the persistent details with the Uncontrolled marker. The session copy is left
	 * alone, so getResourceDetails keeps returning any cached object until that session value is
	 * cleared.
	 */
	public static void storeResourceAsUncontrolled(IResource resource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }
		traceMessage("Called storeResourceDetails()", getDefault().getClass().getName());
		try {

			resource.setPersistentProperty(RESOURCE_DETAILS, UNCONTROLLED_VALUE);
		}
		catch (CoreException e) {
			throw new CmsException(e.toString(), e);
		}
	}


	/**
	 * Looks only at the persistent value. Returns true only when that value is exactly the
	 * Uncontrolled marker, and false for missing or any other details.
	 */
	public static boolean isUncontrolled(IResource resource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }
		String details = "";
		try {
			details = resource.getPersistentProperty(RESOURCE_DETAILS);
		}
		catch (CoreException e) {
			throw new CmsException(e.toString(), e);
		}

		if (details != null && details.equals(UNCONTROLLED_VALUE)) { return true; }

		return false;
	}

	/**
	 * getResourceDetails(resource) never returns null, so with real false the local value is
	 * always returned. With real true, CM is queried using the project's connection name, and the
	 * result is returned without being cached.
	 */
	public static CMSResource getResourceDetails (IResource resource, boolean real) throws CmsException {
		CMSResource cmsresource = getResourceDetails (resource);
		if (!real &&  cmsresource != null) {
			return cmsresource;
		}
		IProject prj = resource.getProject();
		if (prj == null) {
			return cmsresource;
		}
		CMSResource lres = getProjectDetails(prj);
		String connectionName = lres.connectionName;
		CMApi api = CorePlugin.getCCMObject();
		String path = resource.getLocation().toOSString();
		try {
			cmsresource = api.getObjectProperties(connectionName, path);
		} catch (CmsException e) {
			throw e;
		}
		catch (BlankPasswordException e) {
			throw new CmsException( e.toString(), e);
		}
		return cmsresource;
	}
	
	/**
	 * Returns the session object first. On a miss the persistent string is parsed into a new
	 * CMSResource and cached in the session. When no persistent details exist, the result carries
	 * only the four-part name and is not cached.
	 */
	public static CMSResource getResourceDetails(IResource resource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }
		traceMessage("Called getResourceDetails()", getDefault().getClass().getName());
		String details;
		try {
			CMSResource res = (CMSResource) resource.getSessionProperty(RESOURCE_DETAILS);
			if (res != null) { return res; }
		}
		catch (CoreException e) {
			traceMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName());
			logMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString(), e);
		}

		try {
			details = resource.getPersistentProperty(RESOURCE_DETAILS);
		}
		catch (CoreException e) {
			traceMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName());
			logMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName(), Message.ERROR);
			throw new CmsException(e.toString(), e);
		}

		// look up the project four part name on the resource, then on its parents up to the project
		String pfpname;
		try {
			// Searches the resource, then each parent, for the four-part name, checking session
			// before persistent. It stops at the first non-empty value or after checking the
			// project. A CoreException here yields an empty name instead of failing.
			IResource current = resource;
			pfpname = (String) current.getSessionProperty(PFP_DETAILS);
			if (pfpname == null || pfpname.isEmpty()) {
				pfpname = current.getPersistentProperty(PFP_DETAILS);
			}
			while (pfpname == null || pfpname.isEmpty()) {
				current =  current.getParent();
				if ( current == null)  {
					break;
				}
				pfpname = (String) current.getSessionProperty(PFP_DETAILS);
				if (pfpname == null || pfpname.isEmpty()) {
					pfpname = current.getPersistentProperty(PFP_DETAILS);
				}
				if ( current.getType() == IResource.PROJECT) {
					break;
				}
			}
		}
		catch (CoreException e) {
			traceMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName());
			logMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName(), Message.ERROR);
			pfpname = "";
		}

		if (pfpname == null) {
			pfpname = "";
		}

		CMSResource cmsresource = new CMSResource();
		cmsresource.projectFourPartName = pfpname;

		if (details != null) {
			if (!details.equals(UNCONTROLLED_VALUE)) {
				// Each step takes the text before the next "::" and drops it together with the
				// separator; release keeps whatever remains.
				// c::app::1.0::working::1::project::u::d1::d2::t::r yields connectionName c, name
				// app, version 1.0 and so on, up to task t and release r. A string with fewer
				// separators leaves the later fields unset and puts the tail into release.
				int ind = -1;
				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.connectionName = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.name = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.version = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.status = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.instance = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.type = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.owner = details.substring(0, ind);
					details = details.substring(ind + 2);
				}
				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.dateCreated = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.dateModified = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.task = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				cmsresource.release = details;
			}
			else {
				// An Uncontrolled marker yields an object whose name is the marker and whose other
				// fields are left unset.
				cmsresource.name = UNCONTROLLED_VALUE;
			}
			try {
				resource.setSessionProperty(RESOURCE_DETAILS, cmsresource);
			}
			catch (CoreException e) {
				traceMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName());
				logMessage("Error in calling getResourceDetails() " + e, getDefault().getClass().getName(), Message.ERROR);
			}
		}

		return cmsresource;
	}


	/**
	 * Follows the same lookup as getResourceDetails without the parent walk: the four-part name
	 * comes only from the project's own persistent property. Unlike the resource version, the
	 * result is cached in the session even when nothing is stored persistently.
	 */
	public static CMSResource getProjectDetails(IProject resource) throws CmsException {
		if (resource == null) { throw new NullPointerException("Null IResource parameters passed."); }
		traceMessage("Called getProjectDetails()", getDefault().getClass().getName());
		String details;
		try {
			CMSResource res = (CMSResource) resource.getSessionProperty(PROJECT_DETAILS);
			if (res != null) { return res; }
		}
		catch (CoreException e1) {
			traceMessage("Error in calling getProjectDetails() " + e1, getDefault().getClass().getName());
			throw new CmsException(e1.toString(), e1);
		}
		try {
			details = resource.getPersistentProperty(PROJECT_DETAILS);
		}
		catch (CoreException e) {
			traceMessage("Error in calling getProjectDetails() " + e, getDefault().getClass().getName());
			throw new CmsException(e.toString(), e);
		}

		String pfpname;
		try {
			pfpname = resource.getPersistentProperty(PFP_DETAILS);
		}
		catch (CoreException e) {
			traceMessage("Error in calling getProjectDetails() " + e, getDefault().getClass().getName());
			logMessage("Error in calling getProjectDetails() " + e, getDefault().getClass().getName(), Message.ERROR);
			pfpname = "";
		}

		if (pfpname == null) {
			pfpname = "";
		}

		CMSResource cmsresource = new CMSResource();
		// With null details or an Uncontrolled marker every field stays unset, yet the empty
		// object is still cached. Later calls then skip the persistent lookup until
		// storeProjectDetails or deleteProjectDetails replaces it.
		if (details != null) {
			if (!details.equals(UNCONTROLLED_VALUE)) {
				int ind = -1;
				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.connectionName = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.name = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.version = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.status = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.instance = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.type = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.owner = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.dateCreated = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.dateModified = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				ind = details.indexOf("::");
				if (ind >= 0) {
					cmsresource.task = details.substring(0, ind);
					details = details.substring(ind + 2);
				}

				cmsresource.release = details;
				// The four-part name is set only for parsed details, never for an empty or
				// Uncontrolled entry.
				cmsresource.projectFourPartName = pfpname;
			}
		}
		try {
			resource.setSessionProperty(PROJECT_DETAILS, cmsresource);
		}
		catch (CoreException e) {
			traceMessage("Error in calling getProjectDetails() " + e, getDefault().getClass().getName());
			logMessage("Error in calling getProjectDetails() " + e, getDefault().getClass().getName(), Message.ERROR);
		}

		return cmsresource;
	}


	/**
	 * True when the resource is linked itself, or when its first project-relative segment names a
	 * linked folder. For the project itself the path has no segment and segment(0) returns null,
	 * giving false.
	 */
	public boolean isLinked(IResource res) {
		if (res.isLinked()) {
			return true; // the resource itself is linked
		}
		// Find linked parent, if exists.
		String linkedParentName = res.getProjectRelativePath().segment(0);
		if (linkedParentName == null) { return false; }
		IFolder linkedParent = res.getProject().getFolder(linkedParentName);
		if (linkedParent == null) { return false; }
		return linkedParent.isLinked();
	}
}
