/*
 * Connects the plugin to one Synergy client API loaded through a supplied class loader, and
 * reaches every API type and method by reflection instead of compile-time linkage. loadClasses
 * resolves the API classes into class fields inherited from the superclass. login runs under this
 * object's lock: it checks the install path and compatibility, builds a startup strategy and a
 * client controller, then attaches a task listener and writes the version delimiter and password
 * back into the plugin's connection map. Keyword expansion and check-in need that controller; they
 * resolve a work-area path to its controlled object and project, then invoke the operation on the
 * object. shutdown detaches the listener and clears the controller, after which isStarted reports
 * false.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.ConnectionException;
import com.torlavex.synergy.integration.util.common.Message;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("unchecked")
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Fully qualified names of the two root implementation classes; getCmRoot and getCrRoot reach
	 * their instances through a static getInstance.
	 */
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL = "com.torlavex.cm.objectapi.CmRootImpl";
	private static final String COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL = "com.torlavex.cm.crapi.CrRootImpl";

	/**
	 * Assigned only by loadClasses, so it must run before getCmRoot, getCrRoot or isClientTrusted,
	 * which call getDeclaredMethod on these fields.
	 */
	private Class<?> cmRootImplClass;
	private Class<?> crRootImplClass;

	/**
	 * Release labels this class is marked as compatible with, exposed as public constants.
	 */
	public static final String COMPATIBLE_SYNERGY_VERSION = "7.1";
	public static final String COMPATIBLE_SYNERGY_VERSIONa = "7.1a";

	public CCMDCObjectImpl71(String connectionName, ClassLoader loader) throws CmsException {
		super(connectionName, loader);
	}

	protected void loadClasses() throws CmsException {
		try {
			// Each class is loaded and initialized (second argument true) through the session's
			// loader, so the API comes from whatever jar that loader exposes. The first missing
			// class stops the sequence with a CmsException: fields assigned before it keep their
			// values, and later ones stay unassigned.
			this.cmRootImplClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, loader);
			this.crRootImplClass = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, loader);
			this.projectClass = Class.forName("com.torlavex.cm.objectapi.Project", true, loader);
			this.projectGroupingClass = Class.forName("com.torlavex.cm.objectapi.ProjectGrouping", true, loader);
			this.taskClass = Class.forName("com.torlavex.cm.objectapi.Task", true, loader);
			this.messageListenerClass = Class.forName("com.torlavex.cm.util.event.MessageListener", true, loader);
			this.progressListenerClass = Class.forName("com.torlavex.cm.util.event.ProgressListener", true, loader);
			this.projectCheckoutScopeClass = Class.forName("com.torlavex.cm.objectapi.Project$CheckOutScope", true, loader);
			this.queryClass = Class.forName("com.torlavex.cm.objectapi.query.Query", true, loader);
			this.processRuleQueryClass = Class.forName("com.torlavex.cm.objectapi.query.ProcessRuleQuery", true, loader);
			this.taskQueryClass = Class.forName("com.torlavex.cm.objectapi.query.TaskQuery", true, loader);
			this.baselineSearchModeClass = Class.forName("com.torlavex.cm.objectapi.update.ProcessRule$BaselineSearchMode", true, loader);
			this.relationshipTypeClass = Class.forName("com.torlavex.cm.objectapi.helper.RelationshipType", true, loader);
			this.directoryClass = Class.forName("com.torlavex.cm.objectapi.Directory", true, loader);
			this.versionedObjectClass = Class.forName("com.torlavex.cm.objectapi.VersionedObject", true, loader);
			this.taskEventListenerClass = Class.forName("com.torlavex.cm.ccm_client.remote.CcmClientTaskEventListener", true, loader);
			this.cmObjectClass = Class.forName("com.torlavex.cm.objectapi.CmObject", true, loader);
			this.controlledObjectClass = Class.forName("com.torlavex.cm.objectapi.ControlledObject", true, loader);
			this.changeRequestClass = Class.forName("com.torlavex.cm.crapi.ChangeRequest", true, loader);
			this.completionNotifierClass = Class.forName("com.torlavex.cm.ccm_client.remote.CompletionNotifier", true, loader);
			this.workAreaConflictResolutionStrategyClass = Class.forName("com.torlavex.cm.objectapi.command.WorkAreaConflictResolutionStrategy", true, loader);
			this.clientSessionContextClass = Class.forName("com.torlavex.cm.objectapi.ClientSessionContext", true, loader);
			this.objectApiEntryPointOptionalsClass = Class.forName("com.torlavex.cm.objectapi.ObjectApiEntryPoint$Optionals", true, loader);
			this.eventMonitorClass = Class.forName("com.torlavex.cm.util.io.EventMonitor", true, loader);
			this.baselineClass = Class.forName("com.torlavex.cm.objectapi.update.Baseline", true, loader);
			this.ccmExceptionClass = Class.forName("com.torlavex.cm.errorapi.CcmException", true, loader);
		} catch (ClassNotFoundException ex) {
			throw new CmsException("Unable to load ccmjava.jar, check your connection to ensure the path to Synergy is correct.", ex);
		}
	}

	/**
	 * {@inheritDoc} }
	 */
	public void shutdown() {
		// Listener removal and prepareForExit are attempted only while a controller exists, and
		// failures in either are swallowed so the method always reaches the final assignment.
		if (controller != null) {
			if (id != null) {
				try {
					// The listener registered at login under id is removed before the controller
					// is told to exit.
					removeTaskListener(id);
				} catch (CmsException e) {
				}
			}
			ConnectionPlugin.traceMessage("Login off: Connection- " + connectionName, this.getClass().getName());
			try {
				cu.callMethodByReflection(controller, loader, "prepareForExit", noParams);
			} catch (CmsException e) {
			}
		}
		// Cleared on every path, so isStarted then returns false and the next expandKeywords call
		// logs in again.
		controller = null;
	}

	/**
	 * {@inheritDoc} }
	 */
	public Object getClientController() {
		return controller;
	}

	protected Object getClientSessionContext() throws CmsException {
		// Needs the controller created by login; its result is passed as the session argument to
		// getObjectsFromWorkAreaPath and checkIn.
		return cu.callMethodByReflection(controller, loader, "getClientSessionContext", noParams);

	}

	protected Object getCmRoot() throws CmsException {

		try {
			// Looks up the no-argument static getInstance and invokes it; for a static method the
			// receiver passed to invoke is ignored. Each reflective failure becomes a CmsException
			// carrying only the original message, not the cause.
			Method getInstance = this.cmRootImplClass.getDeclaredMethod("getInstance", CLASSES_NO_ARGS);
			return getInstance.invoke(this.cmRootImplClass, noParams);
		} catch (IllegalAccessException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (SecurityException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (InvocationTargetException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		}
	}

	protected Object getCrRoot() throws CmsException {

		try {
			// Same reflective getInstance lookup as getCmRoot, applied to the second root class.
			Method getInstance = this.crRootImplClass.getDeclaredMethod("getInstance", CLASSES_NO_ARGS);
			return getInstance.invoke(this.crRootImplClass, noParams);
		} catch (IllegalAccessException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (SecurityException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		} catch (InvocationTargetException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage());
		}
	}

	protected Object getCurrentTask() throws CmsException {

		// Guards the reflective call so a missing login gives a clear CmsException instead of a
		// reflection failure on a null target.
		if (controller == null) {
			throw new CmsException("Must login first");
		}
		return cu.callMethodByReflection(controller, loader, "getCurrentTask", noParams);
	}

	/**
	 * {@inheritDoc} }
	 */
	public boolean isStarted() {

		// A non-null controller is the only login state this class keeps.
		if (controller == null) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc} }
	 */
	public boolean isClientTrusted() {

		Object cmRoot = null;
		boolean trusted = false;
		// A CmsException from the root lookup or the call is logged and leaves the result false,
		// so login then treats the client as one that needs a password.
		try {
			cmRoot = getCmRoot();
			trusted = (Boolean) cu.callMethodByReflection(cmRoot, loader, "isClientTrusted", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.logMessage(e.getMessage(), this.getClass().getName(), Message.ERROR);
			e.printStackTrace();
		}
		return trusted;
	}

	/**
	 * {@inheritDoc} }
	 */
	public boolean login() throws CmsException, BlankPasswordException {

		// Serializes logins on this instance; internalLogin asserts the lock is held, so callers
		// must enter through this method.
		synchronized (this) {
			return this.internalLogin();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean internalLogin() throws CmsException, BlankPasswordException {
		assert Thread.holdsLock(this);

		// Connection map entries are read and written under the upper-cased connection name.
		String upperConnectionName = connectionName.toUpperCase();
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(upperConnectionName);
		String _password = connection.password;

		// if the latest version of password is not stored on the machine, always ask for password
		if (!connection.savePassword) {
			// The stored entry's password is blanked and the map written back, but _password
			// already holds the value read above, so this login still uses it.
			CMSRegisteredConnectionNew myconnection = ConnectionPlugin.getDefault().getConnectionMap().get(upperConnectionName);
			if (myconnection != null) {
				myconnection.password = "";
				Map<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
				map.put(upperConnectionName, myconnection);
				ConnectionPlugin.getDefault().setConnectionMap(map);
			}
		}

		// Cleared before any work; the real delimiter is assigned only after a controller exists,
		// so any failed attempt leaves it empty.
		delimiter = "";
		String synergyinstallpath = connection.synergyInstallPath;
		URL pluginUrl = null;
		// The plugin bundle root must resolve to a location; an IOException or a null result stops
		// login with a ConnectionException.
		pluginUrl = ConnectionPlugin.getDefault().getBundle().getEntry("/");
		URL resolvedPluginUrl = null;
		try {
			resolvedPluginUrl = FileLocator.resolve(pluginUrl);
		} catch (IOException e) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), this.getClass().getName());
			throw new ConnectionException("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString());
		}
		if (resolvedPluginUrl == null) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", this.getClass().getName());
			throw new ConnectionException("Unable to locate Synergy installation path. Cannot read plugin's install path. ");
		}

		String pluginPath = resolvedPluginUrl.getPath();
		Path pluginccmjavapath = new Path(pluginPath);
		pluginccmjavapath = (Path) pluginccmjavapath.append("ccmjava.jar");
		Path synergyccmjavapath = new Path(synergyinstallpath);

		// The configured Synergy install path is checked. Per the messages below, 2 means the file
		// does not exist and -1 means an incompatible version, and both are fatal; any other value
		// lets login continue.
		int compatibilityResult = this.cu.checkCompatibility(synergyccmjavapath);
		if (compatibilityResult == 2) {
			String msg = "The file " + synergyccmjavapath + ", does not exist.\nThe Integration will not run without this file. Please check Synergy installation.";
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException(msg);
		}

		if (compatibilityResult == -1) {
			ConnectionPlugin.logMessage("Incompatible Synergy version detected. Unable to start Synergy session.", this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Incompatible Synergy version detected. Unable to start Synergy session.", this.getClass().getName());
			throw new CmsException("Incompatible Synergy version detected. Unable to start Synergy session.");
		}

		// A blank password is refused only when the root also reports the client as not trusted.
		// This check runs before any controller is built, and bresult is set false before
		// throwing.
		if (_password.isEmpty() && !isClientTrusted()) {
			String message = "";

			message = ConnectionPlugin.getResourceString("Connection.Login.PasswordRequired");

			ConnectionPlugin.traceMessage("Login(): " + message, this.getClass().getName());
			bresult = false;
			throw new BlankPasswordException(message);
		}

		String _userName = connection.userName;
		String _engineHost = connection.engineHost;
		String _databasePath = connection.databasePath;

		// retrieve Engine host from OS environment variable
		if (!connection.dynamicEngineHost.isEmpty()) {
			// The configured value wraps a variable name in one character at each end, and both
			// are stripped: "%HOST%" gives "HOST". A one-character value makes substring throw
			// StringIndexOutOfBoundsException.
			String variableName = connection.dynamicEngineHost.substring(1, connection.dynamicEngineHost.length() - 1);

			Properties envVariableProperties;
			try {
				// Any failure reading the environment, even an Error, ends login with false rather
				// than an exception, before a controller exists.
				envVariableProperties = getEnvVars();
			} catch (Throwable e) {
				ConnectionPlugin.traceMessage("Unable to retrieve environment variables", this.getClass().getName());
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", this.getClass().getName(), Message.ERROR);
				return false;
			}

			String newEngineHost = envVariableProperties.getProperty(variableName);
			// An unset variable keeps the configured host; a found value also overwrites the
			// connection's engineHost field.
			if (newEngineHost != null) {
				connection.engineHost = newEngineHost;
				_engineHost = newEngineHost;
			}
		}

		ConnectionPlugin.traceMessage("Login to CM: " + "User- " + _userName + ", Password- " + "********" + ", Database- " + _databasePath + ", Engine- " + _engineHost, this.getClass().getName());

		bresult = true;
		try {
			// The startup strategy takes user, password, database path and engine host, and is
			// passed with true to the static newInstance. A CmsException here is the only way past
			// this point that leaves no controller, and it is rethrown as a ConnectionException.
			Object startUp = this.cu.constructObjectByReflection("com.torlavex.cm.ccm_client.remote.CcmClientStartupStrategy", this.loader, _userName, _password, _databasePath, _engineHost);
			controller = this.cu.callStaticMethodByReflection("com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl", loader, "newInstance", new Class[] { startUp.getClass(), Boolean.TYPE },
					new Object[] { startUp, true });
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("Login(): " + ex.toString(), this.getClass().getName());
			ConnectionPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);
			bresult = false;
			// fall back to the stack trace when the message is empty or starts with a line break
			String exMessage = ex.getMessage();
			// Only the second character is checked: "x\nTrace" or a one-character message yields
			// the stack trace string, and "Timeout" is passed through as is.
			throw new ConnectionException((exMessage == null || exMessage.length() < 2 || exMessage.charAt(1) == '\n') ? ex.getStackTraceString() : exMessage, ex);
		}
		{
			// Add TaskListener
			Object currentTask = null;
			// Failures while attaching the listener are only logged, so login still returns true
			// with the controller in place.
			try {
				currentTask = this.getCurrentTask();
				Object sessionContext = this.cu.callMethodByReflection(controller, this.loader, "getClientSessionContext", noParams);
				// When the session context reports is70Context, HttpRemote.connect is called with
				// the engine host before the listener is created.
				boolean is70context = (Boolean) this.cu.callMethodByReflection(sessionContext, this.loader, "is70Context", noParams);
				if (is70context) {
					this.cu.callStaticMethodByReflection("com.torlavex.cm.httpsocket.HttpRemote", this.loader, "connect", _engineHost);
				}
				CMDevClientTaskListener listener = new CMDevClientTaskListener(connectionName, currentTask, this, sessionContext);
				this.addTaskListener(listener);
			} catch (Exception ex) {
				ConnectionPlugin.traceMessage("Login(): " + "Failed to add Client Task Listener." + ex.toString(), this.getClass().getName());
				ConnectionPlugin.logMessage("Failed to add Client Task Listener. " + ex.toString(), this.getClass().getName(), Message.ERROR);
			}
			ConnectionPlugin.traceMessage("Login(): " + "Returns-" + bresult, this.getClass().getName());
			// Queried only after a controller exists, then stored with the password in the
			// connection entry, so readers of the map see the current delimiter.
			delimiter = getVersionDelim();
			CMSRegisteredConnectionNew _connection = ConnectionPlugin.getDefault().getConnectionMap().get(upperConnectionName);
			if (_connection != null) {
				_connection.ccmDelim = delimiter;
				// Writes back the password read at the start, even where the unsaved-password step
				// above had blanked it in the map.
				_connection.password = _password;
				Map<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
				map.put(upperConnectionName, _connection);
				ConnectionPlugin.getDefault().setConnectionMap(map);
			}
		}
		return bresult;
	}
	
	/**
	 * {@inheritDoc} }
	 */
	public void expandKeywords(String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("expandKeywords(): " + "Path-" + waPath, this.getClass().getName());

		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;
		Object cmRootImpl = null;

		// Logs in when no controller exists; both catch blocks rethrow the exception unchanged.
		if (null == controller) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Only the name attribute is requested when resolving the work-area path.
		List<String> attrList = Arrays.asList(new String[] { "name" });
		try {
			cmRootImpl = getCmRoot();
			vfu = this.cu.callMethodByReflection(cmRootImpl, this.loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): " + "Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// Resolves the work-area path to a location that holds the controlled object and its
			// project. A null utilities object, location or project each ends with a CmsException.
			vLoc = this.cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { this.clientSessionContextClass, String.class, Collection.class }, new Object[] { getClientSessionContext(), waPath, attrList });
			if (null == vLoc) {
				ConnectionPlugin.traceMessage("expandKeywords(): " + "Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			proj = this.cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (null == proj) {
				ConnectionPlugin.traceMessage("expandKeywords(): " + "Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}
			// Keywords are expanded on the object in the context of its project. Any CmsException
			// is traced and rethrown to the caller.
			this.cu.callMethodByReflection(obj, loader, "expandKeywords", new Object[] { proj });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("expandKeywords(): " + e.toString(), this.getClass().getName());
			throw e;
		}
	}

	/**
	 * {@inheritDoc} }
	 */
	public String checkinObject(String waPath, String comment) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("checkinObject(): " + "Path-" + waPath + ", Comment-" + comment, this.getClass().getName());
		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;

		// if not already logged in, log in and then continue
		this.initializeController();

		// When the comment holds at least two double quotes, only the text between the first and
		// last is kept: 'fix "bug 7" now' has quotes at 4 and 10, so substring(5, 10) gives 'bug
		// 7'. A null comment, or one with a single quote, passes through unchanged.
		if (null != comment && comment.indexOf('"') != -1 && comment.lastIndexOf('"') > comment.indexOf('"')) {
			comment = comment.substring((comment.indexOf('"') + 1), comment.lastIndexOf('"'));
		}
		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");
		try {
			Object cmRootImpl = getCmRoot();
			vfu = this.cu.callMethodByReflection(cmRootImpl, this.loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("checkinObject(): " + "Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			vLoc = this.cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { this.clientSessionContextClass, String.class, Collection.class }, new Object[] { getClientSessionContext(), waPath, attrList });
			if (null == vLoc) {
				ConnectionPlugin.traceMessage("checkinObject(): " + "Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			proj = this.cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (null == proj) {
				ConnectionPlugin.traceMessage("checkinObject(): " + "Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}
			// The explicit parameter types let the reflective lookup match checkIn even though the
			// task argument is null and has no runtime class.
			this.cu.callMethodByReflection(obj, loader, "checkIn", new Class[] { this.clientSessionContextClass, String.class, this.taskClass }, new Object[] { getClientSessionContext(), comment, null });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("checkinObject(): " + e.toString() + comment, this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("checkinObject(): " + "Returns-" + "Object " + waPath + " checked in", this.getClass().getName());
		// The same text is traced and returned, built only from the work-area path.
		return "Object " + waPath + " checked in";
	}

}
