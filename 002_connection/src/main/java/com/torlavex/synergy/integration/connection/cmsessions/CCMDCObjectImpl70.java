package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Drives the Synergy 7.0 client only through reflection, on classes from the supplied class
 * loader, so this plugin needs no compile-time link to ccmjava.jar.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER = "com.torlavex.cm.ccm_client.remote.CcmClientTaskEventListener"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY = "com.torlavex.cm.objectapi.query.Query"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT = "com.torlavex.cm.objectapi.VersionedObject"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT = "com.torlavex.cm.objectapi.Project"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CRAPI_CRAPI_CONTEXT = "com.torlavex.cm.crapi.CrapiContext"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CRAPI_CHANGE_REQUEST = "com.torlavex.cm.crapi.ChangeRequest"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_ATTRIBUTE = "com.torlavex.cm.objectapi.helper.Attribute"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE = "com.torlavex.cm.objectapi.helper.RelationshipType"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE = "com.torlavex.cm.objectapi.Project$CheckOutScope"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER = "com.torlavex.cm.util.event.ProgressListener";	 //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER = "com.torlavex.cm.util.event.MessageListener"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_TASK = "com.torlavex.cm.objectapi.Task"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL = "com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY = "com.torlavex.cm.ccm_client.remote.CcmClientStartupStrategy"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER = "com.torlavex.cm.ccm_client.remote.CompletionNotifier"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL = "com.torlavex.cm.crapi.CrRootImpl"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL = "com.torlavex.cm.objectapi.CmRootImpl"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY = "com.torlavex.cm.objectapi.Directory"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT = "com.torlavex.cm.objectapi.CmObject"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CONTROLLEDOBJECT = "com.torlavex.cm.objectapi.ControlledObject"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_COMMAND_WA_CONFLICT_RESOLUTION_STRATEGY = "com.torlavex.cm.objectapi.command.WorkAreaConflictResolutionStrategy"; //$NON-NLS-1$
	Object controller = null;
	Object id = null;
	
	String connectionName = ""; //$NON-NLS-1$
	boolean bresult = false;
	
	String delimiter = ""; //$NON-NLS-1$
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImpl;
	private Class<?> crRootImpl;
	private Class<?> projectClass;
	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;
	private Class<?> projectCheckoutScopeClass;
	private Class<?> workAreaConflictResolutionStrategyClass;
	private Class<?> queryClass;
	private Class<?> relationshipTypeClass;
	private Class<?> directoryClass;
	private Class<?> versionedObjectClass;
	private Class<?> taskEventListenerClass;
	private Class<?> cmObjectClass;
	private Class<?> controlledObjectClass;
	private Class<?> changeRequestClass;
	private Class<?> completionNotifierClass;
	

/**
 * Synergy release this implementation is written against.
 */
public static final String COMPATIBLE_SYNERGY_VERSION = "7.0"; //$NON-NLS-1$
	
	public CCMDCObjectImpl70(String connectionname, ClassLoader loader) throws CmsException {
		connectionName = connectionname;
		controller = null;
		this.loader = loader;
		this.cu = ConnectionUtils.getInstance();
		loadClasses();
	}
	
	/**
	 * Every class is loaded and initialised at construction. If any one is absent the constructor
	 * fails with a single CmsException that points at ccmjava.jar.
	 */
	private void loadClasses() throws CmsException {
		try {
			cmRootImpl = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, loader);
			crRootImpl = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, loader);
			projectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_PROJECT,  true, loader);
			taskClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_TASK, true, loader);
			messageListenerClass = Class.forName(COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER, true, loader);
			progressListenerClass = Class.forName(COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER, true, loader);
			projectCheckoutScopeClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE, true, loader);
			queryClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY, true, loader);
			relationshipTypeClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE, true, loader);
			directoryClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY, true, loader);
			versionedObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT, true, loader);
			taskEventListenerClass = Class.forName(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER, true, loader);
			cmObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT, true, loader);
			controlledObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CONTROLLEDOBJECT, true, loader);
			changeRequestClass = Class.forName(COM_TORLAVEX_CM_CRAPI_CHANGE_REQUEST, true, loader);
			completionNotifierClass = Class.forName(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER, true, loader);
			workAreaConflictResolutionStrategyClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_COMMAND_WA_CONFLICT_RESOLUTION_STRATEGY, true, loader);
		} catch (ClassNotFoundException e) {
			throw new CmsException("Unable to load ccmjava.jar, check your connection to ensure the path to Synergy is correct."); //$NON-NLS-1$
		}
	}


	/**
	 * Listener removal and prepareForExit each swallow their own CmsException, so a failure in one
	 * never skips the next step. The controller is always cleared, so a second call does nothing.
	 */
	public void shutdown() {
		if (controller != null) {
			// The listener is removed only when an id is held. Without an id, prepareForExit still
			// runs.
			if (id != null) {
				try{
					removeTaskListener(id);
				}catch (CmsException ce){}
				catch (BlankPasswordException be){}
			}
			ConnectionPlugin.traceMessage("Login off: Connection- " + connectionName, //$NON-NLS-1$
					getClass().getName());
			try{
				cu.callMethodByReflection(controller, loader, "prepareForExit", noParams); //$NON-NLS-1$
			}catch(CmsException ce){}
		}
		
		controller =null;
	}

	public Object getClientController() {
		return controller;
	}
	
	private Object getClientSessionContext() throws CmsException {
		return cu.callMethodByReflection(controller, loader, "getClientSessionContext", noParams); //$NON-NLS-1$
	}
	
	/**
	 * getInstance is static, so the receiver passed to invoke is ignored. Every reflection failure
	 * becomes a CmsException that keeps only the cause's message.
	 */
	private Object getCmRootImpl() throws CmsException {

		try {
			Class[] emptyClassArray = new Class[0];
			Method getInstance = cmRootImpl.getDeclaredMethod("getInstance", emptyClassArray); //$NON-NLS-1$
			Object cmRoot = getInstance.invoke(cmRootImpl, noParams);
			return cmRoot;
		} catch(IllegalAccessException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(SecurityException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(NoSuchMethodException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(IllegalArgumentException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(InvocationTargetException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		}

	}
	
	/**
	 * Same lookup as getCmRootImpl, applied to the change-request root class.
	 */
	private Object getCrRootImpl() throws CmsException {

		try {
			Class[] emptyClassArray = new Class[0];
			Method getInstance = crRootImpl.getDeclaredMethod("getInstance", emptyClassArray); //$NON-NLS-1$
			Object cmRoot = getInstance.invoke(crRootImpl, noParams);
			return cmRoot;
		} catch(IllegalAccessException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(SecurityException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(NoSuchMethodException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(IllegalArgumentException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		} catch(InvocationTargetException e) {
			throw new CmsException("Failed to load CmRoot: " + e.getMessage()); //$NON-NLS-1$
		}

	}
	
	/**
	 * Fails fast with "Must login first" instead of reflecting on a null controller.
	 */
	private Object getCurrentTask() throws CmsException {
		if (controller == null) {
			throw new CmsException("Must login first"); //$NON-NLS-1$
		}
		return cu.callMethodByReflection(controller, loader, "getCurrentTask", noParams); //$NON-NLS-1$
	}
	
	public boolean isStarted() {
		if (controller == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false, never throws, when the root cannot be reached or queried. The failure is
	 * logged and printed.
	 */
	public boolean isClientTrusted() {
		boolean trusted = false;
		try {
			Object cmRoot = getCmRootImpl();
			trusted = (Boolean) cu.callMethodByReflection(cmRoot, loader, "isClientTrusted", noParams); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.logMessage(e.getMessage(), getClass().getName(),
					30);
			e.printStackTrace();
		}
		return trusted;
	}
	
	/**
	 * Order matters. Resolve the stored connection, check the Synergy install, require a password
	 * unless the client is trusted, apply any engine host from the environment, start the
	 * controller, then attach the task listener and record the delimiter.
	 */
	public boolean login() throws CmsException, BlankPasswordException {
		String connectString = ConnectionPlugin.getConnectString(connectionName);
		
		String connectionKey = connectionName;
		// Connection map keys are upper case, so the lookup ignores the case of connectionName.
		connectionKey = connectionKey.toUpperCase();
		CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew)ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
		// An unknown connection name fails before anything is started or changed.
		if(connection == null) {
			String message = ""; //$NON-NLS-1$
			message = ConnectionPlugin.getResourceString("Connection.InvalidConnection"); //$NON-NLS-1$
			ConnectionPlugin.traceMessage("Login(): " + message, getClass().getName()); //$NON-NLS-1$
			bresult = false;
			throw new CmsException(message);
		}
		// Take the password before the blanking below: when the map holds this same object,
		// connection.password becomes empty, but this local copy keeps the value used for the
		// login.
		String _password = connection.password;
		if(!connection.savePassword) {
			CMSRegisteredConnectionNew myconnection = null;
			myconnection = (CMSRegisteredConnectionNew)ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
			if (myconnection != null) {
				myconnection.password = ""; //$NON-NLS-1$
				HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();				
				map.put(connectionKey, myconnection);
				ConnectionPlugin.getDefault().setConnectionMap(map);
			}
		}
		// Cleared before any step can fail, so a failed login leaves an empty delimiter rather
		// than one from an earlier session.
		delimiter = ""; //$NON-NLS-1$

		
		String synergyinstallpath = connection.synergyInstallPath;
		URL url = ConnectionPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
		URL resolvedUrl = null;
		try {
			resolvedUrl = FileLocator.resolve(url);
		} catch (IOException e) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName(), 30); //$NON-NLS-1$
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString()); //$NON-NLS-1$
		}
		// FileLocator.resolve may return null, which is treated the same as an I/O failure.
		if(resolvedUrl == null) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", getClass().getName(), 30); //$NON-NLS-1$
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. "); //$NON-NLS-1$
		}
		String pluginPath = resolvedUrl.getPath();
		Path pluginccmjavapath = new Path(pluginPath);
		pluginccmjavapath = (Path)pluginccmjavapath.append("ccmjava.jar"); //$NON-NLS-1$
		Path synergyccmjavapath = new Path(synergyinstallpath);
		int ret = cu.checkCompatibility(synergyccmjavapath);
		// Only -1 (incompatible version) and 2 (missing file) stop the login. Any other result
		// goes on.
		if(ret == -1) {
			String msg = "Incompatible Synergy version detected. Unable to start Synergy session."; //$NON-NLS-1$
			ConnectionPlugin.logMessage(msg, getClass().getName(), 30);
			ConnectionPlugin.traceMessage(msg, getClass().getName());
			throw new CmsException(msg);
		} else if(ret == 2) {
			String msg = "The file " + synergyccmjavapath + ", does not exist.\nThe Integration will not run without this file. Please check Synergy installation."; //$NON-NLS-1$
			ConnectionPlugin.logMessage(msg, getClass().getName(), 30);
			ConnectionPlugin.traceMessage(msg, getClass().getName());
			throw new CmsException(msg);
		}
		
		//A blank password is only accepted from a trusted client.
		if(_password.length() <= 0 && !isClientTrusted()) {
			String message = ""; //$NON-NLS-1$
			message = ConnectionPlugin.getResourceString("Connection.Login.PasswordRequired"); //$NON-NLS-1$
			ConnectionPlugin.traceMessage("Login(): " + message, getClass().getName()); //$NON-NLS-1$
			bresult = false;
			throw new BlankPasswordException(message);
		}

		
		String  _userName      = connection.userName;		
		
		String _engineHost     = connection.engineHost;
		String _databasePath   = connection.databasePath;
		
		//The dynamic engine host holds an environment variable name wrapped
		//in one delimiter character on each side.
		if(connection.dynamicEngineHost.length() > 0) {
			// Strips the first and last character, so a stored value of "$HOST$" looks up the
			// variable HOST.
			String variableName = connection.dynamicEngineHost.substring(1, connection.dynamicEngineHost.length() - 1);
			Properties envVariableProperties = null;
			try {
				envVariableProperties = getEnvVars();
			} catch (Throwable e) {
				ConnectionPlugin.traceMessage("Unable to retrieve environment variables", getClass().getName()); //$NON-NLS-1$ 
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), 30); //$NON-NLS-1$
				// Returns false without throwing and before a controller exists, so isStarted()
				// stays false and shutdown() has nothing to close.
				return false;
			} 
			String newEngineHost = envVariableProperties.getProperty(variableName);
			
			//If this environment variable was not found, preserve the previous value of 
			//engine host.
			if(newEngineHost != null) {
				connection.engineHost = newEngineHost;
			}
				
			
		}
		ConnectionPlugin.traceMessage(
			"Login to CM: Connection String- " + //$NON-NLS-1$
			connectString,
			getClass().getName());
		
		ConnectionPlugin.traceMessage(
			"Login to CM: User- " + //$NON-NLS-1$
			_userName + ", Password- ****" + //$NON-NLS-1$
			", Database- " + //$NON-NLS-1$
			_databasePath + ", Engine- " +  //$NON-NLS-1$
			_engineHost, getClass().getName());
		// Set to true before startup. Only a startup exception resets it, so a later listener
		// failure does not change the result.
		bresult = true;
		try {
						
			Object startUp = cu.constructObjectByReflection(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY, loader, _userName, _password, _databasePath, _engineHost);
			// The newInstance signature is looked up with startUp's runtime class, so the startup
			// strategy's concrete class must match the declared parameter type exactly.
			controller = cu.callStaticMethodByReflection(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL, loader, "newInstance", new Class[]{startUp.getClass(), boolean.class}, new Object[]{startUp, Boolean.valueOf(true)});
			
			
		} catch (Exception e) {
			ConnectionPlugin.traceMessage(
			"Login(): " + e.toString(),  //$NON-NLS-1$
				getClass().getName());
			ConnectionPlugin.logMessage(e.toString(), getClass().getName(), 30);
			bresult = false;			
			throw new BlankPasswordException(e.getMessage());
		}
		try{
			
			Object currentTask = null;
			currentTask = getCurrentTask();

			Object sessionContext = cu.callMethodByReflection(controller, loader, "getClientSessionContext", noParams); //$NON-NLS-1$

			// Only a 7.0 context also opens the HTTP connection to the engine host.
			boolean is70context = (Boolean) cu.callMethodByReflection(sessionContext, loader, "is70Context", noParams); //$NON-NLS-1$
			if(is70context) {
				cu.callStaticMethodByReflection("com.torlavex.cm.httpsocket.HttpRemote", loader, "connect", _engineHost);
			}
			
			CMDevClientTaskListener listener = new CMDevClientTaskListener(connectionName, currentTask, this, sessionContext);
			addTaskListener(listener);			
		}catch(Exception ex){
			ConnectionPlugin.traceMessage(
					"Login(): Failed to add Client Task Listener." +  //$NON-NLS-1$
						ex.toString(),
						getClass().getName());
			ConnectionPlugin.logMessage("Failed to add Client Task Listener. " +  
					ex.toString(),getClass().getName(),30);
		}

		ConnectionPlugin.traceMessage(
			"Login(): Returns-" + //$NON-NLS-1$
			bresult, getClass().getName());		
		// The delimiter is queried only after the controller exists, then stored on the registered
		// connection.
		delimiter = getVersionDelim();
		CMSRegisteredConnectionNew _connection = (CMSRegisteredConnectionNew)ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
		if(_connection != null) {
			_connection.ccmDelim = delimiter;
			_connection.password = _password;
			HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();				
			map.put(connectionKey, _connection);
			ConnectionPlugin.getDefault().setConnectionMap(map);
		}
		return bresult;
	}

}
