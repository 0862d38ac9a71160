package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import com.torlavex.synergy.integration.util.common.CMSResource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.eclipse.core.runtime.IProgressMonitor;
import java.text.ParseException;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.common.CMUtil;
import java.util.Iterator;
import java.util.HashSet;
import java.util.Set;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.eclipse.core.resources.IResource;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import java.io.File;
import java.rmi.RemoteException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;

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
	Remote taskListenerProxy = null;
	
	String connectionName = ""; //$NON-NLS-1$
	boolean bresult = false;
	
	String delimiter = ""; //$NON-NLS-1$
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImplClass;
	private Class<?> crRootImplClass;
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
			cmRootImplClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, loader);
			crRootImplClass = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, loader);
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
			Method getInstance = cmRootImplClass.getDeclaredMethod("getInstance", emptyClassArray); //$NON-NLS-1$
			return getInstance.invoke(cmRootImplClass, noParams);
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
			Method getInstance = crRootImplClass.getDeclaredMethod("getInstance", emptyClassArray); //$NON-NLS-1$
			return getInstance.invoke(crRootImplClass, noParams);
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
					Message.ERROR);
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
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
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
			myconnection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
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
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName(), Message.ERROR); //$NON-NLS-1$
			ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString()); //$NON-NLS-1$
		}
		// FileLocator.resolve may return null, which is treated the same as an I/O failure.
		if(resolvedUrl == null) {
			ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", getClass().getName(), Message.ERROR); //$NON-NLS-1$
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
			ConnectionPlugin.logMessage(msg, getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, getClass().getName());
			throw new CmsException(msg);
		} else if(ret == 2) {
			String msg = "The file " + synergyccmjavapath + ", does not exist.\nThe Integration will not run without this file. Please check Synergy installation."; //$NON-NLS-1$
			ConnectionPlugin.logMessage(msg, getClass().getName(), Message.ERROR);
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
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), Message.ERROR); //$NON-NLS-1$
				// Returns false without throwing and before a controller exists, so isStarted()
				// stays false and shutdown() has nothing to close.
				return false;
			} 
			String newEngineHost = envVariableProperties.getProperty(variableName);
			
			//If this environment variable was not found, preserve the previous value of 
			//engine host.
			if(newEngineHost != null) {
				connection.engineHost = newEngineHost;
				_engineHost = newEngineHost;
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
			ConnectionPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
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
					ex.toString(),getClass().getName(),Message.ERROR);
		}

		ConnectionPlugin.traceMessage(
			"Login(): Returns-" + //$NON-NLS-1$
			bresult, getClass().getName());		
		// The delimiter is queried only after the controller exists, then stored on the registered
		// connection.
		delimiter = getVersionDelim();
		CMSRegisteredConnectionNew _connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
		if(_connection != null) {
			_connection.ccmDelim = delimiter;
			_connection.password = _password;
			HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();				
			map.put(connectionKey, _connection);
			ConnectionPlugin.getDefault().setConnectionMap(map);
		}
		return bresult;
	}


	/**
	 * This function shall expand the keywords in the checked out object specified by the work area path.
	 * @param waPath  WA path of the file which is checked out
	 */
	public void expandKeywords(String waPath) throws CmsException,
			BlankPasswordException {

		ConnectionPlugin.traceMessage("expandKeywords(): Path-" + waPath,
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException ce) {
				throw ce;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		List<String> attrList = new ArrayList<String>();
		attrList.add("name");

		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;

		try {
			// This local holds the object returned by getCmRootImpl() and hides the Class<?> field
			// of the same name within this block.
			Object cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			// The explicit parameter-type array selects the method by the runtime class of the
			// session context, so these types must match the target signature exactly.
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class<?>[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), waPath, attrList });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedObject object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}
			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}

			cu.callMethodByReflection(obj, loader, "expandKeywords", proj);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("expandKeywords(): " + e.toString(), getClass().getName());
			throw e;
		}
	}

	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("checkinObject(): Path-" + waPath + ", Comment-" + comment, getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException ce) {
				throw ce;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		// Strip the surrounding double quotes, if any
		if (comment!= null && comment.indexOf('"') != -1 && comment.indexOf('"') < comment.lastIndexOf('"'))
			comment = comment.substring(comment.indexOf('"') + 1, comment.lastIndexOf('"') );

		List<String> attrList = new ArrayList<String>();
		attrList.add("name");

		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;
		try {
			Object cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class<?>[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), waPath, attrList });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedObject object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}
			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}

			// The task argument is null, so its type cannot be taken from the value. The explicit
			// taskClass entry is what lets the reflective lookup find the checkIn signature.
			cu.callMethodByReflection(obj, loader, "checkIn",
					new Class<?>[] { getClientSessionContext().getClass(), String.class, taskClass },
					new Object[] { getClientSessionContext(), comment, null });   // Passing task null

		} catch (CmsException e) {
			// The comment is appended right after the exception text with no separator.
			ConnectionPlugin.traceMessage("checkinObject(): " + e.toString() + comment, getClass().getName());
			throw e;
		}
		
		// With waPath "/wa/foo.c", this returns "Object /wa/foo.c checked in".
		ConnectionPlugin.traceMessage("checkinObject(): Returns-Object " + waPath + " checked in", getClass().getName());
		return "Object " + waPath + " checked in";
	}

	public String getparallelOnCheckOut(String waPath) throws CmsException,
			BlankPasswordException {

		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Path-" + waPath, getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException ce) {
				throw ce;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		// These names are both requested from the server and read back as keys from
		// getCachedAttributes below, so the two must stay in step.
		String[] attrList = { "name", "version", "release" };

		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;

		List cobjattr = null;
		Object thisObj = null;

		try {
			Object cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
					new Class<?>[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObject object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}

			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}			

			// The current task is passed to the parallels query, and taskClass in the type array
			// keeps the lookup valid even if that task is null.
			Object currentTask = getCurrentTask();
			cobjattr = (List) cu.callMethodByReflection(obj, loader, "getParallelsForCheckOut",
					new Class<?>[] { getClientSessionContext().getClass(), projectClass, taskClass, Collection.class },
					new Object[] { getClientSessionContext(), proj, currentTask, Arrays.asList(attrList) });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getparallelOnCheckOut(): " + e.toString(), getClass().getName());
			throw e;
		}

		// An empty result list yields "TRUE". Otherwise the result has one line per parallel
		// version, and an entry whose cached attributes are null adds nothing.
		String output = "";

		if (cobjattr.size() > 0) {
			for (int i = 0; i < cobjattr.size(); i++) {

				thisObj = cobjattr.get(i);

				Map attrMap = (Map) cu.callMethodByReflection(thisObj, loader, "getCachedAttributes", noParams);
				if (attrMap != null) {
					String name = "";
					String version = "";
					String release = "";

					Object nameAttr = attrMap.get("name");
					if (nameAttr != null) {
						// A missing attribute leaves its field as the empty string.
						name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
					}
					
					Object versionAttr = attrMap.get("version");
					if (versionAttr != null) {
						version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
					}
					
					Object releaseAttr = attrMap.get("release");
					if (releaseAttr != null) {
						release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
					}

					// Example line: "New version of 'foo.c' will be in parallel with version 3,
					// release 1.0".
					output += "New version of '" + name + "' will be in parallel with version " + version + ", release " + release + ("\n");
				}
			}
		}else{
			output = "TRUE";
		}
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Returns-" + output, getClass().getName());
		return output;
	}
	
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("checkoutObject(): Path-" + waPath + ", Comment-" + comment, getClass().getName());
		CMSResource cmsresource = new CMSResource();

		if (controller == null) {
			try {
				login();
			} catch (CmsException ce) {
				throw ce;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}
		// Strip the surrounding double quotes, if any
		if (comment != null && comment.indexOf('"') != -1 && comment.indexOf('"') < comment.lastIndexOf('"'))
			comment = comment.substring(comment.indexOf('"') + 1, comment.lastIndexOf('"'));

		// The keys read from the checked-out object after execute must appear in this list. A name
		// left out here stays unset in the returned resource.
		List<String> attrList = new ArrayList<String>();
		
		attrList.add("name");
		attrList.add("version");
		attrList.add("instance");
		attrList.add("status");
		attrList.add("release");
		attrList.add("type");
		attrList.add("owner");
		attrList.add("task");
		attrList.add("create_time");
		attrList.add("modify_time");
		
		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;
		
		Object cobjattr = null;

		try {
			Object cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class<?>[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), waPath, attrList });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObject object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
			}

			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException(" Cannot perform the operation. Null Project object.");
			}

			// The command is fully configured (comment, task, return attributes) before execute is
			// called. The returned object carries the requested attributes.
			Object coCmd = cu.callMethodByReflection(obj, loader, "getVersionedObjectCheckOutCmd",
					new Class<?>[] { getClientSessionContext().getClass(), projectClass },
					new Object[] { getClientSessionContext(), proj });

			cu.callMethodByReflection(coCmd, loader, "setComment", comment);

			Object currentTask = getCurrentTask();
			
			// The explicit taskClass type lets the setter resolve even when currentTask is null.
			cu.callMethodByReflection(coCmd, loader, "setTask",
					new Class<?>[] { taskClass },
					new Object[] { currentTask });
			
			cu.callMethodByReflection(coCmd, loader, "setReturnAttributes",
					new Class<?>[] { Collection.class },
					new Object[] { attrList });

			cobjattr = cu.callMethodByReflection(coCmd, loader, "execute", noParams);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("checkoutObject(): " + e.toString(), getClass().getName());
			throw e;
		}

		// This call is outside the try block, so a CmsException here propagates without the trace
		// message. A null attribute map returns a CMSResource with no fields filled in.
		Map attr = (Map) cu.callMethodByReflection(cobjattr, loader, "getCachedAttributes", noParams);
		if(attr == null){
			return cmsresource;
		}

		Object nameAttr = attr.get("name");
		Object versionAttr = attr.get("version");
		Object instanceAttr = attr.get("instance");
		Object statusAttr = attr.get("status");
		Object releaseAttr = attr.get("release");
		Object typeAttr = attr.get("type");
		Object ownerAttr = attr.get("owner");
		Object taskAttr = attr.get("task");
		Object create_timeAttr = attr.get("create_time");
		Object modify_timeAttr = attr.get("modify_time");

		// Each field is set only when its attribute is present. Absent attributes keep their
		// CMSResource defaults.
		if (nameAttr != null) {
			cmsresource.name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
        }
        if (versionAttr != null) {
        	cmsresource.version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
        }
        if (instanceAttr != null) {
        	cmsresource.instance = cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString();
        }
        if (statusAttr != null) {
        	cmsresource.status = cu.callMethodByReflection(statusAttr, loader, "getValue", noParams).toString();
        }
        if (releaseAttr != null) {
        	cmsresource.release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
        }
        if (typeAttr != null) {
        	cmsresource.type = cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString();
        }
        if (ownerAttr != null) {
        	cmsresource.owner = cu.callMethodByReflection(ownerAttr, loader, "getValue", noParams).toString();
        }
        if (taskAttr != null) {
        	cmsresource.task = cu.callMethodByReflection(taskAttr, loader, "getValue", noParams).toString();
        }
        // Dates are formatted with the JVM's default SimpleDateFormat pattern and locale, so the
        // text differs between machines. A null value leaves the date field unset.
        if (create_timeAttr != null) {
        	Date modifytime = (Date) cu.callMethodByReflection(create_timeAttr, loader, "getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (modifytime != null) {
				cmsresource.dateCreated = fmt2.format(modifytime);
			}
        }
        if (modify_timeAttr != null) {
        	Date modifytime = (Date) cu.callMethodByReflection(modify_timeAttr, loader, "getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (modifytime != null) {
				cmsresource.dateModified = fmt2.format(modifytime);
			}
        }

		// This message is only traced. Callers receive the CMSResource, not this string.
		String output = "Object " + cmsresource.name + " checked out to version " + cmsresource.version + ". Added release attribute " + cmsresource.release;
		ConnectionPlugin.traceMessage("checkoutObject(): Returns-" + output, getClass().getName());
		return cmsresource;
	}

	/* checkoutProject
	 * 
	 * Inputs:
	 * String inConnectionName
	 * String projFourPartName - contains the objectname,type,cvinstance,cvversion
	 * String purpose - user-defined purpose
	 * String release - release string for the new project
	 * String comment - comment for the new project
	 * String newVersion - version of the new project
	 * boolean flag TRUE includes subprojects
	 * boolean flag FALSE does not include subprojects
	 * String newWorkArea - work area path for the new project
	 * IProgressMonitor monitor - progress monitor for updating progress
	 * 
	 * Returns an object representing the project checked out, or
	 * throws an exception with the relevant error message.
	 * 
	 */
	public CMSResource checkoutProject(String inConnectionName, String projFourPartName, String purpose,
									String release, String comment, String newVersion,
									boolean coSubprojects, String newWorkArea, IProgressMonitor monitor)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("checkoutProject(): Project FP Name-" + projFourPartName +
							", Purpose-" + purpose +
							", Release-" + release +
							", Comment-" + comment +
							", New Version-" + newVersion +
							", Subprojects-" + coSubprojects,
							this.getClass().getName());

		// The four part name is required, since every part of the lookup is taken from it.
		if (projFourPartName == null)
		{
			//invalid object
			ConnectionPlugin.traceMessage("checkoutProject(): " +
					"Null project four part name. Cannot perform operation.", this.getClass().getName());
			throw new CmsException("Null project four part name. Cannot perform operation");
		}

		// Logs in on first use. CmsException and BlankPasswordException propagate unchanged.
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;
			}
		}
		
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		
		name = getName(projFourPartName);
		version = getVersion(projFourPartName);
		type = getCVType(projFourPartName);
		instance = getInstance(projFourPartName);
		
		// Only these attributes are returned with the checked out project. The keys read from the
		// result map below must appear in this list, or the matching CMSResource field stays
		// unset.
		ArrayList<String> resultAttrs = new ArrayList<String>();
		
		resultAttrs.add("name");
		resultAttrs.add("version");
		resultAttrs.add("status");
		resultAttrs.add("instance");
		resultAttrs.add("type");
		resultAttrs.add("owner");
		resultAttrs.add("create_time");
		resultAttrs.add("modify_time");
		resultAttrs.add("task");
		resultAttrs.add("release");
		resultAttrs.add("purpose");

		Object result = null;
		//Create a Message Listeners
		CMSMessageListener listener = new CMSMessageListener();
		// The proxy implements the listener interface from the same loader as the command classes,
		// so addMessageListener accepts it, while calls on it are handled by the plugin's own
		// CMSMessageListener.
		Object listenerProxy = Proxy.newProxyInstance(loader,new Class [] {
				messageListenerClass},listener);
		
		//create the progress listener
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		// Progress events reach the given monitor through CMSProgressListener, and this proxy is
		// built the same way as the message listener proxy.
		Object plistenerProxy = Proxy.newProxyInstance(
				loader,
				new Class[] { progressListenerClass },
				plistener);
		
		try
		{
			Object cmRootImpl = getCmRootImpl();
			Object fac = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			
			if (fac == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectUtils object from CmRoot.", this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectUtils object from CmRoot.");
			}
			
			// The parameter type is the superclass of the session context's runtime class, because
			// a lookup by parameter types matches the declared signature exactly, not a subclass
			// of it. Arguments go in the order name, type, version, instance, which differs from
			// the order they were parsed; the final null is passed for the Collection parameter.
			Object objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class, String.class,
						String.class, String.class, Collection.class},
					new Object[] {getClientSessionContext(), name, type, version, instance, null} );

			if (objWithAttrs == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.",
						this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}
			
			Object srcProj = objWithAttrs;
			
			if (srcProj == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get Project object from ControlledObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get Project object from ControlledObjectWithAttributes object.");
			}
				
			// The command is built for the current client session context.
			Object theCmd = cu.callMethodByReflection(srcProj, loader, "getProjectCopyCmd", getClientSessionContext());
			
			if (theCmd == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get Project.CheckOutCmd object from Project object.",
						this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get Project.CheckOutCmd object from Project object.");
			}
			
			// All setters run before execute. A null comment, purpose, release or version is
			// passed through to the command as is.
			cu.callMethodByReflection(theCmd, loader, "setComment", new Class[] {String.class}, new Object[] {comment} );
			cu.callMethodByReflection(theCmd, loader, "setPurpose", new Class[] {String.class}, new Object[] {purpose} );
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] {String.class}, new Object[] {release} );
			cu.callMethodByReflection(theCmd, loader, "setVersion", new Class[] {String.class}, new Object[] {newVersion} );
			
			// A null, empty or one-character path leaves the work area path unset on the command.
			if( (newWorkArea != null) && (newWorkArea.length() > 1) )
			{
				cu.callMethodByReflection(theCmd, loader, "setWorkAreaPath", new Class[] {String.class}, new Object[] {newWorkArea} );
			}
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] {Collection.class}, new Object[] {resultAttrs} );
			
			if(coSubprojects)
			{
				// The static field is read by reflection. For a static field the argument passed
				// to get is ignored.
				Field f = projectCheckoutScopeClass.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[] {projectCheckoutScopeClass},
						new Object[] { f.get(projectCheckoutScopeClass)});
			}
			else
			{
				Field f = projectCheckoutScopeClass.getDeclaredField("PROJECT_ONLY");
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[] {projectCheckoutScopeClass},
						new Object[] { f.get(projectCheckoutScopeClass)});
			}
			// Both listeners are attached before execute so that messages and progress raised
			// during the checkout reach them.
			cu.callMethodByReflection(theCmd, loader, "addMessageListener", new Class[] {messageListenerClass},
					new Object[] { listenerProxy });
			
			cu.callMethodByReflection(theCmd, loader, "addProgressListener", new Class[] {progressListenerClass},
					new Object[] { plistenerProxy });
			// execute returns the checked out project carrying the attributes requested above, or
			// null.
			result = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		catch (IllegalAccessException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		catch (SecurityException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		catch (NoSuchFieldException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		
		//
		// Return result as new project
		//
		if (result == null) 
		{ 
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
					"Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.",
					this.getClass().getName());
			throw new CmsException("checkoutProject():Internal error. " +
					"Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}
		// The map is keyed by attribute name. An attribute the server did not return gives null
		// and is skipped.
		Map results = (Map)cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
		CMSResource parentProject = new CMSResource();
		
		if(results == null) 
		{ 
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
					"Cannot get Attribute objects from ControlledObjectWithAttributes object.",
					this.getClass().getName());
			throw new CmsException("checkoutProject():Internal error. " +
					"Cannot get Attribute objects from ControlledObjectWithAttributes object.");
		}
		else 
		{
			Object nameAttr = results.get("name");
			Object versionAttr = results.get("version");
			Object instanceAttr = results.get("instance");
			Object statusAttr = results.get("status");
			Object releaseAttr = results.get("release");
			Object typeAttr = results.get("type");
			Object ownerAttr = results.get("owner");
			Object create_timeAttr = results.get("create_time");
			Object modify_timeAttr = results.get("modify_time");
			Object purposeAttr = results.get("purpose");
			Object taskAttr = results.get("task");
			Date createtime;
			Date modifytime;
			SimpleDateFormat fmt1;
			SimpleDateFormat fmt2;

			if(nameAttr != null)
			{
				parentProject.name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
			}
			if(versionAttr != null)
			{
				parentProject.version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
			}
			if(statusAttr != null)
			{
				parentProject.status = cu.callMethodByReflection(statusAttr, loader, "getValue", noParams).toString();
			}
			if(instanceAttr != null)
			{
				parentProject.instance = cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString();
			}
			if(typeAttr != null)
			{
				parentProject.type = cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString();
			}
			if(ownerAttr != null)
			{
				parentProject.owner = cu.callMethodByReflection(ownerAttr, loader, "getValue", noParams).toString();
			}
			if(create_timeAttr != null)
			{
				// Dates use SimpleDateFormat's default pattern, so the text depends on the JVM's
				// default locale.
				createtime = (java.util.Date) cu.callMethodByReflection(create_timeAttr, loader, "getValue", noParams);
				fmt1 = new SimpleDateFormat();
				if(createtime!= null)
				{
					parentProject.dateCreated = fmt1.format(createtime);
				}
			}
			if(modify_timeAttr != null)
			{
				modifytime = (java.util.Date) cu.callMethodByReflection(modify_timeAttr, loader, "getValue", noParams);
				fmt2 = new SimpleDateFormat();
				if(modifytime!= null)
				{
					parentProject.dateModified = fmt2.format(modifytime);
				}
			}
			
			if(taskAttr != null)
			{
				parentProject.task = cu.callMethodByReflection(taskAttr, loader, "getValue", noParams).toString();
			}
			if(releaseAttr != null)
			{
				parentProject.release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
			}
			if(purposeAttr != null)
			{
				parentProject.projectPurpose = cu.callMethodByReflection(purposeAttr, loader, "getValue", noParams).toString();
			}
			// The connection name comes from the caller, not from the server result.
			parentProject.connectionName = inConnectionName;
		}
		return parentProject;
	}
	
	/**
	 * Compares two directory objects.
	 * 
	 * @param fpName1 The four part name of the first directory object.
	 * @param fpName2 The four part name of the second directory object.
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void compareDirectories(String fpName1, String fpName2)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-" + fpName1 +
								", Four Part Name2-" + fpName2,
								this.getClass().getName());

		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;
			}
		}
		
		Object vObj1 = null;
		Object vObj2 = null;
		
		try
		{
			
			// Both names must resolve. If either one is null, the compare is not attempted and
			// CmsException is thrown.
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			
			if (vObj1 != null && vObj2 != null)
			{
				// Both arguments are declared as versionedObjectClass so the lookup matches the
				// compare signature.
				cu.callMethodByReflection(controller, loader, "compare",
						new Class[] { versionedObjectClass, versionedObjectClass },
						new Object[] { vObj1, vObj2 } );
			}
			else
			{
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",
						this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("compareDirectories(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this.getClass().getName());
		return;
	}

	/**
	 * Merges two directory objects.
	 * 
	 * @param fpName1 The four part name of the first directory object.
	 * @param fpName2 The four part name of the second directory object.
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void mergeDirectories(String fpName1, String fpName2)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-" + fpName1 +
								", Four Part Name2-" + fpName2,
								this.getClass().getName());

		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;
			}
		}
		
		Object vObj1 = null;
		Object vObj2 = null;
		
		try
		{
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			
			if (vObj1 != null && vObj2 != null)
			{
				// The current task is fetched only once both objects have resolved, and it is
				// passed as the task for the merge.
				Object currentTask = getCurrentTask();
				cu.callMethodByReflection(controller, loader, "merge",
						new Class[] { versionedObjectClass, versionedObjectClass, taskClass },
						new Object[] { vObj1, vObj2, currentTask } );
			}
			else
			{
				//throw an exception
				ConnectionPlugin.traceMessage("mergeDirectories():Internal error. Null VersionedObject.",
						this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("mergeDirectories(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this.getClass().getName());
		return;
	}

	/**
	 * Compares the contents of a directory with its predecessor.
	 * @param waPath - WA path of the directory
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void compareWithPred(String waPath)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-" + waPath,
									this.getClass().getName());

		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;
			}
		}
		
		try
		{
			// waPath is passed to the controller unchanged, with no null or empty check here.
			cu.callMethodByReflection(controller, loader, "compareWithPredecessor", waPath);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("compareWithPred(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", this.getClass().getName());
		return;
	}

	/**
	 * Create a Project object.
	 * @param projectName - project name
	 * @param projectVersion - version of the project
	 * @param purpose - purpose of the project
	 * @param release - release of the project
	 * @param platform - platform of the project, or "Any" to leave the platform unset.
	 * @param comments - comments for the project
	 * @return The name of the project object created.
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public String createProject(String projectName, String projectVersion, String purpose,
							 String release, String platform, String comments)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("createProject(): Project Name-" + projectName +
								", Version-" + projectVersion +
								", Purpose-" + purpose +
								", Release-" + release +
								", Platform-" + platform +
								", Comments-" + comments,
								this.getClass().getName());

		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw e;
			}
		}
		
		ArrayList<String> attr = new ArrayList<String>();
		// Only the name is requested back, because only the name is returned.
		attr.add("name");
		
		Object obj = null;
		try
		{
			Object cmRootImpl = getCmRootImpl();
			Object factory = cu.callMethodByReflection(cmRootImpl, loader, "projectUtils", noParams);
			
			if (factory == null)
			{
				ConnectionPlugin.traceMessage("createProject(): " +
						"Cannot perform the operation. Null ProjectUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ProjectUtils object");
			}
			
			Object theCmd = cu.callMethodByReflection(factory, loader, "getProjectCreateCmd", getClientSessionContext());
			
			if (theCmd == null)
			{
				ConnectionPlugin.traceMessage("createProject(): " +
						"Cannot perform the operation. Null Project.CreateCmd object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project.CreateCmd object");
			}
			
			// The current task becomes the task of the new project.
			Object currentTask = getCurrentTask();
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] { String.class },
					new Object[] { projectName } );
			cu.callMethodByReflection(theCmd, loader, "setVersion", new Class[] { String.class },
					new Object[] { projectVersion } );
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] { String.class },
					new Object[] { release } );
			cu.callMethodByReflection(theCmd, loader, "setComment", new Class[] { String.class },
					new Object[] { comments } );
			cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass },
					new Object[] { currentTask } );
			cu.callMethodByReflection(theCmd, loader, "setPurpose", new Class[] { String.class },
					new Object[] { purpose } );
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] { Collection.class },
					new Object[] { attr } );
			
			// platform must not be null, because compareTo is called on it directly. "Any" skips
			// setPlatform entirely.
			if(platform.compareTo("Any") != 0)
			{
				cu.callMethodByReflection(theCmd, loader, "setPlatform", platform);
			}
			
			obj = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			
			if(obj == null)
			{
				//throw an exception
				ConnectionPlugin.traceMessage("createProject(): " +
						"Cannot perform the operation. Null ControlledObjectWithAttributes" +
						"object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("createProject(): Error-" + e.toString(), this.getClass().getName());
			throw e;
		}
		
		Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
		
		Integer attrSize = (Integer)attrs.size();
		
		// An empty map is treated as a failed creation and throws CmsException.
		if( attrs != null && attrSize.intValue() > 0 )
		{
			Object nameAttr = attrs.get("name");
			
			if (nameAttr != null)
			{
				String nameValue = (String)cu.callMethodByReflection(nameAttr, loader, "getValue", noParams);
					
				ConnectionPlugin.traceMessage("createProject(): Returns-" + nameValue, this.getClass().getName());
				return nameValue;
			}
			else
			{
				// A project that was created but has no name attribute gives an empty string
				// rather than an error.
				return "";
			}
		}
		else
		{
			ConnectionPlugin.traceMessage("createProject(): Failed to create project " + projectName,
										this.getClass().getName());
			throw new CmsException("Failed to create project " + projectName);
		}
	}

	// classes used to build reflective method signatures

	/**
	 * Creates a project or a file/directory object under an existing work-area directory, logging
	 * in first if needed.
	 */
	public void createObject(String pathOrName, String type)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
			"createObject(): Name-" + pathOrName
			+ ", Type-" +type, this.getClass().getName());
		String result= "No oject created";
		//Check if the user has logged on already
		if( controller == null ){
			try{
				login();
			}catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// The array is used for the directory lookup, and the list is used as the command's return
		// attributes.
		String[] attrs = new String[1];
		attrs[0] = "name";
		ArrayList<String> attrsToo = new ArrayList<String>();
		attrsToo.add("name");
		// if the type of the object is project, then don't parse the path
		if ((type != null) && type.equals("project")) {
			try {
				cu.callMethodByReflection(controller, loader, "createProject", new Class[] {String.class, String.class}, new Object[] {null, null});
				result = "Project created - " + pathOrName;
			} catch(CmsException e)	{
				ConnectionPlugin.traceMessage(
					"createObject(): Failed to create project "+pathOrName+"\n"+e.toString(), this.getClass().getName());
				throw e;
			}
			
		}  // end if
		
		else {
			// pathOrName must contain the platform file separator, or the dirPath substring below
			// throws StringIndexOutOfBoundsException. For example, on a system using "/" as the
			// separator, "/wa/proj/src/Foo.java" gives name "Foo.java" and dirPath "/wa/proj/src".
			String name = pathOrName.substring(pathOrName.lastIndexOf(System.getProperty("file.separator"))+1);
			String dirPath = pathOrName.substring(0, pathOrName.lastIndexOf(System.getProperty("file.separator")));

			Object vfu = null;
			try {
				Object cmRootImpl = getCmRootImpl();
				vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
				if(vfu == null){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
				}
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}

			Object loc = null ;
			try {
				// Only the parent directory is looked up, and the result supplies both the
				// directory and its project.
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					 new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					 new Object[] { getClientSessionContext(), dirPath, Arrays.asList(attrs) });

				if( loc == null ){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
				}
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}

			// The create command is built for this directory, so the new object becomes a member
			// of it.
			Object theDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);	
			if( theDir == null ){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+", Cannot get directory object.", this.getClass().getName());
					throw new CmsException("Failed to create object "+pathOrName+", Cannot get directory object.");
			}

			Object theProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			Object theCmd = null;
			if( theProj == null ){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null Project object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null Project object");
			}

			try {
				theCmd = cu.callMethodByReflection(theProj, loader, "getCreateMemberCmd",
										new Class[] { getClientSessionContext().getClass(), directoryClass },
										new Object[]{ getClientSessionContext(), theDir } );	
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}
			if( theCmd == null ){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null \tVersionedObject.CreateCmd object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null \tVersionedObject.CreateCmd object");
			}

			// Name, type, task and return attributes must all be set before execute.
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] { String.class }, new Object[] { name } );
			cu.callMethodByReflection(theCmd, loader, "setType", new Class[] { String.class }, new Object[] { type } );

			Object currentTask = null;
			try {
				currentTask = getCurrentTask();
				// The new object is created under the current task.
				cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { currentTask } );
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + "\n"
						+ e.toString(), this.getClass().getName());
				throw e;
			}

			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { attrsToo } );	
	
			Object coattr = null ;
			try {
				coattr = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}		
			// result feeds only the trace message, since the method returns nothing.
			if( coattr != null ){
				result = coattr.toString();
			}
		}
		ConnectionPlugin.traceMessage("createObject(): Created object "+pathOrName+". Returns-"+result,this.getClass().getName());
	}

	/**
	 * Deletes the task with the given number, logging in first if needed.
	 */
	public void deleteTask(String taskNumber) throws CmsException, BlankPasswordException {
		if( controller == null ){
			try{
				login();
			}catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// A null or empty task number does nothing and raises no error.
		if(taskNumber != null && taskNumber.length()>0){
			Object tf = null;
			Object current;
			try {
				Object cmRootImpl = getCmRootImpl();
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);	
				if( tf == null ){
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null TaskUtils object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
				}
				// A null attribute collection is passed, so no extra attributes are requested.
				current = cu.callMethodByReflection(tf, loader, "getTask", 
						new Class[] {getClientSessionContext().getClass(), String.class, Collection.class},
						new Object[] {getClientSessionContext(), taskNumber, null} );
				
				if( current == null ){
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null Task object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null Task object");
				}
				cu.callMethodByReflection(current, loader, "delete", getClientSessionContext() );
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("deleteTask(): "+e.toString(),this.getClass().getName());
				throw e;
			} 
		}
	}

	/**
	 * Creates a task, fills in its fields, then relates each listed change request to it. Returns
	 * the task number.
	 */
	public String createTask(String synopsis, String resolver, String release, String priority, String subsystem, String platform, String estimatedeffort, String estimateddate, String comments, List  crlist)
	throws CmsException, BlankPasswordException {
			
		if( crlist != null )
			ConnectionPlugin.traceMessage("createTask(): " +
					"Synopsis-"+synopsis + ", " +
					"Resolver-"+resolver + ", " +
					"Release-"+release + ", " +
					"Priority-"+priority + ", " +
					"Subsystem-"+subsystem + ", " +
					"Platform-"+platform + ", " +
					"Estimated Effort-"+estimatedeffort + ", " +
					"Estimated Date-"+estimateddate + ", " +
					"Comments-"+comments + ", " +
					"Change Requests-"+crlist.toString(), this.getClass().getName());
		else
			ConnectionPlugin.traceMessage("createTask(): " +
					"Synopsis-"+synopsis + ", " +
					"Resolver-"+resolver + ", " +
					"Release-"+release + ", " +
					"Priority-"+priority + ", " +
					"Subsystem-"+subsystem + ", " +
					"Platform-"+platform + ", " +
					"Estimated Effort-"+estimatedeffort + ", " +
					"Estimated Date-"+estimateddate + ", " +
					"Comments-"+comments + ", " +
					"Change Requests-" + " , " +
					"Problem Synopsis-", this.getClass().getName());

		if( controller == null ){
			try{
				login();
			}catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String tasknumber = "";
		
		// platform, priority and subsystem must be non-null, since compareTo is called on each.
		// "Any" means the field is left unset on the command.
		if( platform.compareTo("Any") == 0 ){
			platform = null;
		}
				
		Object task = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			
			if( factory == null )
			{
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory.", this.getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			else
			{
				Object theCmd = cu.callMethodByReflection(factory, loader, "getTaskCreateCmd", getClientSessionContext(), synopsis);
				
				if( theCmd == null )
				{
					ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task command.", this.getClass().getName());
					throw new CmsException("Failed to create Task. Cannot create Task command.");
				}
				else
				{
					cu.callMethodByReflection(theCmd, loader, "setResolver", new Class[] { String.class }, new Object[] { resolver } );
					cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] { String.class }, new Object[] { release } );
					
					if( priority.compareTo("Any") != 0 )
					{
						cu.callMethodByReflection(theCmd, loader, "setPriority", new Class[] { String.class }, new Object[] { priority });
					}
	
					if( platform != null ) 
					{
						cu.callMethodByReflection(theCmd, loader, "setPlatform", new Class[] { String.class }, new Object[] { platform } );
					}
					
					cu.callMethodByReflection(theCmd, loader, "setDescription", new Class[] { String.class }, new Object[] { comments } );
					
					if( subsystem.compareTo("Any") != 0 )
					{
						cu.callMethodByReflection(theCmd, loader, "setSubsystem", new Class[] { String.class }, new Object[] { subsystem } );
					}
	
					task = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
					if( task == null ){
						ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory."+synopsis, this.getClass().getName());
						throw new CmsException("Failed to create Task. Cannot create Task factory.");
					}
	
					SimpleDateFormat dfmt = new SimpleDateFormat();					
					if(dfmt != null){
						try{
							// SimpleDateFormat() uses the default locale's pattern. An unparseable
							// date is only traced, and task creation continues without an
							// estimated date.
							Date dt = dfmt.parse(estimateddate);
							if(dt != null)
								cu.callMethodByReflection(task, loader, "setEstimatedDate", getClientSessionContext() , dt );
						}catch(ParseException ex){
							ConnectionPlugin.traceMessage("createTask(): Cannot set estimated date-"+ex.toString(), this.getClass().getName());
						}
					}									
					cu.callMethodByReflection(task, loader, "setEstimatedTime", new Class[] { getClientSessionContext().getClass(), String.class },
							new Object[] { getClientSessionContext(), estimatedeffort } );
					
					// The returned task number is the task's display name.
					tasknumber = (String) cu.callMethodByReflection(task, loader, "getDisplayName", getClientSessionContext()); 
					
					// With no change requests the task number is returned here, and the delimiter
					// lookup and association loop are skipped.
					if( crlist == null || crlist.size() <= 0 ){
						return tasknumber;
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createTask(): Cannot create Task. "+e.toString(),this.getClass().getName());
			throw e;
		} 

		String dcmdelim = "";
		try{
			dcmdelim = getDcmDelimiter();
			// A null delimiter is treated as empty.
			if( dcmdelim == null )
				dcmdelim = "";
		}catch(CmsException e){
			throw e;
		}
		
		if( task == null ){
			ConnectionPlugin.traceMessage("createTask(): Task created but Cannot associated Change request to task. Unable to get task object.",this.getClass().getName());
			throw new CmsException("Task created but Cannot associated Change request to task. Unable to get task object.");
		}
		
		// Each entry is an optional database prefix, the delimiter, then a problem number. With a
		// delimiter of "#", "dbA#42" gives createdin "dbA" and incrtext "42". An entry without the
		// delimiter gets createdin "probtrac" and matches a change request from any database.
		for( int j=0; j<crlist.size(); j++ ){
			String incrtext = (String) crlist.get(j);
			String createdin = "";
			// With an empty delimiter indexOf returns 0, so createdin becomes "" and the text is
			// kept whole. Such an entry is then related only when the change request's created_in
			// is also "".
			int ind = incrtext.indexOf(dcmdelim);
			if( ind < 0 ){
				createdin = "probtrac";
			}else{
				// Only the single character at ind is dropped after the prefix.
				createdin = incrtext.substring(0, ind);
				if( dcmdelim.length() > 0 )
					incrtext = incrtext.substring(ind + 1);
			}
			
			// associate the matching change requests with the new task
			try{
				// a quote would end the quoted literal, so no problem number can contain one
				if( incrtext.indexOf('\'') >= 0 ){
					ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for "+incrtext+". Continuing.", this.getClass().getName());
					continue;
				}
				String queryString = "problem_number='" + incrtext + "'";
				ArrayList<String> attrlist = new ArrayList<String>();
				attrlist.add("displayname");
				attrlist.add("created_in");
				attrlist.add("problem_number");
				attrlist.add("problem_synopsis");			
				
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
				Object query = cu.callMethodByReflection(qu, loader, "getChangeRequestQuery", noParams);
				
				cu.callMethodByReflection(query, loader, "setQueryString", queryString);
				
				Object coUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
				// query is looked up with the superclass of the session context's class
					List colist = (List) cu.callMethodByReflection(coUtils, loader, "query", 
						new Class[] {getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class}, 
						new Object[] {getClientSessionContext(), query, attrlist} );
				
				// An unmatched problem number is only traced, and the loop goes on to the next
				// entry.
				if( colist == null || colist.size() <= 0 ){
					ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for "+incrtext+". Continuing.", this.getClass().getName());
				}else{
					for( int l=0; l<colist.size(); l++ ){
						Object crattrs = colist.get(l);
						if( crattrs == null )
							ConnectionPlugin.traceMessage("createTask(): Unable to get change requests for "+incrtext+". Continuing.", this.getClass().getName());
						else{
							// read created_in from the cached attributes
							Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes" , noParams);
							if (outattrlist != null && outattrlist.size() > 0) {
								String crcreatedin = "";
								// A missing created_in attribute leaves crcreatedin as "", not
								// null, so the match test below still runs.
								if (outattrlist.get("created_in") != null) {
									Object created_inAttr = outattrlist.get("created_in");
									crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
								}
								if (crcreatedin == null) {
									ConnectionPlugin.traceMessage(
										"createTask(): Unable to get change request attribute value for "+incrtext
										+ ". Continuing.",
										this.getClass().getName());
								} else {
									// relate when no database prefix was given or the prefix matches created_in
									if (createdin.equals("probtrac") || createdin.equals(crcreatedin)) {
										Object cr = crattrs;
										// ASSOCIATED_TASK is read as a static field, so the
										// argument passed to f.get is ignored.
										Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
										// As with query, the signature uses the superclass of the
										// session context's class.
										cu.callMethodByReflection(cr, loader, "relateTask", 
												new Class[] {getClientSessionContext().getClass().getSuperclass(), taskClass, relationshipTypeClass},  
												new Object[] {getClientSessionContext(), task, f.get(relationshipTypeClass)});
									}
								}
							} else {
								ConnectionPlugin.traceMessage("createTask(): Unable to get change request attributes for "+incrtext+". Continuing.", this.getClass().getName());
							}
						}
					}
				} 
			}catch (CmsException e1) {
				// Any failure here stops the remaining change requests, and the task already
				// created stays in place.
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw e1;
			} catch (SecurityException e1) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e1.getMessage(), e1);
			} catch (NoSuchFieldException e1) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e1.getMessage(), e1);
			} catch (IllegalArgumentException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
		}
		ConnectionPlugin.traceMessage("createTask(): Task created. Returns-"+tasknumber,this.getClass().getName());
		return tasknumber;
	}

	/**
	 * Looks up the task that is fixed by the given fix task.
	 * @param connectionName - name of the connection.
	 * @param fixTaskID - id of the fix task.
	 * @param taskInstance - database instance of the task, or "probtrac" to accept any instance.
	 * @return the id of the task to be fixed, or an empty string if there is none.
	 * @throws CmsException - exception thrown if the task cannot be obtained
	 * @throws BlankPasswordException - thrown if the login password is empty in the preferences
	 */
	public String getFixedTask(String connectionName, String fixTaskID, String taskInstance) throws CmsException, BlankPasswordException
	{
		String taskName = "";			
		// Login happens lazily on first use. Both exception types propagate unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			 }		   
			catch(BlankPasswordException e)
			{
				throw e;
			}
		}
						
		//----------------------------------------------------------------
		// Construct the query: Task number
		//----------------------------------------------------------------		
		 ArrayList<String> attrList = new ArrayList<String>();		
		 // This method uses the whole fixTaskID as the task number and does not split off a
		 // database prefix, unlike removeFixTask and assignTaskToFix.
		 String queryString = new StringBuilder("task_number='").append(fixTaskID).append("'").toString();
		 attrList.clear();
		 // These attributes come back cached on each result. The instance check below reads
		 // "instance" from that cache.
		 attrList.add("displayname");
		 attrList.add("instance");
		 attrList.add("task_number");
		 
		 Object taskattrs = null;
		 Object task = null;
		 
		 Object cmRootImpl = getCmRootImpl();
		 try{
			 // A fresh query object is built for each call from the root's query utilities.
			 Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			 Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			 cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			 
			 Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			 // The first parameter type is the superclass of the session context's runtime class.
			 // getFixedTask and setFixedTask use the runtime class itself. Reflective lookup
			 // matches declared parameter types, so each array must match the signature of the
			 // method it targets.
			 List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", 
					 new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class}, 
					 new Object[]{getClientSessionContext(), query, attrList});
			 
			 // A null or empty result throws CmsException instead of returning "".
			 if((tasklist != null) && (tasklist.size() > 0) )  
			 { 
				 // Examine the list of task for correct Synergy database
				 for(int i=0; i<tasklist.size(); i++) 
				 { 
					 taskattrs = tasklist.get(i);
					 if(taskattrs == null) 
					 {
						 ConnectionPlugin.traceMessage("getFixedTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						 continue;
					 }

					 // Check the connected instance matches the db name where the fix task originated
					 Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
					 // Entries with no cached attributes are skipped, not treated as errors.
					 if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					 {
						 ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					 }					
					 
					 // An entry without an "instance" attribute compares as "", so it matches only
					 // through "probtrac" or an equal taskInstance.
					 String taskinstance = "";					
					 if(outattrlist.get("instance") != null)
					 {
							Object instanceAttr = outattrlist.get("instance");	
						 taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					 }
					 					
					 // Check database name
					 if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0) ) 
					 { 
						task = taskattrs;
						if(task  == null)
						{
							ConnectionPlugin.traceMessage( "getFixedTask(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}		
						// The first matching entry wins, and later entries with the same number
						// are ignored.
						break;
					} 
				}
			}
			else 
			{
				ConnectionPlugin.traceMessage( "getFixedTask(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}					 
			
			if(task == null)
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			Object fixTask = task;
			Object obj = cu.callMethodByReflection(fixTask, loader, "getFixedTask",
				new Class[]{getClientSessionContext().getClass(), Collection.class},
				new Object[]{getClientSessionContext(), attrList});
			
			// A fix task that fixes nothing gives "" rather than an exception.
			if(obj == null ) 
			{
				return "";
			}
			
			Object taskToBeFixed = obj;
			// getTaskId takes the session context, so the id is resolved for this connection.
			taskName = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", getClientSessionContext());
			
			return taskName;
		}
		catch(CmsException e)
		{
			// Only CmsException is caught. It is traced with its text and rethrown unchanged.
			ConnectionPlugin.traceMessage( new StringBuilder("getFixedTask(): Cannot retrieve task to be fixed.").
					                       append( e.toString() ).toString(), getClass().getName() );
			throw e;
		}
	}

	/**
	 * Removes the fixed task from the given fix task.
	 * @param connectionName - name of the connection.
	 * @param fixTaskID - id of the fix task.
	 * @param taskInstance - database instance of the task, or "probtrac" to accept any instance.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void removeFixTask(String connectionName, String fixTaskID, String taskInstance) throws CmsException, BlankPasswordException
	{
		// Login happens lazily on first use. Both exception types propagate unchanged.
		if(controller == null) 
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch(BlankPasswordException e) {
				throw e;
			}
		}
		 
		String queryString = "";
		
		//----------------------------------------------------------------
		// Construct the query: Task number, instance name of database
		//----------------------------------------------------------------
		ArrayList<String> attrList = new ArrayList<String>();
		String dcmdelim = getDcmDelimiter();
		
		// Only an index above 0 splits the id, and only at the first delimiter. If the delimiter
		// were "#", then "db1#42" gives task_number='42' and created_in='db1'. "#42" has its
		// delimiter at index 0, so it is queried whole as task_number='#42'.
		int delimIndex = fixTaskID.indexOf(dcmdelim);
		if(delimIndex > 0) 
		{
			String dbIdFixTask = fixTaskID.substring(0, delimIndex);
			String fixTaskNumber = fixTaskID.substring(delimIndex+1, fixTaskID.length());
			queryString = new StringBuilder("task_number='").
			 		      append(fixTaskNumber).append("'").append(" and created_in='").
			 		      append(dbIdFixTask).append("'").toString();
		}
		else 
		{
			 queryString = new StringBuilder("task_number='").
			               append(fixTaskID).append("'").toString();
		}
		    
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");
		    
		Object task = null;
		
		Object cmRootImpl = getCmRootImpl();		 
		try {	
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
					 
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", 
					new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class}, 
							new Object[]{getClientSessionContext(), query, attrList});
		
			// A null or empty result throws CmsException, so nothing is removed.
			if((tasklist != null) && (tasklist.size() > 0) ) 
			{ 
				// Examine the list of task for correct Synergy database
				for(int i=0; i<tasklist.size(); i++)
				{ 
					Object taskattrs = tasklist.get(i);
					if(taskattrs == null)
					{
						ConnectionPlugin.traceMessage("removeFixTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						continue;
					}  
	
					// Check the connected instance matches the db name where the fix task originated
					Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
	
					if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					{
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					}			 
					
					String taskinstance = "";					
					if(outattrlist.get("instance") != null)
					{
						Object instanceAttr = outattrlist.get("instance");	
						taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					}
					// Check database name
					if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0) ) 
					{ 
						task = taskattrs;
						
						if(task  == null) 
						{
							ConnectionPlugin.traceMessage( "removeFixTask(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}
						
						break;
					} 
				}
			}
			else 
			{
				ConnectionPlugin.traceMessage( "removeFixTask(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}
			
			if(task == null)
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			Object fixTask = task;
			// The fix task is found by number and instance as in the other methods. Its fixed-task
			// link is then removed.
			cu.callMethodByReflection(fixTask, loader, "removeFixedTask", getClientSessionContext());				
		}
		catch(CmsException e) 
		{
			ConnectionPlugin.traceMessage(new StringBuilder("removeFixTask(): Cannot retrieve task to be fixed.").append(e.toString()).toString(), getClass().getName());					  
			throw e;
		}	    	    
		return;
	}

	/**
	 * Assigns the task to be fixed to the fix task.
	 * @param connectionName - name of the connection.
	 * @param fixTaskID - id of the fix task.
	 * @param taskToBeFixedID - id of the task to be fixed.
	 * @param taskInstance - database instance of the tasks, or "probtrac" to accept any instance.
	 * @return false if the task to be fixed cannot be fixed, true otherwise.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean assignTaskToFix(String connectionName, String fixTaskID, String taskToBeFixedID, String taskInstance)
		throws CmsException, BlankPasswordException
	{
		// Login happens lazily on first use. Both exception types propagate unchanged.
		if (controller == null) 
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch(BlankPasswordException e) {
				throw e;
			}
		}
		
		//-------------------------------------------------------------------
		// Construct the query for the task to be fixed
		//-------------------------------------------------------------------		
		String dcmdelim = getDcmDelimiter();
		
		ArrayList<String> attrList = new ArrayList<String>();
		String queryString = "";
		int delimIndex = taskToBeFixedID.indexOf(dcmdelim);
		if(delimIndex > 0) 
		{
		 String dbIdTaskToBeFixed = taskToBeFixedID.substring(0, delimIndex);
		 String taskToBeFixedNumber = taskToBeFixedID.substring(delimIndex+1, taskToBeFixedID.length());
		 queryString = new StringBuilder("task_number='").
		               append(taskToBeFixedNumber).append("'").append(" and created_in='").
		               append(dbIdTaskToBeFixed).append("'").toString();
		}
		else 
		{
		 queryString = new StringBuilder("task_number='").
		               append(taskToBeFixedID).append("'").toString();
		}  
		
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");
		
		Object taskattrs = null;		
		Object task = null;
		
		//----------------------------------------------------------------
		// Search the task to be fixed
		//----------------------------------------------------------------
		 Object cmRootImpl = getCmRootImpl();
		 try {
			 Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			 Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			 
			 Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			 cu.callMethodByReflection(query, loader, "setQueryString", queryString);

			 List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query",
					 new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class },
					 new Object[]{getClientSessionContext(), query, attrList});
			 
			 // A null or empty result throws CmsException before canBeFixed is asked.
			 if((tasklist != null) && (tasklist.size() > 0) ) 
			 { 
				 // Examine the list of task for correct Synergy database
				 for(int i=0; i<tasklist.size(); i++)
				 { 
					 taskattrs = tasklist.get(i);
					
					 if(taskattrs == null)
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						 continue;
					 }
						
					 // Check the connected instance matches the db name where the fix task originated
					 Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
					 
					 if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					 }
					 
					 String taskinstance = "";					
					 if(outattrlist.get("instance") != null)
					 {
							Object instanceAttr = outattrlist.get("instance");	
						 taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					 }
						
					 // Check database name
					 if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0) ) 
					 { 
						task = taskattrs;
						if(task  == null) {
							ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}		
						break;
					 } 
				 }
			 }
			 else 
			 {
				ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			 }
			
		 }
		 catch(CmsException e) {
			 ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot retrieve task to be fixed.").append(e.toString()).toString(), getClass().getName());
			 throw e;
		 }     
		
		 // Keep the task found by the first search here before the second search reuses task for
		 // the fix task. The later setFixedTask call needs both objects.
		 Object taskToBeFixed = task;
		 
			//Task canBeFixed method
		boolean taskCanBeFixed = true;
		try {
			if(taskToBeFixed == null)
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			taskCanBeFixed = (Boolean) cu.callMethodByReflection(taskToBeFixed,loader, "canBeFixed",
					getClientSessionContext());
		} 
		catch(CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot retrieve task to be fixed.").append(e.toString()).toString(), getClass().getName());
			throw e;
		}
		 
		// Returning here leaves the fix task unsearched and unchanged. The caller can tell "cannot
		// be fixed" (false) apart from a failure (exception).
		if(!taskCanBeFixed) {		 		 
			return false;	
		}		
			
		//-------------------------------------------------------------------------------------- 
		//  Search the fix task
		//--------------------------------------------------------------------------------------
		task = null;
		delimIndex = fixTaskID.indexOf(dcmdelim);
		if(delimIndex > 0) 
		{			
		  String dbIdFixTask = fixTaskID.substring(0,delimIndex);
		  String fixTaskNumber = fixTaskID.substring(delimIndex+1, fixTaskID.length());
		  queryString = new StringBuilder("task_number='").
		 		        append(fixTaskNumber).append("'").append(" and created_in='").
		                append(dbIdFixTask).append("'").toString();
		}
		else 
		{
		  queryString = new StringBuilder("task_number='").
		                append(fixTaskID).append("'").toString();
		}
		
		try {
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader, "controlledObjectUtils", noParams);
			
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);

		 	List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query",
		 		new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class },
		 		new Object[]{getClientSessionContext(), query, attrList});
		 
			 // A null or empty result throws CmsException, and no fix link is set.
			 if((tasklist != null) && (tasklist.size() > 0) )
			 { 
				 // Examine the list of task for correct Synergy database
				 for(int i=0; i<tasklist.size(); i++) 
				 { 
					 taskattrs = tasklist.get(i);
					
					 if(taskattrs == null)
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						 continue;
					 }

					 // Check the connected instance matches the db name where the fix task originated
					 Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
					
					 if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					 }			
				
					 String taskinstance = "";					
					 if(outattrlist.get("instance") != null)
					 {
							Object instanceAttr = outattrlist.get("instance");	
						 taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					 }
										
					 // Check database name
					 if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0)) 
					 { 
						task = taskattrs;	
						if(task  == null)
						{
							ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}		
						break;
					} 
				}
			}
			else 
			{
				ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}					 
			if(task == null)
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
							
		 }
		 catch(CmsException e)
		 {
			ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot retrieve task to be fixed.").
				                       append(e.toString()).toString(), getClass().getName());
			throw e;	
		 }
		  
		  Object fixTask = task;		  
		  try {
			  // Declared parameter types are the context's runtime class and taskClass. The task
			  // to be fixed is passed as the second argument.
			  cu.callMethodByReflection(fixTask, loader, "setFixedTask",
				  new Class[]{getClientSessionContext().getClass(), taskClass},
				  new Object[]{getClientSessionContext(), taskToBeFixed}); 
			  // True is returned only after setFixedTask returns without a CmsException.
			  return true;
		  }
		  catch(CmsException e) {
			  ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot Cannot assign task to be fixed.").
					                       append(e.toString()).toString(), getClass().getName());
			  throw e;
		  }
	 }

	/**
	 * Relates the task object and change request.
	 * 
	 * @param taskNumber
	 *            Task number
	 * @param taskInstance
	 *            Task instance
	 * @param crNumber
	 *            Change request number
	 * @param crInstance
	 *            Change request instance
	 * @param problemsynopsis
	 *            Problem synopsis
	 * @return Description of the created relationship, or an empty string
	 * @throws CmsException
	 *             Any kind of error in relating change request
	 * @throws BlankPasswordException
	 *             If the password is blank
	 */
	@SuppressWarnings("unchecked")
	public String relateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance, String problemsynopsis)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder(
				"relateTaskAndCR(): Task number-").append(taskNumber).append(
				", Task Instance-").append(taskInstance).append(
				", CR Number-").append(crNumber).append(
				". CR Instance-").append(crInstance).append(
				", Problem Synopsis-").append(problemsynopsis).toString(),
				getClass().getName());
		// out stays empty unless relateTask is actually invoked, so an empty return means no
		// matching change request or task was found.
		String out = "";
		problemsynopsis = "";
		// The catch clauses rethrow unchanged, so a failed or blank-password login ends the call
		// before any query runs.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Example: crNumber 42 gives the query problem_number='42'; crNumber is inserted as given.
		String queryString = new StringBuilder("problem_number='").append(
				crNumber).append("'").toString();
		// The loop below reads created_in and problem_synopsis from getCachedAttributes by name,
		// so both must stay in this list.
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		attrlist.add("problem_synopsis");
		Object cmRootImpl = getCmRootImpl();
		Object cr = null;
		// The query method is looked up with the superclass of the session context's runtime class
		// as its first parameter type; changing that type changes which signature is searched for.
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// query cr with these attributes
			List colist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			// A null or empty result ends the method with CmsException, which the catch below
			// traces and rethrows.
			if (colist == null || colist.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"relateTaskAndCR(): Unable to query change "
								+ "request details. ", getClass().getName());
				throw new CmsException("Unable to get change request details.");
			}
			// Null entries and entries without attributes are skipped; if no entry matches, cr
			// stays null and the method still goes on to the task query.
			for (int i = 0; i < colist.size(); i++) {
				Object crattrs = colist.get(i);
				if (crattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"relateTaskAndCR(): Unable to get queried "
											+ "change request objects. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(crattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"relateTaskAndCR(): Unable to get queried "
									+ "change request attributes. Continuing.",
							getClass().getName());
					continue;
				}
				// A missing created_in attribute leaves crcreatedin empty, so such an entry
				// matches only through "probtrac".
				String crcreatedin = "";
				if (outattrlist.get("created_in") != null) {
					Object created_inAttr = outattrlist.get("created_in");
					crcreatedin = (String) cu.callMethodByReflection(
							created_inAttr, loader, "getValue", noParams);
				}
				// "probtrac" accepts the first usable entry whatever its created_in; any other
				// crInstance must equal created_in exactly. A null crInstance throws
				// NullPointerException here.
				if ((crInstance.compareTo("probtrac") == 0)
						|| (crInstance.compareTo(crcreatedin) == 0)) {
					cr = crattrs;
					Object synopsisAttr = outattrlist.get("problem_synopsis");
					problemsynopsis = (String) cu.callMethodByReflection(
							synopsisAttr, loader, "getValue", noParams);
					if (cr == null) {
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Cannot identify Change"
												+ " Request object. Possibly invalid "
												+ "Change Request ID.",
										getClass().getName());
						throw new CmsException("Cannot identify Change "
								+ "Request object. Possibly invalid " +
								"Change Request ID.");
					}
					// Only the first matching entry is used.
					break;
				}
			}
		} catch (CmsException e) {
			// Only CmsException is caught, so a ClassCastException from the List, Map or String
			// casts leaves the method untraced.
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Failed to relate CR and Task. "
							+ e.toString(), getClass().getName());
			throw e;
		}
		// Example: taskNumber 7 gives task_number='7'.
		queryString = new StringBuilder("task_number='").append(taskNumber)
				.append("'").toString();
		// The same list is reused for the task query; clearing it keeps the change-request
		// attribute names out of the task request.
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");
		Object task = null;
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// query task with these attributes
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			if (tasklist == null || tasklist.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"relateTaskAndCR(): Cannot retrieve "
								+ "Task object. Possibly invalid Task ID.",
						getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly "
						+ "invalid Task ID.");
			}
			for (int i = 0; i < tasklist.size(); i++) {
				Object taskattrs = tasklist.get(i);
				if (taskattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"relateTaskAndCR(): Cannot convert "
											+ "to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"relateTaskAndCR(): Cannot retrieve task "
									+ "attributes. Continuing.",
							getClass().getName());
					continue;
				}
				String taskinstance = "";
				if (outattrlist.get("instance") != null) {
					Object instanceAttr = outattrlist.get("instance");
					taskinstance = (String) cu.callMethodByReflection(
							instanceAttr, loader, "getValue", noParams);
				}
				// Same rule as for the change request, matched against the task's instance
				// attribute instead of created_in.
				if ((taskInstance.compareTo("probtrac") == 0)
						|| (taskInstance.compareTo(taskinstance) == 0)) {
					task = taskattrs;
					if (task == null) {
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Cannot retrieve task object.",
										getClass().getName());
						throw new CmsException("Cannot retrieve Task object. "
								+ "Invalid Task ID.");
					}
					// With no matching change request nothing is related and out stays empty; this
					// is traced, not thrown.
					if (cr != null) {
						// ASSOCIATED_TASK is read with Field.get, which ignores its argument for a
						// static field; if the field were not static, passing the Class object
						// would throw IllegalArgumentException, wrapped below.
						Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
						cu.callMethodByReflection(cr, loader, "relateTask",
								new Class[] {
										getClientSessionContext().getClass()
												.getSuperclass(),
										taskClass,
										relationshipTypeClass },
								new Object[] { getClientSessionContext(), task,
										f.get(relationshipTypeClass) });
						out = new StringBuilder(
								"Created associated_task relationship from Change "
										+ "Request '").append(crNumber).append(
								"' to task '").append(taskNumber)
								.append("'").toString();
						ConnectionPlugin.traceMessage(new StringBuilder(
								"relateTaskAndCR(): ").append(out).toString(),
								getClass().getName());
					} else {
						ConnectionPlugin.traceMessage(
								"relateTaskAndCR(): Cannot relate task "
										+ "and object. Null change request. ",
								getClass().getName());
					}
					break;
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw e;
		} catch (SecurityException e) {
			// Reflection failures are turned into CmsException with the original as cause, so
			// callers only have to handle CmsException and BlankPasswordException.
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw new CmsException(e.getMessage(), e);

		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request."
							+ e.toString(), getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}
		ConnectionPlugin.traceMessage(new StringBuilder(
				"relateTaskAndCR(): Returns-").append(out).toString(),
				getClass().getName());
		return out;
	}

	/**
	 * Removes relationship between task and CR.
	 * 
	 * @param taskNumber
	 *            Task number.
	 * @param taskInstance
	 *            Task instance
	 * @param crNumber
	 *            CR number.
	 * @param crInstance
	 *            CR instance
	 * @return Description of the deleted relationship, or an empty string
	 * @throws CmsException
	 *             Any kind of error in unrelating change request
	 * @throws BlankPasswordException
	 *             If the password is blank
	 */
	@SuppressWarnings("unchecked")
	public String unRelateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance) throws CmsException,
			BlankPasswordException {
		// Follows the same lookup and matching steps as relateTaskAndCR, then calls unrelateTask
		// with the same relationship type.
		ConnectionPlugin.traceMessage(new StringBuilder(
				"unRelateTaskAndCR(): Task number-").append(taskNumber)
				.append(", Task Instance-").append(taskInstance).append(
						", CR Number-").append(crNumber).append(
						". CR Instance-").append(crInstance).toString(),
				getClass().getName());
		String out = "";
		String queryString = new StringBuilder("problem_number='").append(
				crNumber).append("'").toString();
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Unlike relateTaskAndCR, the synopsis is not requested; only created_in is read from
		// these attributes.
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		Object cmRootImpl = getCmRootImpl();
		Object cr = null;
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// query cr with these attributes
			List colist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			if (colist == null || colist.size() <= 0) {
				ConnectionPlugin
						.traceMessage(
								"unRelateTaskAndCR(): Cannot "
										+ "query for Change Request. Invalid Change Request ID.",
								getClass().getName());
				throw new CmsException("Cannot query for Change "
						+ "Request. Invalid Change Request ID.");
			}
			for (int i = 0; i < colist.size(); i++) {
				Object crattrs = colist.get(i);
				if (crattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(crattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"unRelateTaskAndCR(): Cannot get "
									+ "Attributes. Continuing.", getClass()
									.getName());
					continue;
				}
				String crcreatedin = "";
				if (outattrlist.get("created_in") != null) {
					Object createdInAttr = outattrlist.get("created_in");
					crcreatedin = (String) cu.callMethodByReflection(
							createdInAttr, loader, "getValue", noParams);
				}
				// "probtrac" accepts the first usable entry; otherwise crInstance must equal
				// created_in. A null crInstance throws NullPointerException.
				if ((crInstance.compareTo("probtrac") == 0)
						|| (crInstance.compareTo(crcreatedin) == 0)) {
					cr = crattrs;
					if (cr == null) {
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Cannot get "
										+ "Change Request object",
								getClass().getName());
						throw new CmsException("Cannot get Change "
								+ "Request object");
					}
					break;
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): " + e.toString(), getClass().getName());
			throw e;
		}
		queryString = new StringBuilder("task_number='").append(taskNumber)
				.append("'").toString();
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");
		Object task = null;
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// query task with these attributes
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			if (tasklist == null || tasklist.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"unRelateTaskAndCR(): Cannot get "
								+ "Task object. Invalid task ID.",
						getClass().getName());
				throw new CmsException("Cannot get Task object. Invalid "
						+ "task ID.");
			}
			for (int i = 0; i < tasklist.size(); i++) {
				Object taskattrs = tasklist.get(i);
				if (taskattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Invalid task ID. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin
							.traceMessage(
									"unRelateTaskAndCR(): Cannot get Attributes. Invalid task ID. Continuing.",
									getClass().getName());
					continue;
				}
				String taskinstance = "";
				if (outattrlist.get("instance") != null) {
					Object instanceAttr = outattrlist.get("instance");
					taskinstance = (String) cu.callMethodByReflection(
							instanceAttr, loader, "getValue", noParams);
				}
				if ((taskInstance.compareTo("probtrac") == 0)
						|| (taskInstance.compareTo(taskinstance) == 0)) {
					task = taskattrs;
					if (task == null) {
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Cannot get task "
										+ "object. Invalid task ID.",
								getClass().getName());
						throw new CmsException("Cannot retrieve Task object. "
								+ "Invalid task ID.");
					}
					// With no matching change request nothing is unrelated and out stays empty.
					if (cr != null) {
						// Field.get ignores its argument for a static field; a non-static field
						// would raise IllegalArgumentException, wrapped below.
						Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
						cu.callMethodByReflection(cr, loader, "unrelateTask",
								new Class[] {
										getClientSessionContext().getClass()
												.getSuperclass(),
										taskClass, relationshipTypeClass },
								new Object[] { getClientSessionContext(), task,
										f.get(relationshipTypeClass) });
						out = new StringBuilder(
								"Deleted  associated_task relationship from "
										+ "Change Request '").append(crNumber)
								.append("' to task '").append(taskNumber)
								.append("'").toString();
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Task and Change "
										+ "Request are unrelated.", getClass()
										.getName());
					} else {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get "
												+ "unrelated task and change request. Null change request.",
										getClass().getName());
					}
					break;
				}

			}

		} catch (CmsException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated task "
									+ "and change request. " + e.toString(),
							getClass().getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated "
									+ "task and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated "
									+ "task and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated task "
									+ "and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated task "
									+ "and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		ConnectionPlugin.traceMessage(new StringBuilder(
				"unRelateTaskAndCR(): Returns-").append(out).toString(),
				getClass().getName());
		return out;
	}
	
	/**
	 * Returns the resolver of specified task.
	 * 
	 * @param taskNumber
	 *            Task Number
	 * @param taskInstance
	 *            Task Instance
	 * @return Name of task resolver
	 * @throws CmsException
	 *             Any kind of error in retrieving task resolver
	 * @throws BlankPasswordException
	 *             If the password is blank
	 */
	public String getTaskResolver(String taskNumber, String taskInstance)
			throws BlankPasswordException, CmsException {
		String resolver = "";
		ConnectionPlugin.traceMessage(new StringBuilder(
				"getTaskResolver(): Task Number-").append(taskNumber).append(
				", Task Instance-").append(taskInstance).toString(),
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object object = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			// Unlike the query path, the task is fetched directly by number and instance through
			// taskUtils.
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null class factory.",
						getClass().getName());
				throw new CmsException("Can't get task resolver. Null Task "
						+ "factory.");
			}
			// getTask is looked up with the session context's own class as first parameter type,
			// not its superclass as for query; the null collection is passed as the attribute
			// argument.
			object = cu.callMethodByReflection(factory, loader, "getTask",
					new Class[] { getClientSessionContext().getClass(),
							String.class, String.class, Collection.class },
					new Object[] { getClientSessionContext(), taskNumber,
							taskInstance, null });
			if (object == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task object.", getClass()
								.getName());
				throw new CmsException("Can't get task resolver. Null Task object.");
			}
			Object task = object;
			// getResolver takes the session context as its only argument.
			resolver = (String) cu.callMethodByReflection(task, loader,
					"getResolver", getClientSessionContext());
			// A null resolver is reported as CmsException, so this method never returns null.
			if (resolver == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task resolver.", 
						getClass().getName());
				throw new CmsException("Can't get task resolver. Null task resolver.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getTaskResolver(): "+e.toString(), 
					getClass().getName());
			throw e;
		}
	ConnectionPlugin.traceMessage(new StringBuilder(
			"getTaskResolver(): Returns-").append(resolver).toString(),
			getClass().getName());
	return resolver;
}

    public void updateTask(String taskNumber, String taskDataId, String synop, String resol,
        String rel, String pri, String subsys, String plat,
        String est_dur, Date est_date, String comment) throws CmsException, BlankPasswordException {

		// est_date may be null, and calling toString on it would throw before any work is done, so
		// the null case traces an empty date instead.
		if (null != est_date) {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-" + taskNumber + ", Task Instance-"
					+ taskDataId + ", Synopsis-" + synop + ", Resolver-"
					+ resol + ", Release-" + rel + ", Priority-" + pri
					+ ", Subsystem-" + subsys + ", Platform-" + plat
					+ ", Estimated Effort-" + est_dur + ", Date-"
					+ est_date.toString() + ", Comments-" + comment,
					this.getClass().getName());
		} else {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-" + taskNumber + ", Task Instance-"
					+ taskDataId + ", Synopsis-" + synop + ", Resolver-"
					+ resol + ", Release-" + rel + ", Priority-" + pri
					+ ", Subsystem-" + subsys + ", Platform-" + plat
					+ ", Estimated Effort-" + est_dur + ", Date-, Comments-"
					+ comment, this.getClass().getName());
		}
		
		// Lazy login. The catch blocks rethrow unchanged, so CmsException and
		// BlankPasswordException reach the caller as thrown by login.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object task = null;
		try {
			// Make sure we have TaskUtils.
			Object rootImpl = getCmRootImpl();
			Object taskUtils = cu.callMethodByReflection(rootImpl,
					loader, "taskUtils", noParams);
			if (taskUtils == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task util",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task util");
			}

			// Look up the task to update.
			task = cu.callMethodByReflection(taskUtils, loader,
                "getTask", new Class[] { getClientSessionContext().getClass(), String.class,
                    String.class, Collection.class }, new Object[] { getClientSessionContext(),
                    taskNumber, taskDataId, null });
			if (task == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task object");
			}

            final Object task_t = task;
            if (task_t == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task.");
			}

			// Now update the task
            cu.callMethodByReflection(task_t, loader, "setDescription", // This sets the comments string
                getClientSessionContext(), comment);
            cu.callMethodByReflection(task_t, loader, "setSubsystem",
                getClientSessionContext(), subsys);
            cu.callMethodByReflection(task_t, loader, "setPriority",
                getClientSessionContext(), pri);
			String curresolver = (String) cu.callMethodByReflection(
                task_t, loader, "getResolver", getClientSessionContext());
			curresolver.trim();
			// resol and the resolver read back must both be non-null, or compareTo throws. The
			// resolver is only rewritten when it differs exactly, including case and surrounding
			// spaces.
			if (resol.compareTo(curresolver) != 0) {

				Object attrs = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
						"resolver", "string", resol);
                // The signature is given as the superclasses of the context and attribute objects,
                // not their own classes; the lookup is made against these named types.
                cu.callMethodByReflection(task_t, loader, "setAttribute",
                    new Class[] { getClientSessionContext().getClass().getSuperclass(), attrs.getClass().getSuperclass() }, new Object[] {
                        getClientSessionContext(), attrs });
			}

            // est_dur is passed through as the raw string, with no parsing or range check here.
            cu.callMethodByReflection(task_t, loader, "setEstimatedTime",
                getClientSessionContext(), est_dur);
            cu.callMethodByReflection(task_t, loader, "setSynopsis",
                getClientSessionContext(), synop);

			// "Any" is an exact, case-sensitive match meaning no platform, so the attribute is
			// deleted rather than set. plat must be non-null.
			if (plat.compareTo("Any") != 0) {
				Object attrs = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
						"platform", "string", plat);
				cu.callMethodByReflection(task_t, loader, "setAttribute",
                    new Class[] { getClientSessionContext().getClass().getSuperclass(), attrs.getClass().getSuperclass() }, new Object[] {
                        getClientSessionContext(), attrs });
			} else {
				cu.callMethodByReflection(task_t, loader,
                    "deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(),
                        String.class }, new Object[] {
                        getClientSessionContext(), "platform" });
			}

			// Same rule as platform: "Any" deletes the release attribute, and any other non-null
			// value is written as a string attribute.
			if (rel.compareTo("Any") != 0) {
				Object attrs = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
						"release", "string", rel);
				cu.callMethodByReflection(task_t, loader, "setAttribute",
					new Class[] { getClientSessionContext().getClass().getSuperclass(), attrs.getClass().getSuperclass() }, new Object[] {
							getClientSessionContext(), attrs });
			} else {
				cu.callMethodByReflection(task_t, loader,
					"deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(),
						String.class }, new Object[] {
							getClientSessionContext(), "release" });
			}

			// A null date clears est_completion_date instead of leaving the old value in place.
			if (est_date != null) {
					cu.callMethodByReflection(task_t, loader, "setEstimatedDate", getClientSessionContext(), est_date);
			} else {
				cu.callMethodByReflection(task_t, loader,
					"deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(),
						String.class }, new Object[] {
							getClientSessionContext(), "est_completion_date" });
			}
		} catch (CmsException e1) {
			ConnectionPlugin.traceMessage("updateTask(): Cannot update task."
					+ e1.toString(), this.getClass().getName());
			throw e1;
		}

		ConnectionPlugin.traceMessage("updateTask(): Returns-", this
				.getClass().getName());
	}

    /**
     * Resolves the four-part name to a project and reads its work area properties. If the work
     * area is already maintained, its conflicts are checked and each one is resolved. Otherwise
     * maintenance is switched on and saved with a set-properties command, and no conflict check
     * runs.
     */
    public void createWA(String fourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("createWA(): Four Part Name-"
				+ fourPartName, this.getClass().getName());
		
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		        
        final String name = this.getName(fourPartName);
        final String version = this.getVersion(fourPartName);
        final String type = this.getCVType(fourPartName);
        final String instance = this.getInstance(fourPartName);
        
        // Attributes fetched with identify, in this order.
        String[] attrlist = new String[4];
        attrlist[0] = "name";
        attrlist[1] = "version";
        attrlist[2] = "type";
        attrlist[3] = "instance";

        Object controlledObjectWithAttrs = null;
        Object controlledObjectUtils = null;
        Object waProperties = null;

        // Get the handle to ControlledObjectUtils.
        Object rootImpl = getCmRootImpl();
        try{
            controlledObjectUtils = cu.callMethodByReflection(rootImpl, loader, "controlledObjectUtils", noParams);
			if (controlledObjectUtils == null) {
                ConnectionPlugin.traceMessage(
						"createWA(): Cannot get ControlledObjectUtils object. Null ControlledObjectUtils object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
					this.getClass().getName());
			throw e;
		}
		
        try {
            // identify takes type before version, which is not the order used for the parsed parts
            // or attrlist.
            controlledObjectWithAttrs =  cu.callMethodByReflection(
                controlledObjectUtils, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class, String.class,
					String.class, String.class, Collection.class },
					new Object[] { getClientSessionContext(), name, type, version, instance,
							Arrays.asList(attrlist) });
			
			if (controlledObjectWithAttrs == null) {
				ConnectionPlugin.traceMessage(
						"createWA(): Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
					this.getClass().getName());
			throw e;
		}
		
		final Object theProject = controlledObjectWithAttrs;

        try {
            waProperties = cu.callMethodByReflection(theProject, loader, "getWorkAreaProperties", getClientSessionContext());
            if (waProperties == null) {
                ConnectionPlugin.traceMessage(
                    "createWA(): Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.",
                    this.getClass().getName());
                throw new CmsException(
                    "Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
            }
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
                this.getClass().getName());
            throw e;
        }

        // The result is unboxed, so a null from getMaintainWorkArea throws NullPointerException.
        boolean maintainWa = ((Boolean) cu.callMethodByReflection(waProperties, loader, "getMaintainWorkArea", noParams)).booleanValue();
        if (maintainWa == true){
            Object getworkareaconflict;
            try {
                getworkareaconflict = cu.callMethodByReflection(theProject, loader,
                    "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
                if (getworkareaconflict == null) {
                    ConnectionPlugin.traceMessage(
                        "createWA(): Cannot create work area from four part name. Nulll Project.GetWorkAreaConflictsCmd object.",
                        this.getClass().getName());
                    throw new CmsException(
                        "Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object."
                            + "Nulll Project.GetWorkAreaConflictsCmd object.");
                }
            } catch (CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
                    this.getClass().getName());
                throw e;
            }
			
        	// All three flags must be set before execute, because they decide what the conflict
        	// scan covers: missing files, uncontrolled files and subdirectories.
        	cu.callMethodByReflection( getworkareaconflict, loader, "setCheckForMissingFiles",
				new Class[] { Boolean.TYPE }, new Object[] { Boolean.TRUE } );
            cu.callMethodByReflection( getworkareaconflict, loader, "setCheckForUncontrolledFiles",
				new Class[] { Boolean.TYPE }, new Object[] { Boolean.TRUE } );
        	cu.callMethodByReflection( getworkareaconflict, loader, "setRecurse",
				new Class[] { Boolean.TYPE }, new Object[] { Boolean.TRUE } );

			Object conflictList = null;
			try {
                conflictList = cu.callMethodByReflection(getworkareaconflict, loader, "execute", noParams);
				
				if (conflictList == null ) {
					ConnectionPlugin.traceMessage(
							"createWA(): Cannot create work area from four part name. Nulll WorkAreaConflictList object.",
							this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name. Cannot get WorkAreaConflictList object."
									+ "Nulll WorkAreaConflictList object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
			
			List res = (List) conflictList;
			
			try {
				if (!(res == null) && !res.isEmpty()) {
					for (int i = 0; i < res.size(); i++) {
						Object waConflict = res.get(i);
						// Every conflict gets the same UPDATE_WORK_AREA_FROM_DATABASE strategy;
						// there is no choice per conflict. An empty list resolves nothing.
						Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
                        Object resolveconflict = cu.callMethodByReflection(waConflict, loader,
                            "getWorkAreaConflictResolveCmd",
                            new Class[] { getClientSessionContext().getClass(), workAreaConflictResolutionStrategyClass }, new Object[] {
                                getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass) });
                        cu.callMethodByReflection(resolveconflict, loader, "execute", noParams);
					}
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw new CmsException(e.getMessage(),e);
			} catch (NoSuchFieldException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw new CmsException(e.getMessage(),e);				
			}
        }
		else {
        	// Maintenance is set on the properties object first; it takes effect only when the
        	// set-properties command executes.
        	cu.callMethodByReflection(waProperties, loader, "setMaintainWorkArea", Boolean.TRUE);
			try {
                Object setworkareaprop = cu.callMethodByReflection(theProject, loader,
                    "getProjectSetWorkAreaPropertiesCmd", getClientSessionContext(), waProperties);
                cu.callMethodByReflection(setworkareaprop, loader, "execute", noParams);
            } catch (CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
                    this.getClass().getName());
                throw e;
            }
        }
		ConnectionPlugin.traceMessage("createWA(): Returns-", this.getClass()
				.getName());
	}

    /**
     * Returns one string per matching task, made of the values for attrlist in order, joined by
     * format_str. With values "7" and "open" and format "|", the line is "7|open". A separator is
     * only added once the line is non-empty, so an empty first value is lost: "" and "b" give "b",
     * not "|b".
     */
    public String[] taskQuery(String qString, ArrayList<String> attrlist,
			String format_str) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("taskQuery(): Query String-" + qString
				+ ", Attributes List-" + attrlist.toString()
				+ ", Format String-" + format_str, this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		final ArrayList<String> results = new ArrayList<String>();
		List queryResults = null;
        final Object rootImpl = getCmRootImpl();
        try {
            Object tf = cu.callMethodByReflection(rootImpl, loader, "taskUtils", noParams);
            queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks",
                new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
                new Object[] { getClientSessionContext(), qString, attrlist });
			// No matches gives a zero-length array, not null.
			if (queryResults == null || queryResults.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"taskQuery(): Null problem list. There are no tasks matching the required criteria.",
						this.getClass().getName());
				ConnectionPlugin.traceMessage(
						"taskQuery(): Returns-null string array.", this.getClass()
								.getName());
				return new String[results.size()];
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}

		for(int i=0; i<queryResults.size(); i++){
			Object obj = queryResults.get(i);
			// A null entry aborts the whole query, unlike problemQuery, which skips it.
			if (obj == null) {
				ConnectionPlugin.traceMessage("taskQuery(): Null ObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("taskQuery(): Null ObjectWithAttributes object.");
			}
			String resultline = "";

			for (int j = 0; j < attrlist.size(); j++) {

				// If the cached attribute map is null, this attribute adds nothing to the line,
				// not even a separator.
				Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
				if (attrs != null) {
					Object myAttribute = attrs.get(attrlist.get(j));
					String value = "";
					// An attribute missing from the map still contributes an empty value, and a
					// separator once the line is non-empty.
					if (myAttribute != null) {
                        String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
						if (str.compareTo("time") == 0) {
                            final Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
							// Uses the default SimpleDateFormat pattern for the default locale, so
							// the text depends on the JVM settings. A null time gives "".
							SimpleDateFormat fmt = new SimpleDateFormat();
							if (dt != null) {
								value = fmt.format(dt);
							} else {
								value = "";
							}
						} else if (str.compareTo("boolean") == 0) {
                            final String str2 = cu.callMethodByReflection(myAttribute, loader, "getValue", noParams).toString();
							// Only the exact text "true" gives TRUE; every other value, including
							// "TRUE", gives FALSE.
							if (str2.compareTo("true") == 0) {
								value = "TRUE";
							} else {
								value = "FALSE";
							}
						} else {
                            // Every other base type is expected to return a String from getValue;
                            // anything else fails the cast.
                            value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						}
					}

					if (resultline.length() > 0) {
						resultline = resultline + format_str + value;
					} else {
						resultline = value;
					}
				}
			}
			results.add(resultline);
		}
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("taskQuery(): Returns-"
				+ retVal.toString(), this.getClass().getName());
		return retVal;
	}

    /**
     * Runs qString as a controlled object query. Null entries and entries with no cached
     * attributes are skipped, so there can be fewer lines than matches. Missing attribute values
     * are left out with no separator, unlike taskQuery.
     */
    public String[] problemQuery(String qString, ArrayList<String> attrlist,
			String format_str) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("problemQuery(): Query String-"
				+ qString + ", Attributes List-" + attrlist.toString()
				+ ", Format String-" + format_str, this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object controlledObjUtils;
		final ArrayList<String> results = new ArrayList<String>();

		try {
            controlledObjUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (controlledObjUtils == null) {
				ConnectionPlugin
						.traceMessage(
								"problemQuery(): Cannot query problem. Null ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot query proble. Null ControlledObjectUtils object.");
			}
            // The query string is set on the query object before it goes to query; the query
            // object itself is passed, not the raw string.
            Object qu = cu.callMethodByReflection(getCmRootImpl(), loader, "queryUtils", noParams);
            Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
            cu.callMethodByReflection(query, loader, "setQueryString", qString);

            // The signature pairs the context's superclass with queryClass, which must already be
            // loaded.
            List problist = (List) cu.callMethodByReflection(controlledObjUtils, loader, "query",
                new Class[] { getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class },
                new Object[] { getClientSessionContext(), query, attrlist });
			if (problist == null || problist.size() <= 0) {
				ConnectionPlugin
						.traceMessage(
								"problemQuery(): Null problem list. There are no problems matching the required criteria.",
								this.getClass().getName());
				ConnectionPlugin.traceMessage(
						"problemQuery(): Returns-null string array.",
						this.getClass().getName());
				// No matches gives a zero-length array, not null.
				return new String[results.size()];
			}

			for (int l = 0; l < problist.size(); l++) {

				Object crattrs = problist.get(l);
				if (crattrs != null) {

                    Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
					if (outattrlist != null && outattrlist.size() > 0) {

						String resultline = "";
						for (int j = 0; j < attrlist.size(); j++) {
							Object crattr = outattrlist
									.get(attrlist.get(j));
							if (crattr != null) {
                                final String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);
								if (resultline.length() > 0) {
									resultline = resultline + format_str
											+ value;
								} else {
									resultline = value;
								}
							}
						}
						results.add(resultline);
					}
				}
			}
		} catch (CmsException e1) {
			ConnectionPlugin.traceMessage(
					"problemQuery(): " + e1.getMessage(), this.getClass()
							.getName());
			throw e1;
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("problemQuery(): Returns-"
				+ retVal.toString(), this.getClass().getName());
		return retVal;
	}

	public String[] doAssignedCRQuery() throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());

		if (this.controller == null) {
			try{
			this.login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e){
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		List<String> attrsToGet = new ArrayList<String>(2);
		attrsToGet.add("problem_number");
		attrsToGet.add("problem_synopsis");

		// The CR utilities come from the CR root object; without them no query can run, so a null
		// result ends the call with an exception.
		Object crf = cu.callMethodByReflection( this.getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
		List queryResults = null;
		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryString = (String) cu.callMethodByReflection(
					crf, loader, "getAssignedToMeQueryString", new Class[] { crapiContext.getClass().getSuperclass() }, new Object[] { crapiContext });
			queryResults =	(List) cu.callMethodByReflection(
							crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
											crapiContext, queryString, attrsToGet});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			// results is still empty here, so this returns a zero-length array, not null.
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultCR = obj;

			if (resultCR == null) {
				ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null Task object.");
			}

			Object attributes = cu.callMethodByReflection( obj, loader, "getCachedAttributes", noParams);

			if (attributes != null) { /*
										 * CR found. Now fetch CR number and synopsis
										 */

				Object synopsisAttribute;
				try{
					synopsisAttribute = cu.callMethodByReflection( resultCR, loader, "getAttribute", crapiContext, "problem_synopsis");
						
				}
				catch (CmsException e){
					ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}

				String synopsisname = "";
				if (synopsisAttribute != null) {
					synopsisname = (String) cu.callMethodByReflection( synopsisAttribute, loader, "getValue", noParams);
				}

				String str = "";
				try{
					str = (String) cu.callMethodByReflection( resultCR, loader, "getChangeRequestNumber", crapiContext);
					// The marker is added only after the number is read, so a failed read falls to
					// the catch and still yields "@@@@".
					str = str + "@@@@";
				}catch(Exception e){
					// Keeping the marker when the number cannot be read puts the synopsis in the
					// same position, e.g. "@@@@Crash on save".
					str = "@@@@";
				}
				
				String thisCR = str + synopsisname;

				results.add(thisCR);
			}
		} /* end for obj: queryResults */

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;

	}
	
	/**
	 * Returns one inner list of strings per assigned CR, with values in the order of attrsToGet. A
	 * non-null attribute whose base type is null or empty adds no entry, so an inner list can be
	 * shorter than attrsToGet.
	 */
	public ArrayList/* <ArrayList<String>> */doAssignedCRQuery(
			String[] attrsToGet) throws CmsException,BlankPasswordException {

		ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());
		ArrayList/* <ArrayList<String>> */out = new ArrayList(); 

		if (this.controller == null) {
			try{
			this.login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e){
				throw e;
			}
		}

		String uName = null;
		try{
			uName = (String) cu.callMethodByReflection(
										this.getClientSessionContext(), loader, "getUsername",noParams);
		}catch(CmsException e){
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object crf = null;		
			crf = cu.callMethodByReflection(this.getCrRootImpl(), loader,
					"changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
		
		List queryResults = null;
		List attrsToGetList = new ArrayList();
		// Fixed-size list view over the caller's array, passed as the attribute names to fetch.
		attrsToGetList = Arrays.asList(attrsToGet);

		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryString = (String) cu.callMethodByReflection(
					crf, loader, "getAssignedToMeQueryString", new Class[] { crapiContext.getClass().getSuperclass() }, new Object[] { crapiContext });
			// Cuts the query string at its first '%' and appends the user name and a closing
			// quote. For example, "x='%y'" becomes "x='" + name + "'". The string must contain
			// '%'; otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
			queryString = queryString.substring(0,queryString.indexOf("%"))+uName+"'";
		
			queryResults =	(List) cu.callMethodByReflection(crf, loader, "queryObjects",new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
															crapiContext, queryString, attrsToGetList});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}
			Object thisCR = obj;

			Object[] attrs = new Object[attrsToGet.length];

			for (int j = 0; j < attrsToGet.length; j++) {
				try{
					// The second parameter type is taken from the runtime class of the attribute
					// name, which is String.
					attrs[j] = cu.callMethodByReflection( thisCR, loader, "getAttribute" , new Class[] { crapiContext.getClass().getSuperclass(), attrsToGet[j].getClass() },  new Object[] { crapiContext, attrsToGet[j] });
				}
				catch (CmsException e){
					ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
			}

			if (attrs != null) { /* Attribute Set found*/
			
				ArrayList attrlist =  new ArrayList(); /*ArrayList of attribute values for P CR attr set*/
				
				for (int k = 0; k<attrs.length ; k++){ /*Loop to get attribute value from attribute object*/
					String value = "";
					Object attr = attrs[k];
					// A missing attribute still takes its slot as "", keeping later values
					// aligned.
					if (attr == null){
						attrlist.add(value);
					}
					else{
						/*Check attribute type to format dates and assign values of attribs */	
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);
						
						if (str != null && str.length() > 0){
							if (str.compareTo("time") == 0){
									
								Date dt = (Date)cu.callMethodByReflection(
										attrs[k], loader, "getValue", noParams);
								// SimpleDateFormat() uses the default pattern and locale of the
								// running JVM, so the date text depends on where this code runs.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if(dt!=null)
								value = fmt.format(dt);
								else 
								value = "";
								
							} else{
									// Attributes that are not time values use the attribute
									// object's toString(), not getValue().
									value = attrs[k].toString();
								}
								
							attrlist.add(value);
						}
				
					}	
				} 

				out.add(attrlist);
				/*add values for the attribute set as ArrayList<String>*/
				}
			}
		/* end for obj: queryResults */

		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + out.toString(), this.getClass().getName());
		return out;

	}
	
	/**
	 * Returns the show-URL of the first CR matching crID as a string, or null when nothing matches
	 * or the API returns no URL.
	 */
	public String getChangeRequestURL (String crID) throws CmsException,BlankPasswordException{ 

		ArrayList crAttrsToGet = new ArrayList(); 
		crAttrsToGet.add("displayname");
		crAttrsToGet.add("problem_synopsis");

		/*Query Object*/
		Object crWithAttrs = null;
		Object changeRequest = null;
		Object crf = null;			
			crf = cu.callMethodByReflection(this.getCrRootImpl(), loader,
					"changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage( "getChangeRequestURL(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		// crID is placed verbatim inside the query, e.g. "12" gives "cr('12')".
		String queryString = "cr('"+crID+"')";
		List queryResults = null;
		
		URL crURL = null;
		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryResults =	(List) cu.callMethodByReflection(crf, loader, "queryObjects",new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
															crapiContext, queryString, crAttrsToGet});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// Only the first match is used; an empty or null result yields null.
		if ((queryResults == null) || (queryResults.size() < 1)) {
			return null;
		}

		crWithAttrs = queryResults.get(0);
		changeRequest= crWithAttrs;
		
		/*Get Synergy CR URL*/
		try{
			crURL =	(URL) cu.callMethodByReflection(changeRequest, loader,
												"getShowChangeRequestUrl", new Class[] { crapiContext.getClass().getSuperclass()}, new Object[] { crapiContext }); 
			
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		if (crURL == null) { 
			return null;
		}

		return crURL.toString();
	}

	/**
	 * Returns one inner list per task associated with the CR, with values in the order of
	 * taskAttrsToGet. Returns null when no CR matches crID.
	 */
	public List getAssociatedTasks (String crID) throws CmsException,BlankPasswordException{  

		List associatedTasks = null;

		ArrayList crAttrsToGet = new ArrayList(); //To get CR Object
		crAttrsToGet.add("problem_number");
		crAttrsToGet.add("problem_synopsis");

		String queryString = "cr('"+crID+"')";
		String[] taskAttrsToGet = new String[] {"displayname" ,
												"priority",
												"task_synopsis" ,
												"release","version","instance","task_description","status"};

		/*Query Object*/
		Object crWithAttrs = null;
		Object changeRequest = null;
		Object crf = null;
			crf = cu.callMethodByReflection(this.getCrRootImpl(), loader,
					"changeRequestUtils", noParams);

		if (crf == null) {
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		
		List queryResults = null;

		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryResults =	(List) cu.callMethodByReflection(crf, loader, "queryObjects",new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
																crapiContext, queryString, crAttrsToGet});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if ((queryResults == null) || (queryResults.size() < 1)) {
			return null;
		}

		crWithAttrs = queryResults.get(0);
		changeRequest= crWithAttrs;
		
		try{
			// Passing taskAttrsToGet asks the API to fetch those attributes, so they can be read
			// from each task's cached map below.
			associatedTasks =	 (List) cu.callMethodByReflection(changeRequest, loader, "getAssociatedTasks", new Class[] { crapiContext.getClass().getSuperclass(),Collection.class }, new Object[] { crapiContext,Arrays.asList(taskAttrsToGet)}); 
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ArrayList results = new ArrayList();
		
		for (int i = 0; i < associatedTasks.size(); i++) {
			Object obj = associatedTasks.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}
			
			// Tasks whose cached attribute map is null are left out of the result.
			Map attrs =(Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);

			if (attrs!=null){

				ArrayList attrlist =  new ArrayList(); /*ArrayList of attribute values for P CR attr set*/
			
				for (int j = 0; j<taskAttrsToGet.length ; j++){ /*Loop to get attribute value from attribute object*/
					// Looked up by attribute name; a name absent from the map adds "".
					Object attr = attrs.get(taskAttrsToGet[j]);
					String value = "";
					if (attr == null){
						attrlist.add(value);
					}
					else{
						/*Check attribute type to format dates and assign values of attribs */	
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);
						
						if (str != null && str.length() > 0){
							if (str.compareTo("time") == 0){
									
								Date dt = (Date)cu.callMethodByReflection(
										attr, loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if(dt!=null)
								value = fmt.format(dt);
								else 
								value = "";
								
							} else{
									value = attr.toString();
								}
								
						}
						attrlist.add(value);
				
					}	
				}	
				results.add(attrlist);	
			}
		}
	
		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + results.toString(), this.getClass().getName());
		return results;

	}

	public String[] doAssignedTaskQuery() throws CmsException,BlankPasswordException {

		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());

		if (this.controller == null) {
			try{
			this.login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e){
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		String[] attrsToGet = new String[] {"displayname" ,
											"priority",
											"task_synopsis" ,
											"release"
											};

		String uName = null;
		try{
			uName = (String) cu.callMethodByReflection(
										this.getClientSessionContext(), loader, "getUsername",noParams);
		}catch(CmsException e){
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// The user name is read from the session context, so the result depends on who is logged
		// in.
		String queryString = "status='task_assigned' and resolver='" + uName+"'";
		Object tf = null;
		try{
			tf = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"taskUtils", noParams);

			if (tf == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
		}catch (CmsException e) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List queryResults = null;

		try{
			// Unlike the CR queries, this lookup uses the session context's own runtime class as
			// the first parameter type.
			queryResults = (List) cu.callMethodByReflection(
				tf, loader, "queryTasks", new Class[] { this.getClientSessionContext().getClass(), String.class, Collection.class }, new Object[] {
									this.getClientSessionContext(), queryString,
									Arrays.asList(attrsToGet) });
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			// results is still empty here, so this returns a zero-length array.
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultTask = obj;

			if (resultTask == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null Task object.");
			}

			// Tasks without cached attributes are skipped.
			if (cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams) != null) {

				Map attributes = (Map) cu.callMethodByReflection(
						obj, loader, "getCachedAttributes", noParams);

				Object releaseAttribute = attributes.get("release");

				// Stays "" when the task has no release attribute, so the string then ends after
				// the last marker.
				String releasename = "";
				if (releaseAttribute != null) {
					releasename = (String) cu.callMethodByReflection(
							releaseAttribute, loader, "getValue", noParams);
				}

				String str1 = "";
				try{
					str1 = (String) cu.callMethodByReflection(
											resultTask, loader, "getDisplayName", this.getClientSessionContext());
					str1 = str1 + "@@@@";
				}catch(Exception e){
					str1 = "@@@@";
				}
				
				String str2 = "";
				try{
					str2 = (String) cu.callMethodByReflection(
									resultTask, loader, "getPriority", this.getClientSessionContext());
					str2 = str2 + "@@@@";
				}catch(Exception e){
					// A priority that cannot be read is shown as "Any", while the other fields
					// fall back to an empty value.
					str2 = "Any@@@@";
				}
					
				String str3 = "";
				try{
					str3 = (String) cu.callMethodByReflection(
											resultTask, loader, "getSynopsis", this.getClientSessionContext());
					str3 = str3 + "@@@@";
				}catch(Exception e){
					str3 = "@@@@";
				}
				
				// The release comes last and has no marker after it, e.g. "task12@@@@Any@@@@Fix
				// save@@@@2.0".
				String thisTask = str1 + str2 + str3 + releasename;
				results.add(thisTask);
			}
		}/* end for obj: queryResults */

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;
	}

    //Controller

    //Connection class loader

    //Utility object

    /**
     * Returns one row per task assigned to the session user. Each row holds attribute strings in
     * the order of attrsToGet. If the query returns null, the result is an empty list rather than
     * null.
     */
    public ArrayList doAssignedTaskQuery(String[] attrsToGet) throws CmsException,
            BlankPasswordException
    {
        ConnectionPlugin.traceMessage(
                "doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
                getClass().getName());

        ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();

        // Logs in lazily on first use. Login failures propagate unchanged to the caller.
        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        String uName = null;
        try
        {
            uName = (String) cu.callMethodByReflection(getClientSessionContext(), loader,
                    "getUsername", noParams);
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(),
                    getClass().getName());
            throw e;
        }
        // For user "jdoe" this gives: status='task_assigned' and resolver='jdoe'.
        String queryString = "status='task_assigned' and resolver='" + uName + "'";

        Object tf = null;
        try
        {
            tf = cu.callMethodByReflection(getCmRootImpl(), loader,
                    "taskUtils", noParams);
            if (tf == null)
            {
                ConnectionPlugin.traceMessage(
                        "doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
                        getClass().getName());
                throw new CmsException("Cannot query. Null TaskUtils object.");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(),
                    getClass().getName());
            throw e;
        }

        List queryResults = null;

        try
        {
            // The attribute names are passed as a Collection, so only these attributes are fetched
            // and cached on each result.
            queryResults = (List) cu.callMethodByReflection(
                    tf,
                    loader,
                    "queryTasks",
                    new Class[] {
                            getClientSessionContext().getClass(), java.lang.String.class,
                            java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), queryString, Arrays.asList(attrsToGet)
                    });
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
                    getClass().getName());
            throw e;
        }

        if (queryResults == null)
        {
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",
                    getClass().getName());
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",
                    getClass().getName());
            return out;
        }

        for (int i = 0; i < queryResults.size(); i++)
        {
            Object obj = queryResults.get(i);

            // A single null entry aborts the whole query instead of being skipped.
            if (obj == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
                                getClass().getName());
                throw new CmsException(
                        "Error in quering tasks. Null ObjectWithAttributes object.");
            }

            Map attrs = (Map) cu.callMethodByReflection(obj, loader,
                    "getCachedAttributes", noParams);
            // A task whose cached attribute map is null produces no row at all.
            if (attrs != null)
            {
                ArrayList<String> attrlist = new ArrayList<String>();
                for (int j = 0; j < attrsToGet.length; j++)
                {
                    Object attr = attrs.get(attrsToGet[j]);
                    String value = "";

                    // A missing attribute still adds an empty string, so later values keep their
                    // position.
                    if (attr == null)
                    {
                        attrlist.add(value);
                    }
                    else
                    {

                        String str = (String) cu.callMethodByReflection(attr, loader,
                                "getBaseType", noParams);
                        if (str != null && str.length() > 0)
                        {
                            // Time values use SimpleDateFormat's default pattern and locale. A
                            // null date becomes an empty string.
                            if ((str.compareTo("time")) == 0)
                            {
                                Date dt = (Date) cu.callMethodByReflection(attr, loader,
                                        "getValue", noParams);
                                SimpleDateFormat fmt = new SimpleDateFormat();
                                if (dt != null)
                                {
                                    value = fmt.format(dt);
                                }
                                else
                                {
                                    value = "";
                                }
                            }
                            else
                            {
                                // Other base types use the attribute object's toString, not
                                // getValue.
                                value = attr.toString();
                            }
                        }
                        attrlist.add(value);
                    }
                }

                out.add(attrlist);
            }
        }
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(),
                getClass().getName());
        return out;
    }

    /**
     * Lists the members of a directory in the project named by projectFPName. Returns one row per
     * member, with values in the order of resultAttrs. Returns null when the directory or the
     * member list cannot be found, not an empty list.
     */
    public ArrayList doDirCmd(String objectPath, String projectFPName, String[] resultAttrs)
            throws BlankPasswordException, CmsException
    {

        ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath + ", Project FP Name-"
                + projectFPName + ", Attributes-" + resultAttrs.toString(), getClass().getName());

        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        List lst = null;
        // Get the project
        Object theProject = null;

        Object theDir = null;

        Object pobj = null;
        try
        {
            pobj = getControlledObjectFromFourPartName(projectFPName);
            if (pobj == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
                                getClass().getName());
                throw new CmsException(
                        "Failed to get object from project fp name. Null ObjectWithAttributes object.");
            }
        }
        catch (BlankPasswordException e)
        {
            ConnectionPlugin.traceMessage(
                    "doDirCmd(): Failed to get object from project fp name." + e.toString(),
                    getClass().getName());
            throw e;
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage(
                    "doDirCmd(): Failed to get object from project fp name." + e.toString(),
                    getClass().getName());
            throw e;
        }
        theProject = pobj;

        if (theProject == null)
        {
            ConnectionPlugin.traceMessage(
                    "doDirCmd(): Failed to get Project object. Null Project object.",
                    getClass().getName());
            throw new CmsException(
                    "Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
        }

        String[] attrList = new String[] { "name", "version", "type", "instance" };

        Object vLoc = null;
        // A path containing '@' is resolved relative to the project. Only the text before the
        // first '@' is used, so "dir/sub@x" looks up "dir/sub".
        if (objectPath.indexOf('@') != -1)
        {
            int pos = objectPath.indexOf('@');
            String dirPath = objectPath.substring(0, pos);

            try
            {
                theDir = getDirFromRelativePath(theProject, dirPath, null);

                if (theDir == null)
                {
                    // An unknown directory yields null, not an exception.
                    return null;
                }

                lst = (List) cu.callMethodByReflection(
                        theProject,
                        loader,
                        "getMembers",
                        new Class[] {
                                getClientSessionContext().getClass(), directoryClass,
                                java.util.Collection.class
                        }, new Object[] {
                                getClientSessionContext(), theDir, Arrays.asList(resultAttrs)
                        });
            }
            catch (CmsException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
                        getClass().getName());
                throw e;
            }
            catch (java.lang.NullPointerException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(), getClass().getName());
                throw new CmsException("doDirCmd(): " + e.toString());
            }
        }
        else
        {
            try
            {
                // A path without '@' is treated as a work-area path and resolved with the NoSync
                // variant.
                Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
                        "versionedFileUtils", noParams);
                // Only name, version, type and instance are requested for the resolved location.
                // resultAttrs is applied later, to the members.
                vLoc = cu.callMethodByReflection(
                        vfu,
                        loader,
                        "getObjectsFromWorkAreaPathNoSync",
                        new Class[] {
                                getClientSessionContext().getClass(), objectPath.getClass(),
                                java.util.Collection.class
                        }, new Object[] {
                                getClientSessionContext(), objectPath, Arrays.asList(attrList)
                        });

                theDir = cu.callMethodByReflection(vLoc, loader,
                        "getControlledObject", noParams);

                if (theDir == null)
                {
                    return null;
                }
                lst = (List) cu.callMethodByReflection(
                        theProject,
                        loader,
                        "getMembers",
                        new Class[] {
                                getClientSessionContext().getClass(), directoryClass,
                                java.util.Collection.class
                        }, new Object[] {
                                getClientSessionContext(), theDir, Arrays.asList(resultAttrs)
                        });
            }
            catch (CmsException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
                        getClass().getName());
                throw e;
            }
            catch (java.lang.NullPointerException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(), getClass().getName());
                throw new CmsException("doDirCmd(): " + e.toString());
            }
        }

        // A null member list is reported as null, the same as a missing directory.
        if (lst == null)
        {
            ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + lst,
                    getClass().getName());
            return null;
        }

        ArrayList<ArrayList<String>> objattrlist = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < lst.size(); i++)
        {
            Object obj = lst.get(i);
            Map attrResults = (Map) cu.callMethodByReflection(obj, loader,
                    "getCachedAttributes", noParams);
            ArrayList<String> attrlist = new ArrayList<String>();
            for (int k = 0; k < resultAttrs.length; k++)
            {
                // With no attribute map, every column gets an empty string, so the row still has
                // resultAttrs.length entries.
                if (attrResults == null)
                {
                    attrlist.add(k, "");
                }
                else
                {

                    Object curAttr = attrResults.get(resultAttrs[k]);
                    if (curAttr == null)
                    {
                        attrlist.add(k, "");
                    }
                    else
                    {
                        String str = (String) cu.callMethodByReflection(curAttr, loader,
                                "getBaseType", noParams);
                        // Handles the "time" datatype by formatting the date value.
                        if (str.compareTo("time") == 0)
                        {
                            Date dt = (Date) cu.callMethodByReflection(curAttr, loader,
                                    "getValue", noParams);
                            SimpleDateFormat fmt = new SimpleDateFormat();
                            String attrval = "";
                            if (dt != null)
                            {
                                attrval = fmt.format(dt);
                            }
                            attrlist.add(k, attrval);
                        }
                        else
                        {

                            // take the attribute value as it is
                            String attrval = (String) cu.callMethodByReflection(curAttr, loader,
                                    "getValue", noParams);
                            // Non-time values are cast from getValue to String here, whereas
                            // doAssignedTaskQuery uses toString.
                            attrlist.add(k, attrval);
                        }
                    }
                }
            }
            // Rows keep the order in which getMembers returned the members.
            objattrlist.add(i, attrlist);
        }
        ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + objattrlist.toString(),
                getClass().getName());
        return objattrlist;
    }

    /**
     * Updates only the directory that contains the work-area path in waPath, without recursing, and
     * reports messages and progress to monitor.
     */
    public void doReconfigure(String waPath, IProgressMonitor monitor) throws BlankPasswordException,
            CmsException
    {

        // The proxies are created before login. Both are built in the connection class loader, so
        // the client classes can see the interface they implement.
        CMSMessageListener theListener = new CMSMessageListener();
        Object listener = Proxy.newProxyInstance(loader, new Class[] { messageListenerClass },
                theListener);

        CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
        Object plistenerProxy = Proxy.newProxyInstance(loader,
                new Class[] { messageListenerClass }, plistener);

        ConnectionPlugin.traceMessage("doReconfigure(): Command-" + waPath, getClass().getName());

        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }

        }

        String[] attrList = new String[] { "name" };
        Object vfu = null;
        try
        {
            vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
                    "versionedFileUtils", noParams);

            if (vfu == null)
            {
                ConnectionPlugin.traceMessage("doReconfigure(): Null VersionedFileUtils object",
                        getClass().getName());
                throw new CmsException("Null VersionedFileUtils object");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure():" + e.getMessage(), getClass().getName());
            throw e;
        }

        Object vLoc = null;
        try
        {
            // Unlike doDirCmd, this uses the variant without NoSync.
            vLoc = cu.callMethodByReflection(
                    vfu,
                    loader,
                    "getObjectsFromWorkAreaPath",
                    new Class[] {
                            getClientSessionContext().getClass(), waPath.getClass(),
                            java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), waPath, Arrays.asList(attrList)
                    });
            if (vLoc == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "doReconfigure(): Null VersionedObjectLocation object",
                                getClass().getName());
                throw new CmsException("Null VersionedObjectLocation object");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        // The update command comes from the project that owns the resolved location.
        Object proj = cu.callMethodByReflection(vLoc, loader,
                "getProject", noParams);

        Object uCmd = null;
        try
        {
            // This single-argument overload passes the session context as the only parameter.
            uCmd = cu.callMethodByReflection(proj, loader,
                    "getProjectUpdateMembersCmd", getClientSessionContext());
            if (uCmd == null)
            {
                ConnectionPlugin.traceMessage(
                        "doReconfigure(): Null Project.UpdateMembersCmd object",
                        getClass().getName());
                throw new CmsException("Null Project.UpdateMembersCmd object");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        // With recurse off, only the owning directory set below is updated, not its
        // subdirectories.
        cu.callMethodByReflection(uCmd, loader, "setRecurse",
                new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

        try
        {
            Object directoryEntry = cu.callMethodByReflection(vLoc, loader,
                    "getDirectoryEntry", noParams);

            // The attribute collection is null here, so no attributes are requested for the owning
            // directory.
            Object dir = cu.callMethodByReflection(
                    directoryEntry,
                    loader,
                    "getOwner",
                    new Class[] {
                            getClientSessionContext().getClass(), java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), null
                    });

            cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);

            // Both listeners are attached before execute, so messages and progress sent during the
            // run reach them.
            cu.callMethodByReflection(uCmd, loader, "addMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { listener });

            cu.callMethodByReflection(uCmd, loader,
                    "addProgressMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { plistenerProxy });

            cu.callMethodByReflection(uCmd, loader, "execute", noParams);
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("doReconfigure(): Returns-", getClass().getName());
    }

    /**
     * Updates a whole project, recursively, identified by its four-part name, and reports messages
     * and progress to monitor.
     */
    public void reconfigureProject(String fourPartName, IProgressMonitor monitor)
            throws BlankPasswordException, CmsException
    {

        CMSMessageListener listener = new CMSMessageListener();
        Object listenerProxy = Proxy.newProxyInstance(loader,
                new Class[] { messageListenerClass }, listener);

        CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
        Object plistenerProxy = Proxy.newProxyInstance(loader,
                new Class[] { messageListenerClass }, plistener);

        ConnectionPlugin.traceMessage("reconfigureProject(): Four Part Name-" + fourPartName,
                getClass().getName());

        // log into the session if the controller is null
        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        String[] queryAttrs = new String[] { "name" };

        // The four-part name is split into its parts before the client is asked to identify the
        // object.
        String name = getName(fourPartName);
        String version = getVersion(fourPartName);
        String type = getCVType(fourPartName);
        String instance = getInstance(fourPartName);

        Object fac = null;
        try
        {
            fac = cu.callMethodByReflection(getCmRootImpl(), loader,
                    "controlledObjectUtils", noParams);
            if (fac == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t",
                                getClass().getName());
                throw new CmsException(
                        "Cannot reconfigure project. Null ControlledObjectUtils object.");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        Object objWithAttrs = null;
        try
        {
            // The first parameter type is the superclass of the session context's class, not the
            // class itself as in the other calls, so the lookup matches identify's declared
            // signature. The arguments are passed as name, type, version, instance, which is not
            // the order in which they were split out above.
            objWithAttrs = cu.callMethodByReflection(
                    fac,
                    loader,
                    "identify",
                    new Class[] {
                            getClientSessionContext().getClass().getSuperclass(),
                            java.lang.String.class, java.lang.String.class,
                            java.lang.String.class, java.lang.String.class,
                            java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), name, type, version, instance,
                            Arrays.asList(queryAttrs)
                    });

            if (objWithAttrs == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t",
                                getClass().getName());
                throw new CmsException(
                        "Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
            }

        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        // The identified object is used directly as the project.
        Object theProject = objWithAttrs;
        // reconfigure Project
        Object uCmd = null;
        try
        {
            uCmd = cu.callMethodByReflection(theProject, loader,
                    "getProjectUpdateMembersCmd", getClientSessionContext());
            if (uCmd == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t",
                                getClass().getName());
                throw new CmsException(
                        "Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
            }
            // With recurse on, subprojects are updated as well, unlike doReconfigure.
            cu.callMethodByReflection(uCmd, loader, "setRecurse",
                    new Class[] { boolean.class }, new Object[] { Boolean.valueOf(true) });

            cu.callMethodByReflection(uCmd, loader, "addMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { listenerProxy });

            cu.callMethodByReflection(uCmd, loader,
                    "addProgressMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { plistenerProxy });

            cu.callMethodByReflection(uCmd, loader, "execute", noParams);
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("reconfigureProject(): Returns-", getClass().getName());
    }

    /**
     * Resolves path as a work-area path, removes the object found there from its project under the
     * current task, and returns a status message. Apart from that return value it does the same as
     * doUnuse. A null path throws NullPointerException at path.getClass().
     */
    public String unuseObjectFromFourPartName(String path) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("doUnuse(): Path-"+path, getClass().getName()); //$NON-NLS-N$
        // The catch blocks pass both exceptions on unchanged, so a failed login stops the
        // operation before any CM call is made.
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        // Only "name" is asked for, since the location is used just to reach the controlled object
        // and its project.
        String[] attrsToGet = new String[1];
        attrsToGet[0] = "name"; //$NON-NLS-N$
        Object vfu = null ;
        try{
        vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);             //$NON-NLS-N$
            if(vfu ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedFileUtils object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object loc = null;
        try{
        // The parameter types must line up with the argument array: session context, String path,
        // Collection of attribute names.
        loc = cu.callMethodByReflection( vfu, loader, "getObjectsFromWorkAreaPath",                         //$NON-NLS-N$
                                                   new Class[] {getClientSessionContext().getClass(),
                                                                path.getClass(),java.util.Collection.class},
                                                   new Object[] {getClientSessionContext(),  path, Arrays.asList(attrsToGet)}
                                                 );
            if(loc ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedObjectLocation object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        // The location yields both the object to remove and the project it is removed from, so
        // both come from the same lookup.
        Object obj = cu.callMethodByReflection(  loc, loader, "getControlledObject", noParams);   //$NON-NLS-N$
        
        if(vfu ==  null){
                    ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObject object.", getClass().getName());//$NON-NLS-N$
                    throw new CmsException("Cannot perform unuse. Null VersionedObject object.");   //$NON-NLS-N$
        }
        Object myProj = cu.callMethodByReflection( loc, loader, "getProject",                               //$NON-NLS-N$
                                                 noParams
                                               
                                                   );
        
        try{
        // The removal is recorded against getCurrentTask(); its signature is taken from the
        // taskClass and versionedObjectClass fields, not from the runtime classes of the
        // arguments.
        cu.callMethodByReflection(myProj, loader, "removeMember",               //$NON-NLS-N$
                                       new Class[]{getClientSessionContext().getClass(),
                                                       versionedObjectClass,
                                                       taskClass
                                                  },
                                       new Object[]{getClientSessionContext(),
                                                        obj,
                                                        getCurrentTask()
                                                   }
                                  );

        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        ConnectionPlugin.traceMessage("doUnuse(): Returns-Removed "+path+" from Synergy", getClass().getName());//$NON-NLS-N$      
        return ("Removed "+path+" from Synergy");//$NON-NLS-N$      
    }

/**
 * Same steps as unuseObjectFromFourPartName, but it reports success only through the trace and
 * signals failure only by throwing.
 */
public void doUnuse(String path) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("doUnuse(): Path-"+path, getClass().getName()); //$NON-NLS-N$
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        String[] attrsToGet = new String[1];
        attrsToGet[0] = "name"; //$NON-NLS-N$
        Object vfu = null ;
        try{
        vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);             //$NON-NLS-N$
            if(vfu ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedFileUtils object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object loc = null;
        try{
        loc = cu.callMethodByReflection( vfu, loader, "getObjectsFromWorkAreaPath",                         //$NON-NLS-N$
                                                   new Class[] {getClientSessionContext().getClass(),
                                                                path.getClass(),java.util.Collection.class},
                                                   new Object[] {getClientSessionContext(),  path, Arrays.asList(attrsToGet)}
                                                 );
            if(loc ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedObjectLocation object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object obj = cu.callMethodByReflection(  loc, loader, "getControlledObject", noParams);   //$NON-NLS-N$
        
        if(vfu ==  null){
                    ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObject object.", getClass().getName());//$NON-NLS-N$
                    throw new CmsException("Cannot perform unuse. Null VersionedObject object.");   //$NON-NLS-N$
        }
        Object myProj = cu.callMethodByReflection( loc, loader, "getProject",                               //$NON-NLS-N$
                                                 noParams
                                               
                                                   );
        
        try{
        cu.callMethodByReflection(myProj, loader, "removeMember",               //$NON-NLS-N$
                                       new Class[]{getClientSessionContext().getClass(),
                                                       versionedObjectClass,
                                                       taskClass
                                                  },
                                       new Object[]{getClientSessionContext(),
                                                        obj,
                                                        getCurrentTask()
                                                   }
                                  );

        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        ConnectionPlugin.traceMessage("doUnuse(): Returns-Removed "+path+" from Synergy", getClass().getName()); //$NON-NLS-N$      
    }
    
    /**
     * Finds the object named by fourpartname and the task numbered taskNum, then links the object
     * to that task. Returns true once associateObject returns without throwing; failures in the
     * lookups and in the association propagate as CmsException or BlankPasswordException.
     */
    public boolean associateTaskToObject(String taskNum, String fourpartname) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("associateTaskToObject(): Task Number-"+taskNum+", Object Four Part Name-"+fourpartname, getClass().getName());  //$NON-NLS-N$
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        Object vObj =null;
        try{
          vObj =this.getControlledObjectFromFourPartName(fourpartname);
           if(vObj ==null){
               ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. VersionedObject object is null.", getClass().getName());  //$NON-NLS-N$
               return false;
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject():"+cmex.toString(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object tf = null;
        try{
            tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams ); //$NON-NLS-N$
            if(tf == null){
                ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. TaskUtil object is null.", getClass().getName());  //$NON-NLS-N$
                throw new CmsException (" Cannot perform this operation. TaskUtil object is null.");  //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        Object cobjattrs = null;
        try{
          // A null attribute collection is passed, since the task is used only as the target of
          // associateObject.
          cobjattrs =  cu.callMethodByReflection(tf, loader, "getTask",                                              //$NON-NLS-N$
                                                               new Class[]{getClientSessionContext().getClass(),
                                                                             String.class,
                                                                             java.util.Collection.class},
                                                               new Object[]{getClientSessionContext(),
                                                                             taskNum,
                                                                             null}
                 );
            if(cobjattrs ==null){
                 ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. ControlledObjectWithAttributes object is null.", getClass().getName());  //$NON-NLS-N$
                 throw new CmsException (" Cannot perform this operation. ControlledObjectWithAttributes object is null.");  //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        Object myTask = cobjattrs;
        if(myTask ==null) return false;
        try{
        	// The object is matched against versionedObjectClass, so an identified object of
        	// another controlled type would not fit this signature.
        	cu.callMethodByReflection(myTask, loader, "associateObject",                                                                                          //$NON-NLS-N$
                                           new Class[]{getClientSessionContext().getClass(),
                                                           versionedObjectClass
                                                      },
                                           new Object[]{getClientSessionContext(),
                                                           vObj
                                                       }
                                      );
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        
        ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-true", getClass().getName());  //$NON-NLS-N$
        return true;
    }

    /**
     * Counterpart of associateTaskToObject, but void: every failure, including a missing object or
     * task, is thrown as CmsException instead of returned as false.
     */
    public void disAssociateTask(String taskNum, String fourpartname) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("disAssociateTask(): Task Number-"+taskNum+", Object Four Part Name-"+fourpartname, getClass().getName());  //$NON-NLS-N$
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
          Object vObj = null;
          try{
          vObj = this.getControlledObjectFromFourPartName(fourpartname);
           if(vObj ==null){
                  ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object "+                                               //$NON-NLS-N$
                               fourpartname+
                               " from task "+                                                                                   //$NON-NLS-N$
                               taskNum+
                              ". Null VersionedObject object", getClass().getName());                                           //$NON-NLS-N$
                  throw new CmsException("Cannot disassociate object "+                                                         //$NON-NLS-N$
                               fourpartname+
                               " from task "+                                                                                   //$NON-NLS-N$
                               taskNum+
                              ". Null VersionedObject object");                                                                 //$NON-NLS-N$
             };
          }catch(BlankPasswordException bpx){
              ConnectionPlugin.traceMessage("associateTaskToObject():"+bpx.toString(), getClass().getName());   //$NON-NLS-N$
              throw bpx;
          }catch(CmsException cmex){
              ConnectionPlugin.traceMessage("associateTaskToObject():"+cmex.toString(), getClass().getName());                   //$NON-NLS-N$
              throw cmex;
          }
         Object tf = null;
         try{
             tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams ); //$NON-NLS-N$
             if(tf == null){
                 ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. TaskUtil object is null.", getClass().getName());  //$NON-NLS-N$
                 throw new CmsException (" Cannot perform this operation. TaskUtil object is null.");  //$NON-NLS-N$
             }
         }catch(CmsException cmex){
             ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
             throw cmex;
         }
      
        Object cobjattrs = null;
        try{
           // taskNum.getClass() resolves to String.class because String is final, so the lookup
           // matches the one in associateTaskToObject; a null taskNum throws NullPointerException
           // here.
           cobjattrs =  cu.callMethodByReflection(tf, loader, "getTask",                                              //$NON-NLS-N$
                                                              new Class[]{getClientSessionContext().getClass(),
                                                                            taskNum.getClass(),
                                                                            java.util.Collection.class},
                                                              new Object[]{getClientSessionContext(),
                                                                            taskNum,
                                                                            null}
                );
           if(cobjattrs ==null){
                ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. ControlledObjectWithAttributes object is null.", getClass().getName());  //$NON-NLS-N$
                throw new CmsException (" Cannot perform this operation. ControlledObjectWithAttributes object is null.");            //$NON-NLS-N$
           }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        Object myTask = cobjattrs;
        if(myTask ==null){
          ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object "+                                         //$NON-NLS-N$
                       fourpartname+
                       " from task "+                                                                                             //$NON-NLS-N$
                       taskNum+
                      ". Null Task object", getClass().getName());                                                                //$NON-NLS-N$
          throw new CmsException("Cannot disassociate object "+                                                                   //$NON-NLS-N$
                       fourpartname+
                       " from task "+                                                                                             //$NON-NLS-N$
                       taskNum+
                      ". Null Task object");                                                                                      //$NON-NLS-N$
        }
        
        try{
            cu.callMethodByReflection(myTask, loader, "disassociateObject",                                                     //$NON-NLS-N$
                                          new Class[]{getClientSessionContext().getClass(),
                                                          versionedObjectClass
                                                     },
                                          new Object[]{getClientSessionContext(),
                                                          vObj
                                                      }
                                      );

            }catch(CmsException cmex){
                ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());                 //$NON-NLS-N$
                throw cmex;
            }
        ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-disassociated object "+                                  //$NON-NLS-N$
                       fourpartname+
                       " from task "+                                                                                             //$NON-NLS-N$
                       taskNum,
                       getClass().getName()
                       );   
    }

    /**
     * Splits the four-part name with getName, getVersion, getCVType and getInstance and asks
     * controlledObjectUtils to identify the object. Never returns null: a null result from the
     * utils lookup or from identify is turned into CmsException.
     */
    private Object getControlledObjectFromFourPartName(String fourPartName) throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Object Four Part Name-"+fourPartName, getClass().getName());   //$NON-NLS-N$
        if(controller == null){
        	try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        String name = this.getName(fourPartName);
        String version = this.getVersion(fourPartName);
        String type = this.getCVType(fourPartName);
        String instance = this.getInstance(fourPartName);
        
        Object fac = null;
        try{
            fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);    //$NON-NLS-N$ 
            if(fac == null){
                ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectUtils object.", getClass().getName());   //$NON-NLS-N$ 
                throw new CmsException("Cannot get object from four part name. Null ControlledObjectUtils object.");   //$NON-NLS-N$ 
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): "+cmex.getMessage(), getClass().getName());    //$NON-NLS-N$ 
            throw cmex;
        }
        // Asking for these four attributes keeps them in the returned object's cached attributes;
        // getDirFromRelativePath reads "name" and "type" from the same kind of list.
        String[] queryAttrs = new String[4];
        queryAttrs[0] = "name";     //$NON-NLS-N$
        queryAttrs[1] = "version";  //$NON-NLS-N$
        queryAttrs[2] = "type";     //$NON-NLS-N$
        queryAttrs[3] = "instance"; //$NON-NLS-N$
        Object objWithAttrs = null;
        try{
         // The first parameter type is the superclass of the session context's runtime class, not
         // the class itself, unlike the other lookups in this file; switching to getClass()
         // changes which signature is searched for. The arguments go as name, type, version,
         // instance, which differs from the queryAttrs order.
         objWithAttrs=  cu.callMethodByReflection(fac, loader, "identify",                                          //$NON-NLS-N$
                                                      new Class[]{getClientSessionContext().getClass().getSuperclass(),
                                                                    String.class,
                                                                    String.class,
                                                                    String.class,
                                                                    String.class,
                                                                    java.util.Collection.class},
                                                      new Object[]{getClientSessionContext(),
                                                                    name,
                                                                    type,
                                                                    version,
                                                                    instance,
                                                                    Arrays.asList(queryAttrs)}
              );
             if(objWithAttrs == null){
            ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectWithAttributes object.", getClass().getName());    //$NON-NLS-N$ 
            throw new CmsException("Cannot get object from four part name. Null ControlledObjectWithAttributes object."); //$NON-NLS-N$ 
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());      //$NON-NLS-N$ 
            throw cmex;
        }
        ConnectionPlugin.traceMessage("disAssociateTask(): Returnsa-"+objWithAttrs.toString(), getClass().getName()); //$NON-NLS-N$ 
        return objWithAttrs;
    }

    /**
     * Walks relativePath one separator-delimited segment at a time, recursing with the remainder.
     * With a null currentDir the first segment is consumed to step to the project's root directory
     * without being compared to any name. Example with "/" as separator: "proj/src/util" fetches
     * the root, then finds the "src" dir member under it, then the "util" dir member under that,
     * and returns it. Returns null when a segment has no matching directory or getMembers gives
     * null; a null project throws NullPointerException at the trace call.
     */
    private Object getDirFromRelativePath(Object project, String relativePath, Object currentDir)  throws CmsException, BlankPasswordException{
        ConnectionPlugin.traceMessage("getDirFromRelativePath(): Project-"+project.toString()+", RelativePath-"+relativePath+", Current Dir-"+currentDir, getClass().getName());   //$NON-NLS-N$ 
         if(controller == null){
        	 try{
                 this.login();
             }catch(CmsException cmex){
                 throw cmex;
             }catch(BlankPasswordException bpx){
                 throw bpx;
             }
        }
        String[] queryAttrs = new String[4];
        queryAttrs[0] = "name";     //$NON-NLS-N$
        queryAttrs[1] = "version";  //$NON-NLS-N$
        queryAttrs[2] = "type";     //$NON-NLS-N$
        queryAttrs[3] = "instance"; //$NON-NLS-N$
        // Normalising and trimming must come before the split, because the split searches for the
        // platform separator from file.separator, not a fixed character.
        relativePath = CMUtil.pathFix(relativePath);
        relativePath = relativePath.trim();
        String slash = System.getProperty("file.separator"); //$NON-NLS-N$
        int pos = relativePath.indexOf(slash);
        String thisDir = null;
        // Example: "src/util" gives thisDir "src" and a remainder of "util"; "util" alone gives
        // thisDir "util" and an empty remainder. A trailing separator, as in "src/", leaves an
        // empty segment for the next call to match against member names.
        if (pos != -1) {
            thisDir = relativePath.substring(0, pos);
        } else {
            thisDir = relativePath;
        }
        if (pos != -1) {
            relativePath = relativePath.substring(pos + 1);
        } else {
            relativePath = "";
        }
        
        // A single segment with no current directory returns the project's root directory whatever
        // the segment says; an empty path lands here too.
        if(pos==-1 && currentDir==null){
            Object cobjattr =null;
            try{
              cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory",              //$NON-NLS-N$ 
                                                            new Class[]{getClientSessionContext().getClass(),
                                                                          java.util.Collection.class},
                                                            new Object[]{getClientSessionContext(),
                                                                          Arrays.asList(queryAttrs)}
                   );
                if(cobjattr == null){
                	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.", getClass().getName());    //$NON-NLS-N$ 
                    throw new CmsException("Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object."); //$NON-NLS-N$ 
                }
            }catch(CmsException cmex){
                ConnectionPlugin.traceMessage("getDirFromRelativePath(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$ 
                throw cmex;
            }
             Object dir = cobjattr;
             ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-"+dir.toString(), getClass().getName());
             return dir;
        }
         
        // The first segment only triggers the root lookup; the recursion goes on with the
        // remainder from the root.
        if(currentDir==null){
            Object cobjattr =null;
            try{
              cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory",                                       //$NON-NLS-N$ 
                                                            new Class[]{getClientSessionContext().getClass(),
                                                                          java.util.Collection.class},
                                                            new Object[]{getClientSessionContext(),
                                                                          Arrays.asList(queryAttrs)}
                   );
                if(cobjattr == null){
                	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.", getClass().getName());    //$NON-NLS-N$ 
                    throw new CmsException("Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object."); //$NON-NLS-N$ 
                }
            }catch(CmsException cmex){
                ConnectionPlugin.traceMessage("getDirFromRelativePath(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$ 
                throw cmex;
            }
            currentDir= cobjattr;
            return getDirFromRelativePath(project,relativePath, currentDir);
        }

        // Members are listed under currentDir, with the four query attributes so that name and
        // type can be read from the cache below.
        List members =null;
        try{
          members = (List) cu.callMethodByReflection(project, loader, "getMembers",                                      //$NON-NLS-N$ 
                                                           new Class[]{getClientSessionContext().getClass(),
                                                                         directoryClass,
                                                                         java.util.Collection.class},
                                                           new Object[]{getClientSessionContext(),
                                                                         currentDir,
                                                                        Arrays.asList(queryAttrs)}
                 );
            if(members == null) return null;
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("getDirFromRelativePath(): "+cmex.getMessage(), getClass().getName());   //$NON-NLS-N$ 
            throw cmex;
        }

        for (int i = 0; i < members.size(); i++) {

            Object member = members.get(i);
            // Members without cached attributes are skipped. A missing "name" or "type" attribute
            // is left as "" rather than null, so the equals checks below never see null.
            Map memberAttrs = (Map) cu.callMethodByReflection(member, loader, "getCachedAttributes", noParams);    //$NON-NLS-N$ 

            if (memberAttrs != null) {
                String thisName = "";
                if(memberAttrs.get("name") !=null){
                    Object thisNameAttr = memberAttrs.get("name");
                    thisName = (String) cu.callMethodByReflection(thisNameAttr, loader, "getValue", noParams);    //$NON-NLS-N$ 
                }
                String thisType = "";
                if(memberAttrs.get("type") !=null){
                    thisType= (String) cu.callMethodByReflection(memberAttrs.get("type"), loader, "getValue", noParams);  //$NON-NLS-N$ 
                }
                // The name must match exactly and the type must be exactly "dir"; a file with the
                // same name is passed over. The first matching member wins.
                if (thisDir.equals(thisName) && thisType.equals("dir")) {
                    // An empty remainder means this was the last segment, so the member itself is
                    // the result; otherwise the search goes on inside it.
                    if (relativePath.length() ==0){
                        ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-"+member.toString(), getClass().getName());  //$NON-NLS-N$ 
                        return member;
                    }else  return getDirFromRelativePath(project,relativePath, member);
                }

            }
        }

        ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-null", getClass().getName());   //$NON-NLS-N$ 
        return null;
    }

	public java.util.List getSystemFileFilters() throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this.getClass().getName());

		// Log in lazily before any API call. Both exception types are rethrown unchanged so the
		// caller can tell a blank password from other failures.
		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
				throw e;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
				throw e;
			}
		}

		Object dbUtil = null;

		try {
			// DatabaseUtils comes from the root object. A null result is turned into CmsException
			// so later calls never run on null.
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage("getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			List fileFiltersList = (List) cu.callMethodByReflection(dbUtil, loader, "getSystemFileFilters", getClientSessionContext());

			// A null list is returned as null after tracing, not replaced by an empty list.
			if (fileFiltersList != null) {
				return fileFiltersList;
			} else {
				ConnectionPlugin.traceMessage("getSystemFileFilters(): System file filters list is null.", this.getClass().getName());
				return null;
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getSystemFileFilters(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
	} // end getSystemFileFilters

	/***************************************************************************
	 * Purpose - Use this to get the object version delimiter
	 * 
	 * Parameters - void
	 * 
	 * Return - String
	 **************************************************************************/

	public java.lang.String getVersionDelim() throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		// A non-empty cached value skips login and the reflective lookup entirely.
		if (delimiter.length() > 0) {
			return delimiter;
		}

		ConnectionPlugin.traceMessage("getVersionDelim(): ", this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
				throw e;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
				throw e;
			}
		}

		Object dbUtil = null;

		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage("getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		String vDelim = "";

		try {
			vDelim = (String) cu.callMethodByReflection(dbUtil, loader, "getVersionDelimiter", getClientSessionContext());

			// A null delimiter from the database is returned as "", which getName and getVersion
			// treat as "no parts".
			if (vDelim == null) {
				ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. Returns-", this.getClass().getName());
				return "";
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} catch (java.lang.RuntimeException e) {
			e.printStackTrace();
		}

		ConnectionPlugin.traceMessage("getVersionDelim(): Returns-" + vDelim, this.getClass().getName());

		return vDelim;
	} // END getVersionDelim()

	/***************************************************************************
	 * PRIVATE
	 ***************************************************************************/

	/***************************************************************************
	 * Purpose - Gets name part of four part name.
	 **************************************************************************/

	private java.lang.String getName(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getName(): ", this.getClass().getName());

		try {
			String delim = this.getVersionDelim();

			// An empty or null delimiter makes the name "" rather than an error, and callers then
			// pass "" on to identify.
			if (delim == null) {
				return "";
			} else if (delim.length() <= 0) {
				return "";
			}
			// A name without the delimiter makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException, which is not caught here. With "~",
			// "foo.c~3:csrc:1" gives "foo.c".
			int pos = fourPartName.indexOf(delim);

			return fourPartName.substring(0, pos);
		} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
			// BlankPasswordException is wrapped into CmsException, so callers of getName see a
			// single exception type.
			throw new com.torlavex.synergy.integration.util.common.CmsException(e.toString());
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			throw e;
		}
	} // END getName()

	/***************************************************************************
	 * Purpose - Gets version part of four part name.
	 * 
	 * Parameters - String 4PN
	 * 
	 * Return - String version part
	 **************************************************************************/
	private java.lang.String getVersion(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException {
		ConnectionPlugin.traceMessage("getVersion(): ", this.getClass().getName());

		try {
			String delim = this.getVersionDelim();

			if (delim == null) {
				return "";
			} else if (delim.length() <= 0) {
				return "";
			}

			int bPos = fourPartName.indexOf(delim);
			int ePos = fourPartName.indexOf(':');

			// The version is taken from one character past the start of the delimiter up to the
			// first ':', so this assumes a one-character delimiter. With "~" as delimiter,
			// "foo.c~3:csrc:1" gives "3".
			return fourPartName.substring(bPos + 1, ePos);
		} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
			throw new com.torlavex.synergy.integration.util.common.CmsException(e.toString());
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			throw e;
		}
	} // END getVersion()

	/***************************************************************************
	 * Purpose - Gets type part of four part name.
	 * 
	 * Parameters - String 4PN
	 * 
	 * Return - String type part
	 * 
	 **************************************************************************/
	private java.lang.String getCVType(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException {
		int bPos;
		ConnectionPlugin.traceMessage("getCVType(): ", this.getClass().getName());

		// A name with no ':' at all is rejected before any substring is taken.
		bPos = fourPartName.indexOf(':');
		if (bPos < 0) {
			throw new com.torlavex.synergy.integration.util.common.CmsException("Invalid four part name.");
		} else {
			int ePos = fourPartName.lastIndexOf(':');

			if (ePos < 0) {
				throw new com.torlavex.synergy.integration.util.common.CmsException("Invalid four part name.");
			}
			// The type is everything between the first and the last ':'. "foo.c~3:csrc:1" gives
			// "csrc". With only one ':', both positions are equal and the result is "".
			return fourPartName.substring(bPos + 1, ePos);
		}
	} // END getCVType()

	/***************************************************************************
	 * Purpose - Gets instance part of four part name.
	 * 
	 * Parameters - String 4PN
	 * 
	 * Return - String instance part
	 * 
	 **************************************************************************/
	private java.lang.String getInstance(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException {
		ConnectionPlugin.traceMessage("getInstance(): ", this.getClass().getName());

		int pos = fourPartName.lastIndexOf(':');

		if (pos < 0) {
			throw new com.torlavex.synergy.integration.util.common.CmsException("Invalid four part name.");
		}

		// The instance is everything after the last ':', so "foo.c~3:csrc:1" gives "1".
		return fourPartName.substring(pos + 1, fourPartName.length());
	} // END getInstance()

	/***************************************************************************
	 * Purpose - Gets the source location of a controlled object
	 * 
	 * Parameters - 4 part name
	 * 
	 * Return - String - returns the path
	 **************************************************************************/
	public java.lang.String getSourcePath(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getSourcePath(): Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		Object myObj = null;

		// The controlled object is resolved from the four part name before its temporary source
		// path is read.
		myObj = getControlledObjectFromFourPartName(fourPartName);

		Object target = myObj;
		String temppath = "";

		try {
			temppath = (String) cu.callMethodByReflection(target, loader, "getTempSourcePath", getClientSessionContext());

			// A null path is returned as "", so callers never get null from this method.
			if (temppath == null) {
				ConnectionPlugin.traceMessage("getSourcePath(): Returns-", this.getClass().getName());
				return "";
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getSourcePath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getSourcePath(): Returns-" + temppath, this.getClass().getName());

		return temppath;

	} // END getSourcePath()

	/***************************************************************************
	 * Purpose - Gets values for a certain object attribute
	 **************************************************************************/

	public java.lang.String[] getAttrValue(java.lang.String attr, java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getAttrValue(): Atribute-" + attr + ", Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";

		// All four parts are split out before any API call. A malformed name fails here with
		// nothing changed on the server.
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}

		// Only this one attribute is passed to identify, so getCachedAttributes below can only
		// hold values for it.
		String[] attrList = new String[1];

		attrList[0] = attr;

		Object gen = null;

		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (gen == null) {
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get attribute value. Null ControlledObjectUtils object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object obj;
		// The first parameter type is looked up as the superclass of the session context's runtime
		// class. This only resolves if identify is declared on that exact superclass.
		try {
			obj = cu.callMethodByReflection(gen, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class, java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, Arrays.asList(attrList) });
			if (obj == null) {
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get attribute value. Null ControlledObjectWithAttributes object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// The map holds only what identify loaded. It is keyed by attribute name, and its values
		// are attribute objects queried reflectively for base type and value.
		Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);

		// A null attribute map yields null, not an empty array, so callers must handle both.
		if (attrs == null) {
			return null;
		}

		String[] retVal = new String[attrList.length];
		int i = 0;
		for (i = 0; i < attrList.length; i++, i++) {
			Object current = attrs.get(attrList[i]);

			if (current != null) {
				String str = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams);

				// Time values are rendered with a default SimpleDateFormat, so the text follows
				// the default locale's pattern. A null date becomes "".
				if (str.compareTo("time") == 0) {
					java.util.Date dt = (java.util.Date) cu.callMethodByReflection(current, loader, "getValue", noParams);
					java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat();

					if (dt != null) {
						retVal[i] = fmt.format(dt);
					} else {
						retVal[i] = "";
					}
				} else if (str.compareTo("boolean") == 0) {
					String str2 = (String) cu.callMethodByReflection(current, loader, "getValue", noParams);
					// Only the exact string "true" maps to "TRUE". Any other value, including
					// other casings, maps to "FALSE".
					if (str2.compareTo("true") == 0)
						retVal[i] = "TRUE";
					else
						retVal[i] = "FALSE";
				} else {
					retVal[i] = (String) cu.callMethodByReflection(current, loader, "getValue", noParams);
				}
			} else {
				retVal[i] = "";
			}
		}

		ConnectionPlugin.traceMessage("getAttrValue(): Returns-" + retVal, this.getClass().getName());

		return retVal;
	} // END getAttrValue()

	/***************************************************************************
	 * Purpose - Deletes an object attribute for a controlled object
	 **************************************************************************/

	public java.lang.String deleteObjectAttribute(java.lang.String attr, java.lang.String fourPartName, boolean subprj) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-" + attr + ", Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		// The message is fixed up front and returned whenever no exception occurs.
		java.lang.String out = "Attribute " + attr + " deleted.";

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen;

		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
			gen = null;
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot delete attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}

		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (gen == null) {
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot delete attribute value. Null ControlledObjectUtils object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			// Identify is called with a null attribute collection, because deletion needs the
			// object itself and no preloaded values.
			Object obj = cu.callMethodByReflection(gen, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class, java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, null });

			if (obj == null) {
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot delete attribute value. Null ControlledObjectWithAttributes object");
			}

			Object cobj = obj;

			if (cobj != null) {
				cu.callMethodByReflection(cobj, loader, "deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class }, new Object[] { getClientSessionContext(),
						attr });
			}

			// The top object has already lost the attribute when the subproject walk begins. A
			// failure on any subproject leaves earlier deletions in place.
			if (subprj) {
				ArrayList<String> tempList = new ArrayList<String>(1);

				tempList.add("name");
				// getSubprojects is looked up with the context's own runtime class, not its
				// superclass as for identify and deleteAttribute. The parameter types must match
				// the declared method exactly.
				List subProjList = (List) cu.callMethodByReflection(cobj, loader, "getSubprojects", new Class[] { getClientSessionContext().getClass(), boolean.class, Collection.class }, new Object[] {
						getClientSessionContext(), Boolean.valueOf(true), tempList });

				// Entries are passed directly to deleteAttribute. A null entry aborts the loop
				// with CmsException, and subprojects handled before it stay changed.
				for (int i = 0; i < subProjList.size(); i++) {
					Object tempObj = subProjList.get(i);
					if (tempObj == null) {
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
						throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}

					if (tempObj != null) {
						cu.callMethodByReflection(tempObj, loader, "deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class }, new Object[] {
								getClientSessionContext(), attr });
					}
				}
			}

		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Returns- " + out, this.getClass().getName());

		return out;

	} // end deleteObjectAttribute

	/***************************************************************************
	 * Purpose - Modifies an object attribute value for a controlled object
	 **************************************************************************/

	public void modifyAttrValue(java.lang.String attr, java.lang.String newValue, java.lang.String attrtype, java.lang.String fourPartName, boolean subprj)
            throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-" + attr + ", New Value-" + newValue + ", Attribute Type-" + attrtype + "Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen;

		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
			gen = null;
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}

		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);

			if (gen == null) {
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			// get controlled object with attributes
			Object obj = cu.callMethodByReflection(gen, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class, java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, null });

			if (obj == null) {
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
			}

			// The Attribute helper is resolved by class name through loader, and buildAttribute
			// receives name, type and value in that order.
			Object attribute = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", attr, attrtype, newValue);

			Object theObj = obj;

			// setAttribute's second parameter type is taken as the superclass of the built
			// attribute's runtime class, so buildAttribute must return a direct subclass of the
			// declared type.
			cu.callMethodByReflection(theObj, loader, "setAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), attribute.getClass().getSuperclass() }, new Object[] {
					getClientSessionContext(), attribute });

			if (subprj) {
				ArrayList<String> tempList = new ArrayList<String>(1);

				tempList.add("name");
				List subProjList = (List) cu.callMethodByReflection(theObj, loader, "getSubprojects", new Class[] { getClientSessionContext().getClass(), boolean.class, Collection.class }, new Object[] {
						getClientSessionContext(), Boolean.valueOf(true), tempList });

				// The top object is already modified before this loop. A null entry throws, and
				// subprojects updated before it keep the new value.
				for (int i = 0; i < subProjList.size(); i++) {
					Object tempObj = subProjList.get(i);

					if (tempObj == null) {
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
						throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
					// A new attribute object is built for each subproject rather than reusing the
					// one set on the top object.
					Object attr2 = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", attr, attrtype, newValue);

					// Subproject entries here are unwrapped with getControlledObject before
					// setAttribute. The delete loop instead calls deleteAttribute on the entries
					// directly.
					Object theObj2 = cu.callMethodByReflection(tempObj, loader, "getControlledObject", noParams);

					cu.callMethodByReflection(theObj2, loader, "setAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), attr2.getClass().getSuperclass() }, new Object[] {
							getClientSessionContext(), attr2 });
				}
			}

		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-", this.getClass().getName());
	} // END modifyAttrValue()

	/***************************************************************************
	 * Purpose - get ccm version from the current session
	 **************************************************************************/

	public java.lang.String getCmVersion() throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getCmVersion():", this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		Object dbUtil = null;

		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get product version. Null DatabaseUtils object.");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getCmVersion():" + e.getMessage(), this.getClass().getName());
			throw e;
		}

		String version = "";

		try {
			version = (String) cu.callMethodByReflection(dbUtil, loader, "getProductVersion", getClientSessionContext());

			// Unlike the delimiter, a null product version is treated as an error and thrown, not
			// returned as "".
			if (version == null) {
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get product version. Null version");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getCmVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("getCmVersion(): Returns-" + version, this.getClass().getName());

		return version;

	} // END getCmVersion()

	/**
	 * Returns "display: synopsis" for the current task, or the literal "NONE" when there is no
	 * current task.
	 */
	public String getDefaultTask() throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getDefaultTask():", this.getClass().getName());
		
		// Logs in lazily on first use, and both exception types propagate to the caller unchanged.
		// Every public method repeats this check.
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		Object current = null;
		
		try {
			current = getCurrentTask();
			
			if (current == null) {
				ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.", this.getClass().getName());
				ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+"NONE", this.getClass().getName());
				return "NONE";
			}
			
		} catch (CmsException e) {		
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		try {
			// This call form passes the session context as the single argument to the named
			// method.
			String synopsis = (String)cu.callMethodByReflection(current, loader, "getSynopsis", getClientSessionContext());
			
			String display = (String)cu.callMethodByReflection(current, loader, "getDisplayName", getClientSessionContext());
			
			ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+display+": "+synopsis, this.getClass().getName());
			
			return display+": "+synopsis;
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}

	}
	
	/**
	 * Returns one entry per requested attribute, in the same order as attrList. Attributes absent
	 * from the cached map give "". The whole result is null when the object has no cached
	 * attribute map. attrList must be non-null, since it is read before login.
	 */
	public String[] getObjectPropertiesFromFourPartName(String fourPartName , String[] attrList) throws CmsException, BlankPasswordException {
	
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Four Part Name-"+fourPartName+", Atributes-"+attrList.toString(), this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		
		Object controlledObjectUtils;
	
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
	
			controlledObjectUtils = null;
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. "+e.toString(), this.getClass().getName());
			throw e;
		}
	
		try {
			controlledObjectUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	
			if (controlledObjectUtils==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectUtils object", this.getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object identified;
		
		try {
			
			// identify is looked up with the session context's superclass as its first parameter type
			identified = cu.callMethodByReflection(controlledObjectUtils , loader, "identify", new Class[] {getClientSessionContext().getClass().getSuperclass() , String.class, String.class, String.class, String.class, Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, Arrays.asList(attrList)});
			
			if (identified==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object");
			}
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Map attrs = (Map)cu.callMethodByReflection(identified, loader, "getCachedAttributes", noParams);
			
		if (attrs==null)
			return null;
		
		// The index i in retVal matches the index in attrList, so callers can pair names and
		// values by position.
		String[] retVal = new String[attrList.length]; 
		
		int i = 0;
		
		for (i = 0; i < attrList.length; i++) {
			
			Object current = attrs.get(attrList[i]);
			
			if (current!=null) {
				
				String baseType = (String)cu.callMethodByReflection(current, loader, "getBaseType", noParams);
							
				// Only a base type equal to "time" is formatted as a date here, while the
				// work-area path variant formats any base type containing "time". The two methods
				// can therefore return different text for the same attribute.
				if (baseType.compareTo("time")==0) {
					Date dt = (Date)cu.callMethodByReflection(current ,loader, "getValue", noParams);
					// The no-argument SimpleDateFormat uses the default pattern and locale of the
					// running JVM, so the returned date text varies by environment.
					SimpleDateFormat fmt = new SimpleDateFormat();
					if (dt!=null)
						retVal[i] = fmt.format(dt);
					else
						retVal[i] = "";
				}
				else if (baseType.compareTo("boolean")==0) {
					// Any value whose text is not exactly "true" becomes "FALSE".
					String boolValue =cu.callMethodByReflection(current ,loader, "getValue", noParams).toString();
					if (boolValue.compareTo("true")==0)
						retVal[i] ="TRUE";
					else
						retVal[i] ="FALSE";
				}
				else 
					retVal[i] = (String)cu.callMethodByReflection(current ,loader, "getValue", noParams);
			}	
			else
				retVal[i] = "";
		}
	
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Returns-"+retVal.toString(), this.getClass().getName());
		
		return retVal;
	}
	
	/**
	 * Unlike the four-part-name variant, attributes not found keep a null entry rather than "".
	 * Values other than time are rendered with toString, so booleans come back as their own text,
	 * not "TRUE" or "FALSE".
	 */
	public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-"+waPath+", Atributes-"+attrList.toString(), this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		Object vfu = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
				
			if (vfu==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object vLoc = null;
		
		try {
			// The session context's own runtime class is the first parameter type here, unlike
			// identify, which is looked up with its superclass.
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
					new Class[] {getClientSessionContext().getClass(), String.class, Collection.class},
					new Object[] {getClientSessionContext(), waPath, Arrays.asList(attrList)});
	
			if (vLoc==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
			}	
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object cobj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		
		// A null controlled object fails with an empty exception message.
		if (cobj==null)
			throw new CmsException("");

		Map currentAttrs = (Map)cu.callMethodByReflection(cobj, loader, "getCachedAttributes", noParams);
			
		String[] attrValues = new String[attrList.length];
		
		int i = 0;
		
		for (i = 0; i < attrList.length; i++) {
			Object thisAttr = currentAttrs.get(attrList[i]);
			if (thisAttr!=null) {
				String type = (String)cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
				if (type.indexOf("time") >= 0){
					Date dt = (Date)cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					if (dt!=null)
						attrValues[i] = fmt.format(dt);
					else
						attrValues[i] = "";
				}
				else
					attrValues[i] = cu.callMethodByReflection(thisAttr, loader, "getValue", noParams).toString();
			}
		}
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+attrValues.toString(), this.getClass().getName());
		
		return attrValues;
	}
	
	/**
	 * Resolves the relative path against the project four-part name into a work-area path, then
	 * delegates to getObjectPropertiesFromWaPath. The entries therefore follow that method's rules
	 * for missing and time attributes.
	 */
	public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-"+relativePath+", Project Four Part Name-"+pfpname+", Atributes-"+attrList.toString(), this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String waPath = null;
		
		try {
			waPath = getWAPathFromProjReference(relativePath, pfpname);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", this.getClass().getName());
			throw e;
		}
	
		String[] props;
		
		try {
			props = getObjectPropertiesFromWaPath(waPath, attrList);
			
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+props.toString(), this.getClass().getName());
			
			return props;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), this.getClass().getName());
			throw e;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), this.getClass().getName());
			throw e;
		}
	}
	
	/**
	 * Returns one entry per predecessor, in the order the server list gives them. An entry is ""
	 * when that predecessor has no cached version.
	 */
	public String[] getPredecessors( String waPath) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getPredecessors(): Path-"+waPath, this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		// Only "version" is requested. The same list is passed to the location lookup and to
		// getPredecessors, so each predecessor carries its version in the cached attributes.
		String[] attrList = new String[1];
		attrList[0] = "version";
	
		Object vfu = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	
			if (vfu==null) {
				ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	
		Object vLoc = null;
		
		try {
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
					new Class[] {getClientSessionContext().getClass(), waPath.getClass(), Collection.class},
					new Object[] {getClientSessionContext(), waPath, Arrays.asList(attrList)});
			
			if (vLoc==null) {
				ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get predecessor. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		
		if (obj==null) {
			ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", this.getClass().getName());
			throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
		}
	
		List results = null;
	
		try {
			results = (List)cu.callMethodByReflection(obj, loader, "getPredecessors", 
					new Class[] {getClientSessionContext().getClass(), Collection.class}, 
					new Object[] {getClientSessionContext(), Arrays.asList(attrList)});
	
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		String[] retVal = new String[results.size()];
		
		for	(int i = 0; i < results.size(); i++) {
			
			Object result = results.get(i); 
	
			Map attr = (Map)cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
				
			if (attr!=null && attr.get("version")!=null) {
				retVal[i] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
			}
			else {				
				retVal[i] = "";
			}
		}
	
		ConnectionPlugin.traceMessage("getPredecessors(): Returns-", this.getClass().getName());
		
		return retVal;
	}

	/**
	 * Returns the version of the object the project recommends for this work-area path. Returns
	 * null when the recommended object has no cached "version" attribute.
	 */
	public String getRecommendedVersion( String waPath) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-"+waPath, this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		String[] attrList = new String[1];
		attrList[0] = "version";
	
		Object vfu = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	
			if (vfu==null) {
				ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. "+e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object vLoc = null;
		
		try {
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
					new Class[] {getClientSessionContext().getClass(), waPath.getClass(), Collection.class},
					new Object[] {getClientSessionContext(), waPath, Arrays.asList(attrList)});
			
			if (vLoc==null) {
				ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object vObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams); 
		Object theProj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams); 
	
		Object obj = null;
	
		try {
			// The recommend method is looked up with versionedObjectClass as its exact second
			// parameter type, so that field must be set before this call or the lookup cannot
			// match.
			obj = cu.callMethodByReflection(theProj, loader, "recommend", 
					new Class[] {getClientSessionContext().getClass(), versionedObjectClass, Collection.class}, 
					new Object[] {getClientSessionContext(), vObj, Arrays.asList(attrList)});
	
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	
		Map currentAttrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
		
		if (currentAttrs!=null) {
			if (currentAttrs.get("version")!=null) {
				// getValue is invoked twice, once for the trace and once for the returned value.
				ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-"+(String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams), this.getClass().getName());
				return (String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams);
			}
		}
		
		return null;
	}

	/**
	 * Returns the active releases as an array. An empty server list gives an empty array.
	 */
	public String[] getReleases() throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getReleases(): ", this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		Object dbUtil = null;
		
		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		try {
			@SuppressWarnings("unchecked")
			List<String> releases = (List<String>)cu.callMethodByReflection(dbUtil, loader, "getActiveReleases", getClientSessionContext());
			
			ConnectionPlugin.traceMessage("getReleases(): Returns-"+releases.toString(), this.getClass().getName());
			
			// toArray with a typed empty array yields a String[] sized to the list.
			return releases.toArray(new String[0]);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	}

	/**
	 * Resolves the work-area path to its controlled object and returns the version attribute of
	 * each successor, one entry per successor in list order. An entry is the empty string when
	 * that successor has no cached attributes or no version value.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String[] getSuccessors( String waPath ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "getSuccessors(): waPath-" + waPath, getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		String[] retVal = null;
		// Only the version attribute is requested, so it is the only cached attribute the loop
		// below can read.
		String[] attrList = new String[1];
		attrList[0] = "version";
		Object vfu = null;

		try
		{
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				ConnectionPlugin.traceMessage(
						"getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.",
						getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. " + e1.getMessage(),
					getClass().getName());
			throw e1;
		}

		Object vLoc = null;

		try
		{
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
					getClientSessionContext().getClass(), waPath.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null)
			{
				ConnectionPlugin
						.traceMessage(
								"getSuccessors(): Cannot get recommended version. Null VersionedObjectLocation object.",
								getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getSuccessors(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);

		List results = null;
		try
		{
			results = (List) cu.callMethodByReflection(obj, loader, "getSuccessors", new Class[] {
					getClientSessionContext().getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), Arrays.asList(attrList) });
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getSuccessors(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		retVal = new String[results.size()];

		for (int i = 0; i < results.size(); i++)
		{
			Object curObj = results.get(i);
			Map attr = (Map) cu.callMethodByReflection(curObj, loader, "getCachedAttributes", noParams);
			// Writing an empty string instead of skipping keeps index i of the result aligned with
			// index i of the successor list.
			if ((attr == null) || (attr.get("version")) == null)
			{
				retVal[i] = "";
			}
			else
			{
				retVal[i] = (String) cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
			}
		}

		ConnectionPlugin.traceMessage("getSuccessors(): Returns-" + retVal, getClass().getName());
		return retVal;
	}

	public String getUserName() throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "getSuccessors(): ", getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}

		String userName = "";

		try
		{
			userName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getUserName(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		ConnectionPlugin.traceMessage("getUserName(): Returns-" + userName, getClass().getName());
		return userName;
	}

	/**
	 * True when the path resolves to a location that has a controlled object; a location whose
	 * controlled object is null counts as uncontrolled. A null utilities object or null location
	 * throws CmsException instead of returning false.
	 */
	public boolean isFileControlled( String waPath ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "isFileControlled(): WA Path-" + waPath, getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		Object vLoc = null;
		String[] attrList = new String[1];
		attrList[0] = "name";

		try
		{
			Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				ConnectionPlugin
						.traceMessage(
								"isFileControlled(): Cannot get perform operation. Null VersionedFileUtils object.",
								getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
					getClientSessionContext().getClass(), String.class, Collection.class }, new Object[] {
					getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null)
			{
				ConnectionPlugin
						.traceMessage(
								"isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.",
								getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object.");
			}
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("isFileControlled(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		Object cObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		if (cObj != null)
		{
			// The WA path refers to a controlled object
			ConnectionPlugin.traceMessage("isFileControlled(): Returns-true", getClass()
					.getName());
			return true;
		}

		// The WA path refers to an uncontrolled object
		ConnectionPlugin.traceMessage( "isFileControlled(): Returns-false", getClass().getName() );
		return false;

	}

	@SuppressWarnings("unused")
	private String getWAPathFromProjReference( String projRef, String pfname ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "getWAPathFromProjReference(): Proj Ref-" + projRef + ", Project FP Name-"
				+ pfname, getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}

		if (projRef.indexOf('\"') != -1)
		{
			projRef = projRef.substring(projRef.indexOf('\"') + 1, projRef.lastIndexOf('\"'));
		}

		String proj = projRef.substring(projRef.indexOf('@') + 1);
		String dirPath = projRef.substring(0, projRef.indexOf('@'));
		proj = pfname;
		String waPath = "";
		waPath = showWA(proj);
		if (waPath == null)
		{
			ConnectionPlugin.traceMessage(
					"getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", getClass()
							.getName());
			throw new CmsException("Cannot get perform operation. Null work area path.");
		}

		if (waPath.indexOf("\n") != -1)
		{
			waPath = waPath.substring(0, waPath.indexOf("\n"));
		}

		if (waPath.indexOf('\'') != -1)
		{
			waPath = waPath.substring(waPath.indexOf('\'') + 1, waPath.lastIndexOf('\''));
		}

		waPath = waPath + System.getProperty("file.separator") + dirPath;
		ConnectionPlugin.traceMessage( "getWAPathFromProjReference(): Returns-" + waPath, getClass().getName() );
		return waPath;
	}

	/**
	 * Resolves both four-part names and relates fromObj to toObj under the relationship name
	 * "successor". toObj is resolved first; if it is null, a CmsException with an empty message is
	 * thrown without tracing, and fromObj is never looked up.
	 */
	public void makeSuccessor( String fromObj, String toObj ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "makeSuccessor(): From Obj-" + fromObj + ", To Obj-" + toObj, getClass()
				.getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		Object toVo = null;
		Object fVo = null;

		toVo = getControlledObjectFromFourPartName(toObj);
		if (toVo == null)
		{
			throw new CmsException("");
		}
		try
		{
			fVo = getControlledObjectFromFourPartName(fromObj);
			if (fVo == null)
			{
				ConnectionPlugin.traceMessage(
						"makeSuccessor(): Cannot perform the operation. Null VersionedObject object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			cu.callMethodByReflection(fVo, loader, "relate", new Class[] {
					getClientSessionContext().getClass(), String.class, cmObjectClass },
					new Object[] { getClientSessionContext(), "successor", toVo });
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("makeSuccessor(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage( "makeSuccessor(): Returns-", getClass().getName() );
	}

	/**
	 * Renames the object in place when only the last path segment differs, otherwise moves it into
	 * the parent directory of destination. Either branch passes srcProj and the current task to
	 * the CM call.
	 */
	public void moveObject( String waPath, String destination ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "moveObject(): WA Path-" + waPath + ", Destination-" + destination, getClass()
				.getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";

		Object vfu = null;

		try
		{
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				ConnectionPlugin.traceMessage(
						"moveObject(): Cannot perform the operation. Null VersionedObject object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("moveObject(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}
		Object loc = null;
		try
		{
			loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
					getClientSessionContext().getClass(), waPath.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrsToGet) });
			if (loc == null)
			{
				ConnectionPlugin.traceMessage(
						"moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}

		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("moveObject(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}
		Object srcObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		Object srcProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
		// Example: "a/b/c.txt" to "a/b/d.txt" has three segments each with the first two matching,
		// so the object is renamed to d.txt. "a/b/c.txt" to "a/x/c.txt" matches only one leading
		// segment, so it is moved instead.
		Path src = new Path(waPath);
		Path dest = new Path(destination);

		// Check if we're doing an in-place-rename of the selected object
		if (((src.segmentCount() == dest.segmentCount()) && (src.matchingFirstSegments(dest) == (src.segmentCount() - 1))))
		{
			// If renamed in place, rename the object
			String newName = dest.lastSegment();
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try
			{
				cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", new Class[] {
						getClientSessionContext().getClass(), String.class, projectClass, taskClass }, new Object[] {
						getClientSessionContext(), newName, srcProj, getCurrentTask() });
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}
		}
		else
		{
			// The last segment of destination is the object's name, so its parent is the directory
			// to look up; "a/x/c.txt" becomes "a/x". That name itself is not passed to moveMember.
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			// If moved, move the object
			try
			{
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
						getClientSessionContext().getClass(), destination.getClass(), Collection.class },
						new Object[] { getClientSessionContext(), destination, Arrays.asList(attrsToGet) });
				if (loc == null)
				{
					ConnectionPlugin
							.traceMessage(
									"moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
									getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
				}
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}

			// moveMember is invoked on the destination location's project, with the source object,
			// the destination directory and srcProj as arguments.
			Object destProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			Object destDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
			try
			{
				cu.callMethodByReflection(destProj, loader, "moveMember", new Class[] {
						getClientSessionContext().getClass(), versionedObjectClass, directoryClass, projectClass,
						taskClass }, new Object[] { getClientSessionContext(), srcObj, destDir, srcProj,
						getCurrentTask() });
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}
		}
		ConnectionPlugin.traceMessage( "moveObject(): Returns-", getClass().getName() );
	}

	/**
	 * Returns the String array from queryObjectsFormatted as is; qString and format are passed
	 * straight through.
	 */
	public String[] projectQuery( String qString, String format ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "projectQuery(): Query String-" + qString + ", Format-" + format, getClass()
				.getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		Object maker = null;

		try
		{
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "projectUtils", noParams);
			if (maker == null)
			{
				ConnectionPlugin.traceMessage("projectQuery(): Cannot perform the operation. Null ProjectUtils object.",
						getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null ProjectUtils object.");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		String[] results = null;

		try
		{
			results = (String[]) cu.callMethodByReflection(maker, loader, "queryObjectsFormatted",
					getClientSessionContext(), qString, format);

		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("projectQuery(): Returns-" + results.toString(), getClass()
				.getName());
		return results;
	}

	/**
	 * Returns a HashMap of all saved task queries with names corresponding to
	 * query strings
	 */
	public HashMap<String, String> getAllSavedTaskQueries() throws CmsException, BlankPasswordException
	{
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();
		try
		{
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			// Only the name attribute is fetched, since it is the only cached attribute read from
			// each query below.
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", new Class[] {
					getClientSessionContext().getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });

			for (Object cobjattrs : mylst)
			{
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						getClientSessionContext());
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Identity comparison: a query is kept only when its return type is the very Class
				// object held in taskClass, and all others are skipped. Queries sharing a name
				// overwrite each other, so the last one listed wins. An empty query list yields an
				// empty map.
				if (returnType == taskClass)
				{
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		return mymap;
	}

	/**
	 * Returns a HashMap of all shared task queries with names corresponding to
	 * query strings
	 */
	public HashMap<String, String> getAllSharedTaskQueries() throws CmsException, BlankPasswordException
	{
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();
		try
		{
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					getClientSessionContext().getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });

			for (Object cobjattrs : mylst)
			{
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						getClientSessionContext());
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Same filter as for saved queries: only return types identical to taskClass are
				// kept, a repeated name keeps the last query string, and no shared queries gives
				// an empty map.
				if (returnType == taskClass)
				{
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		return mymap;
	}

	/**
	 * Returns the user's own saved queries whose return type is the change request class, keyed by
	 * query name. If two queries share a name, the later one in the list replaces the earlier.
	 * Login failures are rethrown unchanged.
	 */
	public HashMap<String,String> getAllSavedCRQueries() throws CmsException,BlankPasswordException
	{
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		HashMap<String,String> mymap = new HashMap<String,String>();
		try{

			//Get the implementor for savedQueryUtils
			Object maker = cu.callMethodByReflection(getCmRootImpl(),loader,"savedQueryUtils", noParams);
						
			List mylst = null;
			
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			mylst = (List)cu.callMethodByReflection(maker,loader,"getAllMyQueries", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), attrlist});
			
			for(Object cobjattrs : mylst)
			{
				
					Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader,"getCachedAttributes", noParams);
						
					Object queryNameAttr = attrs.get("name");
					String queryName = (String)cu.callMethodByReflection(queryNameAttr,loader,"getValue",noParams);
					
					Object thisQuery = cu.callMethodByReflection(cobjattrs,loader,"getCachedQuery", getClientSessionContext());
					Class returnType = (Class)cu.callMethodByReflection(thisQuery,loader,"getReturnType",noParams);
					
					//We want only ChangeRequest based query, hence filter this out.
					if (returnType == changeRequestClass)
					{
						String queryString = (String)cu.callMethodByReflection(thisQuery,loader,"getQueryString",noParams);
						mymap.put(queryName, queryString);
					}
				
			}
			
		}catch(CmsException e)
		{
			
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		return mymap;
	}

	/**
	 * Same as getAllSavedCRQueries, but it reads the shared queries instead of the user's own.
	 */
	public HashMap<String,String> getAllSharedCRQueries() throws CmsException,BlankPasswordException
	{
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		HashMap<String,String> mymap = new HashMap<String,String>();
		try{

			//Get the implementor for savedQueryUtils
			Object maker = cu.callMethodByReflection(getCmRootImpl(),loader,"savedQueryUtils", noParams);
						
			List mylst = null;
			
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			mylst = (List)cu.callMethodByReflection(maker,loader,"getAllSharedQueries", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), attrlist});
			
			for(Object cobjattrs : mylst)
			{
				
					Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader,"getCachedAttributes", noParams);
						
					Object queryNameAttr = attrs.get("name");
					String queryName = (String)cu.callMethodByReflection(queryNameAttr,loader,"getValue", noParams);
					Object thisQuery = cu.callMethodByReflection(cobjattrs,loader,"getCachedQuery",getClientSessionContext());
					Class returnType = (Class) cu.callMethodByReflection(thisQuery,loader,"getReturnType", noParams);
					
					//We want only ChangeRequest based query, hence filter this out.
					if (returnType == changeRequestClass)
					{
						String queryString = (String)cu.callMethodByReflection(thisQuery,loader,"getQueryString", noParams);
						mymap.put(queryName, queryString);
					}
			}
			
		}catch(CmsException e)
		{
			
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
			
			throw e;
		}
		return mymap;
	}

	/**
	 * Looks up a query by name, trying the user's own queries before shared ones. A personal query
	 * therefore hides a shared query with the same name. Throws CmsException when neither exists
	 * or the saved query yields no query object.
	 */
	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException, BlankPasswordException{
		if(controller == null)
			login();
	
		Object maker = cu.callMethodByReflection(getCmRootImpl(),loader,"savedQueryUtils", noParams);
		
		//create the list of attributes to be returned for the saved query object
		List<String> attrs = new ArrayList<String>();
		attrs.add("name");
		
		Object myQuery = cu.callMethodByReflection(maker,loader,"getMyQuery", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), queryName, attrs});
		if(myQuery == null)
		{
			myQuery = cu.callMethodByReflection(maker,loader,"getSharedQuery", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), queryName, attrs});
		}
		if(myQuery == null)
		{
			throw new CmsException("Unable to locate saved/shared query " + queryName); 
		}
		Object theSavedQuery = myQuery;
		
		Object theQuery = cu.callMethodByReflection(theSavedQuery,loader,"getQuery", getClientSessionContext());
		if(theQuery == null)
			throw new CmsException("Unable to locate saved/shared query " + queryName);  
		
			return (String)cu.callMethodByReflection(theQuery,loader,"getQueryString", noParams);
	}
	
	/**
	 * Returns one row per project in the named baseline. Each row holds the attrList values in
	 * attrList order, with "" for any attribute the project lacks. Returns null when no baseline
	 * matches or the baseline reports no project list. Throws when the name matches more than one
	 * baseline.
	 */
	public List getProjectsForBaseline(String baseLineName, ArrayList attrList) throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getProjectsForBaseline(): baseline Nane-" + baseLineName + ", Attr-" + attrList.toString(), this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		ArrayList<String> battrList = new ArrayList<String>();
		battrList.add("displayname");
		battrList.add("release");
		battrList.add("owner");
		battrList.add("status");
		
		// The baseline name goes into the query string between single quotes, so only an exact
		// name match is found.
		String command = "name='" + baseLineName + "'";
		List coattrlist = queryBaselineObjects(command, battrList);
		
		if(coattrlist == null)
		    return null;
		  
		// Because this check rejects any list with more than one element, the loop below runs at
		// most once.
		if(coattrlist.size() > 1)
			throw new CmsException("The baseline " + baseLineName + " is not unique.");
			
		Iterator it = coattrlist.iterator();
		ArrayList<ArrayList> prjlist = new ArrayList<ArrayList>();
		List baselinedprojects = null;
		int i=0;
        while(it.hasNext())
		{
		    
			Object cobjattrs = it.next();
			
			if(cobjattrs !=null)
			{
				Object baseline = cobjattrs;
				
				try {
					baselinedprojects = (List)cu.callMethodByReflection(baseline, loader, "getProjects", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), attrList});
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getProjectsForBaseline(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
				
				if(baselinedprojects == null)
				   return null;
				
		    	for(int k=0; k<baselinedprojects.size(); k++)
		    	{
		    		ArrayList<String> attrp = new ArrayList<String>();
		    		Object cobjattrsp = baselinedprojects.get(k);
		    	
		    		Map attrs = (Map)cu.callMethodByReflection(cobjattrsp,loader,"getCachedAttributes", noParams);
		    		// A project with no cached attributes still gets a row, but the row is empty,
		    		// so rows are not always attrList.size() long.
		    		if(attrs!=null)
					{
		    			for(int j=0;j<attrList.size();j++)
		 		    	{					    	   
		 		    	   Object attribute = attrs.get(attrList.get(j));
		 		    	   if(attribute!=null)
		 		    	   {
		 		    	            attrp.add(cu.callMethodByReflection(attribute, loader, "getValue", this.noParams).toString());
		 		    	   }
		 		    	   else
		 		    	 	   attrp.add("");
		 		    }		 		    	
		 		    prjlist.add(attrp); 
					}
				else
		 		    prjlist.add(attrp);
	            }
			 }
			 i++;
		  }       
		return prjlist;  
	}

	/**
	 * Runs a baseline query and returns the raw baseline objects. It returns null, never an empty
	 * list, when nothing matches, so callers must test for null.
	 */
	private List queryBaselineObjects(String qString, ArrayList attrlist) throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Query String-" + qString + ", Format-" + attrlist.toString(), this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object maker=null;
		try{
		    maker = cu.callMethodByReflection(getCmRootImpl(),loader,"baselineUtils", noParams);
			if(maker==null)
			{
				ConnectionPlugin.traceMessage("queryBaselineObjects(): Cannot perform the operation. Null baselineUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List coList=null;
		try {
			coList = (List)cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[]{getClientSessionContext().getClass(), qString.getClass(), Collection.class}, new Object[]{getClientSessionContext(), qString, attrlist});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
	    if(coList==null || coList.size()<1)
	    {
	    	ConnectionPlugin.traceMessage("queryBaselineObjects(): There are no baselines matching the specified criteria.", this.getClass().getName());
	    	ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-", this.getClass().getName());
	    	return null;
	    }
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-" + coList.toString(), this.getClass().getName());
        return coList;
		   	  
	}
	
	/**
	 * Runs a baseline query and turns each result into a row of strings aligned with attrlist.
	 * Missing attributes give "". A result with no cached attributes gives an empty row. Returns
	 * null instead of an empty list when nothing matches.
	 */
	public ArrayList baselineQuery(String qString, ArrayList attrlist) throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("baselineQuery(): Query String-" + qString + ", Format-" + attrlist.toString(), this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
	Object maker=null;
	try{
	    maker = cu.callMethodByReflection(getCmRootImpl(),loader,"baselineUtils", noParams);
		if(maker==null)
		{
			ConnectionPlugin.traceMessage("baselineQuery(): Cannot perform the operation. Null baselineUtils object.", this.getClass().getName());
			throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
		}
	}catch(CmsException e)
	{
		ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
		throw e;
	}
	
	List coList=null;
	try {
		coList = (List)cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[]{getClientSessionContext().getClass(), qString.getClass(), Collection.class}, new Object[]{getClientSessionContext(), qString, attrlist});
	} catch (CmsException e) {
		ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
		throw e;
	}
	
	 if(coList==null || coList.size()<1)
	 {
		 ConnectionPlugin.traceMessage("baselineQuery(): There are no baselines matching the specified criteria.", this.getClass().getName());
		 ConnectionPlugin.traceMessage("baselineQuery(): Returns-", this.getClass().getName());
		 return null;
	 }
	else
	{
		ConnectionPlugin.traceMessage("baselineQuery(): Returns-" + coList.toString(), this.getClass().getName());
		
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		for(int k=0; k<coList.size(); k++)
	    {
	    		ArrayList<String> attr = new ArrayList<String>();
	    		Object cobjattrs = coList.get(k);
	    	
	    		Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader,"getCachedAttributes", noParams);
	    		if(attrs!=null)
	    		{
					for(int i=0;i<attrlist.size();i++)
					{
					   Object myAttribute = attrs.get(attrlist.get(i));
					   String value="";
					   if(myAttribute!=null)
					   {
						   
						   String str = (String)cu.callMethodByReflection(myAttribute, loader, "getBaseType", this.noParams);
						   
						   // Formatting is chosen by the attribute's base type. Types other than
						   // "time" and "boolean" must return a String value from getValue, or the
						   // cast fails.
						   if(str.compareTo("time")==0)
				    	   {
				    	     Date dt = (Date)cu.callMethodByReflection(myAttribute, loader, "getValue", this.noParams);
				    	     // A fresh formatter is made per value because SimpleDateFormat keeps
				    	     // mutable state. The no-argument constructor uses the default
				    	     // locale's pattern, so the text depends on where the code runs.
				    	     SimpleDateFormat fmt = new SimpleDateFormat();
				    	     if(dt!=null)
				    	        value = fmt.format(dt);
				    	     else
				    	        value="";
				    	   
				    	   }
				    	   else if(str.compareTo("boolean")==0)
				    	   {
				    	      String str2 = (String)cu.callMethodByReflection(myAttribute, loader, "getValue", this.noParams);
				    	      // Only the exact lower-case "true" maps to "TRUE". Any other value,
				    	      // including "TRUE" or "yes", becomes "FALSE".
				    	      if(str2.compareTo("true")==0)
				    	         value = "TRUE";
				    	      else
				    	         value = "FALSE";
				    	   
				    	   }
				    	   else
				    	   {
				    	      value = (String)cu.callMethodByReflection(myAttribute, loader, "getValue", this.noParams);
				    	   } 					   
				       }
					   attr.add(value);
				    }	 		    	
					list.add(attr); 
					}
					else
			 		    list.add(attr);
				}
			return list;
	}
 }

	/**
	 * Returns the names of the purposes the server reports as valid, in server order. Returns null
	 * when there are none.
	 */
	public 	List getValidPurposes() throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getValidPurposes(): ", this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object purposeUtil = null;
		try{
			purposeUtil = cu.callMethodByReflection(getCmRootImpl(),loader,"purposeUtils", noParams);
			if(purposeUtil==null)
			{
				ConnectionPlugin.traceMessage("getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List plist=null;
		try {
			// The parameter types are given explicitly because the second argument is null. A null
			// has no runtime class from which to find the String overload.
			plist = (List)cu.callMethodByReflection(purposeUtil, loader, "getValidPurposes",new Class[]{getClientSessionContext().getClass(), String.class}, new Object[]{getClientSessionContext(), null});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		 if(plist==null || plist.size()<1)
		 {
			 ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", this.getClass().getName());
			 return null;
		 }
		else
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): Returns-" + plist.toString(), this.getClass().getName());
			List<String> retval = new ArrayList<String>();
			for(int i=0; i<plist.size(); i++)
			{
				Object currentPurpose = plist.get(i);
					String name = (String)cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
				retval.add(name);
			}
			return retval;
		}
	}

	/**
	 * Returns the names of the purposes available to the current user for the given release.
	 * Returns null instead of an empty list when there are none.
	 */
	public List getPurposesForReleaseForUser(String releasename)throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object putil = null;
		try{
			putil = cu.callMethodByReflection(getCmRootImpl(),loader,"purposeUtils", noParams);
			if(putil==null)
			{
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist=null;
		
		try {
			plist =  (List)cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", getClientSessionContext(), releasename);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		if(plist==null || plist.size()<1)
		{
		  ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
		  return null;
		}
	  else
	  {
			// Sized to the server list because exactly one name is added per purpose.
			ArrayList<String> purposeList = new ArrayList<String>(plist.size());
			for(int i = 0; i < plist.size(); i++)
			{
				
				//we want to obtain the name of the Purpose
				Object tempPurpose = plist.get(i);
				purposeList.add((String) cu.callMethodByReflection(tempPurpose, loader, "getName", noParams));
			}
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
	       return purposeList;
	  }		
	}

	/**
	 * Returns the task priorities as an array in server order.
	 */
	public String [] getValidPrioritiesForTasks() throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object dbutil = null;
		try{
			dbutil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils", noParams);
			if(dbutil==null)
			{
				ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List strlist = null;
		try {
			strlist = (List)cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks", getClientSessionContext());
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		
		// toArray into a String[] requires every element to be a String. Any other element type
		// raises ArrayStoreException.
		return (String [])strlist.toArray(new String[0]);
	}

	/**
	 * Returns the task subsystems as an array in server order. Like the priorities, every element
	 * must be a String.
	 */
	public String [] getValidSubsystemsForTasks() throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object dbutil = null;
		try{
			dbutil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils", noParams);
			if(dbutil==null)
			{
				ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List strlist = null;
		try {
			strlist = (List)cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks",getClientSessionContext());
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		
		return (String [])strlist.toArray(new String[0]);
	}

	/**
	 * Returns the platform names valid for tasks, read through the databaseUtils object of the CM
	 * root.
	 */
	public String[] getValidPlatformsForTasks() throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		Object dbutil = null;
		try {
			Object cmroot = getCmRootImpl();
			dbutil = cu.callMethodByReflection(cmroot, loader, "databaseUtils", noParams);
			if ( dbutil == null ) {
				ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", getClientSessionContext());
		} catch ( CmsException e ){
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		// Every element of the list must be a String, or toArray throws ArrayStoreException.
		return (String[]) strlist.toArray(new String[0]);
	}

	/**
	 * Returns the resolver names valid for tasks, read through the databaseUtils object of the CM
	 * root.
	 */
	public String[] getValidResolversForTasks() throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		Object dbutil = null;
		try {
			Object cmroot = getCmRootImpl();
			dbutil = cu.callMethodByReflection(cmroot, loader, "databaseUtils", noParams);
			if ( dbutil == null ) {
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", getClientSessionContext());
		} catch ( CmsException e ){
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		return (String[]) strlist.toArray(new String[0]);
	}
	
	/**
	 * Returns the purpose names for the given release, read through purposeUtils.
	 */
	public List getPurposesforRelease(String releasename) throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		Object purposeUtil = null;
		try {
			Object cmroot = getCmRootImpl();
			purposeUtil = cu.callMethodByReflection(cmroot, loader, "purposeUtils", noParams);
			if ( purposeUtil == null ) {
				ConnectionPlugin.traceMessage("getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(purposeUtil, loader, "getPurposesForRelease", getClientSessionContext(), releasename);
		} catch ( CmsException e ){
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		// Returns null, not an empty list, when the release has no purposes, so callers must check
		// for null.
		if ((plist == null) || (plist.size() < 1)){
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
			return null;
		} else {
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
			List<String> retval = new ArrayList<String>();
			// Each element is a purpose object from the loaded API; only its name, read through
			// getName, is returned.
			for ( int i = 0; i < plist.size(); i++ ){
				Object curPurpose = plist.get(i);
				retval.add((String) cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
			}
			return retval;
		}
	}

	/**
	 * Optionally sets the actual effort and the description of a task, then completes it. A null
	 * taskNum means the session's current task. Returns "" when no related-object listing is
	 * available.
	 */
	public String checkinTask(String taskNum, String actualEffort, String comments) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("checkinTask(): Task Num-" + taskNum + ", Actual Effort-" + actualEffort + ", Comments-" + comments,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		String delim = "";
		String strobjets [] = null;
		Object current;
		// With no task number, the session's current task is checked in. Otherwise the task is
		// looked up by number, with a null attribute collection.
		if (taskNum == null) {
			try {
				current = getCurrentTask();
				delim = getVersionDelim();
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
		} else {
			Object tf = null;
			try {
				Object cmroot = getCmRootImpl();
				tf = cu.callMethodByReflection(cmroot, loader, "taskUtils", noParams);
				if ( tf == null ) {
					ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
				}
			} catch ( CmsException e ){ 
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
			try {
				current = cu.callMethodByReflection(tf, loader, "getTask", 
						                                          new Class[]{getClientSessionContext().getClass(), taskNum.getClass(), Collection.class},
						                                          new Object[]{getClientSessionContext(), taskNum, null});
				delim = getVersionDelim();
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
		} //if (taskNum == null)

		if ( current != null ) {
			//set actual effort
			ArrayList<Object> attr = new ArrayList<Object>();
			Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", 
					     										  "actual_duration", 
					     										  "string", 
					                  		                      actualEffort);
			attr.add(effortAttr);
			// The attribute is always built, but it is only written when the effort is non-empty,
			// so an empty string leaves actual_duration as it was. actualEffort must not be null,
			// because length() is called on it.
			if ( actualEffort.length() > 0 ) {
				try {
					// setAttributes is looked up with the superclass of the session context's
					// class as its first parameter type, while getTask and identify use the class
					// itself. Each Class array has to match the target method's declared
					// signature.
					cu.callMethodByReflection(current, loader, "setAttributes", 
							                  new Class[] {getClientSessionContext().getClass().getSuperclass(), Collection.class},
							                  new Object[] {getClientSessionContext(), attr} );
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
					throw e;
				} 
			}
			//set comments
			ArrayList<Object> attr2 = new ArrayList<Object>();
			Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", 
					     										      "task_description", 
					     										      "text", 
					                  		                          comments);
			attr2.add(commentsAttr);
			// The same rule applies to comments: an empty string skips the task_description write,
			// and comments must not be null.
			if ( comments.length() > 0 ) { 
				try {
					cu.callMethodByReflection(current, loader, "setAttributes", 
		                  					  new Class[] {getClientSessionContext().getClass().getSuperclass(), Collection.class},
		                  					  new Object[] {getClientSessionContext(), attr2} );
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
			}
			//complete task
			try {
				// Both attribute writes come before completion and rethrow their failures, so the
				// task is not completed when an attribute cannot be set.
				cu.callMethodByReflection(controller, loader, "completeTask", 
		                                           new Class[]{taskClass}, 
                                                   new Object[]{current});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
			//construct format
			String format = "%name" + delim + "%version," + "Status-" + "%status";

			// The task is already completed here, so failures while listing related objects are
			// swallowed rather than reporting the checkin as failed.
			try {
				showTaskRelatedObjects(taskNum, format);
			} catch ( CmsException e ) {
				strobjets = null;
			} catch ( BlankPasswordException e ) {
				strobjets = null;
			}
		} //if ( current != null )
		if ( strobjets != null ){
			ConnectionPlugin.traceMessage("checkinTask(): Returns-" + strobjets.toString(), this.getClass().getName());
			return strobjets.toString();
		} else {
			ConnectionPlugin.traceMessage("checkinTask(): Returns-", this.getClass().getName());
			return "";
		}
	}

	/**
	 * Makes the task with the given number the session's current task. Throws CmsException when no
	 * task matches the number.
	 */
	public void setDefaultTask(String taskNum) throws CmsException, BlankPasswordException {

		Object obj = null;
		Object newCurrent = null;

		ConnectionPlugin.traceMessage("setDefaultTask(): Task Num-" + taskNum,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		Object tf = null;
		try {
			Object cmroot = getCmRootImpl();
			tf = cu.callMethodByReflection(cmroot, loader, "taskUtils", noParams);
			if ( tf == null ) {
				ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		try {
			obj = cu.callMethodByReflection(tf, loader, "getTask", 
	                  		          new Class[]{getClientSessionContext().getClass(), String.class, Collection.class},
	                  			      new Object[]{getClientSessionContext(), taskNum, null});
			if ( tf == null ) {
				ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
			newCurrent = obj;
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    } 

		if ( newCurrent == null ) {
			ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.", this.getClass().getName());
			throw new CmsException("Cannot perform the operation. Cannot get Task object.");
		} else {
			try {
				cu.callMethodByReflection(controller, loader, "setCurrentTask", 
		                  				  new Class[]{taskClass}, 
		                  				  new Object[]{newCurrent});
			} catch ( CmsException e ){ 
				ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
		}
		ConnectionPlugin.traceMessage("setDefaultTask(): Returns-", this.getClass().getName());
	}

	/**
	 * Clears the session's current task.
	 */
	public void clearDefaultTask() throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("clearDefaultTask(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		try {
			// A null argument carries no runtime type, so taskClass is given explicitly to find
			// setCurrentTask. Passing null as the task clears the current task.
			cu.callMethodByReflection(controller, loader, "setCurrentTask", 
	                 		      new Class[]{taskClass}, 
	                 		      new Object[]{null});
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("clearDefaultTask(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("clearDefaultTask(): Returns-", this.getClass().getName());
	}

	/**
	 * Sets the work area path of the project named by a four-part name, which the helpers split
	 * into name, version, type and instance.
	 */
	public void setWaPath(String newWaPath, String fourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("setWaPath(): New Path-" + newWaPath + ", FP Name-" + fourPartName,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (CmsException e) {
			throw e;
		} catch (BlankPasswordException e){
			throw e;
		}

		String[] queryAttrs = new String[4];
		queryAttrs[0] = "name";
		queryAttrs[1] = "version";
		queryAttrs[2] = "type";
		queryAttrs[3] = "instance";
	
		Object fac = null;
		try {
			Object cmroot = getCmRootImpl();
			fac = cu.callMethodByReflection(cmroot, loader, "controlledObjectUtils", noParams);
			if ( fac == null ) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 

		Object objWithAttrs = null;
		try {
			// identify takes name, type, version and instance in that order, which differs from
			// the order they were parsed and from queryAttrs. The Class array must list the types
			// in that same order for the reflective lookup to find the method.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
	                  								 new Class[]{getClientSessionContext().getClass(), String.class, String.class, String.class, String.class, Collection.class},
	                  								 new Object[]{getClientSessionContext(), name, type, version, instance, Arrays.asList(queryAttrs)});
			if ( objWithAttrs == null ) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object proj = objWithAttrs;
		if ( proj == null ) {
			ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project object.", this.getClass().getName());
			throw new CmsException("Cannot perform the operation. Null Project object.");
		} else {
			Object waProps = null;
			try {
				waProps = cu.callMethodByReflection(proj, loader, "getWorkAreaProperties", getClientSessionContext());
				if ( waProps == null ) {
					ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
				} else {
					// The new path is set on the properties object, and that object is then passed
					// to the project's set-work-area-properties command, which is executed. A null
					// command aborts with CmsException.
					cu.callMethodByReflection(waProps, loader, "setWorkAreaPath", newWaPath);
					Object cmd = cu.callMethodByReflection(proj, loader, "getProjectSetWorkAreaPropertiesCmd", 
							                               getClientSessionContext(), waProps);
					if ( cmd != null ) {
						cu.callMethodByReflection(cmd, loader, "execute", noParams);
					} else {
						ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.", this.getClass().getName());
						throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
					}
				}
			} catch ( CmsException e ){ 
				ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}

		ConnectionPlugin.traceMessage("setWaPath(): Returns-", this.getClass().getName());
	}
	
	/**
	 * Opens the main window of the controller.
	 */
	public void showSynergyCm() throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showSynergyCm(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		try {
			cu.callMethodByReflection(controller, loader, "showMainWindow", noParams);
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("showSynergyCm(): " + e.toString(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("showSynergyCm(): Returns-", this.getClass().getName());
	}
	
	/**
	 * Shows the history of the project named by fourPartName. The resolved object must be an
	 * instance of versionedObjectClass, the parameter type showHistory is looked up with.
	 */
	public void showProjectHistory(String fourPartName ) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showProjectHistory(): FP Name-" + fourPartName,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		Object tmp = null;
		try {
			tmp = getControlledObjectFromFourPartName(fourPartName);
	        if ( tmp == null ) {
	        	ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
	            throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        } else {
	        	Object theProject = null;
                    theProject = tmp;
                    cu.callMethodByReflection(controller, loader, "showHistory", 
        					  new Class[]{versionedObjectClass},
                              new Object[]{theProject});
	        }
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("showProjectHistory() Returns-", this.getClass().getName());
	}

	/**
	 * Shows the history of any object named by a four-part name. It uses the same showHistory
	 * lookup as project history, so the object must be an instance of versionedObjectClass.
	 */
	public void showObjectHistoryFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): four part name-" + fourpartname,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
        Object obj = null;
        try {
            obj = getControlledObjectFromFourPartName(fourpartname);
            if ( obj == null ) {
            	ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():" + "Internal error. Null VersionedObject.", this.getClass().getName());
                throw new CmsException("Internal error. Null VersionedObject." );
            } else {
                cu.callMethodByReflection(controller, loader, "showHistory", 
                						  new Class[]{versionedObjectClass},
                						  new Object[]{obj});
            }
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): " + e.toString(), this.getClass().getName());
            throw e;
        }
		
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): Returns-", this.getClass().getName());
	}

	public void showObjectHistory(String path) throws CmsException,
			BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showObjectHistory(): Path-"+path, this.getClass().getName());
		
		// Log in lazily on first use. Both exception types from login() propagate to the caller
		// unchanged.
		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String[] attrsToGet = new String[1];
		// Only the name attribute is requested for the object found at the work area path.
		attrsToGet[0] = "name";
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		
		try
		{
			vfu = cu.callMethodByReflection( getCmRootImpl(),loader,"versionedFileUtils", noParams );
			if(vfu == null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
			}
			
			// The parameter types are given explicitly, so the lookup matches the runtime class of
			// the session context rather than any supertype.
			loc = cu.callMethodByReflection( vfu,loader,"getObjectsFromWorkAreaPathNoSync",
											new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
											new Object[] {  getClientSessionContext(), path , Arrays.asList( attrsToGet ) } 
						   );
			
			if(loc == null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			
			obj = cu.callMethodByReflection( loc,loader,"getControlledObject", noParams );
			if(obj == null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}
			// The declared type versionedObjectClass selects the showHistory overload. The runtime
			// class of obj is not used for the lookup.
			cu.callMethodByReflection( controller,loader,"showHistory",
					new Class[] { versionedObjectClass   },
					new Object[] { obj } 
			);
		
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showObjectHistory(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showObjectHistory(): Returns-", this.getClass().getName());
	}

	public void showPropertiesDialogFromFourPartName(String fourPartName) throws CmsException,	BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): FP Name-"+fourPartName, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		Object tmp = null;
		Object theProject = null;
		
		try
		{
			tmp = getControlledObjectFromFourPartName( fourPartName ); 
			if(tmp == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			theProject = tmp;
			if(theProject == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}
			
			// The lookup is on showProperties(versionedObjectClass), so the object found from the
			// four-part name must be an instance of that class.
			cu.callMethodByReflection( controller,loader,"showProperties",
					new Class[] { versionedObjectClass   },
					new Object[] { theProject } 
			);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Returns-", this.getClass().getName());			
	}

	public void showPropertiesDialogFromWaPath(String waPath)
			throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): WA Path-"+waPath, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		
		try
		{
			vfu = cu.callMethodByReflection( getCmRootImpl(),loader,"versionedFileUtils", noParams );
			if(vfu == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
			}
			
			loc = cu.callMethodByReflection( vfu,loader,"getObjectsFromWorkAreaPathNoSync",
											new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
											new Object[] {  getClientSessionContext(), waPath , Arrays.asList( attrsToGet ) } 
						   );
			
			if(loc == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			
			obj = cu.callMethodByReflection( loc,loader,"getControlledObject", noParams );
			if(obj == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			// Unlike showPropertiesDialogFromFourPartName, no explicit parameter types are given
			// here. The overload is left to cu to pick from the argument.
			cu.callMethodByReflection( controller,loader,"showProperties",obj);			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Returns-", this.getClass().getName());			
	}

	public void showTaskProperties(String taskNum) throws CmsException,	BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showTaskProperties(): Task Number-"+taskNum, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		Object tf = null;
		Object current = null;
		Object theTask = null;
		
		try
		{			
			tf = cu.callMethodByReflection( getCmRootImpl(),loader,"taskUtils", noParams );
			if(tf == null)
			{
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null showTaskProperties object.");
			}
			
			// The attribute collection is passed as null, while the session context's class and
			// String fix the overload.
			current = cu.callMethodByReflection( tf,loader,"getTask", 
					new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
					new Object[] { getClientSessionContext() ,taskNum , null } 
			);
			
			if(current == null)
			{
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			theTask = current;
			if(theTask == null)
			{
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null Task object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Task object.");
			}
				
			cu.callMethodByReflection( controller,loader,"showProperties",theTask);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showTaskProperties():  Returns-", this.getClass().getName());		
	}

	public boolean hasMaintainedWorkArea(String projectfourpartname)
			throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Fp Name-"+projectfourpartname, this.getClass().getName());
		boolean ret = false;

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name = getName(projectfourpartname);
		String version = getVersion(projectfourpartname);
		String type = getCVType(projectfourpartname);
		String instance = getInstance(projectfourpartname);
		// Attribute order here is name, version, type, instance. identify takes name, type,
		// version, instance, so the arguments are reordered below.
		String[] queryAttrs = new String[4];
		queryAttrs[0] = "name";
		queryAttrs[1] = "version";
		queryAttrs[2] = "type";		
		queryAttrs[3] = "instance";	

		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		
		try
		{
			fac = cu.callMethodByReflection( getCmRootImpl(),loader,"controlledObjectUtils", noParams );
			if(fac == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			
			// Argument order is name, type, version, instance, which differs from the four-part
			// name order. Keep the two in step if either changes.
			objWithAttrs = cu.callMethodByReflection( fac,loader,"identify",
					new Class[] { getClientSessionContext().getClass() , String.class , String.class , String.class, String.class, Collection.class	},
					new Object[] { getClientSessionContext(), name,type,version,instance,Arrays.asList( queryAttrs ) } 
					 );
			
			if(objWithAttrs == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			theProject = objWithAttrs;
			if(theProject == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}
			
			// wp is the project's WorkAreaProperties object
			Object wp = cu.callMethodByReflection( theProject,loader,"getWorkAreaProperties",getClientSessionContext() );
			// The reflective call returns a boxed Boolean, which is unwrapped to the returned
			// flag.
			ret = ((Boolean)cu.callMethodByReflection( wp,loader,"getMaintainWorkArea", noParams )).booleanValue();
			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Returns-"+ret, this.getClass().getName());
		return ret;
	}

	public String showWA(String fourPartName) throws CmsException,	BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showWA(): Fp Name-"+fourPartName, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		String[] queryAttrs = new String[4];
		queryAttrs[0] = "name";
		queryAttrs[1] = "version";
		queryAttrs[2] = "type";		
		queryAttrs[3] = "instance";	

		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		String waPath = "";
		Object rootDir = null;
		Object rootDirObj = null;
		
		try
		{
			fac = cu.callMethodByReflection( getCmRootImpl(),loader,"controlledObjectUtils", noParams );
			if(fac == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			
			objWithAttrs = cu.callMethodByReflection( fac,loader,"identify",
					new Class[] { getClientSessionContext().getClass().getSuperclass() , String.class , String.class , String.class, String.class, Collection.class	},
					new Object[] { getClientSessionContext(), name,type,version,instance,Arrays.asList( queryAttrs ) } 
					 );
			
			if(objWithAttrs == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			theProject = objWithAttrs;
			if(theProject == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}

			// The attribute collection is passed as null. Only the root directory object is
			// needed, to reach its work area path.
			rootDir = cu.callMethodByReflection( theProject,loader,"getRootDirectory", 
					new Class[] { getClientSessionContext().getClass() , Collection.class },
					new Object[] { getClientSessionContext() ,  null } );
			
			if(rootDir == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			rootDirObj = rootDir;
			
			if(rootDirObj == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null rootDirObj object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null rootDirObj object.");
			}

			// The work area path is the parent directory of the root directory's path
			waPath = (String)cu.callMethodByReflection(rootDirObj,loader,"getWorkAreaPath",	new Class[] { getClientSessionContext().getClass(),projectClass },
					 new Object[] { getClientSessionContext(), theProject });
			if(waPath == null || waPath.lastIndexOf(System.getProperty("file.separator")) < 0)
			{
				throw new CmsException("Cannot perform the operation. Null or invalid work area path.");
			}
			// Cuts at the last platform separator, e.g. "/ws/proj-1/proj" becomes "/ws/proj-1" on
			// a system whose separator is "/".
			waPath = waPath.substring(0,waPath.lastIndexOf(System.getProperty("file.separator")));
			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showWA(): Returns-"+waPath, this.getClass().getName());
		return waPath;
	}

	public String[] showTaskRelatedObjects(String taskNum, String format)
			throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Tak num-"+taskNum+", Format-"+format, this.getClass().getName());

		if(controller == null)
		{
			try
			{
				login();
			}
			catch(CmsException e)
			{
				throw e;
			} 
			catch (BlankPasswordException e) 
			{
				throw e;
			}
		}

		// Both arguments are checked only after login, so a call with a null argument still opens
		// a session when none exists.
		if((taskNum == null) || (format == null)){
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters", this.getClass().getName());
			throw new CmsException("Invalid parameteres passed. Null parameters");
		}
		
		String[] attrs = new String[4];
		attrs[0] = "name" ;
		attrs[1] = "version" ;
		attrs[2] = "type" ;
		attrs[3] = "instance" ;
		
		// tf is only assigned in the task-number branch below.
		Object tf,current = null;
		
		if( taskNum == null )
		{
			// Get current task
			try
			{
				current = getCurrentTask();				
			}catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		else
		{// Get the task from the task number			
			try
			{
				tf = cu.callMethodByReflection( getCmRootImpl(),loader,"taskUtils",noParams	);
				
				if(tf == null)
				{
					ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
				}
				
				current = cu.callMethodByReflection( tf,loader, "getTask", 
						new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
						new Object[] { getClientSessionContext() ,taskNum , null  }
				);
				
				if(current == null)
				{
					ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null Task object");
				}
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		
		Map ht = null;
		// Get the task's attributes
		Object taskAttrs = null;
		
		try
		{			
			// As with identify in showWA, the declared session parameter type is the superclass of
			// the context's runtime class.
			taskAttrs = cu.callMethodByReflection( current,loader,"getAttributes",
					new Class[] { getClientSessionContext().getClass().getSuperclass() , Collection.class },
					new Object[] { getClientSessionContext() ,Arrays.asList(attrs) }			
			);
			
			if(taskAttrs == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects", this.getClass().getName());
				throw new CmsException("Cannot get objects associated with task. Null Attribute objects");
			}
			
			// The attributes come back as a Map keyed by attribute name. Each value is an
			// attribute object whose getValue gives the string.
			ht = (Map)taskAttrs;	
		}catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		// An attribute missing from the map leaves its part as an empty string instead of failing.
		String name = "";
		
		if(ht.get("name") != null){
			name = (String)cu.callMethodByReflection( ht.get("name"),loader, "getValue",noParams );
		}
		
		String version = "";
		if(ht.get("version") != null){
			version = (String)cu.callMethodByReflection( ht.get("version"),loader,"getValue",noParams);
		}
		
		String type = "";
		if(ht.get("type") != null){
			type = (String)cu.callMethodByReflection( ht.get("type"),loader,"getValue",noParams);
		}
		
		String instance = "" ;		
		if(ht.get("instance") != null){
			instance = (String)cu.callMethodByReflection( ht.get("instance"),loader,"getValue",noParams);
		}
		
		String fourPartName = "";
		
		try {
			// Four-part name order is name, version delimiter, version, type, instance. For
			// example "foo.c", "2", "csrc", "1" give "foo.c" + delimiter + "2:csrc:1". A missing
			// version gives "foo.c" + delimiter + ":csrc:1".
			fourPartName = name+getVersionDelim()+version+":"+type+":"+instance;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", this.getClass().getName());
			throw e;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", this.getClass().getName());
			throw e;
		}
		// The four-part name is inserted between single quotes exactly as built above.
		String qString = "is_associated_cv_of('"+fourPartName+"')";
		
		Object fac = null;
		
		try {
			fac = cu.callMethodByReflection( getCmRootImpl(),loader,"controlledObjectUtils",noParams );
			if(fac == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object", this.getClass().getName());
				throw new CmsException("Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List results = null;
		
		try{
			// The query is run with the caller's format string, and each result row is expected as
			// one String.
			results = (List)cu.callMethodByReflection( fac,loader,"queryFormatted",getClientSessionContext(),qString,format );
			if(results == null)
			{
				// A null query result returns null to the caller, not an empty array. An empty
				// list still yields a zero-length array.
				return null;
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// Copies the rows into an array of the same length, casting each element to String.
		String[] retval = new String[results.size()];
		
		for(int i=0; i<results.size(); i++){
			retval[i] = (String)results.get(i);
		}
			
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-"+retval, this.getClass().getName());
		return retval;
	}

	public void syncWorkArea(String fpName, List<String> filesToIgnore)
			throws CmsException, BlankPasswordException {
		// The ignore list is not used; the whole work area is synced.
		syncWorkArea(fpName);
	}
	
	public void syncWorkArea(String fpName)
			throws CmsException, BlankPasswordException {
		// Logs in lazily when no controller exists yet; login failures reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object theProject = null;
		Object pobj = null;
		try {
			// The four-part name is resolved to the controlled object, which is then passed to
			// sync as the project.
			pobj = this.getControlledObjectFromFourPartName(fpName);
			if (pobj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.", this
						.getClass().getName());
				throw new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}
		}
		catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name."+ e.toString(), this
					.getClass().getName());
			throw e;
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name."+ e.toString(), this
					.getClass().getName());
			throw e;
		}
		theProject = pobj;
		if (theProject == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get Project object. Null Project object.", this
					.getClass().getName());
			throw new CmsException(
					"Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
		}

		try {
			// The parameter type is given as projectClass so the lookup matches the declared
			// signature of sync rather than the runtime class of the object.
			cu.callMethodByReflection(controller, loader, "sync", new Class[]{projectClass},new Object[]{theProject});	
		
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " +e.getMessage(), this
					.getClass().getName());
			throw e;
		}
	}

	public void reconcileUWA(String path, boolean ignoreUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("reconcileUWA(): Path-" + path + ", Ignore Uncontrolled-"+ ignoreUncontrolled, this
				.getClass().getName());
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waConfList = null;
		String[] objAttrs = new String[] { "name" };

		try {
			// Each step below depends on the previous one, so any null result stops the reconcile
			// with a CmsException before the command runs.
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedFileUtils object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedFileUtils object");
			}

			// Only the name attribute is requested for the objects at the path; the parameter type
			// comes from the runtime class of the session context.
			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObject object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObject object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null Project object");
			}
			
			Object waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object");
			}
			
			// Missing files are always checked here; only the uncontrolled-file check and
			// recursion depend on the arguments.
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[]{versionedObjectClass}, new Object[]{obj});
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{recurseIntoSubprojects});

			if (ignoreUncontrolled) {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{false});
			}
			else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});
			}
					
			CMSMessageListener listener = new CMSMessageListener();
			// The listener interfaces belong to loader's class space, so plain instances of the
			// local listener classes cannot be registered directly; dynamic proxies built with
			// loader forward the calls to them.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);
			
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
			
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
			
			// The command result must be a List; a null result ends the method with a
			// CmsException.
			waConfList = (java.util.List)cu.callMethodByReflection(waCmd, loader, "execute", noParams);
			
			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null WorkAreaConflictList object");
			}
			
			List conflictList = (List)waConfList;
			if (conflictList != null && !conflictList.isEmpty()) {
				for (int i = 0; i < conflictList.size(); i++) {
					Object waConf = conflictList.get(i);
					// Every conflict is resolved with the UPDATE_WORK_AREA_FROM_DATABASE constant
					// of the strategy class. Each resolve command runs at once, in list order, so
					// an earlier conflict is resolved before a later one is read. An empty list
					// resolves nothing.
					Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
			    Object waConfResolveCmd = cu.callMethodByReflection(waConf, loader, "getWorkAreaConflictResolveCmd", new Class[]{getClientSessionContext().getClass(), workAreaConflictResolutionStrategyClass}, 
			    		new Object[]{getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass)});
			    
			    cu.callMethodByReflection(waConfResolveCmd,loader, "execute", noParams);
				}
			}
			
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUWA(): " +e.getMessage(), this
					.getClass().getName());
			throw e;
		}
		
		catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		
		catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
				
		ConnectionPlugin.traceMessage("reconcileUWA() Returns-", this
				.getClass().getName());
		
	}

	public void reconcileUDB(String path, ArrayList ignoredfiles, boolean ignoreUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
	throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("reconcileUDB(): Path-" + path
				+ ", Ignored Files-" + ignoredfiles + ", IgnoreUncontrolled-"+ ignoreUncontrolled, this
				.getClass().getName());

		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// Only the name attribute is requested; the lookup chain below mirrors reconcileUWA, and
		// any null result aborts the update.
		String[] objAttrs = new String[] { "name" };
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waCmd = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null VersionedFileUtils object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedFileUtils object");
			}

			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null Project object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null Project object");
			}
			
			waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null GetWorkAreaConflictsCmd object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null GetWorkAreaConflictsCmd object");
			}
			
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[]{versionedObjectClass}, new Object[]{obj});
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});

			// Unlike reconcileUWA, conflicts are collected first and then pushed to the database
			// as a whole under the current task.
			if (ignoreUncontrolled) {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{false});
			}
			else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});
			}
			
			// ignoredfiles must be non-null and hold non-null entries, because each entry is
			// turned into a String. Duplicate patterns collapse in the set.
			Set<String> ignoredResources = new HashSet<String>();
			for (int ind = 0; ind < ignoredfiles.size(); ind++) {
				String str = ignoredfiles.get(ind).toString();

				ConnectionPlugin.traceMessage("Sync - update DB Ignoring pattern " + str, this.getClass().getName());
					
				ignoredResources.add(str);
			}

			// An empty ignore list leaves the command's own ignore setting untouched instead of
			// passing an empty collection.
			if (ignoredResources.size() > 0) {
				cu.callMethodByReflection(waCmd, loader, "setIgnoredFiles", new Class[]{Collection.class}, new Object[]{ignoredResources});
			}
			
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{recurseIntoSubprojects});
		
			CMSMessageListener listener = new CMSMessageListener();
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);
			
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
			
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
			
			Object waConfList = (java.util.List)cu.callMethodByReflection(waCmd, loader, "execute", noParams);
			
			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null WorkAreaConflictList object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null WorkAreaConflictList object");
			}
			
			// A current task is required for the database update. It is checked only after the
			// conflict scan, so the scan runs even when no task is set.
			Object current = getCurrentTask();
			
			if (current == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area, current task is not set. Null Task object");
			}

			// The update is invoked on the returned conflict list itself, with the session context
			// and the current task.
			cu.callMethodByReflection(waConfList, loader, "updateDatabaseFromWorkArea", getClientSessionContext(), current);
		}
		
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " +e.getMessage(), this
					.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage(
						"sync(): reconcileUDB-", this.getClass().getName());
	}
	
	public void sync(String fourPartName, IProgressMonitor monitor) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("sync(): FP Name-" + fourPartName, this
				.getClass().getName());
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		// These defaults are always replaced by the parsed parts, or the parse throws.
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
	
		Object fac = null;
		Object objWithAttrs = null;
		Object proj = null;
		Object waConfCmd = null;
		
		try {
			// Each part is parsed separately from the same four-part name; a parse failure
			// propagates unchanged.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		}
		catch (BlankPasswordException e) {
			throw e;
		}
		catch (CmsException e) {
			throw e;
		}
		
		// The identify call below takes name, type, version and instance in that order, which
		// differs from the order of queryAttrs.
		String[] queryAttrs = new String[] {"name","version", "type", "instance"};
		// The proxies are created before the try block so the catch block can unregister the same
		// instances.
		CMSMessageListener listener = new CMSMessageListener();
		Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);
		
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
		
		try {
			fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null ControlledObjectUtils  object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectUtils  object");
			}
			
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
					new Class[]{getClientSessionContext().getClass(), String.class, String.class, String.class, String.class, Collection.class}, 
					new Object[]{getClientSessionContext(), name, type, version, instance, Arrays.asList(queryAttrs)});
			
			if (objWithAttrs == null) {
				ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null ControlledObjectWithAttributes object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectWithAttributes  object");
			}
			
			// The identified object is used directly as the project.
			proj = objWithAttrs;
		
			if (proj == null) {
				ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null Task Project", this
						.getClass().getName());
				throw new CmsException(
					"Cannot sync project. Null Task Project");
			}
			
				waConfCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
			
				if (waConfCmd == null) {
					ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object", this
							.getClass().getName());
					throw new CmsException(
							"Cannot sync project. Null GetWorkAreaConflictsCmd  object");
				}
				
				// Missing and uncontrolled files are not checked, and subprojects are not entered.
				// The execute result is discarded, so any conflicts found are not resolved here.
				cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{false});
				cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{false});
				cu.callMethodByReflection(waConfCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{false});
				cu.callMethodByReflection(waConfCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
				cu.callMethodByReflection(waConfCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
				cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);
				// The listeners are unregistered after the run, so the command no longer reports
				// to this run's monitor.
				cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			  cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
		}
		
		catch (CmsException e) {
			// The same listeners are unregistered on failure before the exception is rethrown.
			if (waConfCmd != null) {
			cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
		  cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
			}
			ConnectionPlugin.traceMessage("sync(): "
					+ e.getMessage(), this
					.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("sync(): Returns-", this
				.getClass().getName());
	}

  /**
   * Resolves a four-part name to its work area path. Returns "" when the object is not found or is
   * not used in any project.
   */
  public String getWAPathFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): FP Name-"+fourpartname, getClass().getName());
	  // Lazy login: every public operation logs in first while no controller exists, and passes
	  // login failures straight to the caller.
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }

	  String objectpath ="";
	  Object vObj = null;
	  List lst = null;
	  try{
	      vObj = getControlledObjectFromFourPartName(fourpartname);
	      if(vObj!=null){
	          ArrayList<String> list = new ArrayList<String>();
	          list.add("name");
	    	  // The parameter type comes from the runtime class of the session context, so the
	    	  // lookup depends on that exact class.
	    	  lst = (List)cu.callMethodByReflection(vObj, loader, "findUseInProjects", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), list});
	          // Only an object used in at least one project has a work area path. Otherwise the
	          // result is "".
	          if(lst!=null && lst.size()>=1){
	    		  objectpath = (String)cu.callMethodByReflection(vObj, loader, "getWorkAreaPath", getClientSessionContext());
	          } else {
	        	objectpath = "";
	          }
	      }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-"+objectpath, getClass().getName());
	  return objectpath;
  }

  /**
   * Resolves a four-part name and undoes its checkout at the work area path. If the object is used
   * in no project, it is deleted instead. The path is returned only in the undo case; otherwise
   * the result is "".
   */
  public String undoCheckoutFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): FP Name-"+fourpartname, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }

	  String objectpath ="";
	  Object vObj = null;
	  List lst = null;
	  try{
	      vObj = getControlledObjectFromFourPartName(fourpartname);
	      if(vObj!=null){
	          ArrayList<String> list = new ArrayList<String>();
	          list.add("name");
	    	  lst = (List)cu.callMethodByReflection(vObj, loader, "findUseInProjects", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), list});
	          if(lst!=null && lst.size()>=1){
	    		  objectpath = (String)cu.callMethodByReflection(vObj, loader, "getWorkAreaPath", getClientSessionContext());
			      // Requires at least two characters, so an empty or single-character path skips
			      // the undo.
			      if(objectpath!=null && objectpath.length()>1){
		    		  cu.callMethodByReflection(controller, loader, "undoCheckOut", new Class[]{String.class, taskClass}, new Object[]{objectpath, getCurrentTask()});
			      }
	          } else {
	    		  // An object used in no project has no work area path to undo at, so it is
	    		  // removed outright.
	    		  cu.callMethodByReflection(vObj, loader, "delete", getClientSessionContext());
	          }
	      }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): Returns-", getClass().getName());
	  return objectpath;
  }
	  
  public void undoCheckout(String path) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("undoCheckout(): Path-"+path, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  String[] objAttrs = new String[1];
	  objAttrs[0] = "name";
	  try{
	      cu.callMethodByReflection(controller, loader, "undoCheckOut", new Class[]{String.class, taskClass}, new Object[]{path, getCurrentTask()});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("undoCheckout(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("undoCheckout(): Returns-", getClass().getName());
  }
  
  /**
   * True only when the object at the path has at least one predecessor. A null predecessor list
   * counts as none. A null at any lookup stage raises CmsException instead of returning false.
   */
  public boolean hasPredecessor(String path) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("hasPredecessor(): Path-"+path, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  Object vfu = null;
	  Object vobj = null;
	  List cobattr = null;
	  Object vloc = null;
	  String[] stratr = new String[1];
	  stratr[0] = "name";
	  String[] attr = new String[1];
	  attr[0] = "name";
	  
	  try{
		  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu==null) {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
		  }
		  
		  // Uses the NoSync lookup, while useVersion uses getObjectsFromWorkAreaPath.
		  vloc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), path, Arrays.asList(stratr)});
		  if(vloc==null) {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
		  }
		  
		  vobj = cu.callMethodByReflection(vloc, loader, "getControlledObject", noParams);
		  if(vobj==null) {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObject object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObject object");
		  }
		  
		  cobattr = (List)cu.callMethodByReflection(vobj, loader, "getPredecessors", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), Arrays.asList(attr)});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("hasPredecessor(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  if(cobattr!=null){
		  if(cobattr.size()>0)
		  {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true", getClass().getName());
			  return true;
		  } else {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", getClass().getName());
			  return false;
		  }
	  } else {
		  ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", getClass().getName());
		  return false;
	  }
  }
  
  /**
   * Switches the path to its recommended version. Returns a message such as "Replacing src/a.c
   * with version 3". If no version is recommended, the lookup's own empty or null result is
   * returned unchanged.
   */
  public String useRecommended(String path) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("useRecommended(): Path-"+path, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  String str = "";

	  try{
		  str = getRecommendedVersion(path);
		  if(str!=null && str.length()>0)
		  {
			  // The version is applied before the message is built, so a failure here leaves no
			  // message.
			  useVersion(path, str);
			  str = ("Replacing " + path + " with version " + str);
		  } 
	  } catch(CmsException e){
		  throw e;
	  } catch(BlankPasswordException e){
		  throw e;
	  }
	  
	  ConnectionPlugin.traceMessage("useRecommended(): Returns-"+str, getClass().getName());
	  return str;
  }
  
  /**
   * Resolves the path to its location, then replaces the object within the project taken from that
   * location with the given version.
   */
  public void useVersion(String path, String version) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("useVersion(): Path-"+path+"' Version-"+version, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  Object vfu = null;
	  Object vObjLoc = null;
	  Object obj = null;
	  Object proj = null;
	  
	  try{
		  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu==null) {
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedFileUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
		  }
		  
		  String[] objAttrs = new String[1];
		  objAttrs[0] = "name";
		  
		  vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), path, Arrays.asList(objAttrs)});
		  if(vObjLoc==null){
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObjectLocation object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
		  }
		  
		  obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
		  if(obj==null) {
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObject object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObject object");
		  }
		  
		  proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
		  if(proj==null){
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null Project object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null Project object");
		  }
	  
		  cu.callMethodByReflection(proj, loader, "useVersion", new Class[]{getClientSessionContext().getClass(), versionedObjectClass, String.class}, new Object[]{getClientSessionContext(), obj, version});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("useVersion(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  ConnectionPlugin.traceMessage("useVersion(): Returns-", getClass().getName());
  }
  
  /**
   * Identifies the project from the four parts of its name and sets its purpose, optionally on
   * subprojects too. Returns true on success; every failure is an exception.
   */
  public boolean modifyProjectPurpose(String newpurpose, String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("modifyProjectPurpose(): New Purpose-"+newpurpose+"' Project FP Name-"+projectFourPartName, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	 
	  String name = "";
	  String version = "";
	  String type = "";
	  String instance= "";
	  Object gen = null;
	  Object obj = null;
	  Object cobj = null;
	  Object prj = null;
	  
	  try
	  {
		  name = getName(projectFourPartName);
		  version = getVersion(projectFourPartName);
		  type = getCVType(projectFourPartName);
		  instance = getInstance(projectFourPartName);
	  }
	  catch (BlankPasswordException e)
	  {
		  throw e;
	  } catch(CmsException e){
		  throw e;
	  }

	  try{
		  gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		  if (gen == null){
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object");
		  }
		  
		  // identify is looked up with the superclass of the session context's runtime class as
		  // its first parameter type, unlike the other calls here. Changing this changes which
		  // signature is sought. The null last argument means no extra attributes are requested.
		  obj = cu.callMethodByReflection(gen, loader, "identify", new Class[]{getClientSessionContext().getClass().getSuperclass(), String.class, String.class, String.class, String.class, Collection.class}, new Object[]{getClientSessionContext(), name, type, version, instance, null});
		  if(obj==null) {
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
		  }

		  cobj = obj;
		  if(cobj==null){
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObject object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObject object");
		  }
		  
		  prj = cobj;
		  if(prj==null) {
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null Project object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null Project object");
		  }
	  
		  // The boolean is boxed for the reflective call, while the declared parameter type stays
		  // the primitive boolean.php
		  cu.callMethodByReflection(prj, loader, "setPurpose", new Class[]{getClientSessionContext().getClass(), String.class, boolean.class}, new Object[]{getClientSessionContext(), newpurpose, Boolean.valueOf(subprojects)});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("modifyProjectPurpose(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true", getClass().getName());
	  return true;
  }
  
  /**
   * Returns the DCM delimiter, or "" when DCM is not configured or no delimiter is set.
   */
  public String getDcmDelimiter() throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("getDcmDelimiter(): ", getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  Object dbutil =null;
	  String dcmdelim = "";
	  
	  try{
		  dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "dcmUtils", noParams);
		  if(dbutil==null) {
			  ConnectionPlugin.traceMessage("getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
		  }
		  
		  // The reflective result is unboxed into a primitive boolean.
		  boolean dcmIsConfigured = (Boolean)cu.callMethodByReflection(dbutil, loader, "isDcmConfigured", getClientSessionContext());
		  if(dcmIsConfigured) {
			  dcmdelim = (String)cu.callMethodByReflection(dbutil, loader, "getDelimiter", getClientSessionContext());
		  }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("getDcmDelimiter(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  if(dcmdelim==null) 
		  dcmdelim = "";
	  ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-"+dcmdelim, getClass().getName());
	  return dcmdelim;
  }
  
  /**
   * Runs the command with the user's home directory as the working directory. The result is
   * returned as the command produced it.
   */
  public String runCommand(String command) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("runCommand(): ", getClass().getName());
	  String result = "";
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  String curDir = System.getProperty("user.home");
	  
	  try{
		  Object dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
		  result = (String)cu.callMethodByReflection(dbutil, loader, "executeCommand", getClientSessionContext(), curDir, command);
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("runCommand(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("runCommand(): returns-"+result, getClass().getName());
	  return result;
  }
  
  /**
   * Returns the local DCM database id, or "" when DCM is not configured or no id is returned. The
   * trace may still show null, because the null-to-"" step runs after it.
   */
  public String getDBID() throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("getDBID(): ", getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  Object dbutil =null;
	  String dbid = "";
	  
	  try{
		  dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "dcmUtils", noParams);
		  if(dbutil==null) {
			  ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
		  }
		  
		  boolean dcmIsConfigured = (Boolean)cu.callMethodByReflection(dbutil, loader, "isDcmConfigured", getClientSessionContext());
		  if(dcmIsConfigured) {
			  Object dbInfo = cu.callMethodByReflection(dbutil, loader, "getLocalDcmDatabaseInformation", getClientSessionContext());
			  dbid = (String)cu.callMethodByReflection(dbInfo, loader, "getDatabaseId", noParams);
		  }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("getDBID(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("getDBID(): Returns-"+dbid, getClass().getName());
	  if(dbid==null){
		  dbid = "";
	  }
	  return dbid;
  }
  
  private Object addTaskListener(CMDevClientTaskListener listener) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("addTaskListener(): Listener-"+listener.toString(), getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  try{
		  // The listener becomes a dynamic proxy implementing the client's task-listener interface
		  // plus Remote, so it can be exported over RMI. Proxy requires both interfaces to be
		  // visible from loader, which is why the plugin's loader is passed rather than this
		  // class's own.
		  Object listenerProxy = Proxy.newProxyInstance(loader,  new Class[] { taskEventListenerClass, Remote.class }, listener);
		  // Port 0 lets RMI pick any free port. The exported stub, not the proxy itself, is what
		  // gets registered with the controller.
		  Remote stubclass = UnicastRemoteObject.exportObject((Remote) listenerProxy, 0);
		  taskListenerProxy = (Remote) listenerProxy;
		  // The returned identifier is kept in the id field, replacing any earlier one.
		  // removeTaskListener reads that field.
		  id = cu.callMethodByReflection(controller, loader, "addTaskEventListener", new Class[]{taskEventListenerClass}, new Object[]{stubclass});
	  }
	  catch(CmsException e){
		  ConnectionPlugin.traceMessage("addTaskListener(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  catch(Throwable t){
		  t.printStackTrace();
		  throw new CmsException(t.getMessage());
	  }
	  ConnectionPlugin.traceMessage("addTaskListener(): Returns-"+id.toString(), getClass().getName());
	  return id;
  }
  
  /**
   * Unregisters the listener using the identifier stored in the id field.
   */
  private void removeTaskListener(Object inID) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-"+id.toString(), getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  try{
		  cu.callMethodByReflection(controller, loader, "removeTaskEventListener", id);
		  if(taskListenerProxy != null){
			  UnicastRemoteObject.unexportObject(taskListenerProxy, true);
			  taskListenerProxy = null;
		  }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("removeTaskListener(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }catch(RemoteException e){
		  ConnectionPlugin.traceMessage("removeTaskListener(): "+e.getMessage(), getClass().getName());
	  }
	  ConnectionPlugin.traceMessage("removeTaskListener(): Returns-", getClass().getName());
  }

	/**
	 * Runs membership conflict detection for the project named by the four-part name, passing
	 * false as the second argument. A null lookup result is traced and raised as CmsException.
	 */
	public void showProjectConflicts(String inConnectionName, String fourpartname) throws CmsException,
			BlankPasswordException {
		/** Show project conflicts */
		/* Begin with a null object */
		Object tmp = null;
		Object theProject;

		/* Check if the user is already connected */
		if (controller == null)
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}

		try {
			tmp = getControlledObjectFromFourPartName(fourpartname);

			if (tmp == null) {
				ConnectionPlugin.traceMessage(
						"showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			theProject = null;
			theProject = tmp;

			if ((theProject == null)) {
				return;
			}

			// The parameter types must match the declared signature exactly: projectClass and the
			// primitive boolean, not Boolean.
			cu.callMethodByReflection(controller, loader, "detectMembershipConflicts",
					new Class[] { projectClass, boolean.class }, new Object[] { theProject, Boolean.valueOf(false) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

	}

	/**
	 * Returns one row per predecessor, and each row holds one string per entry of attrList in the
	 * same order. An attribute missing from an object's cache becomes an empty string, so row
	 * width always equals attrList.length.
	 */
	public ArrayList getPredecessors(String inConnectionName, String fourpartname, String[] attrList)
			throws CmsException, BlankPasswordException {
		/** Given a fourpart name, get the predecessors of the object */
		Object obj = null;
		List results = null;
		/* The output variable which will be returned to the user */
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		if (controller == null)
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}

		try {
			obj = getControlledObjectFromFourPartName(fourpartname);

			if (obj == null) {
				ConnectionPlugin.traceMessage(
						"doDirCmd(): Failed to get object from fp name. Null ObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("Failed to get object from fp name. Null ObjectWithAttributes object.");
			}
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name." + e.toString(),
					this.getClass().getName());
			throw e;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name." + e.toString(),
					this.getClass().getName());
			throw e;
		}

		Object vo = obj;

		/* Get the predecessors of the object */
		try {
			// The same attrList is passed here so the predecessors come back with those attributes
			// already cached. The loop below reads only the cache.
			results = (List) cu.callMethodByReflection(vo, loader, "getPredecessors",
					new Class[] { getClientSessionContext().getClass(), Collection.class },
					new Object[] { getClientSessionContext(), Arrays.asList(attrList) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		/* Create an array out of the results */
		for (int j = 0; j < results.size(); j++) {
			Object curObj = results.get(j);

			/* Get all the attributes requested by the user for the current object */

			Map attributes = (Map) cu.callMethodByReflection(curObj, loader, "getCachedAttributes", noParams);

			ArrayList<String> attr = new ArrayList<String>();
			for (int i = 0; i < attrList.length; i++) {

				Object myAttribute = attributes.get(attrList[i]);
				String str, value = "";

				if (myAttribute == null) {
					attr.add(value);
				} else {
					str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
					// Only the base types "time" and "boolean" are converted. Every other type is
					// cast straight to String.
					if (str.compareTo("time") == 0) {
						Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						// SimpleDateFormat with no pattern uses the default locale's short
						// date-time form, so the text differs between machines.
						SimpleDateFormat fmt = new SimpleDateFormat();

						/* Get the localized date */
						if (dt != null)
							value = fmt.format(dt);
						else
							value = "";
					} else if (str.compareTo("boolean") == 0) {
						String str2 = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						// Only the exact lower-case "true" maps to "TRUE". Any other text,
						// including "True", becomes "FALSE".
						if (str2.compareTo("true") == 0)
							value = "TRUE";
						else
							value = "FALSE";
					} else
						/* Else treat it like a string */
						value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
					attr.add(value);
				}
			}
			/* Add the attributes to the output array */
			list.add(attr);
		}
		/* Return the output array */
		return list;
	}

	/**
	 * Builds one CMSHistoryResource per history entry of the object found at the work-area path.
	 * Each entry carries the attributes below, its task ids, and the four-part names of its
	 * predecessors and successors.
	 */
	public ArrayList getHistoryInfo(String inConnectionName, String path, IResource res) throws CmsException,
			BlankPasswordException {
		/*
		 * Given the path to an object, get the history for the object in Synergy. Add
		 * the results to an array and return it to the user
		 */
		ConnectionPlugin.traceMessage("getHistoryInfo(): ", this.getClass().getName());

		if (controller == null)
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}

		CMSHistoryResource el;
		Map attrs;
		Map thisPredAttrs;
		Map thisSuccAttrs;
		Object histObj;
		Object thisObj;
		Object thisPred;
		Object thisSucc;
		Object obj;
		Object thisTask;
		String thisTaskStr;
		String fourPartName;
		List theHistory = null;
		List predecessors, successors;
		ArrayList<String> preds, succs;
		/* The output array */
		ArrayList<CMSHistoryResource> results = new ArrayList<CMSHistoryResource>();
		/*
		 * An array which contains the attributes for which we will retrieve the values
		 */
		String[] attrList = new String[10];
		attrList[0] = "name";
		attrList[1] = "version";
		attrList[2] = "instance";
		attrList[3] = "status";
		attrList[4] = "owner";
		attrList[5] = "release";
		attrList[6] = "create_time";
		attrList[7] = "modify_time";
		attrList[8] = "type";
		attrList[9] = "comment";
		// These four attributes are all that is fetched for tasks and for neighbouring versions,
		// because only a task id or a four-part name is built from them.
		String[] fourPartNameAttrs = new String[4];
		fourPartNameAttrs[0] = "name";
		fourPartNameAttrs[1] = "version";
		fourPartNameAttrs[2] = "type";
		fourPartNameAttrs[3] = "instance";

		/* Get a VersionedObjectWithAttributes object from path string */
		try {
			Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			// The NoSync variant resolves the path without synchronising the work area first.
			Object vLoc = cu
					.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
							new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
							new Object[] { getClientSessionContext(), path, Arrays.asList(attrList) });
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		/* Get the history for the version of the object */
		try {
			theHistory = (List) cu.callMethodByReflection(obj, loader, "getHistory",
					new Class[] { getClientSessionContext().getClass(), Collection.class },
					new Object[] { getClientSessionContext(), Arrays.asList(attrList) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		/*
		 * theHistory contains the HistoryVersionWithAttributes. The HistoryObject field
		 * contains all the necessary info
		 */
		for (int i = theHistory.size() - 1; i >= 0; i--) {
			Object current = theHistory.get(i);

			/*
			 * Get the HistoryObject from the HistoryVersionWithAttributes
			 */
			histObj = cu.callMethodByReflection(current, loader, "getHistoryObject", noParams);
			attrs = (Map) cu.callMethodByReflection(histObj, loader, "getCachedAttributes", noParams);

			el = new CMSHistoryResource(res);

			// When no attributes are cached, the element keeps whatever defaults the
			// CMSHistoryResource constructor sets.
			if (attrs != null) {
				/* Get the attributes requested by the user */
				if (attrs.get("name") != null)
					el.name = (String) cu.callMethodByReflection(attrs.get("name"), loader, "getValue", noParams);

				if (attrs.get("version") != null)
					el.version = (String) cu.callMethodByReflection(attrs.get("version"), loader, "getValue", noParams);

				if (attrs.get("instance") != null)
					el.instance = (String) cu.callMethodByReflection(attrs.get("instance"), loader, "getValue",
							noParams);

				if (attrs.get("status") != null)
					el.status = (String) cu.callMethodByReflection(attrs.get("status"), loader, "getValue", noParams);

				if (attrs.get("owner") != null)
					el.owner = (String) cu.callMethodByReflection(attrs.get("owner"), loader, "getValue", noParams);

				if (attrs.get("release") != null)
					el.release = (String) cu.callMethodByReflection(attrs.get("release"), loader, "getValue", noParams);

				if (attrs.get("create_time") != null) {
					Date createTime = (Date) cu.callMethodByReflection(attrs.get("create_time"), loader, "getValue",
							noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";

					/* Get the localized date */
					if (createTime != null)
						value = fmt.format(createTime);
					else
						value = "";
					el.dateCreated = value;
				}

				if (attrs.get("modify_time") != null) {
					Date modifyTime = (Date) cu.callMethodByReflection(attrs.get("modify_time"), loader, "getValue",
							noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";

					/* Get the localized date */
					if (modifyTime != null)
						value = fmt.format(modifyTime);
					else
						value = "";
					el.dateModified = value;
				}

				el.type = (String) cu.callMethodByReflection(attrs.get("type"), loader, "getValue", noParams);

				if (attrs.get("comment") != null)
					el.comment = (String) cu.callMethodByReflection(attrs.get("comment"), loader, "getValue", noParams);
			}

			/* Collect the data for the Task #(s) associated with this version */
			Object thisVersion = histObj;
			List assocTasks = null;
			try {
				assocTasks = (List) cu.callMethodByReflection(thisVersion, loader, "getTasks",
						new Class[] { getClientSessionContext().getClass(), Collection.class },
						new Object[] { getClientSessionContext(), Arrays.asList(fourPartNameAttrs) });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}

			/* Now go through the assoc tasks and collect the task IDs */
			if (assocTasks != null) {
				String assocTasksStr = "";
				int j = 0;
				for (j = 0; j < assocTasks.size(); j++) {
					thisObj = assocTasks.get(j);
					thisTask = thisObj;
					thisTaskStr = "";
					try {
						thisTaskStr = (String) cu.callMethodByReflection(thisTask, loader, "getTaskId",
								getClientSessionContext());
					} catch (CmsException e) {
						ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), this.getClass().getName());
						throw e;
					}
					// Joins the task ids with ", " and leaves no trailing separator. For example,
					// ids 12 and 34 give "12, 34", and a single id gives just that id.
					if (j == assocTasks.size() - 1)
						assocTasksStr = assocTasksStr + thisTaskStr;
					else
						assocTasksStr = assocTasksStr + thisTaskStr + ", ";
				}
				// el.task is set only when getTasks returns a list. An empty list sets it to "".
				el.task = assocTasksStr;
			}

			/*
			 * Get the predecessors and successors from the HistoryVersionWithAttributes
			 * object and build their four part names
			 */
			preds = new ArrayList<String>();

			predecessors = (List) cu.callMethodByReflection(current, loader, "getPredecessors", noParams);

			for (int j = 0; j < predecessors.size(); j++) {
				thisPred = predecessors.get(j);
				thisPredAttrs = null;
				try {
					// The first parameter type is the superclass of the session context's class,
					// so the reflective lookup matches the signature declared with that type. The
					// concrete class would not match it.
					thisPredAttrs = (Map) cu.callMethodByReflection(thisPred, loader, "getAttributes",
							new Class[] { getClientSessionContext().getClass().getSuperclass(), Collection.class },
							new Object[] { getClientSessionContext(), Arrays.asList(fourPartNameAttrs) });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}

				if (thisPredAttrs == null) {
					throw new CmsException("Cannot get attributes for predecessor");
				}

				String temp = "";

				// Builds name + version delimiter + version + ":" + type + ":" + instance,
				// trimming each part. For example, with delimiter "-", name "foo.c", version "3",
				// type "csrc" and instance "1" give "foo.c-3:csrc:1".
				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("name"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = temp;

				temp = getVersionDelim();
				temp = temp.trim();
				fourPartName = fourPartName + temp;
				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("version"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = fourPartName + temp;

				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("type"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = fourPartName + ":" + temp;

				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("instance"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = fourPartName + ":" + temp;

				preds.add(fourPartName);
			}

			/* Store the predecessors in the el (element) */
			el.setPredecessor(preds);

			succs = new ArrayList<String>();
			successors = (List) cu.callMethodByReflection(current, loader, "getSuccessors", noParams);

			// Builds successor names the same way as predecessors. Keep the two loops in step so
			// both lists use the same format.
			for (int j = 0; j < successors.size(); j++) {
				thisSucc = successors.get(j);
				thisSuccAttrs = null;
				try {
					thisSuccAttrs = (Map) cu.callMethodByReflection(thisSucc, loader, "getAttributes",
							new Class[] { getClientSessionContext().getClass().getSuperclass(), Collection.class },
							new Object[] { getClientSessionContext(), Arrays.asList(fourPartNameAttrs) });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}

				if (thisSuccAttrs == null) {
					throw new CmsException("Cannot get attributes for successor");
				}

				String temp = "";
				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("name"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = temp;

				temp = getVersionDelim();
				temp = temp.trim();
				fourPartName = fourPartName + temp;

				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("version"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = fourPartName + temp;

				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("type"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = fourPartName + ":" + temp;

				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("instance"), loader, "getValue", noParams);
				temp = temp.trim();
				fourPartName = fourPartName + ":" + temp;

				succs.add(fourPartName);
			}
			el.setSuccessor(succs);
			// Each element records the connection it came from.
			el.connectionName = inConnectionName;
			results.add(el);

		}
		return results;
	}

	/**
	 * Passes the query and format strings straight to the server-side formatted query. The
	 * returned array is whatever that call produces, one formatted string per row.
	 */
	public String[] objectQueryFormatted(String qString, String format) throws CmsException, BlankPasswordException {
		/*
		 * For the given search-string from user, do query using Synergy and return
		 * the results in an array which can be displayed in a table by the Workspace
		 * View's Command View
		 */
		String[] results = null;

		ConnectionPlugin.traceMessage("objectQueryFormatted(): Query String-" + qString + ", Format-" + format,
				this.getClass().getName());

		if (controller == null)
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}

		// Reflection Code
		Object voUtils;

		try {
			voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);

			results = (String[]) cu.callMethodByReflection(voUtils, loader, "queryObjectsFormatted",
					getClientSessionContext(), qString, format);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("objectQueryFormatted(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		return results;

	}

	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException {
		// Reflection code
		if (controller == null)
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		boolean result = true;
		try {
			// The initial true is always overwritten by the server's answer, or the method throws.
			result = ((Boolean) cu.callMethodByReflection(controller, loader,
					"isSupportForChangeRequestsPresent", noParams)).booleanValue();
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("isSupportForChangeRequestsPresent(): " + e.toString(),
					this.getClass().getName());
			throw e;
		}
		return result;

	}

	/**
	 * Reads the environment by running the platform shell: "cmd.exe /c set" on Windows and "env"
	 * elsewhere. Any failure to start or read the process propagates as Throwable.
	 */
	public static Properties getEnvVars() throws Throwable {
		/** Get environment variables from enviroment */
		Process p = null;
		Properties envVars = new Properties();
		Runtime r = Runtime.getRuntime();
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("windows") > -1) {
			p = r.exec("cmd.exe /c set");
		} else {
			p = r.exec("env");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
		String line;
		while ((line = br.readLine()) != null) {
			// Splits at the first '=', so a value may itself contain '='. For example, "A=b=c"
			// gives key "A" and value "b=c".
			int idx = line.indexOf('=');
			/* Skip continuation lines of multi-line values */
			if (idx < 0) {
				continue;
			}
			String key = line.substring(0, idx);
			String value = line.substring(idx + 1);
			// A key seen again replaces the earlier value.
			envVars.setProperty(key, value);
		}
		} finally {
			br.close();
			p.destroy();
		}
		return envVars;
	}

	/**
	 * Returns one row per change request associated with the task. Each row holds the attrList
	 * values in the same order as attrList, converted with toString.
	 */
	public List<List<String>> getTaskRelatedCRs(final String taskNumber, final List<String> attrList)
			throws CmsException {
		List<List<String>> retval;

		Object crf;
		crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);

		if (crf == null) {
			ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Cannot query. Null changeRequestUtils object.",
					this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		// The change request API takes its own context, built from the current client session
		// context.
		final Object crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader,
				getClientSessionContext());

		Object tf = null;
		tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);

		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
					this.getClass().getName());
			throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
		}

		final Object current;

		try {
			// A null attribute collection is passed, so no task attributes are requested.
			current = cu.callMethodByReflection(tf, loader, "getTask",
					new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), taskNumber, null });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getTaskRelatedCRs(): Unable to identify task " + taskNumber + ".", this.getClass().getName());
			throw e;
		}

		retval = new ArrayList<List<String>>();

		List assocCRs;

		try {
			// As with getAttributes above, the first parameter type is the superclass of the
			// context's class, so the lookup matches the declared signature.
			assocCRs = (List) cu.callMethodByReflection(crf, loader, "getAssociatedChangeRequests",
					new Class[] { crapiContext.getClass().getSuperclass(), taskClass, Collection.class },
					new Object[] { crapiContext, current, attrList });
			for (int i = 0; i < assocCRs.size(); i++) {
				final Object curCR = assocCRs.get(i);
				final Map crAttrList = (Map) cu.callMethodByReflection(curCR, loader, "getAttributes", noParams);
				final List<String> thisCRAttrs = new ArrayList<String>();
				Object attrObj;
				String attrValue;
				for (int j = 0; j < attrList.size(); j++) {
					attrObj = crAttrList.get(attrList.get(j));
					attrValue = cu.callMethodByReflection(attrObj, loader, "getValue", noParams).toString();
					thisCRAttrs.add(j, attrValue);
				}
				retval.add(thisCRAttrs);
			}

			return retval;
		} catch (CmsException e) {
			// Any reflection failure from this point on is traced with the task number and
			// rethrown unchanged.
			ConnectionPlugin.traceMessage(
					"getTaskRelatedCRs(): Unable to identify related CRs for task " + taskNumber + ".",
					this.getClass().getName());
			throw e;
		}
	}

	/**
	 * Opens the create-task-query dialog on the controller and passes it a remote callback, which
	 * CreateTaskQueryCompletionNotifier handles for this connection name.
	 */
	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		try {
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(connectionName);
			// The listener interface is only reachable through loader, so a dynamic proxy
			// implements it, with the notifier as invocation handler. Remote is added so the proxy
			// can be exported over RMI.
			final Object listenerProxy = Proxy.newProxyInstance(
				    loader, new Class[] { completionNotifierClass, Remote.class},
				    completionNotifier );
			// Port 0 lets the RMI runtime pick any free port. The exported stub, not the proxy
			// itself, is what the controller is given to call back on.
			Remote stubclass = UnicastRemoteObject.exportObject((Remote)listenerProxy, 0);
			
			cu.callMethodByReflection(controller, loader, "createTaskQuery", 
					new Class[] {completionNotifierClass}, new Object[]{stubclass});
		} catch (RemoteException e) {
			// Only the message of the RemoteException is kept; the cause is not attached.
			throw new CmsException(e.getMessage());
		}
	}

	/**
	 * Stores a file as a new binary object tied to the task as its Mylyn context. A second
	 * attachment with the same name on the same task is refused before anything is created.
	 */
	public void attachFileToTask(String taskNumber, String attachmentName, File attachment, Map<String, String> attrsMap)
			throws CmsException, BlankPasswordException {
		
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// A null or empty task number is rejected before any server call is made.
		if (taskNumber == null || taskNumber.length() == 0)
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");

		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException(new StringBuilder().append("Cannot identify task")
					.append(taskNumber).append(". Null TaskUtils object").toString());
		}

		// These four attributes are fetched with the task and with each attachment so that
		// getCachedAttributes can serve them without more round trips.
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		final Object t = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });

		if (t == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException(new StringBuilder()
					.append("Cannot identify task").append(taskNumber).append(".").toString());
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(t, loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
				"versionedObjectUtils", noParams);

		// Builds the task's full name as name, delim, version, ":", type, ":", instance. For
		// example, name "42", delim "#", version "1", type "task" and instance "db" give
		// "42#1:task:db".
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)
				.toString());
		StringBuilder qString = new StringBuilder();
		// The full name is quoted inside the query, giving for example
		// is_associated_mylyn_context_of('42#1:task:db').
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		// Stored attachment names are "task" + task number + " " + name, e.g. "task42
		// context.xml". getAttachmentFromTask and updateTaskAttachment build the same string to
		// find it, so the three must stay in step.
		String newAttachmentName = new StringBuilder().append("task")
				.append(taskNumber).append(" ").append(attachmentName).toString();
		for (Object curAttachment : mylynContextAttachments) {
			Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader,
					"getCachedAttributes", noParams);
			Object attachmentNameAttr = curAttachmentAttrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(
					attachmentNameAttr, loader, "getValue", noParams).toString();

			if (newAttachmentName.equals(existAttachmentName))
				throw new CmsException("Attachment already exists");
		}
		// The order is create, set attributes, set source, check in against the task, then move
		// the relation. Setting attributes and source before checkIn means they are in place when
		// the object is checked in.
		Object cmd = cu.callMethodByReflection(voUtils, loader,
				"getVersionedObjectCreateCmd", getClientSessionContext());
		cu.callMethodByReflection(cmd, loader, "setName", new Object[] { newAttachmentName });
		cu.callMethodByReflection(cmd, loader, "setType", new Object[] { "binary" });
		final Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader, "execute", noParams);
		final Object contextObj = contextObjWithAttrs;
		
		// Missing map entries come through as null and are passed on unchanged. All three values,
		// size included, are stored as string attributes.
		String contentType = attrsMap.get("content_type");
		String description = attrsMap.get("description");
		String size = attrsMap.get("size");
		
		//set content attr
		Object contentTypeAttr = cu
				.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", new Object[] { "content_type",
								"string", contentType });
		// setAttribute is matched on the superclasses of the session context and attribute
		// objects, not on their concrete runtime classes. getTask and queryObjects, by contrast,
		// are matched on the concrete session class.
		cu.callMethodByReflection(contextObj, loader, "setAttribute",
				new Class[] { getClientSessionContext().getClass().getSuperclass(),
						contentTypeAttr.getClass().getSuperclass() },
				new Object[] { getClientSessionContext(), contentTypeAttr });
		//set description attr
		Object descriptionTypeAttr = cu
				.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", new Object[] { "description",
								"string", description });
		cu.callMethodByReflection(contextObj, loader, "setAttribute",
				new Class[] { getClientSessionContext().getClass().getSuperclass(),
						descriptionTypeAttr.getClass().getSuperclass() },
				new Object[] { getClientSessionContext(), descriptionTypeAttr });
		//set size attr
		Object sizeTypeAttr = cu
				.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", new Object[] { "size",
								"string", size });
		cu.callMethodByReflection(contextObj, loader, "setAttribute",
				new Class[] { getClientSessionContext().getClass().getSuperclass(),
						sizeTypeAttr.getClass().getSuperclass() },
				new Object[] { getClientSessionContext(), sizeTypeAttr });
		
		String attachmentPath = attachment.getAbsolutePath();
		cu.callMethodByReflection(contextObj, loader, "setSourceFromFile",
				getClientSessionContext(), attachmentPath);

		// Checking in with t ties the new object to the task; the two string arguments are passed
		// as "" and "public".
		cu.callMethodByReflection(contextObj, loader, "checkIn",
				new Class[] { getClientSessionContext().getClass(), String.class,
						String.class, taskClass },
				new Object[] { getClientSessionContext(), "", "public", t });

		// The object is moved from associated_cv to associated_mylyn_context. That second relation
		// is the one the is_associated_mylyn_context_of query finds in the lookup methods.
		cu.callMethodByReflection(t, loader, "unrelate",
				new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class,
						controlledObjectClass }, new Object[] { getClientSessionContext(),
						"associated_cv", contextObj });
		cu.callMethodByReflection(t, loader, "relate",
				new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class,
						controlledObjectClass }, new Object[] {
						getClientSessionContext(), "associated_mylyn_context",
						contextObj });
	}

	/**
	 * Finds the attachment stored under "task" + taskNumber + " " + attachmentName among the
	 * task's Mylyn contexts and returns a File for its temporary source path.
	 */
	public File getAttachmentFromTask(String taskNumber, String attachmentName) throws CmsException, BlankPasswordException,
			NoSuchAttachmentException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		if (taskNumber == null || taskNumber.length() == 0)
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");

		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException(new StringBuilder().append("Cannot identify task")
					.append(taskNumber).append(". Null TaskUtils object").toString());
		}

		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		final Object t = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });

		if (t == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException(new StringBuilder()
					.append("Cannot identify task").append(taskNumber).append(".").toString());
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(t, loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
				"versionedObjectUtils", noParams);

		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)
				.toString());
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		String theAttachmentName = new StringBuilder().append("task")
				.append(taskNumber).append(" ").append(attachmentName).toString();
		Object theAttachment = null;
		// The first attachment whose name matches is used.
		for (Object curAttachment : mylynContextAttachments) {
			Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader,
					"getCachedAttributes", noParams);
			Object attachmentNameAttr = curAttachmentAttrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(
					attachmentNameAttr, loader, "getValue", noParams).toString();

			if (theAttachmentName.equals(existAttachmentName)) {
				theAttachment = curAttachment;
				break;
			}
		}

		// A missing attachment gets its own exception type, so callers can tell it apart from
		// connection or task errors.
		if (theAttachment == null)
			throw new NoSuchAttachmentException(new StringBuilder().append("Attachment ")
					.append(attachmentName).append(" does not exist").toString());

		// The returned File names the path reported by getTempSourcePath, not the file that was
		// originally attached.
		String tempFilePath = (String) cu.callMethodByReflection(theAttachment, loader,
				"getTempSourcePath", getClientSessionContext());
		return new File(tempFilePath);
	}

	/**
	 * Replaces the source content of an existing attachment in place. No check-in and no relation
	 * change is made here.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber, String attachmentName, File attachment) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		if (taskNumber == null || taskNumber.length() == 0)
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");

		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException(new StringBuilder().append("Cannot identify task")
					.append(taskNumber).append(". Null TaskUtils object").toString());
		}

		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		final Object t = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });

		if (t == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException(new StringBuilder()
					.append("Cannot identify task").append(taskNumber).append(".").toString());
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(t, loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
				"versionedObjectUtils", noParams);

		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)
				.toString());
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		String theAttachmentName = new StringBuilder().append("task")
				.append(taskNumber).append(" ").append(attachmentName).toString();
		Object theAttachment = null;
		for (Object curAttachment : mylynContextAttachments) {
			Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader,
					"getCachedAttributes", noParams);
			Object attachmentNameAttr = curAttachmentAttrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(
					attachmentNameAttr, loader, "getValue", noParams).toString();

			if (theAttachmentName.equals(existAttachmentName)) {
				theAttachment = curAttachment;
				break;
			}
		}

		if (theAttachment == null)
			throw new NoSuchAttachmentException(new StringBuilder().append("Attachment ")
					.append(attachmentName).append(" does not exist").toString());

		// The canonical path is used here, where attachFileToTask uses the absolute path. An
		// IOException from resolving it becomes a CmsException that names the attachment.
		try {
			cu.callMethodByReflection(theAttachment
					, loader, "setSourceFromFile", getClientSessionContext(), attachment.getCanonicalPath());
		} catch (IOException e) {
			throw new CmsException(new StringBuilder().append("Unable to get path for attachment ").append(attachmentName).toString());
		}

	}

//================================================================================
//================================================================================
//=========================== Task and Change Request Methods =====================
//================================================================================
//================================================================================

	public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber) throws CmsException, BlankPasswordException {
		// Logs in lazily on first use. Login failures reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Checked after login, so a null or empty task number still triggers a login attempt
		// first.
		if (taskNumber == null || taskNumber.length() == 0) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		}

		Object tf = null;
		Object tmpCachedObject = null;
		Object cmRootImpl = getCmRootImpl();
		tmpCachedObject = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tmpCachedObject == null) {
			ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object", this.getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		tf = tmpCachedObject;

		// Only want to fetch a subset of the Task attributes, because we only will use these attributes
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");
		attrsToFetch.add("content_type");
		attrsToFetch.add("owner");
		attrsToFetch.add("create_time");
		attrsToFetch.add("description");
		attrsToFetch.add("size");

		String delim = getVersionDelim();

		// The parameter types use the runtime class of the client session context, so the
		// reflective lookup depends on that concrete class.
		Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, java.util.Collection.class },
				new Object[] {  getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;

		if (theTask == null) {
			ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object", this.getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}

		// The cached map holds only the attributes named in attrsToFetch.
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs, loader, "getCachedAttributes", noParams);

		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);

		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		// Builds the CCM fully-qualified object specification name
		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString()); // name
		// The spec is name, delim, version, colon, type, colon, instance. For example, name
		// task42, version 1, type task and instance 1 give "task42" + delim + "1:task:1".
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString()); // version
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString()); // type
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString()); // instance

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('"); // Need to use a 'hard-coded' CCM concrete query to retrieve the attached mylyn context
		qString.append(taskFpName);                         // This is the fully-qualified object specification to obtain the associated items
		qString.append("')");
		// The same attribute list is passed so each attached object comes back with these
		// attributes cached for the loop below.
		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, java.util.Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments.size()];

		for (int i = 0; i < synergyAttachments.length; i++) {
			SynergyAttachment attachment = new SynergyAttachment();
			Object attrMap = cu.callMethodByReflection(mylynContextAttachments.get(i), loader, "getCachedAttributes", noParams);
			Map map = (Map) attrMap;

			Object name = map.get("name");
			Object valObjName = cu.callMethodByReflection(name, loader, "getValue", noParams);

			Object type = map.get("type");
			Object valObjType = cu.callMethodByReflection(type, loader, "getValue", noParams);

			Object owner = map.get("owner");
			Object valObjOwner = cu.callMethodByReflection(owner, loader, "getValue", noParams);

			Object createTime = map.get("create_time");
			Object valObjCreatetime = cu.callMethodByReflection(createTime, loader, "getValue", noParams);

			Object contentType = map.get("content_type");
			Object valObjContentType = cu.callMethodByReflection(contentType, loader, "getValue", noParams);

			Object description = map.get("description");
			// Description and size are optional and are added only when the cached map holds them.
			if (null != description) {
				Object valObjDescription = cu.callMethodByReflection(description, loader, "getValue", noParams);
				attachment.addAttribute("description", valObjDescription.toString());
			}

			Object size = map.get("size");
			if (null != size) {
				Object valObjSize = cu.callMethodByReflection(size, loader, "getValue", noParams);
				attachment.addAttribute("size", valObjSize.toString());
			}
			// Mandatory attributes
			attachment.addAttribute("filename", valObjName.toString());
			attachment.addAttribute("type", valObjType.toString());
			attachment.addAttribute("owner", valObjOwner.toString());
			attachment.addAttribute("createtime", valObjCreatetime.toString());
			attachment.addAttribute("content_type", valObjContentType.toString());
			synergyAttachments[i] = attachment;
		}

		return synergyAttachments;
	}

	/**
	 * Returns one row of strings per matching task, in the order of attrsToGet, subject to the
	 * skip rule below.
	 */
	public ArrayList doCustomTaskQuery(String queryString, String[] attrsToGet) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object tf = null;
		try {
			Object tmpCachedObject = null;
			tmpCachedObject = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);

			if (tmpCachedObject == null) {
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
			tf = tmpCachedObject;
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List queryResults = null;
		try {
			queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks",
					new Class[] { getClientSessionContext().getClass(), String.class, java.util.Collection.class },
					new Object[] { getClientSessionContext(), queryString, java.util.Arrays.asList(attrsToGet) });
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// A null result means no matches and yields an empty list rather than an exception.
		if (queryResults == null) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			// A null element aborts the whole query, and rows already built are not returned.
			if (obj == null) {
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null Task object.");
			}
			Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
			// An object without a cached attribute map contributes no row at all.
			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<String>();
				for (int j = 0; j < attrsToGet.length; j++) {
					Object attr = attrs.get(attrsToGet[j]);
					String value = "";
					// A missing attribute still adds an empty string, so later values keep their
					// position in the row.
					if (attr == null) {
						attrlist.add(value);
					}
					else {
						String str = (String) cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
						// An attribute with no base type adds nothing to the row, unlike a missing
						// attribute. That row is then shorter than attrsToGet, and later values
						// sit one position earlier.
						if (str == null || str.length() <= 0) {
							continue; // attributes without a base type are skipped
						}
						// Time values use the default-locale SimpleDateFormat pattern, and a null
						// date becomes an empty string. Other base types use toString() of the
						// attribute object itself, not its getValue() result.
						if (str.compareTo("time") == 0) {
							Date dt = (Date) cu.callMethodByReflection(attr, loader, "getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();
							if (dt != null)
								value = fmt.format(dt);
							else
								value = "";
						}
						else {
							value = attr.toString();
						}
						attrlist.add(value);
					}
				}
				out.add(attrlist);
			}
		} // loop for all objects
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(), this.getClass().getName());
		return out;
	}

	/**
	 * Returns one row of strings per matching change request, in the order of attrsToGet, subject
	 * to the skip rule below.
	 */
	public ArrayList doCustomCRQuery(String queryString, String[] attrsToGet) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object crf = null;
		Object tmpCachedObject = null;
		// Change request calls go through the CR root rather than the CM root used for tasks.
		tmpCachedObject = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (tmpCachedObject == null) {
			ConnectionPlugin.traceMessage("doCustomCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		crf = tmpCachedObject;

		List queryResults = null;
		java.util.List<String> attrsToGetList = new ArrayList<String>();
		// Arrays.asList returns a fixed-size view backed by attrsToGet, so the ArrayList created
		// just above is discarded and this list must not be added to or removed from.
		attrsToGetList = java.util.Arrays.asList(attrsToGet);

		Object crapiContext;
		try {
			// The CrapiContext is built around the client session context. Reflective lookups name
			// its superclass as the parameter type, so the target methods must be declared with
			// that superclass rather than CrapiContext itself.
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader, getClientSessionContext());

			queryResults = (List) cu.callMethodByReflection(crf,
					loader,
					"queryObjects",
					new Class[] { crapiContext.getClass().getSuperclass(), String.class, java.util.Collection.class },
					new Object[] { crapiContext, queryString, attrsToGetList
					});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// A null result yields an empty list, not an error.
		if (queryResults == null) {
			ConnectionPlugin.traceMessage("doCustomCRQuery(): There are no assigned CRs.", this.getClass().getName());
			ConnectionPlugin.traceMessage("doCustomCRQuery(): Returns-no CR assigned.", this.getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage("doCustomCRQuery(): Error in querying CRs. Null ChangeReuqest object.", this.getClass().getName());
				throw new CmsException("Error in querying CRs. Null ChangeRequest object.");
			}
			Object thisCR = obj;
			Object[] attrs = new Object[attrsToGet.length];
			// Each attribute is fetched in its own call, and one failure aborts the whole query.
			for (int j = 0; j < attrsToGet.length; j++)
			{
				try {
					attrs[j] = cu.callMethodByReflection(thisCR, loader, "getAttribute",
							new Class[] { crapiContext.getClass().getSuperclass(), attrsToGet[j].getClass() },
							new Object[] { crapiContext, attrsToGet[j]
							});
				}
				catch (CmsException e) {
					ConnectionPlugin.traceMessage("doCustomCRQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}

			}

			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<String>();
				for (int k = 0; k < attrs.length; k++) {
					String value = "";
					Object attr = attrs[k];
					if (attr == null) {
						attrlist.add(value);
					}
					else {
						String str = (String) cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
						// Same skip rule as the task query: no entry is added, so later columns in
						// this row shift left.
						if (str == null || str.length() <= 0) {
							continue; // attributes without a base type are skipped
						}

						if (str.compareTo("time") == 0) {
							java.util.Date dt = (java.util.Date) cu.callMethodByReflection(attrs[k], loader, "getValue", noParams);

							SimpleDateFormat fmt = new SimpleDateFormat();
							if (dt != null) {
								value = fmt.format(dt);
							}
							else {
								value = "";
							}
						}
						else {
							value = attrs[k].toString();
						}
						attrlist.add(value);
					}

				}
				out.add(attrlist);
			}
		} // loop for all objects
		ConnectionPlugin.traceMessage("doCustomCRQuery(): Returns-" + out.toString(), this.getClass().getName());
		return out;
	}

	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException {
		String queryString = "";

		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		try {
			Object tmpCachedObject = null;
			tmpCachedObject = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
			Object maker = tmpCachedObject;
			if (maker == null) {
				ConnectionPlugin.traceMessage("getAssignedToMeQueryString(): Cannot query. Null TaskUtils object.", this.getClass().getName());
				throw new CmsException("Cannot query. Null CRUtils object.");
			}

			// Built the same way as in doCustomCRQuery so the lookup uses the context's
			// superclass.
			Object crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader, getClientSessionContext());
			queryString = (String) cu.callMethodByReflection(maker, loader, "getAssignedToMeQueryString",
					new Class[] { crapiContext.getClass().getSuperclass() },
					new Object[] {
							crapiContext
					});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		return queryString;
	}
}
