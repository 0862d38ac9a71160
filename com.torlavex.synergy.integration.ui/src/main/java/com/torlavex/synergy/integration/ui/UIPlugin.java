/*
 * Activator for the Eclipse UI side of a change-management integration, kept as a singleton that
 * most static helpers reach through getDefault. start reads serialized history options,
 * preferences and session data from the plugin state location, then installs the move/delete hook,
 * file modification validator, workspace resource listener and task/query listeners; stop detaches
 * the listener and writes the session data back. Static helpers print to a console that is built
 * once on first use, show dialogs, send resource state changes to registered listeners on a
 * background thread, and hold the open views so offline/online switching can drive them. Opening a
 * repository project runs createWorkArea, createWebSphereProject and then mapping and refresh in
 * openProject.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.common.CMSSynergyCMTaskEventListener;
import com.torlavex.synergy.integration.ui.common.TaskQueryCreateCompletionListener;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.commondialogs.SynchronizeWizard;
import com.torlavex.synergy.integration.ui.decorator.IAuxDecorator;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.ICMSModelFilter;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.refactor.CMSFileModificationValidator;
import com.torlavex.synergy.integration.ui.refactor.CMSMoveDeleteHook;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.teamaction.AddObjectAction;
import com.torlavex.synergy.integration.ui.wizards.CMSDCStartConnectionWizard;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;
import com.torlavex.synergy.integration.ui.wizards.SelectQueryWizard;
import com.torlavex.synergy.integration.ui.wizards.SelectTaskWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.JavaUtils;
import com.torlavex.synergy.integration.util.common.CMSSessionData;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class UIPlugin extends AbstractUIPlugin {
	/**
	 * Set by the constructor and returned by getDefault; every static helper that calls getDefault
	 * depends on the constructor having already run.
	 */
	private static UIPlugin plugin;

	/**
	 * Null when the bundle cannot be found, in which case getResourceString hands back the key
	 * unchanged.
	 */
	private ResourceBundle resourceBundle;

	/**
	 * Created on the first addResourceChangeListener call and reused afterwards, so remove always
	 * detaches the same instance that add registered.
	 */
	AddObjectAction resourceChangeListener = null;

	public boolean promptaddnewfilesoff = false;

	public boolean promptToAddNewFiles = true;

	public boolean notifyParalleCheckout = true;

	public boolean useThreeWayCompare = true;

	public boolean useAutoCheckOut = true;

	/**
	 * These five maps are handed out as the live instances by their getters, so whatever a caller
	 * puts in them is seen by every other caller.
	 */
	private HashMap<String, String[]> taskResolverMap = new HashMap<String, String[]>();

	private HashMap<String, String[]> taskPriorityMap = new HashMap<String, String[]>();

	private HashMap<String, String[]> taskReleaseMap = new HashMap<String, String[]>();

	private HashMap<String, String[]> taskSubsystemMap = new HashMap<String, String[]>();

	private HashMap<String, String[]> taskPlatformMap = new HashMap<String, String[]>();

	/**
	 * Holds exactly one console once createConsole has run; a null value is the test createConsole
	 * uses to build it.
	 */
	static MessageConsole[] synergyConsole = null;

	/**
	 * Three streams on the same console, each with its own colour; they are only valid after
	 * createConsole has run.
	 */
	static MessageConsoleStream informationStream = null, warningStream = null,
			errorStream = null;

	/**
	 * Copy-on-write list, so fireResourcesChanged can iterate on a background thread while
	 * listeners are added or removed on other threads.
	 */
	private List<IResourceStateListener> fListeners;

	public static IAuxDecorator auxdecorator = null;

	public static boolean decoratorloaded = false;

	public static ICMSModelFilter cmstaskviewfilter = null;

	public static boolean cmstaskfilterloaded = false;
	
	/**
	 * Filled by loadPreferences during start; workOffline and workOnline write its WORKOFFLINE
	 * field, so it must be loaded before they are called.
	 */
	public static PreferenceDefaultDataNew2 preferencenew = null;

	/**
	 * Read from sessiondata.dat during start and written back to the same file by stop.
	 */
	public static CMSSessionData sessiondata = null;

	/**
	 * View references are stored through the static setters and stay null until a view is stored;
	 * the offline, online and refresh code checks each for null before using it.
	 */
	private CMSRepositoryView repositoryview = null;

	private CMSTaskView taskview = null;

	private CMSHistoryView historyview = null;

	private CMSChangeRequestView changerequestview = null;

	/**
	 * Cached result of getHistoryOptions, replaced on every call to it.
	 */
	private static CMSHistoryViewOptionsData historydata = null;

	private static boolean parallelmode = false;

	private static boolean deftaskmodemode = true;

	public boolean isLinux = false;
	
	private static boolean createSuccessorLink = false;

	private static CMSResource tempPredecessor = null;
	
	private static CMSResource tempCurrent = null;
	
	public static boolean refreshViewOnTaskClear = false;
	
	/**
	 * Character budget that getDisplayPath uses when deciding how many parent segments it can keep
	 * before it puts "..." in front.
	 */
	static final int MAX_STRING_LENGTH = 67;
	
	/**
	 * True only while workOnline runs; both of its exits set it back to false.
	 */
	public static boolean returningOnline = false;
	
	public static boolean connectionError = false;
	
	public static SelectQueryWizard selectQueryWizard = null;

	public static boolean refreshTaskViewOnAddQuery = false;
	
	/**
	 * Reads uiplugin.ini from the plugin install folder the first time a value is asked for, then
	 * caches the three settings in its fields.
	 */
	class PluginIni {
		/**
		 * An empty value means the ini has not been read yet; the getters use this emptiness as
		 * their only "loaded" test.
		 */
		private String clientHomePath = "";
		private String clientDatabasePath = "";
		private boolean openprojectbynature = false;
		
		public PluginIni() {
		}
		
		/**
		 * Every key is found the same way: take the text after the key name, then the value
		 * between the first '=' and the first ';' that follow, trimmed. A missing key or malformed
		 * entry falls back to a default.
		 */
		private void retrieveClientPathInformation() {
			// The bundle root URL may not be a file URL, so it is resolved before its path is used
			// to read the ini from disk.
			URL url = getBundle().getEntry("/");
			URL url2 = null;
			try {
				url2 = FileLocator.resolve(url);
			} catch (IOException e) {
				logMessage("Unable to locate UIPlugin's installation path. "
						+ e.toString(), getClass().getName(), Message.ERROR);
				return;
			}
			if (url2 == null) {
				logMessage("Unable to locate UIPlugin's installation path. ",
						getClass().getName(), Message.ERROR);
				return;
			}
			// If the resolve step fails, the method returns early and every field keeps its empty
			// or false value.
			String pluginPathloc = url2.getPath();
		
			Path pluginPath = new Path(pluginPathloc);
			pluginPath = (Path) pluginPath.append("uiplugin.ini");
			String ostr = "";
            try {
				// When the ini cannot be read, ostr stays empty, so each lookup below misses its
				// key and takes its default.
				ostr = CMUtil.readFileND(pluginPath.toString());
			} catch (CmsException e) {
				traceMessage(e.toString(), getClass().getName());   
			    logMessage(e.toString(), getClass().getName(), Message.ERROR);
		       	reportMessage(e.toString(), Message.ERROR);
		       	ostr = "";
			}
	        String naturestr = ostr;
	        // Example: "openprojectbynature = false;" leaves " = false;" after skipping the
	        // 19-character key, and the value "false" gives false. Any other value, or a missing
	        // key, '=' or ';', gives true.
	        int ind = naturestr.indexOf("openprojectbynature");
            if (ind >= 0) {
				naturestr = naturestr.substring(ind + 19);
				ind = naturestr.indexOf("=");
				int ind2 = naturestr.indexOf(";");
				if (ind >= 0 && ind2 > 0) {
					naturestr = naturestr.substring(ind + 1, ind2);
					naturestr = naturestr.trim();
					 if(naturestr.compareToIgnoreCase("false")== 0)
						 openprojectbynature = false;
					 else
						 openprojectbynature = true;
					 
				}else
					openprojectbynature = true;
			}else
				 openprojectbynature = true;	 
	       
	        // Off Linux the windows.* keys are used, with fixed default paths; on Linux the unix.*
	        // keys are used, with an empty default.
	        if (CorePlugin.os.indexOf("Linux") < 0) {
			    String str = ostr;
				int ind1 = str.indexOf("windows.user.home.path");
				if (ind1 >= 0) {
					// The 22 skipped characters are the length of the key
					// "windows.user.home.path", so the search resumes just after the key.
					str = str.substring(ind1 + 22);
					ind1 = str.indexOf("=");
					int ind2 = str.indexOf(";");
					if (ind1 >= 0 && ind2 > 0) {
						str = str.substring(ind1 + 1, ind2);
						str = str.trim();
						clientHomePath = str;
					}else
				    	clientHomePath = "c:\\cmsynergy";
				}else
					clientHomePath = "c:\\cmsynergy";
			}else {
				String str = ostr;
				int ind1 = str.indexOf("unix.user.home.path");
				if (ind1 >= 0) {
					// The 19 skipped characters are the length of "unix.user.home.path".
					str = str.substring(ind1 + 19);
					ind1 = str.indexOf("=");
					int ind2 = str.indexOf(";");
					if (ind1 >= 0 && ind2 > 0) {
						str = str.substring(ind1 + 1, ind2);
						str = str.trim();
						clientHomePath = str;
			        } else
			        	clientHomePath = "";
			    } else
			    	clientHomePath = "";
			}
			if (CorePlugin.os.indexOf("Linux") < 0) {
			    String str = ostr;
				int ind1 = str.indexOf("windows.user.database.path");
				if (ind1 >= 0) {
					// The 26 skipped characters are the length of "windows.user.database.path".
					str = str.substring(ind1 + 26);
					ind1 = str.indexOf("=");
					int ind2 = str.indexOf(";");
					if (ind1 >= 0 && ind2 > 0) {
						str = str.substring(ind1 + 1, ind2);
						str = str.trim();
						clientDatabasePath = str;
			        } else
			        	clientDatabasePath = "c:\\cmsynergy\\uidb";
			    }else
			    	clientDatabasePath = "c:\\cmsynergy\\uidb";
			} else {
			    String str = ostr;
				int ind1 = str.indexOf("unix.user.database.path");
				if (ind1 >= 0) {
					// The 23 skipped characters are the length of "unix.user.database.path".
					str = str.substring(ind1 + 23);
					ind1 = str.indexOf("=");
					int ind2 = str.indexOf(";");
					if (ind1 >= 0 && ind2 > 0) {
						str = str.substring(ind1 + 1, ind2);
						str = str.trim();
						clientDatabasePath = str;
			        } else
			        	clientDatabasePath = "";
			    } else
			    	clientDatabasePath = "";
			}
		
			// On Linux both values are appended straight onto user.home with no separator added: a
			// home of /home/u and a value of /cm give /home/u/cm, and an empty value gives just
			// the home folder.
			if (CorePlugin.os.indexOf("Linux") >= 0) {
		   		String home = System.getProperty("user.home");
			   	clientHomePath = home + clientHomePath;
			   	clientDatabasePath = home + clientDatabasePath;
		   	}
		}
		
		/**
		 * The home path doubles as the "already read" flag for this value; while it stays empty,
		 * each call reads the ini again.
		 */
		public boolean getOpenProjectByNature() {
			if (clientHomePath.length() > 0)
				return openprojectbynature;
			retrieveClientPathInformation();
			return openprojectbynature;
		}
		
		/**
		 * The database path is its own cache test, so an empty result causes a new read of the ini
		 * on each call.
		 */
		public String getClientDatabasePath() {
			if (clientDatabasePath.length() > 0)
				return clientDatabasePath;
			retrieveClientPathInformation();
			return clientDatabasePath;
		}
		
		public String getClientHomePath() {
			if (clientHomePath.length() > 0)
				return clientHomePath;
			retrieveClientPathInformation();
			return clientHomePath;
		}
	}
	
    /**
     * Built with the plugin instance, but it reads nothing until one of the static path getters is
     * first called.
     */
    private PluginIni pluginini = new PluginIni();
	/**
	 * The constructor.
	 */
	public UIPlugin() {
		super();
		// The singleton is stored before anything else, so code reached from here through
		// getDefault already sees this instance.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.torlavex.synergy.integration.ui.UIPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		
		// isLinux comes from the os.name property, while PluginIni tests CorePlugin.os instead.
		String os = System.getProperty("os.name");
		if (os.indexOf("Linux") >= 0)
			isLinux = true;
		
		fListeners = new CopyOnWriteArrayList<IResourceStateListener>();
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Each static data object is loaded before the hooks and listeners are installed, so they
		// are already populated when those objects are registered.
		super.start(context);
		getHistoryOptions();
		loadPreferences(); // load general options
		loadSessionData(); // load persistent task/query view
		// The returned map is discarded; the call is kept only for whatever it does inside
		// CorePlugin.
		CorePlugin.getDefault().getConnectionMap();
		// register the move/delete hook
		CMSRepositoryProvider.setMoveDeleteHook(new CMSMoveDeleteHook());

		// register the file modification validator
		CMSRepositoryProvider
				.setFileModificationValidator(new CMSFileModificationValidator());
		// add resource change listener
		addResourceChangeListener();
		// set the CMSSynergyCMTaskEventListener
		CorePlugin.getDefault().setSynergyCMTaskEventListener(
				new CMSSynergyCMTaskEventListener());
		// The event and completion listeners are registered last, after the resource listener has
		// been added.
		CorePlugin.getDefault().setTaskQueryCreateCompletionListener(
				new TaskQueryCreateCompletionListener());
		
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The listener is detached first, then session data is saved, and the framework stop runs
		// last while the state location is still available.
		removeResourceChangeListener();
		storeSessionData(); // store persistent task/query data
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		// A missing bundle or a missing key both return the key itself, so callers always get a
		// non-null string for a non-null key.
		ResourceBundle bundle = UIPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static void traceMessage(String msg, String classInfo) {
		CorePlugin.traceMessage(msg, classInfo);
	}

	public static void logMessage(String msg, String classInfo, int type) {
		CorePlugin.logMessage(msg, classInfo, type);
	}

	public static void reportMessage(String msg, int type) {
		// Builds the console on first use; an unrecognized type is printed on the information
		// stream.
		boolean retval = createConsole();
		if (!retval)
			return;
		switch (type) {
		case Message.INFORMATION:
			informationStream.println(msg);
			break;
		case Message.WARNING:
			warningStream.println(msg);
			break;
		case Message.ERROR:
			errorStream.println(msg);
			break;
		default:
			informationStream.println(msg);
		}
	}

	public static void reportMessageWithFocus(String msg, int type) {
		boolean retval = createConsole();
		if (!retval)
			return;
		// Brings the console view forward and marks the console as changed before the message is
		// printed.
		ConsolePlugin cplugin = ConsolePlugin.getDefault();
		cplugin.getConsoleManager().showConsoleView(synergyConsole[0]);
		cplugin.getConsoleManager().warnOfContentChange(synergyConsole[0]);
		switch (type) {
		case Message.INFORMATION:
			informationStream.println(msg);
			break;
		case Message.WARNING:
			warningStream.println(msg);
			break;
		case Message.ERROR:
			errorStream.println(msg);
			break;
		default:
			informationStream.println(msg);
		}
	}

	public static void showMessage(String msg, int type) {
		// Opens a modal dialog on the active workbench window shell, so it has to run on the UI
		// thread; a type other than the three known ones shows nothing.
		String title = "Torlavex Synergy";
		if (type == Message.ERROR) {
			MessageDialog.openError(UIPlugin.getDefault().getShell(), title,
					msg);
		}
		if (type == Message.INFORMATION) {
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(),
					title, msg);
		}
		if (type == Message.WARNING) {
			MessageDialog.openWarning(UIPlugin.getDefault().getShell(), title,
					msg);
		}
	}

	public Shell getShell() {
		// Assumes an active workbench window exists; with none, getActiveWorkbenchWindow returns
		// null.
		return getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	public ImageDescriptor getImageDescriptor(String imageName) {
		// The image name is resolved against the bundle root, so it must be a path relative to the
		// plugin such as images/task.gif. A malformed URL gives null.
		URL baseURL = getBundle().getEntry("/");
		URL url = null;
		try {
			url = new URL(baseURL, imageName);
		} catch (MalformedURLException e) {
			traceMessage(e.toString(), getClass().getName());
			return null;
		}
		return ImageDescriptor.createFromURL(url);
	}

	public Image getImage(String imageName) {
		URL baseURL = getBundle().getEntry("/");
		URL url = null;
		try {
			url = new URL(baseURL, imageName);
		} catch (MalformedURLException e) {
			traceMessage(e.toString(), getClass().getName());
			return null;
		}
		// createImage allocates a new SWT image each call, and the caller owns it and must dispose
		// it.
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		if (desc != null)
			return desc.createImage();
		return null;
	}

	/**
	 * Returns true on every path that does not throw: when a password is already stored, when the
	 * client is trusted, or once the start-connection wizard has supplied a password. Cancelling
	 * the wizard throws.
	 */
	public boolean handleBlankPasswordException(String connectionName)
			throws CmsException {
		String str = connectionName;
		// Connection map keys are upper case, so "dev1" is looked up as "DEV1".
		str = str.toUpperCase();
		boolean isClientTrusted = false; // determine if client is trusted
		CMSRegisteredConnectionNew myconnection = null;
		myconnection = CorePlugin.getDefault()
				.getConnectionMap().get(str);
		if (myconnection == null) {
			throw new CmsException(
					"Failed to login to Synergy. Invalid connection name");
		}
		CMApi api = CorePlugin.getCCMObject();
		// If the trust check fails, it is only logged and the client is treated as untrusted.
		try {
			isClientTrusted = api
					.isClientTrusted(myconnection.synergyInstallPath);
		} catch (CmsException e) {
			logMessage("Synergy", e.toString(), Message.ERROR);
		}
		if (myconnection != null
				&& (myconnection.password.length() > 0 || isClientTrusted))
			return true;
		// The wizard is given the name in its original case, while the map is updated under the
		// upper-case key.
		CMSDCStartConnectionWizard wizard = new CMSDCStartConnectionWizard(
				connectionName);
		if (wizard._connection == null) {
			throw new CmsException(
					"Failed to login to Synergy. No Connection specified.");
		} else if (wizard._connection.password.length() <= 0) {
			CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
					.getShell(), wizard, "Start");
			int ret = dialog.open();
			if (ret != CMSWizardDialog.OK) {
				// The offline offer only decides whether workOffline runs; the exception below is
				// thrown in both cases.
				if (MessageDialog
						.openQuestion(
								UIPlugin.getDefault().getShell(),
								"Synergy",
								"Do you want to proceed in offline mode? You may continue to work normally while in offline mode. However, all connections will be stopped and Synergy functions will be disabled while offline. You may return to working online using the Synergy preferences window.")) {
					workOffline();
				}

				throw new CmsException(
						"Failed to login to Synergy. Operation Cancelled.");
			}
			// Storing the completed connection under the upper-case key lets the next lookup find
			// the password without prompting again.
			CorePlugin.getDefault().getConnectionMap()
					.put(str, wizard._connection);
		}
		return true;
	}

	/**
	 * Takes each registered view offline, clears the history view, and stops every session.
	 * WORKOFFLINE is set only when stopAll succeeds; on failure the error is shown and the flag is
	 * left unchanged.
	 */
	public static void workOffline() {
		CMApi api = null;
		CMSRepositoryView repView = UIPlugin.getRepositoryViewInstance();
		CMSTaskView taskView = UIPlugin.getTaskViewInstance();
		CMSChangeRequestView crView = UIPlugin.getChangeRequestViewInstance();
		CMSHistoryView histView = UIPlugin.getHistoryViewInstance();
		api = CorePlugin.getCCMObject();
		if (repView != null) {
			repView.workOffline();
		}
		if (taskView != null) {
			taskView.workOffline();
		}
		if (crView != null) {
			crView.workOffline();
		}
		if (histView != null) {
			histView.clearView();
		}
		try {
			api.stopAll();
		} catch (CmsException e) {
			showMessage(e.toString(), Message.ERROR);
			reportMessage(e.toString(), Message.ERROR);
			return;
		}
		UIPlugin.preferencenew.WORKOFFLINE = true;
	}

	/**
	 * Reconnects: collects the projects flagged as modified while offline, returns the views
	 * online, offers a synchronize wizard for the flagged projects, then refreshes all projects.
	 * The workspace listener is detached for the duration and re-added before returning.
	 */
	public static void workOnline(IProgressMonitor monitor) {
		
		returningOnline = true;
		// The offline flag is cleared before any check, so it remains false even when the user
		// cancels the synchronize wizard further down.
		UIPlugin.preferencenew.WORKOFFLINE = false;
		UIPlugin.getDefault().removeResourceChangeListener();
		IProject[] projects = getWorkspace().getRoot().getProjects();
		// The progress budget is one unit per project plus fixed units for the steps before and
		// after the project scan.
		monitor.beginTask("Returning Online", projects.length + 4);
		monitor.worked(1);
		CMSRepositoryView repView = UIPlugin.getRepositoryViewInstance();
		CMSTaskView taskView = UIPlugin.getTaskViewInstance();
		CMSChangeRequestView crView = UIPlugin.getChangeRequestViewInstance();
		ArrayList<IProject> modifiedProjects = new ArrayList<IProject>(projects.length);
		boolean needSync = false;
		int modifiedProjectCount = 0;
		monitor.subTask("Checking for modified projects");
		for (int i = 0; i < projects.length; i++) {
			monitor.worked(1);
			IProject prj = projects[i];
			if (prj == null) {
				reportMessage("Cannot get project details.", Message.ERROR);
				showMessage("Cannot get project details.", Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
			}
			if (prj.isOpen()) {
				try {
					// Projects whose stored details have an empty name are skipped as not managed
					// by this integration.
					CMSResource cmsresource = TeamPlugin.getProjectDetails(prj);
					if (cmsresource.name.length() <= 0)
						continue;
				} catch (CmsException e) {
					String strmsg = "Cannot identify connection associated with "
							+ prj.getName();
					reportMessage(strmsg, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					continue;
				}
				try {
					// A SYNC_FLAG persistent property of exactly "TRUE" marks a project changed
					// while offline; only these projects are shown to the synchronize wizard.
					String testString = prj
							.getPersistentProperty(TeamPlugin.SYNC_FLAG);
					if (testString != null && testString.compareTo("TRUE") == 0) {
						modifiedProjects.add(prj);
						modifiedProjectCount++;
						needSync = true;
					}
				} catch (CoreException e) {
					String strmsg = "Cannot identify connection associated with "
							+ prj.getName();
					reportMessage(strmsg, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					continue;
				}
			}
		}
		monitor.subTask("Starting Synergy, please wait...");
		monitor.worked(1);
		// A view is returned online only when its viewer already has a content provider.
		if (repView != null && repView.getViewer().getContentProvider() != null)
			repView.returnOnline();
		if (taskView != null && taskView.getViewer().getContentProvider() != null)
			taskView.returnOnline();
		if (crView != null && crView.getViewer().getContentProvider() != null)
			crView.returnOnline();
		String connectionName = CorePlugin.getDefaultConnection();
		if (needSync) {
			// The wizard takes an array, so the collected projects are copied into one of the
			// exact count.
			IProject[] projectList = new IProject[modifiedProjectCount];
			for (int k = 0; k < modifiedProjectCount; k++) {
				projectList[k] = modifiedProjects.get(k);
			}
			SynchronizeWizard wizard = new SynchronizeWizard(projectList,
					connectionName);
			wizard.header = "Synchronize Work Area";
			wizard.message = "The contents of the following projects were modified while working in offline mode.\n It is recommended that they are synchronized before working online.";
			wizard.showcommentbox = false;
			wizard.showtaskbox = false;
			CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
					.getShell(), wizard, "Synchronize");
			int ret = dialog.open();
			// On cancel, the flag and the listener are restored and the project refresh is
			// skipped.
			if (ret != CMSWizardDialog.OK) {
				returningOnline = false;
				monitor.done();
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			monitor.subTask("Synchronizing Projects");
		}
		monitor.worked(1);
		UIPlugin.preferencenew.WORKOFFLINE = false;
		// refreshOffline fires state-change events for every workspace project, not only for the
		// modified ones.
		UIPlugin.refreshOffline(projects, monitor);

		returningOnline = false;
		monitor.done();
		UIPlugin.getDefault().addResourceChangeListener();
	}

	/**
	 * Checks for lib/ccmjava.jar, etc/ccm.properties and etc/ccm.server.properties under the
	 * connection's install path; for an install path /opt/cm the first is /opt/cm/lib/ccmjava.jar.
	 * Returns -1 if any is missing, otherwise 0.
	 */
	public int checkIntegrity(CMSRegisteredConnectionNew mycon)
			throws CmsException {
		// make sure we have all needed information available
		int retval = 0;
		String synergyinstallpath = mycon.synergyInstallPath;
		Path synergyccmjavapath = new Path(synergyinstallpath);
		synergyccmjavapath = (Path) synergyccmjavapath.append("lib");
		synergyccmjavapath = (Path) synergyccmjavapath.append("ccmjava.jar");
		File ccmJavaJar = new File(synergyccmjavapath.toString());
		// Every missing file is reported twice, once to the console and once in a modal dialog,
		// and checking continues so all missing files are listed.
		if (!ccmJavaJar.exists()) {
			reportMessage("The file '"
					+ synergyccmjavapath
					+ "'\n is missing from Synergy installation path. The integration will not function properly. Check Synergy installation.",
					Message.ERROR);
			showMessage(
					"The file '"
							+ synergyccmjavapath
							+ "'\n is missing from Synergy installation path. The integration will not function properly. Check Synergy installation.",
					Message.ERROR);

			retval = -1;
		}
		Path synergyccmpropertiespath = new Path(synergyinstallpath);
		synergyccmpropertiespath = (Path) synergyccmpropertiespath
				.append("etc");
		synergyccmpropertiespath = (Path) synergyccmpropertiespath
				.append("ccm.properties");
		File synergyCcmPropertiesFile = new File(
				synergyccmpropertiespath.toString());
		if (!synergyCcmPropertiesFile.exists()) {

			reportMessage("The file '"
					+ synergyccmpropertiespath
					+ "'\n is missing from Synergy installation path. The integration will not function properly. Check Synergy Installation.",
					Message.ERROR);
			showMessage(
					"The file '"
							+ synergyccmpropertiespath
							+ "'\n is missing from Synergy installation path. The integration will not function properly. Check Synergy Installation.",
					Message.ERROR);
			retval = -1;
		}

		Path synergyccmserverpropertiespath = new Path(synergyinstallpath);
		synergyccmserverpropertiespath = (Path) synergyccmserverpropertiespath
				.append("etc");
		synergyccmserverpropertiespath = (Path) synergyccmserverpropertiespath
				.append("ccm.server.properties");
		File synergyCcmServerPropertiesPath = new File(
				synergyccmserverpropertiespath.toString());
		if (!synergyCcmServerPropertiesPath.exists()) {
			showMessage(
					"The file \n'"
							+ synergyccmserverpropertiespath
							+ "'\n is missing from Synergy installation path. The integration may not function properly.\nCheck Synergy Installation.",
					Message.ERROR);
			reportMessage(
					"The file \n'"
							+ synergyccmserverpropertiespath
							+ "'\n is missing from Synergy installation path. The integration may not function properly.\nCheck Synergy Installation.",
					Message.ERROR);
			retval = -1;
		}
		return retval;
	}
	
	/**
	 * The three static path and option getters delegate to PluginIni, which reads the ini lazily
	 * on first access.
	 */
	public static String getClientHomePath() {    	
    	return UIPlugin.getDefault().pluginini.getClientHomePath();
	}
	
	public static String getClientDatabasePath() {    	
    	return UIPlugin.getDefault().pluginini.getClientDatabasePath();
	}
	
	public static boolean getOpenProjectByNature() {    	
    	return UIPlugin.getDefault().pluginini.getOpenProjectByNature();
	}
	
	/**
	 * Returns 1 once a default task is set, and -1 when the API cannot be obtained or the user
	 * picks Cancel. After the select or create wizard closes, it calls itself again, so the prompt
	 * repeats until a task is set or the user cancels.
	 */
	public static int forceDefTask(String connectionName) throws CmsException {
		// check default task
		String titleimage = "images/task.gif";
		String str = "NONE";
		CMApi api = null;
		try {
			api = getCCMObject(connectionName);
		} catch (CmsException e) {
			logMessage(e.toString(), getDefault().getClass().getName(), Message.ERROR);
			reportMessage(e.toString(), Message.ERROR);
			return -1;
		}

		// A failed lookup, including a blank-password failure, is treated the same as having no
		// default task.
		try {
			str = api.getDefaultTask(connectionName);
			str = str.trim();
		} catch (CmsException e) {
			str = "NONE";
		} catch (BlankPasswordException e) {
			str = "NONE";
		}
		if (str == null || str.compareTo("NONE") == 0)
			str = "NONE";
		// After trimming, an empty answer also falls through to the prompt, because only a
		// non-empty value other than "NONE" counts as a set task.
		if (str.length() > 0 && str.compareTo("NONE") != 0)
			return 1;
		String[] strlist = { "Select Task", "Create Task", "Cancel" };
		Image titleImg = UIPlugin.getDefault().getImageDescriptor(titleimage)
				.createImage();
		MessageDialog dlg = new MessageDialog(UIPlugin.getDefault().getShell(),
				"Default Task - " + connectionName, titleImg,
				"Default Task is not set. This operation requires a Default Task.",
				MessageDialog.NONE, strlist, 0);
		// The return value is the index of the clicked button in strlist: 0 Select Task, 1 Create
		// Task, 2 Cancel.
		int retcode = dlg.open();
		// The title image was created just for this dialog, so it is disposed as soon as the
		// dialog closes.
		titleImg.dispose();
		if (retcode == 2)
			return -1;
		if (retcode == 0) {
			SelectTaskWizard wiz = new SelectTaskWizard(connectionName);
			CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
					.getShell(), wiz, "Select");
			dialog.open();
		}
		if (retcode == 1) {
			CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
			CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
					.getShell(), wiz, "Select");
			dialog.open();
		}
		int ret = -1;
		try {
			ret = forceDefTask(connectionName);
		} catch (CmsException e) {
			throw e;
		}
		return ret;
	}

	/**
	 * Builds the console and its three streams the first time it is called and reuses them
	 * afterwards; the return value says whether the console exists.
	 */
	static boolean createConsole() {
		if (synergyConsole == null) {
			// RGB values give black for information, blue for warnings and red for errors; a null
			// device uses the current display.
			Color messageColor = new Color(null, 0, 0, 0);
			Color warningColor = new Color(null, 0, 0, 250);
			Color errorColor = new Color(null, 255, 0, 0);
			ImageDescriptor img = getDefault().getImageDescriptor(
					"images/cmserver.gif");
			MessageConsole[] mconsole = new MessageConsole[] { new MessageConsole(
					"Synergy", img) };
			synergyConsole = mconsole;
			informationStream = new MessageConsoleStream(synergyConsole[0]);
			informationStream.setColor(messageColor);
			warningStream = new MessageConsoleStream(synergyConsole[0]);
			warningStream.setColor(warningColor);
			errorStream = new MessageConsoleStream(synergyConsole[0]);
			errorStream.setColor(errorColor);
			ConsolePlugin cplugin = ConsolePlugin.getDefault();
			// The console must be added to the console manager, or it never shows up in the
			// Console view.
			cplugin.getConsoleManager().addConsoles(synergyConsole);
		}
		if (synergyConsole == null)
			return false;
		return true;
	}

	public static void setSelectQueryWizardInstance(SelectQueryWizard wiz) {
		selectQueryWizard = wiz;
	}
	
	public static SelectQueryWizard getSelectQueryWizardInstance() {
		return selectQueryWizard;
	}

	public static IWorkbenchPage getActivePage() {
		return UIPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * filelist names editors, each followed by "@@@", and an empty filelist means every dirty
	 * editor. Button indices are 0 Yes, 1 Yes to all, 2 No, 3 No to all and 4 Cancel. Cancel
	 * returns false, No to all returns true at once, and after Yes to all the remaining matches
	 * are saved without asking.
	 */
	public static boolean saveDirtyFiles(String filelist) {
		String titleimage = "images/mobius.gif";
		IEditorReference[] eds = getActivePage().getEditorReferences();
		int useroption = -1;
		for (int i = 0; i < eds.length; i++) {
			IEditorReference ed = eds[i];
			if (ed.isDirty()) {
				String name = ed.getName();
				// Example: with filelist "A.java@@@B.java@@@", a dirty editor named B.java is
				// matched because "B.java@@@" occurs in the list.
				if (filelist.length() == 0
						|| filelist.indexOf(name + "@@@") >= 0) {
					// A prompt is shown for the first match and again after each single Yes or No;
					// Yes to all (1) stops the prompting.
					if (useroption == -1 || useroption == 0 || useroption == 2) {
						String[] strlist = { "Yes", "Yes to all", "No",
								"No to all", "Cancel" };
						Image titleImg = UIPlugin.getDefault()
								.getImageDescriptor(titleimage).createImage();
						MessageDialog dlg = new MessageDialog(UIPlugin
								.getDefault().getShell(), "Synergy", titleImg,
								"Do you want to save changes to "
								+ ed.getName() + "?",
								MessageDialog.WARNING, strlist, 0);
						useroption = dlg.open();
						titleImg.dispose();
						if (useroption == 4)
							return false;
						if (useroption == 3)
							return true;
					}
					if (useroption == 0 || useroption == 1) {
						getDefault().saveEditor(ed);
						continue;
					}
				}
			}
		}
		return true;
	}

	/**
	 * getEditor(false) does not restore an editor that has not been restored yet, so such editors
	 * are skipped and not saved.
	 */
	private void saveEditor(IEditorReference ed) {
		if (ed == null)
			return;
		IEditorPart ep = ed.getEditor(false);
		if (ep == null)
			return;
		ep.doSave(null);
	}

	/**
	 * Null or empty input does nothing. With true, a new thread converts the collection to an
	 * array and notifies the listeners with a null monitor. With false, the method calls itself
	 * with true, so both values end up notifying on a background thread and the monitor is never
	 * passed on.
	 */
	public static void fireStateChangedEvent(Collection<IResource> resources,
			boolean queueAfterWorkspaceOperation, IProgressMonitor monitor) {
		traceMessage("Called fireStateChanged ", UIPlugin.getDefault().getClass().getName());
		if (resources == null || resources.isEmpty())
			return;
		if (queueAfterWorkspaceOperation) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The array is built when the thread runs, not when this method is called, so
					// changes the caller makes to the collection in between are included.
					getDefault().fireResourcesChanged(
							resources.toArray(new IResource[resources.size()]), null);
				}
			});
			t.start();
		} else {
			fireStateChangedEvent(resources, true, monitor);
		}
	}

	/**
	 * Listeners are called on the calling thread in registration order; an exception thrown by one
	 * of them stops the loop before the rest are called.
	 */
	public void fireResourcesChanged(IResource[] resources,
			IProgressMonitor monitor) {
		if (resources == null || resources.length == 0)
			return;
		if (fListeners.isEmpty()) {
			return;
		}
		for (Iterator i = fListeners.iterator(); i.hasNext();) {
			IResourceStateListener listener = (IResourceStateListener) i.next();
			listener.stateChanged(resources, monitor);
		}
	}

	public void addProviderListener(IResourceStateListener listener) {
		// Repeated adds of the same listener are ignored, so each listener is notified once per
		// event.
		if (fListeners.contains(listener))
			return;
		fListeners.add(listener);
	}

	public void removeProviderListener(IResourceStateListener listener) {
		fListeners.remove(listener);
	}

	public HashMap<String, String[]> getTaskResolverMap() {
		return this.taskResolverMap;
	}

	public HashMap<String, String[]> getTaskPriorityMap() {
		return this.taskPriorityMap;
	}

	public HashMap<String, String[]> getTaskReleaseMap() {
		return this.taskReleaseMap;
	}

	public HashMap<String, String[]> getTaskSubsystemMap() {
		return this.taskSubsystemMap;
	}

	public HashMap<String, String[]> getTaskPlatformMap() {
		return this.taskPlatformMap;
	}

	/**
	 * A resource counts as linked if it is linked itself or if the project's first-level folder on
	 * its path is linked. Example: with P/ext linked, P/ext/a/b.txt gives segment "ext" and
	 * returns true. A project has an empty relative path, so segment(0) is null and the result is
	 * false.
	 */
	public boolean isLinked(IResource res) {
		if (res.isLinked()) {
			return true;
		}
		String linkedParentName = res.getProjectRelativePath().segment(
				0);
		if (linkedParentName == null)
			return false;
		IFolder linkedParent = res.getProject().getFolder(linkedParentName);
		if (linkedParent == null)
			return false;
		return linkedParent.isLinked();
	}

	/**
	 * Makes sure a password is available, gets the API object, and reloads the system file filters
	 * into TeamPlugin's static list on every call before returning the API.
	 */
	public static CMApi getCCMObject(String ConnectionName)
			throws CmsException {
		// check for blank password on client and prompt for a password
		if (!UIPlugin.getDefault().handleBlankPasswordException(ConnectionName)) {
			String msg = "Invalid password, user cancels the operation";
			throw new CmsException(msg);
		}

		CMApi api = CorePlugin.getCCMObject();
		if (api == null) {
			String msg = "Unable to get Connection object. Check Connection.";
			throw new CmsException(msg);
		}
		List systemFileFiltersList;
		try {
			systemFileFiltersList = CorePlugin.getCCMObject()
					.getSystemFileFilters(ConnectionName);
		} catch (CmsException e) {
			throw e;
		} catch (BlankPasswordException e) {
			// Blank-password failures are wrapped so callers only have to handle CmsException.
			throw new CmsException(e.toString());
		}
		TeamPlugin.systemFileFiltersList = systemFileFiltersList;
		return api;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Adds the resource state change listener to the workspace. When the state
	 * of a resource changes, status of the resource will be refreshed.
	 */
	public void addResourceChangeListener() {
		traceMessage("Resource change listener is active.", UIPlugin.getDefault().getClass().getName());
		IWorkspace workspace = getWorkspace();
		if (workspace != null) {
			if (resourceChangeListener == null)
				resourceChangeListener = new AddObjectAction();
			workspace.addResourceChangeListener(resourceChangeListener);
		}
	}

	/**
	 * Removes the resource state change listener of this plug-in from the
	 * workspace.
	 * 
	 */
	public void removeResourceChangeListener() {
		traceMessage("Resource change listener is inactive.", UIPlugin.getDefault().getClass().getName());
		IWorkspace workspace = getWorkspace();
		// Does nothing when add was never called, because no listener instance exists yet.
		if (workspace != null && resourceChangeListener != null)
			workspace.removeResourceChangeListener(resourceChangeListener);
	}
	
	
	/**
	 * Locations with more than 5 segments are shortened. Parent segments are added from the file
	 * upward while the current text length plus the next segment stays under MAX_STRING_LENGTH; at
	 * the first segment that does not fit, "..." is prepended and the loop stops. Shorter
	 * locations are shown in full in OS form.
	 */
	public static String getDisplayPath(IResource res) {
		IPath path = res.getLocation();
		int cnt = path.segmentCount();
		String tmpstr = "";
		String name = path.lastSegment();
		String filesep = System.getProperty("file.separator");
		if (cnt > 5) {
			String temppath1 = name;
			// i runs up to segmentCount, so segment(cnt - i) reaches segment 0. Example:
			// /a/b/c/d/e/f.txt builds e/f.txt, d/e/f.txt, and so on up to a/b/c/d/e/f.txt.
			for (int i = 2; i <= path.segmentCount(); i++) {
				String newSegment = path.segment(cnt - i);
				if (temppath1.length() + newSegment.length() >= MAX_STRING_LENGTH) {
					temppath1 = "..." + filesep + temppath1;
					break;
				}else {
					temppath1 = newSegment + filesep + temppath1;
				}
			}
			// The device, such as C:, is put in front of a separator; a null device gives just a
			// leading separator.
			tmpstr = (path.getDevice() == null ? "" : path.getDevice()) + filesep + temppath1;
		}
		else {
			tmpstr = path.toOSString();
		}
		return tmpstr;
	}

	/**
	 * Same shortening as the resource version, except the segment threshold comes from cutoff
	 * instead of the fixed 5.
	 */
	public static String getDisplayPath(IPath path, int cutoff) {
		int cnt = path.segmentCount();
		String tmpstr = "";
		String name = path.lastSegment();
		String filesep = System.getProperty("file.separator");
		if (cnt > cutoff) {
			String temppath1 = name;
			for (int i = 2; i <= path.segmentCount(); i++) {
				String newSegment = path.segment(cnt - i);
				if (temppath1.length() + newSegment.length() >= MAX_STRING_LENGTH) {
					temppath1 = "..." + filesep + temppath1;
					break;
				}else {
					temppath1 = newSegment + filesep + temppath1;
				}
			}
			tmpstr = (path.getDevice() == null ? "" : path.getDevice()) + filesep + temppath1;
		}
		else {
			tmpstr = path.toOSString();
		}
		return tmpstr;
	}
	
	public static void refreshResource(IResource[] resources) {
		refreshResource(resources, null);
	}

	/**
	 * For each resource in a project with a non-empty connection name, collects its descendants,
	 * plus the project itself when the resource is a project, then deletes their stored details
	 * and fires a state change. Projects TeamPlugin does not recognize are skipped silently.
	 */
	public static void refreshResource(IResource[] resources,
			IProgressMonitor monitor) {
		IResource[] resset = resources;
		for (int i = 0; i < resset.length; i++) {
			// beginTask is called again for every resource, so the monitor shows an indeterminate
			// task restarted per item.
			if (monitor != null)
				monitor.beginTask("Refresh status", IProgressMonitor.UNKNOWN);
			IResource res = resset[i];
			if (monitor != null)
				monitor.subTask("Refreshing resource " + res.getName());
			IProject prj = res.getProject();
			if (prj != null) {
				CMSResource cmsresource = null;
				try {
					cmsresource = TeamPlugin.getProjectDetails(prj);
				} catch (CmsException e) {
					// ignore unrecognized projects
					continue;
				}
				if (cmsresource.connectionName.length() > 0) {
					if (monitor != null)
						monitor.subTask("Clearing resource properties");
					ArrayList<IResource> clist = new ArrayList<IResource>();
					// computeChildrenList does not add the starting resource itself, which is why
					// a project is appended explicitly afterward.
					computeChildrenList(res, clist);
					if (res.getType() == IResource.PROJECT)
						clist.add(res);
					TeamPlugin.deleteResourceDetails(clist);
					fireStateChangedEvent(clist, false, monitor);
				}
			}
		}
	}
	
	/**
	 * Same traversal as refreshResource, but stored details are kept; only the state-change events
	 * are fired.
	 */
	public static void refreshOffline(IResource[] resources, IProgressMonitor monitor) {
		IResource[] resset = resources;
		for (int i = 0; i < resset.length; i++) {
			if (monitor != null)
				monitor.beginTask("Returning online", IProgressMonitor.UNKNOWN);
			IResource res = resset[i];
			if (monitor != null)
				monitor.subTask("Refreshing resource " + res.getName());
			IProject prj = res.getProject();
			CMSResource cmsresource = null;
			try {
				cmsresource = TeamPlugin.getProjectDetails(prj);
			} catch (CmsException e) {
				// ignore unrecognized projects
				continue;
			}
			if (cmsresource.connectionName.length() > 0) {
				ArrayList<IResource> clist = new ArrayList<IResource>();
				computeChildrenList(res, clist);
				if (res.getType() == IResource.PROJECT)
					clist.add(res);
				fireStateChangedEvent(clist, false, monitor);
			}
		}
	}

	/**
	 * Clears stored details only for the given resources, not their descendants. A resource whose
	 * deletion fails is logged, yet stays in the event set because it was added before the
	 * attempt.
	 */
	public static void refreshStatusAfterDisconnect(IResource[] res_set,
			IProgressMonitor monitor) {
		traceMessage("Called refreshStatus()", UIPlugin.getDefault().getClass().getName());
		IResource[] providerResources = res_set;
		if (monitor != null) {
			monitor.beginTask("Refresh Workspace Resource.", 2);
			monitor.subTask("Refreshing Status...");
		}
		Set<IResource> resources = new HashSet<IResource>(1);
		// clear cmssynergy specific resource properties
		for (int k = 0; k < providerResources.length; k++) {
			IResource res = providerResources[k];
			resources.add(res);
			try {
				TeamPlugin.deleteResourceDetails(res);
			} catch (CmsException e) {
				traceMessage(e.toString(), getDefault().getClass().getName());
				logMessage(e.toString(), getDefault().getClass().getName(), Message.ERROR);
				continue;
			}
		}
		if (monitor != null) {
			monitor.worked(2);
		}
		fireStateChangedEvent(resources, false, monitor);
	}

	public static void refreshProject(IProject project) {
		refreshProject(project, null);
	}

	/**
	 * Refreshes the project from disk, ignoring errors, then for a managed project deletes stored
	 * details for its whole subtree and fires a state change for a freshly collected member list.
	 */
	public static void refreshProject(IProject project,
			IProgressMonitor monitor) {
		IProject finalproject = project;
		if (finalproject == null)
			return;
		if (monitor != null) {
			monitor.subTask("Refreshing project " + finalproject.getName());
		}
		try {
			finalproject.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
		}
		CMSResource cmsresource = null;
		try {
			cmsresource = TeamPlugin.getProjectDetails(finalproject);
		} catch (CmsException e) {
			// ignore unrecognized projects
			return;
		}
		if (cmsresource.connectionName.length() <= 0)
			return;
		if (monitor != null) {
			monitor.subTask("Resetting resource properties"
					+ finalproject.getName());
		}
		TeamPlugin.deleteResourceDetails(TeamPlugin
				.getSubtreeMembers(finalproject));
		Collection<IResource> col = TeamPlugin.getSubtreeMembers(finalproject);
		fireStateChangedEvent(col, false, monitor);
	}

	/**
	 * Reduces a selection to distinct container folders: each non-project resource is replaced by
	 * its parent, and locations are compared upper-cased as plain string prefixes. An entry is
	 * replaced when it begins with the new location, and the new one is dropped when it begins
	 * with an existing entry.
	 */
	public static ArrayList<IResource> getLowestLevelResources(IResource[] resset) {
		// Local holder pairing the upper-cased location used for comparison with the resource that
		// is returned.
		class Storage {
			String path;

			IResource resource;

			public Storage(String storagePath, IResource res) {
				path = storagePath;
				resource = res;
			}
		}
		ArrayList<Storage> list = new ArrayList<Storage>();
		ArrayList<IResource> reslist = null;
		for (int i = 0; i < resset.length; i++) {
			IResource res = resset[i];
			if (res == null)
				continue;
			if (res.getType() != IResource.PROJECT) {
				res = res.getParent();
				if (res == null)
					continue;
			}
			IPath respath = res.getLocation();
			String path = respath.toOSString();
			path = path.toUpperCase();
			Storage newStorage = new Storage(path, res);
			int s = list.size();
			// The first entry is added directly; because s is 0, the comparison loop does not run
			// for it.
			if (s < 1)
				list.add(newStorage);
			for (int k = 0; k < s; k++) {
				Storage storage = list.get(k);
				// Example: C:\P\src\a.java and C:\P\src\b.java both map to C:\P\SRC, so the second
				// is dropped; a later C:\P\x.txt maps to C:\P and replaces C:\P\SRC.
				if (storage.path.compareTo(newStorage.path) == 0) {
					break;
				}
				if (storage.path.indexOf(newStorage.path) == 0) {
					list.set(k, newStorage);
					break;
				}
				if (newStorage.path.indexOf(storage.path) == 0)
					break;
				// A new location is appended only after it has been compared with every existing
				// entry without matching any.
				if (k == s - 1)
					list.add(newStorage);
			}
		}
		// A final pass keeps only the first resource for each upper-cased location, tracing each
		// one kept.
		HashMap<String, String> map = new HashMap<String, String>();
		reslist = new ArrayList<IResource>();
		for (int j = 0; j < list.size(); j++) {
			Storage st = list.get(j);
			String str = st.resource.getLocation().toOSString();
			str = str.toUpperCase();
			if (!map.containsKey(str)) {
				map.put(str, str);
				traceMessage(st.resource.getLocation().toOSString(),
						UIPlugin.getDefault().getClass().getName());
				reslist.add(st.resource);
			}
		}
		traceMessage(
				"Number of resources returned from getLowestLevelResources- "
						+ reslist.size(), UIPlugin.getDefault().getClass()
						.getName());
		traceMessage("Exiting getLowestLevelResources() normally.",
				UIPlugin.getDefault().getClass().getName());
		return reslist;
	}

	/**
	 * Appends every descendant of res in depth-first pre-order to list, without res itself, and
	 * returns the same list. Each call first refreshes its own resource from disk with infinite
	 * depth; if that fails, that branch adds nothing.
	 */
	public static ArrayList<IResource> computeChildrenList(IResource res, ArrayList<IResource> list) {
		try {
			res.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			return list;
		}

		if (res.getType() == IResource.FILE) {
			return list;
		}

		if (res.getType() == IResource.FOLDER) {
			IFolder folder = (IFolder)res;
			if (folder != null) {
				IResource[] resset = (IResource[]) null;
				try {
					// A member listing failure is reported and logged, and the children gathered
					// so far are kept.
					resset = folder.members();
				} catch (CoreException e) {
					reportMessage(
							"Error in computing members to be added to Synergy. See log for details.",
							Message.ERROR);
					logMessage(
							"Error in computing members to be added to Synergy. "
									+ e.toString(), getDefault().getClass().getName(),
							Message.ERROR);
					return list;
				}
				if (resset == null || resset.length <= 0)
					return list;
				IResource newres;
				for (int i = 0; i < resset.length; i++) {
					newres = resset[i];
					list.add(newres);
					computeChildrenList(newres,list);
				}
			}
		}

		if (res.getType() == IResource.PROJECT) {
			IProject project = (IProject)res;
			if (project == null)
				return list;
			{
				IResource[] resset = (IResource[]) null;
				try {
					resset = project.members();
				} catch (CoreException e) {
					reportMessage(
							"Error in computing members to be added to Synergy. See log for details.",
							Message.ERROR);
					logMessage(
							"Error in computing members to be added to Synergy. "
									+ e.toString(), getDefault().getClass().getName(),
							Message.ERROR);
					return list;
				}
				if (resset == null || resset.length <= 0) {

					return list;
				}
				IResource newres;
				for (int i = 0; i < resset.length; i++) {
					newres = resset[i];
					list.add(newres);
					computeChildrenList(newres,list);
				}
			}
		}
		return list;
	}

	/**
	 * Asks the server for objects related to a task, takes the text between "~~~~0" and "~~~~e" in
	 * each result as a name, and collects workspace projects under this provider whose names start
	 * with that name. Returns null on any error or when nothing matches.
	 */
	public ArrayList getAssociatedProjectsForTask(String connectionName,
			String taskNumber) {
		// Passed unchanged to getTaskRelatedObjectInfo; the parser below relies only on the two
		// markers around the name.
		String format = "~~~~0%project~~~~e";
		String[] results = (String[]) null;
		CMApi api = null;
		try {
			api = getCCMObject(connectionName);
		} catch (CmsException e) {
			logMessage(e.toString(), getClass().getName(), Message.ERROR);
			reportMessage(e.toString(), Message.ERROR);
			return null;
		}
		try {
			results = api.getTaskRelatedObjectInfo(connectionName, taskNumber,
					format);
		} catch (Exception e) {
			traceMessage(
					"Error getting task related object information. "
							+ e.toString(), getClass().getName());
			reportMessage(
					"Error getting task related object information. "
							+ e.toString(), Message.ERROR);
			logMessage("Error getting task related object information. "
					+ e.toString(), getClass().getName(), Message.ERROR);
			return null;
		}
		IProject[] wrkprojects = getWorkspace().getRoot().getProjects();
		ArrayList<IProject> plist = new ArrayList<IProject>();
		for (int m = 0; m < wrkprojects.length; m++) {
			IProject prj = wrkprojects[m];
			CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
					.getProvider(prj, TeamPlugin.getTypeId());
			if (provider != null) {
				String oldname = "";
				for (int k = 0; k < results.length; k++) {
					String str = results[k];
					String name = "";
					int first = str.indexOf("~~~~0");
					int last = str.indexOf("~~~~e");
					if (first >= 0 && last > 0)
						name = str.substring(first + 5, last);
					// oldname stops the same project from being added again when consecutive
					// results carry the same name.
					if (name.compareTo(oldname) != 0) {
						String wrkprjname = prj.getName();
						if (wrkprjname.indexOf(name) == 0) {
							plist.add(prj);
							oldname = name;
						}
					}
				}
			}
		}
		if (plist.size() > 0)
			return plist;
		return null;
	}

	/**
	 * Deserializes sessiondata.dat from the state location; any open or read failure leaves a
	 * fresh CMSSessionData, so sessiondata is never null once this returns.
	 */
	private void loadSessionData() {
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator + "sessiondata.dat";
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (StreamCorruptedException e) {
			sessiondata = new CMSSessionData();
			return;
		} catch (FileNotFoundException e) {
			// When the file separator is "/" and the file is not found, a second name joined with
			// a backslash is tried before defaults are used.
			if (!File.separator.equals("/")) {
				sessiondata = new CMSSessionData();
				return;
			} else {
				strDest = path.toString() + "\\sessiondata.dat";
				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException e1) {
					sessiondata = new CMSSessionData();
					return;
				} catch (FileNotFoundException e1) {
					sessiondata = new CMSSessionData();
					return;
				} catch (IOException e1) {
					sessiondata = new CMSSessionData();
					return;
				}
			}
		} catch (IOException e) {
			sessiondata = new CMSSessionData();
			return;
		}
		sessiondata = null;
		if (in == null) {
		} else {
			try {
				sessiondata = (CMSSessionData) in.readObject();
			} catch (OptionalDataException e) {
				sessiondata = new CMSSessionData();
				return;
			} catch (ClassNotFoundException e) {
				sessiondata = new CMSSessionData();
				return;
			} catch (IOException e) {
				sessiondata = new CMSSessionData();
				return;
			} finally {
				// The stream is closed in finally, so it is released whether the read succeeded or
				// not.
				JavaUtils.close(in);
			}
		}
		if (sessiondata == null) {
			sessiondata = new CMSSessionData();
			return;
		}
	}

	/**
	 * Reads preference.dat and uses the object directly when it is a PreferenceDefaultDataNew2.
	 * Otherwise an older PreferenceDefaultDataNew is copied field by field into a new
	 * PreferenceDefaultDataNew2; any failure to open the file gives default preferences.
	 */
	private void loadPreferences() {
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator + "preference.dat";
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (StreamCorruptedException e) {
			preferencenew = new PreferenceDefaultDataNew2();
			return;
		} catch (FileNotFoundException e) {
			if (!File.separator.equals("/")) {
				preferencenew = new PreferenceDefaultDataNew2();
				return;
			} else {
				strDest = path.toString() + "\\preference.dat";
				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException e1) {
					preferencenew = new PreferenceDefaultDataNew2();
					return;
				} catch (FileNotFoundException e1) {
					preferencenew = new PreferenceDefaultDataNew2();
					return;
				} catch (IOException e1) {
					preferencenew = new PreferenceDefaultDataNew2();
					return;
				}
			}
		} catch (IOException e) {
			preferencenew = new PreferenceDefaultDataNew2();
			return;
		}
		PreferenceDefaultDataNew preference = null;
		if (in == null) {
		} else {
			try {
				Object obj = in.readObject();
				// The object is remembered as the older type before the cast, so it can still be
				// migrated if the cast below fails.
				if (obj instanceof PreferenceDefaultDataNew)
					preference = (PreferenceDefaultDataNew) obj;
				preferencenew = (PreferenceDefaultDataNew2) obj;
			} catch (ClassNotFoundException e) {
				preferencenew = null;
			} catch (IOException e) {
				preferencenew = null;
			} catch (Exception e) {
				preferencenew = null;
			}
		}
		if (preferencenew == null) {
			if (in == null) {
			} else {
				try {
					// Only when nothing older was remembered is a second object read from the
					// stream; a failed read falls back to default old-type values.
					if (preference == null)
						preference = (PreferenceDefaultDataNew) in
								.readObject();
				} catch (ClassNotFoundException e) {
					preference = new PreferenceDefaultDataNew();
				} catch (IOException e) {
					preference = new PreferenceDefaultDataNew();
				}
				if (preference == null) {
					preference = new PreferenceDefaultDataNew();
				}
				preferencenew = new PreferenceDefaultDataNew2();
				preferencenew.ENABLEOPENPROJECTORDER = preference.ENABLEOPENPROJECTORDER;
				preferencenew.NOTIFYPARALLELCHEKCOUT = preference.NOTIFYPARALLELCHEKCOUT;
				preferencenew.PERSISTREPOSITORYVIEW = preference.PERSISTREPOSITORYVIEW;
				preferencenew.PERSISTTASKVIEW = preference.PERSISTTASKVIEW;
				preferencenew.PROJECTNATURELIST = preference.PROJECTNATURELIST;
				preferencenew.PROMPTTOADDNEWFILES = preference.PROMPTTOADDNEWFILES;
				preferencenew.SHOWINSTANCE = preference.SHOWINSTANCE;
				preferencenew.SHOWOWNER = preference.SHOWOWNER;
				preferencenew.SHOWRELEASE = preference.SHOWRELEASE;
				preferencenew.SHOWSTATUS = preference.SHOWSTATUS;
				preferencenew.SHOWTASK = preference.SHOWTASK;
				preferencenew.SHOWTYPE = preference.SHOWTYPE;
				preferencenew.SHOWVERSION = preference.SHOWVERSION;
				preferencenew.USEAUTOCHECKOUT = preference.USEAUTOCHECKOUT;
				preferencenew.USETHREEWAYCOMPARE = preference.USETHREEWAYCOMPARE;
				// WORKOFFLINE is carried over too, so a saved offline state survives migration.
				preferencenew.WORKOFFLINE = preference.WORKOFFLINE;
			}
			JavaUtils.close(in);
			return;
		} else {
			JavaUtils.close(in);
		}
	}

	/**
	 * The view accessors below all store and return instance fields of the singleton; callers pass
	 * null to forget a view.
	 */
	public static void setRepositoryViewInstance(CMSRepositoryView view) {
		getDefault().repositoryview = view;
	}

	public static CMSRepositoryView getRepositoryViewInstance() {
		return getDefault().repositoryview;
	}

	public static void setTaskViewInstance(CMSTaskView view) {
		getDefault().taskview = view;
	}

	public static CMSTaskView getTaskViewInstance() {
		return getDefault().taskview;
	}

	public static CMSHistoryView getHistoryViewInstance() {
		return getDefault().historyview;
	}

	public static void setHistoryViewInstance(CMSHistoryView view) {
		getDefault().historyview = view;
	}

	public static void setChangeRequestViewInstance(CMSChangeRequestView view) {
		getDefault().changerequestview = view;
	}

	public static CMSChangeRequestView getChangeRequestViewInstance() {
		return getDefault().changerequestview;
	}

	/**
	 * Fires a state change for the whole subtree of every project under this provider, without
	 * clearing any stored details, so decorations are recomputed from the current data.
	 */
	public static void refreshDecoratedProjects() {
		IProject[] wrkprojects = getWorkspace().getRoot().getProjects();
		for (int m = 0; m < wrkprojects.length; m++) {
			IProject prj = wrkprojects[m];
			if (prj != null) {
				CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
						.getProvider(prj, TeamPlugin.getTypeId());
				if (provider != null) {
					Collection<IResource> col = TeamPlugin
							.getSubtreeMembers(prj);
					fireStateChangedEvent(col, false, null);
				}
			}
		}
	}
	
	/**
	 * For each project resource, finds or creates its work area, synchronizes it if its work area
	 * id file is missing, reconciles its .project file, and records the natures listed there.
	 * Finally moves projects to the end in the order set by the preference nature list. A blank
	 * connection name or a failure to get the API throws.
	 */
	public void reOrderProjectList(ArrayList<CMSResource> projList, IProgressMonitor monitor)
	throws CmsException {
		for (int i = 0; i < projList.size(); i++) {
			CMSResource cmsresource = projList.get(i);
			if (monitor != null) {
				monitor.subTask("Getting project nature for "
						+ cmsresource.name);
			}
			if (cmsresource.connectionName.length() <= 0) {
				throw new CmsException(
						"Connetion name is blank for project "
							+ cmsresource.name);
			}
			String connectionName = cmsresource.connectionName;
			String delim = "";
			try {
				delim = CorePlugin.getDelimiter(connectionName);
			} catch (CmsException e) {
				String strmsg = "Cannot get delimiter. ";
				traceMessage(strmsg + e.toString(), getClass().getName());
				reportMessage(strmsg + "See log for details.", Message.ERROR);
				logMessage(strmsg + e.toString(), getClass().getName(), Message.ERROR);
				// If the delimiter cannot be fetched, the path is cleared and the project is
				// skipped; it remains in the list for sorting.
				cmsresource.path = "";
				continue;
			} catch (BlankPasswordException e) {
				String strmsg = "Cannot get delimiter. ";
				traceMessage(strmsg + e.toString(), getClass().getName());
				reportMessage(strmsg + "See log for details.", Message.ERROR);
				logMessage(strmsg + e.toString(), getClass().getName(), Message.ERROR);
				cmsresource.path = "";
				continue;
			}
			// Four-part project spec. Example: name core, delimiter "-", version 1.0, type project
			// and instance 1 give "core-1.0:project:1".
			String pfpname = cmsresource.name + delim + cmsresource.version
					+ ":" + cmsresource.type + ":" + cmsresource.instance;
			String wa = "";
			try {
				wa = createWorkArea(cmsresource.connectionName,
						pfpname, monitor);
				cmsresource.path = wa;
			} catch (CmsException e) {
				continue;
			}
			if (cmsresource.path.length() != 0) {
				String os = System.getProperty("os.name");
				String filesep = System.getProperty("file.separator");
				String waidFileName = "_ccmwaid.inf";
				// The work area id file is .ccmwaid.inf on Linux and _ccmwaid.inf elsewhere; its
				// absence is what triggers the sync.
				if (os.indexOf("Linux") >= 0)
					waidFileName = ".ccmwaid.inf";
				File waidfile = new File(cmsresource.path + filesep
						+ cmsresource.name + filesep + waidFileName);
				CMApi api = null;
				try {
					api = getCCMObject(connectionName);
				} catch (CmsException e) {
					logMessage(e.toString(), getClass().getName(), Message.ERROR);
					reportMessage(e.toString(), Message.ERROR);
					throw e;
				}
				if (!waidfile.exists()) {
					traceMessage("Work area files do not exist. Sync work area...", UIPlugin.
							getDefault().getClass().getName());
					String command2 = " sync  \"" + pfpname + "\"";
					reportMessage("Synchronizing Work Area for "
							+ cmsresource.name + ":", Message.INFORMATION);
					if (monitor != null)
						monitor
								.subTask("Work not maintained. Synchronizing Work Area, please wait...");
					try {
						api.sync(connectionName, pfpname, monitor);
						// Messages collected by CorePlugin during the command are echoed to the
						// console, then cleared so the next command starts empty.
						ArrayList list = CorePlugin.getStoredMessage();
						if (list != null) {
							Iterator mit = list.iterator();
							int k = 0;
							while (mit.hasNext()) {
								String msg = (String) mit.next();
								reportMessage(msg, Message.INFORMATION);
								k++;
							}
						}
						CorePlugin.clearMessage();
					} catch (CmsException e) {
						throw e;
					} catch (BlankPasswordException e) {
						throw new CmsException(e.toString());
					}
					traceMessage("Executing " + command2, UIPlugin.getDefault().getClass().getName());
				}
				String projectfile = cmsresource.path + filesep
						+ cmsresource.name + filesep + ".project";
				try {
					api.syncUpdateWorkArea(connectionName,
							projectfile, true, false, monitor);
					ArrayList list = CorePlugin.getStoredMessage();
					if (list != null) {
						Iterator mit = list.iterator();
						int k = 0;
						while (mit.hasNext()) {
							String msg = (String) mit.next();
							reportMessage(msg, Message.INFORMATION);
							k++;
						}
					}
					CorePlugin.clearMessage();
				} catch (CmsException e) {
					String str = e.toString();
					// A "could not map file system path" error is tolerated and the project
					// continues to nature reading; any other reconcile error skips the project.
					if (str.indexOf("Could not map file system path to database object") < 0) {
						String strmsg = "Cannot get sync file " + projectfile;
						TeamPlugin.traceMessage(strmsg + e.toString(),TeamPlugin.getDefault().getClass().getName());
						TeamPlugin.logMessage(strmsg + e.toString(),TeamPlugin.getDefault().getClass().getName(), Message.WARNING);
						continue;
					}
				} catch (BlankPasswordException e) {
					String strmsg = "Cannot get sync file " + projectfile;
					TeamPlugin.traceMessage(strmsg + e.toString(),TeamPlugin.getDefault().getClass().getName());
					TeamPlugin.logMessage(strmsg + e.toString(),TeamPlugin.getDefault().getClass().getName(), Message.WARNING);
					continue;
				}
				File file = new File(projectfile);
				if (file.exists()) {
					String content = CMUtil.readFileND(projectfile);
					if (getNatureListFromContent(content,cmsresource.projectNatureList)) {
						projList.set(i, cmsresource);
					}
				}
			}
		}

		try {
			sortProjectOpenList(projList,UIPlugin.preferencenew.PROJECTNATURELIST);
		} catch (CmsException e) {
			throw e;
		}
	}
	
	/**
	 * For each nature in preference order, removes the projects that have it from projectlist into
	 * foundList, then appends foundList. Example: natures [java, web] with A(web), B(none),
	 * C(java) gives [B, C, A].
	 */
	private void sortProjectOpenList(ArrayList<CMSResource> projectlist, ArrayList naturelist) throws CmsException {
		ArrayList<CMSResource> foundList = new ArrayList<CMSResource>();
		for (int k = 0; k < naturelist.size(); k++) {
			String nature = (String)naturelist.get(k);
			for (int j = 0; j < projectlist.size(); j++) {
				if (projectlist.get(j) != null) {
					CMSResource cmsresource = projectlist.get(j);
					boolean found = false;
					for (int l = 0; l < cmsresource.projectNatureList.size(); l++) {
						String projectnature = cmsresource.projectNatureList.get(l);
						if (nature.compareTo(projectnature) == 0) {
							found = true;
							break;
						}
					}
					if (found) {
						foundList.add(cmsresource);
						projectlist.remove(j);
						// j is decremented after a removal so the element that shifted into slot j
						// is not skipped.
						j--;
					}
				}
			}
		}
		for (int j = 0; j < foundList.size(); j++) {
			CMSResource cmsresource = foundList.get(j);
			projectlist.add(cmsresource);
		}
	}

	/**
	 * Extracts each <nature>…</nature> value in document order and adds the ones not already in
	 * the list; returns true if at least one pair was found.
	 */
	private boolean getNatureListFromContent(String content, List<String> projectNatureList) {
		String str = content;
		boolean ret = false;
		int first = -1, last = -1;
		while (true) {
			first = str.indexOf("<nature>");
			last = str.indexOf("</nature>");
			if (first < 0 || last < 0)
				return ret;
			// 8 and 9 are the lengths of "<nature>" and "</nature>", so the substring is exactly
			// the value between the tags.
			String nature = str.substring(first + 8, last);
			str = str.substring(last + 9);
			if (projectNatureList.indexOf(nature) < 0)
				projectNatureList.add(nature);
			ret = true;
		}
	}
	
	/**
	 * Builds or reopens the Eclipse project for a repository project: makes sure a work area
	 * exists and is synchronized, takes the name from .project, picks a free project name, fills
	 * the description from .project or .vcm_meta, then creates or opens the project and refreshes
	 * it. A null or empty connection name returns null.
	 */
	public static IProject createWebSphereProject(CMSResource cmsresource,
			IProgressMonitor monitor) throws CmsException {
		String finalConnectionName = cmsresource.connectionName;
		if (finalConnectionName != null && finalConnectionName.length() > 0) {
			String delim = "";
			try {
				delim = CorePlugin.getDelimiter(finalConnectionName);
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw new CmsException(e.toString());
			}
			CMApi api_ = getCCMObject(finalConnectionName);
			String pfpname = cmsresource.name + delim + cmsresource.version
					+ ":" + cmsresource.type + ":" + cmsresource.instance;
			String wa = "";
			// An existing path on the resource is trusted; createWorkArea runs only when it is
			// empty, and an empty result returns null.
			if(cmsresource.path.length() <= 0) {
				wa = getDefault().createWorkArea(cmsresource.connectionName,
					pfpname, monitor);
				cmsresource.path = wa;
			}
			if(cmsresource.path.length() <= 0)
				return null;
			String newProject = cmsresource.name;
			String os = System.getProperty("os.name");
			String filesep = System.getProperty("file.separator");
			String waidFileName = "_ccmwaid.inf";
			if (os.indexOf("Linux") >= 0) {
				waidFileName = ".ccmwaid.inf";
			}
			waidFileName = cmsresource.path + filesep + cmsresource.name + filesep + waidFileName;
			File waidfile = new File(waidFileName);
			if (!waidfile.exists()) {
				traceMessage("Work area files do not exist. Sync work area...", UIPlugin.
						getDefault().getClass().getName());
				String command2 = " sync  \"" + pfpname + "\"";
				reportMessage("Synchronizing Work Area for "
						+ cmsresource.name + ":", Message.INFORMATION);
				if (monitor != null)
					monitor.subTask("Work not maintained. Synchronizing Work Area, please wait...");
				try {
					api_.sync(finalConnectionName, pfpname, monitor);
					ArrayList list = CorePlugin.getStoredMessage();
					if (list != null) {
						Iterator mit = list.iterator();
						int k = 0;
						while (mit.hasNext()) {
							String msg = (String) mit.next();
							reportMessage(msg, Message.INFORMATION);
							k++;
						}
					}
					CorePlugin.clearMessage();
				} catch (CmsException e) {
					throw e;
				} catch (BlankPasswordException e) {
					throw new CmsException(e.toString());
				}
				traceMessage("Executing " + command2, UIPlugin.getDefault().getClass().getName());
			}
			traceMessage("Reading project name from .project file ", UIPlugin.getDefault().getClass()
					.getName());
			String dotprojectdata = "";
			File file = new File(cmsresource.path + filesep
					+ cmsresource.name + filesep + ".project");
			boolean dotprojectfileexist = false;
			if (file.exists()) {
				dotprojectdata = CMUtil.readFileND(cmsresource.path + filesep
						+ cmsresource.name + filesep + ".project");
				dotprojectfileexist = true;
			}
			// The name comes from the first <name> element of .project; the 6 skipped characters
			// are "<name>". Example: "<name>core</name>" gives core.
			if (dotprojectdata.length() > 6) {
				int first = dotprojectdata.indexOf("<name>");
				int last = dotprojectdata.indexOf("</name>");
				String str = dotprojectdata.substring(first + 6, last);
				if (str.length() > 0)
					newProject = str;
			}
			// The project's on-disk location is always the work area path joined with the
			// repository name, whatever name the project gets.
			String oldwa = cmsresource.path + filesep + cmsresource.name;
			traceMessage("Project name is " + newProject, UIPlugin.getDefault().getClass().getName());
			IWorkspace wrkspace = UIPlugin.getWorkspace();
			if (wrkspace == null) {
				traceMessage("getWorkspace() returned null. Cannot create eclipse project. ",
								UIPlugin.getDefault().getClass().getName());
				logMessage("getWorkspace() returned null. Cannot create eclipse project. ",
								UIPlugin.getDefault().getClass().getName(), Message.ERROR);
				reportMessage("getWorkspace() returned null. Cannot create eclipse project. ",
								Message.ERROR);
				return null;
			}
			IWorkspaceRoot wrkroot = wrkspace.getRoot();
			if (wrkroot == null) {
				traceMessage(
						"IWorkspaceRoot is null. Cannot create eclipse project. ",
						UIPlugin.getDefault().getClass().getName());
				logMessage(
						"IWorkspaceRoot is null. Cannot create eclipse project. ",
						UIPlugin.getDefault().getClass().getName(), Message.ERROR);
				reportMessage(
						"IWorkspaceRoot is null. Cannot create eclipse project. ",
						Message.ERROR);
				return null;
			}
			IProject cmsproject = wrkroot.getProject(newProject);
			int m = 0;
			// An existing project at the same location is reused with a warning. Otherwise each
			// pass appends "_" plus the version and tries again, for example core, then core_1.0,
			// then core_1.0_1.0.
			while (cmsproject != null && cmsproject.exists()) {
				String str = cmsproject.getLocation().toOSString();
				if (str.compareToIgnoreCase(oldwa) == 0) {
					reportMessage("The project " + cmsresource.name
							+ " is already in workspace.", Message.WARNING);
					break;
				}
				if (m == 0)
					newProject = newProject + "_" + cmsresource.version;
				else
					newProject = newProject + "_" + cmsresource.version + "_"
							+ m++;
				cmsproject = wrkroot.getProject(newProject);
			}
			if (cmsproject == null) {
				traceMessage(
						"getProject() returned null. Cannot create Eclipse project.",
						UIPlugin.getDefault().getClass().getName());
				logMessage(
						"getProject() returned null. Cannot create Eclipse project.",
						UIPlugin.getDefault().getClass().getName(), Message.ERROR);
				reportMessage(
						"getProject() returned null. Cannot create Eclipse project.",
						Message.ERROR);
			}
			IProjectDescription desc = wrkspace
					.newProjectDescription(newProject);
			try {
				delim = CorePlugin.getDelimiter(finalConnectionName);
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw new CmsException(e.toString());
			}
			// Setting the location makes the project live in the existing work area folder instead
			// of under the workspace root.
			desc.setLocation(new Path(oldwa));
			String natureStrings = "";
			if (dotprojectfileexist) {
				traceMessage("setting the project nature", UIPlugin.getDefault().getClass().getName());
				ArrayList<String> ar = new ArrayList<String>();
				
				// Every <nature> value in .project becomes a nature id on the description, in file
				// order.
				while (dotprojectdata.length() > 0) {
					int x = dotprojectdata.indexOf("<nature>");
					int y = dotprojectdata.indexOf("</nature>");
					if (x < 0 || y < 0)
						break;
					String str = dotprojectdata.substring(x + 8, y);
					if (str.length() > 0) {
						natureStrings += str;
						ar.add(str);
						traceMessage("Project nature: " + str, UIPlugin.getDefault().getClass().getName());
					}
					if (x > -1) {
						dotprojectdata = dotprojectdata.substring(y + 9);
						continue;
					}
					dotprojectdata = "";
				}
				if (ar.size() > 0 && cmsproject != null) {
					desc.setNatureIds(ar.toArray(new String[ar.size()]));
				}
			}
			File metafile = new File(oldwa + filesep + ".vcm_meta");
			File dotclasspathfile = new File(oldwa + filesep + ".classpath");
			boolean dotclasspath = dotclasspathfile.exists();
			// The .vcm_meta file is only read when there is no .project. It is parsed one line at
			// a time for nature ids, referenced projects, a comment and builder names, and parsing
			// stops at the first empty line.
			if (metafile.exists() && !dotprojectfileexist) {
				traceMessage(
						"The project being opened is from 1.0 version of WebSphere. Reading project attributes.",
						UIPlugin.getDefault().getClass().getName());
				String strtemp = "";
				String str = CMUtil.readFileND(oldwa + filesep + ".vcm_meta");
				String lnstr = "";
				ArrayList<IProject> prjlist = new ArrayList<IProject>();
				ArrayList<String> naturelist = new ArrayList<String>();
				ArrayList<ICommand> bldlist = new ArrayList<ICommand>();
				int lnpos = str.indexOf("\n");
				if(lnpos>=0) {
					lnstr = str.substring(0,lnpos);
					str = str.substring(lnpos+1);
				}
				while(lnstr.length()>0) {
					int indf = 0;
					int indl = 0;
					indf = lnstr.indexOf("<nature id=\"");
					if(indf>0) {
						lnstr = lnstr.substring(indf+12);
						indl = lnstr.indexOf("\"/>");
						strtemp = lnstr.substring(0,indl);
						strtemp = strtemp.trim();
						if(strtemp.length()>0) {
							naturelist.add(strtemp);
							natureStrings += strtemp;
						}
					}
					indf = lnstr.indexOf("<reference project-name=\"");
					if(indf>0) {
						lnstr = lnstr.substring(indf+25);
						indl = lnstr.indexOf("\"/>");
						strtemp = lnstr.substring(0,indl);
						strtemp = strtemp.trim();
						if(strtemp.length()>0) {
							IProject tempproj = wrkroot.getProject(strtemp);
							if(tempproj!=null)
								prjlist.add(tempproj);
						}
					}
					indf = lnstr.indexOf("<comment>");
					if(indf>0) {
						lnstr = lnstr.substring(indf+9);
						indl = lnstr.indexOf("</comment>");
						strtemp = lnstr.substring(0,indl);
						strtemp = strtemp.trim();
						if(strtemp.length()>0)
							desc.setComment(strtemp);
					}
					indf = lnstr.indexOf("<builder name=\"");
					if(indf>0) {
						lnstr = lnstr.substring(indf+15);
						indl = lnstr.indexOf("\">");
						strtemp = lnstr.substring(0,indl);
						strtemp = strtemp.trim();
						ICommand cmd = desc.newCommand();
						// A builder command is added only when a non-empty builder name was parsed
						// from the line.
						if(cmd!=null && strtemp.length()>0) {
							cmd.setBuilderName(strtemp);
							bldlist.add(cmd);
						}
					}
					lnpos = str.indexOf("\n");
					if(lnpos>=0) {
						lnstr = str.substring(0,lnpos);
						str = str.substring(lnpos+1);
					} else {
						lnstr = "";
					}
				}
				if(naturelist.size()>0) {
					traceMessage(
							"Migrating nature ID info "
									+ naturelist.toString(),
							UIPlugin.getDefault().getClass().getName());
					desc.setNatureIds(naturelist.
							toArray(new String[naturelist.size()]));
				}
				if(prjlist.size()>0) {
					traceMessage(
							"Migrating referenced project info "
									+ prjlist.toString(),
							UIPlugin.getDefault().getClass().getName());
					desc.setReferencedProjects(prjlist.
							toArray(new IProject[prjlist.size()]));
				}
				if(bldlist.size()>0) {
					traceMessage(
							"Migrating build info " + bldlist,
							UIPlugin.getDefault().getClass().getName());
					desc.setBuildSpec(bldlist.
							toArray(new ICommand[bldlist.size()]));
				}
			}//if metafile.exists
			// A new project is created from the description and opened. Its .project and
			// .classpath are then reconciled with the server, where errors are only traced, and
			// the project is refreshed from disk.
			if (!cmsproject.exists()) {
				traceMessage("Creating project...", UIPlugin.getDefault().getClass().getName());
				try {
					cmsproject.create(desc, null);
					if (!cmsproject.isOpen()) {
						if (monitor != null)
							monitor.subTask("Opening project "
									+ cmsproject.getName());
						cmsproject.open(null);
					}
					if (dotprojectfileexist) {
						Path path = new Path(oldwa + filesep + ".project"
								 + "\"");
						String displayname = getDisplayPath(path, 5);
						if (monitor != null)
							monitor.subTask("Reconciling " + displayname);
						try {
							api_.syncUpdateWorkArea(finalConnectionName,
											"\"" + oldwa + filesep + ".project"
													+ "\"", false, false, monitor);
						} catch (CmsException e) {
							traceMessage("Error during reconcile update workarea", UIPlugin.
											getDefault().getClass().getName());
						} catch (BlankPasswordException e) {
							traceMessage("Error during reconcile update workarea", UIPlugin.
											getDefault().getClass().getName());
						}
					}
					if (dotclasspath) {
						Path path = new Path(oldwa + filesep + ".project"
								 + "\"");
						String displayname = getDisplayPath(path, 5);
						if (monitor != null)
							monitor.subTask("Reconciling " + displayname);
						try {
							api_.syncUpdateWorkArea(finalConnectionName,
											"\"" + oldwa + filesep + ".classpath"
													+ "\"", false, false, monitor);
						} catch (CmsException e) {
							traceMessage("Error during reconcile update database", UIPlugin.
											getDefault().getClass().getName());
						} catch (BlankPasswordException e) {
							traceMessage("Error during reconcile update workarea", UIPlugin.
											getDefault().getClass().getName());
						}
					}
					cmsproject.refreshLocal(IResource.DEPTH_INFINITE, null);
					String msg = "";
					// When both .vcm_meta and .project exist, the leftover .vcm_meta is reported
					// as a warning; it is not deleted.
					if (metafile.exists() && dotprojectfileexist) {
						msg = "The following file(s) are not being used by "
									+ "the Workspace or Synergy Repository. "
									+ "Please remove them from the project(s).\n\n"
									+ oldwa + "\\.vcm_meta";
						reportMessage(msg, Message.WARNING);
					}
				} catch (CoreException ex) {
					reportMessage("Failed to create WebSphere project: + "
							+ ex.toString(), Message.ERROR);
					logMessage("Failed to create WebSphere project: + "
							+ ex.toString(), UIPlugin.getDefault().getClass().getName(), Message.ERROR);
					// Creation or open failures are reported and rethrown as CmsException, so
					// openProject sees them and returns null.
					throw new CmsException(ex.toString());
				}
			}//if cmsproject.exists
			else {
				traceMessage("project already exists. Opening project...", UIPlugin.getDefault().getClass().getName());
				try {
					if (!cmsproject.isOpen()) {
						if (monitor != null)
							monitor.subTask("Opening project "
									+ cmsproject.getName());
						cmsproject.open(null);
					} 
					cmsproject.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException ex) {
					traceMessage("Problem in project opening/refreshing", UIPlugin.getDefault().getClass()
							.getName());
					reportMessage("Problem in project opening/refreshing", Message.ERROR);
					throw new CmsException(ex.toString());
				}
			}//if project exist, else loop
			return cmsproject;
		}//if connectionName
		logMessage("Cannot identify connection name", getDefault().getClass().getName(), Message.ERROR);
		return null;
	}

	/**
	 * Asks the server for the work area path and creates the work area when the answer is shorter
	 * than 2 characters. At most three lookups run: a usable path adds 2 to cntr and ends the
	 * loop, while a creation failure breaks out and returns "".
	 */
	public String createWorkArea(String connectionName, String pfpname,
			IProgressMonitor monitor) throws CmsException {
		String wa = "";
		CMApi api = getCCMObject(connectionName);
		int cntr = 1;
		do {
			try {
				// A lookup error is reported and treated as "no work area", which leads to a
				// creation attempt; a blank-password error is rethrown instead.
				wa = api.getWaPath(connectionName, pfpname);
			} catch (CmsException e) {
				String strmsg = "Cannot get work area information for project \""
						+ pfpname + "\"";
				reportMessage(strmsg + e.toString(), Message.INFORMATION);
				logMessage(strmsg + e.toString(), this.getClass().getName(), Message.INFORMATION);
				wa = "";
			} catch (BlankPasswordException e) {
				String strmsg = "Cannot get work area information for project \""
						+ pfpname + "\"";
				traceMessage(strmsg + e.toString(), TeamPlugin.getDefault()
						.getClass().getName());
				logMessage(strmsg + e.toString(), TeamPlugin.getDefault()
						.getClass().getName(), Message.ERROR);
				wa = "";
				throw new CmsException(e.toString());
			}
			if (wa.length() < 2) {
				TeamPlugin.traceMessage("Work area not maintained. Synchronizing project "
						+ pfpname, TeamPlugin.getDefault().getClass().getName());
				if (monitor != null)
					monitor
							.subTask("Work area not maintained. Synchronizing project "
									+ pfpname + " please wait...");
				try {
					api.createWA(connectionName, pfpname);
				} catch (CmsException e) {
					String strmsg = "Error syncing project workarea for project \""
							+ pfpname + "\"";
					reportMessage(strmsg + e.toString(), Message.INFORMATION);
					logMessage(strmsg + e.toString(), this.getClass().getName(), Message.INFORMATION);
					wa = "";
					break;
				} catch (BlankPasswordException e) {
					String strmsg = "Error syncing project workarea for project \""
							+ pfpname + "\"";
					traceMessage(strmsg + e.toString(), TeamPlugin.getDefault()
							.getClass().getName());
					logMessage(strmsg + e.toString(), TeamPlugin.getDefault()
							.getClass().getName(), Message.ERROR);
					wa = "";
					break;
				}
			}
			else {
				cntr+=2;
			}
		}while(cntr++<3);
		return wa;
	}

	/**
	 * Creates or opens the project, maps it to the repository provider, then refreshes its status.
	 * Any CmsException along the way makes it return null, with one monitor unit per completed
	 * step.
	 */
	public IProject openProject(CMSResource cmsresource,
			IProgressMonitor monitor) throws CmsException {
		IProject thisproject = null;
		try {
			thisproject = createWebSphereProject(cmsresource, monitor);
			if (monitor != null)
				monitor.worked(1);
		} catch (CmsException e) {
			return null;
		}
		if (thisproject == null)
			return null;
		try {
			TeamPlugin.mapProject(monitor, cmsresource, thisproject);
			if (monitor != null)
				monitor.worked(1);
		} catch (CmsException e) {
			return null;
		}
		refreshProject(thisproject, monitor);
		return thisproject;
	}

	/**
	 * Serializes sessiondata to sessiondata.dat. Opening the stream replaces the file even when
	 * sessiondata is null, and failures are only reported to the console.
	 */
	private void storeSessionData() {
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator + "sessiondata.dat";
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fos);
		} catch (StreamCorruptedException e) {
			reportMessage("Cannot store session data. " + e.toString(), Message.ERROR);
			return;
		} catch (FileNotFoundException e) {
			reportMessage("Cannot store session data. " + e.toString(), Message.ERROR);
			return;
		} catch (IOException e) {
			JavaUtils.close(fos);
			reportMessage("Cannot store session data. " + e.toString(), Message.ERROR);
			return;
		}
		if (sessiondata != null) {
			try {
				out.writeObject(sessiondata);
			} catch (IOException e) {
				reportMessage("Cannot store session data. " + e.toString(), Message.ERROR);
				JavaUtils.close(out);
				return;
			}
		}
		try {
			out.close();
		} catch (IOException e) {
			reportMessage("Cannot store session data. " + e.toString(), Message.ERROR);
		}
	}

	/**
	 * Writes the history options to cmshistoryoption.dat the same way session data is stored,
	 * replacing the previous file.
	 */
	public static void storeHistoryOptions(CMSHistoryViewOptionsData indata) {
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator
				+ "cmshistoryoption.dat";
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fos);
		} catch (StreamCorruptedException e) {
			reportMessage("Cannot store history options. " + e.toString(), Message.ERROR);
			return;
		} catch (FileNotFoundException e) {
			reportMessage("Cannot store history options. " + e.toString(), Message.ERROR);
			return;
		} catch (IOException e) {
			JavaUtils.close(fos);
			reportMessage("Cannot store history options. " + e.toString(), Message.ERROR);
			return;
		}
		if (indata != null) {
			try {
				out.writeObject(indata);
			} catch (IOException e) {
				reportMessage("Cannot store history options. " + e.toString(),
						Message.ERROR);
				JavaUtils.close(out);
				return;
			}
		}
		try {
			out.close();
		} catch (IOException e) {
			reportMessage("Cannot store history options. " + e.toString(), Message.ERROR);
		}
	}

	/**
	 * Reads cmshistoryoption.dat and caches the result in historydata. Every failure path gives a
	 * new object with defaults restored, so the return value is never null.
	 */
	public static CMSHistoryViewOptionsData getHistoryOptions() {
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString() + File.separator
				+ "cmshistoryoption.dat";
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (StreamCorruptedException e) {
			historydata = new CMSHistoryViewOptionsData();
			historydata.restoreDefaults();
			in = null;
		} catch (FileNotFoundException e) {
			if (!File.separator.equals("/")) {
				historydata = new CMSHistoryViewOptionsData();
				historydata.restoreDefaults();
				in = null;
			} else {
				strDest = path.toString() + "\\cmshistoryoption.dat";
				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException e1) {
					historydata = new CMSHistoryViewOptionsData();
					historydata.restoreDefaults();
					in = null;
				} catch (FileNotFoundException e1) {
					historydata = new CMSHistoryViewOptionsData();
					historydata.restoreDefaults();
					in = null;
				} catch (IOException e1) {
					historydata = new CMSHistoryViewOptionsData();
					historydata.restoreDefaults();
					in = null;
				}
			}
		} catch (IOException e) {
			historydata = new CMSHistoryViewOptionsData();
			historydata.restoreDefaults();
			in = null;
		}
		// in is set to null on each fallback above, so the read is attempted only when a stream
		// was actually opened.
		if (in != null) {
			try {
				historydata = (CMSHistoryViewOptionsData) in.readObject();
			} catch (OptionalDataException e) {
				historydata = new CMSHistoryViewOptionsData();
				historydata.restoreDefaults();
				return historydata;
			} catch (ClassNotFoundException e) {
				historydata = new CMSHistoryViewOptionsData();
				historydata.restoreDefaults();
				return historydata;
			} catch (IOException e) {
				historydata = new CMSHistoryViewOptionsData();
				historydata.restoreDefaults();
				return historydata;
			} finally {
				JavaUtils.close(in);
			}
		}
		if (historydata == null) {
			historydata = new CMSHistoryViewOptionsData();
			historydata.restoreDefaults();
		}
		return historydata;
	}

	public static boolean getParallelMode() {
		return parallelmode;
	}

	public static void setParallelMode(boolean newVal) {
		parallelmode = newVal;
	}

	public static boolean getDefTaskMode() {
		return deftaskmodemode;
	}

	public static void setDefTaskMode(boolean newVal) {
		deftaskmodemode = newVal;
	}

	/**
	 * Parses with the default-locale SimpleDateFormat pattern. An empty string returns false
	 * without a message, and a parse failure reports a warning. parse(String) reads from the start
	 * of the text, so trailing text after a valid date is accepted.
	 */
	public static boolean isValidDate(String dateText) {
		SimpleDateFormat fmt = new SimpleDateFormat();
		if (dateText.length() > 0) {
			try {
				fmt.parse(dateText);
			} catch (ParseException e) {
				reportMessage(e.toString(), Message.WARNING);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Copies the column list into todata's own list, keeping its instance, then copies each sort,
	 * filter and date field.
	 */
	public static void copyHistoryOptionData(CMSHistoryViewOptionsData todata, CMSHistoryViewOptionsData fromdata) {
		todata.SHOWCOLLIST.clear();
		for (int j = 0; j < fromdata.SHOWCOLLIST.size(); j++) {
			String str = fromdata.SHOWCOLLIST.get(j);
			todata.SHOWCOLLIST.add(str);
		}
		todata.SORTDATEMODIFIED = fromdata.SORTDATEMODIFIED;
		todata.SORTDATECREATED = fromdata.SORTDATECREATED;
		todata.SORTINSTANCE = fromdata.SORTINSTANCE;
		todata.SORTOWNER = fromdata.SORTOWNER;
		todata.SORTRELEASE = fromdata.SORTRELEASE;
		todata.SORTSTATUS = fromdata.SORTSTATUS;
		todata.SORTTASK = fromdata.SORTTASK;
		todata.SORTTYPE = fromdata.SORTTYPE;
		todata.SORTVERSION = fromdata.SORTVERSION;
		todata.FILTERALL = fromdata.FILTERALL;
		todata.FILTERWORKINGONLY = fromdata.FILTERWORKINGONLY;
		todata.FILTERPARALLELONLY = fromdata.FILTERPARALLELONLY;
		todata.FILTERDATE = fromdata.FILTERDATE;
		todata.SHOWMULTILINECOMMENT = fromdata.SHOWMULTILINECOMMENT;
		todata.DATEFROM = fromdata.DATEFROM;
		todata.DATETO = fromdata.DATETO;
	}

	public static void setCreateSuccessorLink(boolean inVal) {
		createSuccessorLink = inVal;
	}

	public static boolean getCreateSuccessorLink() {
		return createSuccessorLink;
	}
	
	public static void setTempPredeseccor(CMSResource inCmsresource) {
		tempPredecessor = inCmsresource;
	}
	
	public static CMSResource getTempPredeseccor() {
		return tempPredecessor;
	}
	
	public static void setTempCurrent(CMSResource inCmsresource) {
		tempCurrent = inCmsresource;
	}
	
	public static CMSResource getTempCurrent() {
		return tempCurrent;
	}
	
	public static void syncRefreshViews(IResource res, ArrayList connectionList) {
		syncRefreshViews(res, connectionList, null);
	}
	
	/**
	 * Starts four background threads to refresh the task, repository, history and change request
	 * views, then returns without waiting. The monitor ticks as each thread is started, not when
	 * it finishes.
	 */
	public static void syncRefreshViews(IResource res, ArrayList connectionList, IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.beginTask("Synergy View Refresh", 6);
			monitor.subTask("Refreshing Task View");
			monitor.worked(1);
		}
		Thread tt = new Thread( new Runnable() {
			public void run() {
				new TaskViewRefresher(connectionList).run();
			}
		});
		tt.start();
		
		if (monitor != null) {
			monitor.subTask("Refreshing Repository View");
			monitor.worked(1);
		}
		Thread rt = new Thread( new Runnable() {
			public void run() {
			    new RepositoryViewRefresher(connectionList).run();
			}
		});
		rt.start();
		
		if (monitor != null) {
			monitor.subTask("Refreshing History View");
			monitor.worked(1);
		}
		Thread ht = new Thread( new Runnable() {
			public void run() {
				CMSHistoryView histView = getHistoryViewInstance();
				if (histView != null) {
					Display display = Display.getDefault();
					if (display != null && !display.isDisposed()) {
						// The history view is cleared through asyncExec because SWT widgets may
						// only be changed on the display thread.
						display.asyncExec( new Runnable() {
							public void run() {
								histView.clearView();
							}
						});
					}
				}
			}
		});
		ht.start();
		
		if (monitor != null) {
			monitor.worked(1);
		}
		Thread ct = new Thread( new Runnable() {
			public void run() {
				CMSChangeRequestView crView = getChangeRequestViewInstance();
				// The change request refresher is only started when that view has been registered.
				if (crView != null) {
					new ChangeRequestViewRefresher(connectionList).run();
				}
			}
		});
		ct.start();
		if (monitor != null) {
			monitor.worked(1);
		}
	}
	
	/**
	 * Collects the workspace projects whose provider is this plugin's CMSRepositoryProvider;
	 * returns null instead of an empty list when there are none.
	 */
	public static ArrayList getAllProjects() {
		IProject[] wrkprojects = getWorkspace().getRoot().getProjects();
		ArrayList<IProject> plist = new ArrayList<IProject>();
		for (int m = 0; m < wrkprojects.length; m++) {
			IProject prj = wrkprojects[m];
			RepositoryProvider p = RepositoryProvider.getProvider(prj);
			if (p != null && p instanceof CMSRepositoryProvider) {
			    CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
			    	.getProvider(prj, TeamPlugin.getTypeId());
			    if (provider != null) {
					plist.add(prj);
			    }
			}
			
		}
		if (plist.size() > 0)
			return plist;
		return null;
	}
	
	/**
	 * Collects the given resource and all files, folders and projects below it.
	 *
	 */
	public static List getSubtreeMembers(IResource resource) {
		final List list = new ArrayList();
		IResourceVisitor visitor = new IResourceVisitor() {

			public boolean visit(IResource inresource) throws CoreException {
				int type = inresource.getType();
				switch (type) {
					case IResource.FILE:
					case IResource.FOLDER:
					case IResource.PROJECT:
						list.add(inresource);
						return true;
					default:
						return true;
				}
				
			}
		};
		
		try {
			resource.accept(visitor);
		} catch (CoreException e) {
			reportMessage("Error in calling resource.accept() " + e.toString(), 
				     Message.ERROR);
		} 
		return list;
	}
	
	/**
	 * This method tries to detect outofsync if any, repairs and returns the sync copy of resource details
	 * @param res This represents the resource with which the synced resource details will be determined
	 * @return the sync copy of the resource details for a particular resource
	 *
	 */
	public static CMSResource getSynchronizedResource(IResource res) {
		CMSResource cresource = null;
		try {
			cresource = TeamPlugin.getResourceDetails(res);
		} catch(CmsException e) {
			reportMessage("Cannot get file status. "+e.toString(), Message.ERROR);
			return null;
		}
		try {
			res.refreshLocal(IResource.DEPTH_INFINITE, null);
			CMSResource lcmsresource = TeamPlugin.getResourceDetails(res,true);
			if(cresource==null) {
				return lcmsresource;
			}
			if(lcmsresource.version.compareTo(cresource.version)!=0) {
				TeamPlugin.storeResourceDetails(res,lcmsresource);
				cresource = lcmsresource;
			}
		} catch(CoreException e) {
			reportMessage(e.toString(),Message.ERROR);
			return null;
		} catch(CmsException e) {
			return null;
		}
		return cresource;
	}
}
