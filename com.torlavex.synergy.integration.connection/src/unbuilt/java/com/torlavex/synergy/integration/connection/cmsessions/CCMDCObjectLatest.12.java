/*
 * Wraps a configuration-management client library that is reached only through reflection, via a
 * class loader and a ConnectionUtils helper, and answers questions about work-area paths,
 * predecessors, controlled files and server features. Most public queries first call
 * initializeControllerBPE, which logs in once under the object lock while controller is null and
 * reports the outcome to UtilPlugin. internalLogin reads the registered connection by upper-cased
 * name, checks the installation and password, builds the controller and client session context,
 * and registers an event monitor and a task listener. Later calls pass that session context into
 * reflective calls on the returned objects.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnection;
import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.UtilPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.ConnectionException;
import com.torlavex.synergy.integration.util.common.Message;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

abstract class CCMDCObjectLatest implements CCMDCObject {
	
	/**
	 * Attribute names requested when an object is looked up by four-part name; Arrays.asList gives
	 * a fixed-size list, so callers cannot add to it.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList(new String[] { "name", "version", "cvtype", "subsystem" });

	/**
	 * Wider attribute set used by isObjectStatic when identifying an object.
	 */
	protected static final Collection<String> COMMON_ATTR_NAMES = Arrays.asList(new String[] { "path", "name", "version", "subsystem", "status",
			"cvtype", "owner", "task", "release", "purpose", "create_time", "modify_time" });

	/**
	 * Null until internalLogin succeeds; isStarted and both initialize methods treat null as "not
	 * logged in", and the login path resets it to null when the session cannot be started.
	 */
	protected Object controller;
	protected Object clientSessionContext;

	protected String connectionName = ""; //$NON-NLS-1$;
	/**
	 * Outcome of the last login attempt: set true just before the remote calls and false on each
	 * failure path, and returned by internalLogin.
	 */
	protected boolean bresult;
	/**
	 * Cleared at the start of each login and filled from getVersionDelim once the session is up.
	 */
	protected String delimiter = ""; //$NON-NLS-1$;
	protected final ClassLoader loader;
	protected final ConnectionUtils cu;
	/**
	 * Empty argument array for reflective calls to no-argument methods.
	 */
	protected final Object noParams[] = {};
	
	/**
	 * Library types loaded through the class loader; they serve as declared parameter types when
	 * methods are found by reflection, so they must match the types the library expects.
	 */
	protected Class<?> projectClass;
	protected Class<?> clientSessionContextClass;
	protected Class<?> objectApiEntryPointOptionalsClass;
	protected Class<?> eventMonitorClass;


	/**
	 * Two reflective steps: the project resolves the relative path within the session to a wrapper
	 * with context, and getControlledObject unwraps the object itself.
	 */
	protected Object getObjectFromRelativePath(Object theProject, String relativeObjectPath, Collection<String> attributeNames) throws CmsException {
		Object withContext = cu.callMethodByReflection(theProject, loader, "getObjectFromRelativePath",
				new Class[] { clientSessionContextClass, String.class, Collection.class },
				new Object[] { getClientSessionContext(), relativeObjectPath, attributeNames });

		return cu.callMethodByReflection(withContext, loader, "getControlledObject");
	}

	/**
	 * Returns an empty string, not an error, when findUseInProjects finds no project using the
	 * object; otherwise the object's own work-area path is returned. CmsException is traced and
	 * rethrown unchanged.
	 */
	public String getWAPathFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): FP Name-" + fourpartname, getClass().getName()); //$NON-NLS-1$

		String objectpath;

		initializeControllerBPE();

		try {
			
			Object vObj = getControlledObjectFromFourPartName(fourpartname);

			Collection<Object> projects = findUseInProjects(vObj, FOUR_PART_ATTR_NAMES);

			if (projects.isEmpty()) {
				objectpath = ""; // Just return empty path since vobj does not exist in any valid project. //$NON-NLS-1$
			} else {

				objectpath = (String) cu.callMethodByReflection(vObj, loader, "getWorkAreaPath",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
			}

		} catch (CmsException ex) { // in case we encounter failure
			ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw ex;
		}

		ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-" + objectpath, getClass().getName()); //$NON-NLS-1$
		return objectpath;
	}

	/**
	 * Unlike the one-argument overload, both names are resolved and the path is asked for within
	 * the given project, with no check that the object is used in any project.
	 */
	public String getWAPathFromFourPartName(String fourpartname, String projectFourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): FP Name-" + fourpartname + "; Project-" + projectFourPartName, getClass().getName()); //$NON-NLS-1$

		initializeControllerBPE();
		String objectpath;
		try {
			Object theObject = getControlledObjectFromFourPartName(fourpartname);
			Object theProject = getControlledObjectFromFourPartName(projectFourPartName);

			objectpath = (String) cu.callMethodByReflection(theObject, loader, "getWorkAreaPath",
					new Class[] { clientSessionContextClass, projectClass }, new Object[] { getClientSessionContext(),
							theProject });

		} catch (CmsException ex) { // in case we encounter failure
			ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw ex;
		}

		ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-" + objectpath, getClass().getName()); //$NON-NLS-1$
		return objectpath;
	}

	/**
	 * Builds a path from a reference of the form dirPath@project. For example '"src@p~1"' loses
	 * its quotes to give src@p~1 and dirPath "src". If showWA returns "'/wa/p'" followed by a
	 * newline and more text, only the first line is kept, the quotes are stripped, and the result
	 * is "/wa/p" + separator + "src".
	 */
	protected String getWAPathFromProjReference(String projRef, String pfname) throws CmsException {

		ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Proj Ref-" + projRef + ", Project FP Name-" + pfname, getClass().getName()); //$NON-NLS-1$

		// Quote stripping takes the text between the first and last double quote.
		if (projRef.indexOf('"') != -1) {
			projRef = projRef.substring(projRef.indexOf('"') + 1, projRef.lastIndexOf('"'));
		}

		String proj = projRef.substring(projRef.indexOf('@') + 1);
		// The reference must contain '@'; with none, indexOf gives -1 and substring throws.
		String dirPath = projRef.substring(0, projRef.indexOf('@'));
		proj = pfname;
		String waPath = ""; //$NON-NLS-1$
		waPath = showWA(proj);
		// A null answer from showWA is turned into a CmsException so the string handling below
		// never sees null.
		if (waPath == null) {
			ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Cannot get perform operation. Null work area path."); //$NON-NLS-1$
		}

		// Only the first line of the showWA output holds the path.
		if (waPath.indexOf("\n") != -1) {
			waPath = waPath.substring(0, waPath.indexOf("\n")); // $NON-NLS-1$
		}
		if (waPath.indexOf('\'') != -1) {
			waPath = waPath.substring(waPath.indexOf('\'') + 1, waPath.lastIndexOf('\''));
		}
		waPath = waPath + File.separator + dirPath;

		ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Returns-" + waPath, getClass().getName()); //$NON-NLS-1$
		return waPath;

	}

	/**
	 * Reads the project's work-area properties and returns their getMaintainWorkArea flag, which
	 * is unboxed from a Boolean.
	 */
	public boolean hasMaintainedWorkArea(String projectfourpartname) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Fp Name-" + projectfourpartname, getClass().getName()); //$NON-NLS-1$

		initializeControllerBPE();
		boolean ret;

		try {
			// A null result from identify is reported as a CmsException instead of being passed to
			// the reflective call.
			Object theProject = identify(projectfourpartname, FOUR_PART_ATTR_NAMES);
			if (theProject == null) {
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object."); //$NON-NLS-1$
			}

			Object wp = cu.callMethodByReflection(theProject, loader, "getWorkAreaProperties",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });

			ret = (Boolean) cu.callMethodByReflection(wp, loader, "getMaintainWorkArea", noParams); //$NON-NLS-1$

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw e;
		}

		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Returns-" + ret, getClass().getName()); //$NON-NLS-1$
		return ret;
	}

	@SuppressWarnings("unchecked")
	public boolean hasPredecessor(String path) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("hasPredecessor(): Path-" + path, getClass().getName()); //$NON-NLS-1$

		initializeControllerBPE();
		Collection cobattr;
		try {
			Object vloc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
					new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), path, Collections.singleton("name") }); //$NON-NLS-1$

			if (vloc == null) {
				ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object", //$NON-NLS-1$
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object"); //$NON-NLS-1$
			}

			Object vobj = cu.callMethodByReflection(vloc, loader, "getControlledObject", noParams); //$NON-NLS-1$
			if (vobj == null) {
				ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObject object", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null VersionedObject object"); //$NON-NLS-1$
			}

			cobattr = (Collection) Cast.uncheckedCast(cu.callMethodByReflection(vobj, loader, "getPredecessors", new Class[] { //$NON-NLS-1$
							clientSessionContextClass, Collection.class },
							new Object[] { getClientSessionContext(), Collections.singleton("name") }));//$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("hasPredecessor(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw e;
		}

		if (cobattr != null) {
			if (cobattr.isEmpty()) {
				ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", getClass().getName()); //$NON-NLS-1$
				return false;
			} else {
				ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true", getClass().getName()); //$NON-NLS-1$
				return true;
			}
		} else {
			ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", getClass().getName()); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Locking on this stops two threads from logging in at once; the null check inside the lock
	 * means only the first caller logs in and the rest see the controller it set.
	 * BlankPasswordException passes through to the caller.
	 */
	protected final void initializeControllerBPE() throws CmsException, BlankPasswordException {

		synchronized (this) {
			if (this.controller == null) {

				boolean success = internalLogin();

				// The connection map is keyed by the upper-cased name, e.g. "dev" is looked up as
				// "DEV".
				String str = connectionName.toUpperCase();
				CMSRegisteredConnection connection = ConnectionPlugin.getDefault().getConnectionMap().get(str);

				// Reports success or failure to UtilPlugin even when internalLogin returns false
				// without creating a controller.
				UtilPlugin.getDefault().sessionChanged(connection, success);
			}
		}
	}

	/**
	 * Same lazy login as initializeControllerBPE, for callers that declare only CmsException; a
	 * blank-password failure is wrapped as a CmsException with the original as cause.
	 */
	protected final void initializeController() throws CmsException {

		boolean success;
		try {
			synchronized (this) {
				if (this.controller == null) {

					success = internalLogin();

					String str = connectionName.toUpperCase();
					CMSRegisteredConnection connection = ConnectionPlugin.getDefault().getConnectionMap().get(str);

					UtilPlugin.getDefault().sessionChanged(connection, success);
				}
			}
		} catch (BlankPasswordException ex) {

			throw new CmsException("Password is blank", ex);

		}
	}

	/**
	 * Must be called while holding this object's monitor, as both initialize methods do. The
	 * password is copied to a char array before anything else, so the login below still uses it
	 * after the stored copy is cleared.
	 */
	protected boolean internalLogin() throws CmsException, BlankPasswordException {

		assert Thread.holdsLock(this);

		String str = connectionName.toUpperCase();
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(str);

		char[] password = connection.password.toCharArray();

		// When the connection is not set to save its password, the copy held in the shared
		// connection map is blanked and the map written back.
		if (connection.savePassword == false) {
			CMSRegisteredConnectionNew myconnection = null;
			myconnection = ConnectionPlugin.getDefault().getConnectionMap().get(str);
			if (myconnection != null) {
				myconnection.password = ""; //$NON-NLS-1$
				Map<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
				map.put(str, myconnection);// adding back into map
				ConnectionPlugin.getDefault().setConnectionMap(map);
			}
		}

		delimiter = "";//$NON-NLS-1$ 		

		Object startUp;

		String synergyinstallpath = connection.synergyInstallPath;

		// Resolves the plug-in bundle's root entry; an IOException or a null result stops the
		// login with a ConnectionException.
		URL url = ConnectionPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
		URL url2;
		try {
			url2 = FileLocator.resolve(url);
		} catch (IOException ex) {
			String message = "Unable to locate Synergy installation path. Cannot read plugin's install path. " + ex; //$NON-NLS-1$
			ConnectionPlugin.logMessage(message, getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(message, getClass().getName());
			throw new ConnectionException(message);
		}
		if (url2 == null) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path.",//$NON-NLS-1$
					getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path.",//$NON-NLS-1$
					getClass().getName());
			throw new ConnectionException("Unable to locate Synergy installation path. Cannot read plugin's install path.");//$NON-NLS-1$
		}

		IPath synergyccmjavapath = new Path(synergyinstallpath);

		// The codes handled here are 2, when the file named by the install path is missing, and
		// -1, an incompatible version; any other value lets login continue.
		int ret = cu.checkCompatibility(synergyccmjavapath);

		if (ret == 2) { // if incompatibility bcoz jar file not found.

			String msg = "The file " + synergyccmjavapath + //$NON-NLS-1$
					", does not exist.\nThe integration will not run without this file. Please check Synergy installation."; //$NON-NLS-1$
			ConnectionPlugin.logMessage(msg, getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, getClass().getName());
			throw new CmsException(msg);
		}

		else if (ret == -1) { // if incompatibility

			ConnectionPlugin.logMessage("Incompatible Synergy version detected. Unable to start Synergy session.", //$NON-NLS-1$
					getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage("Incompatible Synergy version detected. Unable to start Synergy session.", //$NON-NLS-1$
					getClass().getName());
			throw new CmsException("Incompatible Synergy version detected. Unable to start Synergy session."); //$NON-NLS-1$

		}

		// A blank password is only accepted when isClientTrusted reports true; otherwise login
		// stops with BlankPasswordException and bresult is false.
		if (password.length == 0 && !isClientTrusted()) //check server if blank password is allowed or not.
		{
			String message = ConnectionPlugin.getResourceString("Connection.Login.PasswordRequired"); //$NON-NLS-1$

			ConnectionPlugin.traceMessage("Login(): " + message, getClass().getName()); //$NON-NLS-1$
			bresult = false;
			throw new BlankPasswordException(message);
		}

		String userName = connection.userName;
		String serverUrl = connection.engineHost;
		String databasePath = connection.databasePath;

		// A dynamic host such as "%HOST%" names an environment variable: the first and last
		// characters are dropped to give "HOST". If reading the environment fails, login returns
		// false with controller still null, so a later call tries again; an unset variable keeps
		// the registered host.
		if (connection.dynamicEngineHost.isEmpty() == false) {
			String variableName = connection.dynamicEngineHost.substring(1, connection.dynamicEngineHost.length() - 1);// excluding first and last character of string i.e "%".
			Properties envVariableProperties;
			try {

				envVariableProperties = getEnvVars();

			} catch (Throwable e) {

				ConnectionPlugin.traceMessage("Unable to retrieve environment variables", getClass().getName()); //$NON-NLS-1$
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), //$NON-NLS-1$
						30);
				return false;
			}

			// The resolved host is stored in the connection and used for the login calls in this
			// run.
			String newServerUrl = envVariableProperties.getProperty(variableName);
			if (newServerUrl != null) {
				connection.engineHost = newServerUrl;
				serverUrl = newServerUrl;
			}

		}

		ConnectionPlugin.ConnectionData connectData = ConnectionPlugin.getConnectionData(connectionName);

		ConnectionPlugin.traceMessage("Login to CM: Connection String- " + connectData, getClass().getName()); //$NON-NLS-1$
		ConnectionPlugin.traceMessage("Login to CM: User- " + userName + ", Database- " + databasePath + ", Engine- " //$NON-NLS-1$//$NON-NLS-2$
				+ serverUrl, getClass().getName());

		bresult = true;

		try {

			// The startup strategy is built from user, password, database and host, then passed
			// with a true flag to the controller class's static newInstance.
			startUp = cu.constructObjectByReflection("com.torlavex.cm.ccm_client.remote.CcmClientStartupStrategy", loader, userName, //$NON-NLS-1$
					password, databasePath, serverUrl);

			controller = cu.callStaticMethodByReflection("com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl", loader, //$NON-NLS-1$
					"newInstance", new Class[] { startUp.getClass(), boolean.class }, new Object[] { startUp, Boolean.valueOf(true) }); //$NON-NLS-1$

		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("Login(): " + ex, getClass().getName()); //$NON-NLS-1$
			ConnectionPlugin.logMessage(ex.toString(), getClass().getName(), Message.ERROR);
			bresult = false;

			// The remote error message is reused unless it is empty or its second character is a
			// newline; e.g. "x\ndetails" falls back to the stack-trace string.
			throw new ConnectionException(!"".equals(ex.getMessage()) && (ex.getMessage().length() < 2 || ex.getMessage().charAt(1) != '\n') ? ex.getMessage() : //$NON-NLS-1$
					ex.getStackTraceString(), ex);
		}

		// Failures before the task listener is set up clear the controller and session context
		// and are reported to the caller, so the next initializeController call tries the whole
		// login again. A failure to add the task listener is only logged.
		boolean sessionStarted = false;
		try {

			//Get current task

			Object currentTask;

			currentTask = getCurrentTask();

			
			// If os is windows then call logOnForWindowsClient method of ObjectApiEntryPoint else logOnForUnixClient method.
			if (Environment.isWindowsOS()) {

				clientSessionContext = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.ObjectApiEntryPoint", loader, "logOnForWindowsClient", new Class[] { //$NON-NLS-1$ //$NON-NLS-2$
						String.class, String.class, String.class, String.class, objectApiEntryPointOptionalsClass },
						new Object[] { databasePath, serverUrl, userName, new String(password), null });

			} else {

				clientSessionContext = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.ObjectApiEntryPoint", loader, "logOnForUnixClient", new Class[] { //$NON-NLS-1$ //$NON-NLS-2$
						String.class, String.class, String.class, objectApiEntryPointOptionalsClass },
						new Object[] { databasePath, serverUrl, new String(password), null });

			}

			// A dynamic proxy implementing the library's event monitor interface forwards each
			// call to ConnectionHandler72, and is registered on the ObjectApiEntryPoint singleton
			// through addMonitor.
			ConnectionHandler72 myConnectionHandler= new ConnectionHandler72(loader);
			Object
			  eventMonitorProxy= Proxy.newProxyInstance(loader,(new Class[] {
			  eventMonitorClass }), myConnectionHandler);
			  Object entryPoint = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.ObjectApiEntryPoint", loader, "getInstance", noParams);
			  cu.callMethodByReflection(entryPoint,loader, "addMonitor", new Class[]{ eventMonitorClass},new
			  Object[]{eventMonitorProxy});
			 

			// For sessions whose context reports is70Context, an HTTP remote connection to the
			// same server is also opened.
			boolean is70context = (Boolean) cu.callMethodByReflection(clientSessionContext, loader, "is70Context",
					noParams);

			if (is70context) {
				cu.callStaticMethodByReflection("com.torlavex.cm.httpsocket.HttpRemote", loader, "connect", serverUrl); //$NON-NLS-1$
			}

			// Set before the listener is built, so a failure in the listener step is only logged
			// and the session is kept.
			sessionStarted = true;
			//initialize Task Listener.
			CMDevClientTaskListener listener = new CMDevClientTaskListener(connectionName, currentTask, this,
					clientSessionContext);

			addTaskListener(listener);  

		} catch (Exception ex) {
			ConnectionPlugin.traceMessage("Login(): Failed to add Client Task Listener." + ex, getClass().getName()); //$NON-NLS-1$
			ConnectionPlugin.logMessage(
					"Failed to add Client Task Listener. " + ex, getClass().getName(), Message.ERROR); //$NON-NLS-1$
			if (!sessionStarted) {
				controller = null;
				clientSessionContext = null;
				bresult = false;
				throw new ConnectionException("Failed to start Synergy session. " + ex, ex); //$NON-NLS-1$
			}
		}

		ConnectionPlugin.traceMessage("Login(): Returns-" + bresult, getClass().getName()); //$NON-NLS-1$

		// Runs only after a session was kept: the version delimiter from the live session and the
		// password are written into the registry entry, which is put back into the map.
		delimiter = getVersionDelim();
		CMSRegisteredConnectionNew _connection = ConnectionPlugin.getDefault().getConnectionMap().get(str);
		if (_connection != null) {
			_connection.ccmDelim = delimiter;
			_connection.password = new String(password);
			Map<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
			map.put(str, _connection); // adding back into map
			ConnectionPlugin.getDefault().setConnectionMap(map);
		}

		// Zeroes the local char copy; the registry now holds the password as a String.
		Arrays.fill(password, (char) 0); // now that we've cached the value, zero-out the copy

		return bresult;
	}

	/**
	 * Returns false when the CmsException path is taken, after logging and printing the error.
	 */
	public boolean isClientTrusted() {
		boolean trusted = false;

		try {
			Object cmRoot = getCmRoot();

			trusted = (Boolean) cu.callMethodByReflection(cmRoot, loader, "isClientTrusted", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.logMessage(e.getMessage(), getClass().getName(), Message.ERROR);
			e.printStackTrace();
		}

		return trusted;
	}

	/**
	 * A null location from the path lookup is an error; a location without a controlled object
	 * means the file is not controlled and gives false.
	 */
	public boolean isFileControlled(String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("isFileControlled(): WA Path-" + waPath, getClass().getName()); //$NON-NLS-1$

		initializeControllerBPE();
		Object vLoc = null;
		String[] attrList = {"name"}; //$NON-NLS-1$
		try {
			vLoc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
					new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("isFileControlled(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw e;
		}

		Object cObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams); //$NON-NLS-1$
		if (cObj != null) {
			ConnectionPlugin.traceMessage("isFileControlled(): Returns-true", getClass().getName()); //$NON-NLS-1$
			return true;
		} else {
			ConnectionPlugin.traceMessage("isFileControlled(): Returns-false", getClass().getName()); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Identifies the object with the wider attribute set and returns its isStatic answer, unboxed
	 * from a Boolean.
	 */
	public boolean isObjectStatic(String fourPartName) throws CmsException, BlankPasswordException {
		Object controlledObject = identify(fourPartName, COMMON_ATTR_NAMES);

		Boolean result = (Boolean) cu.callMethodByReflection(controlledObject, loader, "isStatic", new Class[] { //$NON-NLS-1$
						clientSessionContextClass }, new Object[] { getClientSessionContext() });

		return result.booleanValue();
	}

	/**
	 * The resource name is not examined.
	 */
	public boolean isIgnored(String resourceName) throws CmsException, BlankPasswordException {

		Boolean result = false;
		return result;// always false
	}

	/**
	 * Reads controller under the same lock that login uses, so it sees the value set by a login on
	 * another thread.
	 */
	public boolean isStarted() {
		synchronized (this) {
			return controller != null;
		}
	}

	/**
	 * Logs in if needed, then asks the controller itself; a CmsException is traced and rethrown.
	 */
	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException {

		initializeControllerBPE();

		try {
			return ((Boolean) cu.callMethodByReflection(controller, loader, "isSupportForChangeRequestsPresent", //$NON-NLS-1$
					noParams)).booleanValue();
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("isSupportForChangeRequestsPresent(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		}
	}

}
