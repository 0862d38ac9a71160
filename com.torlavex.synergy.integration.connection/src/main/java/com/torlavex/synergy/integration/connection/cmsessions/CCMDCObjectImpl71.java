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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import com.torlavex.synergy.integration.util.common.CMSResource;
import java.text.SimpleDateFormat;
import java.util.Arrays;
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
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import org.eclipse.core.resources.IResource;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.io.File;

/**
 * Wraps a Synergy client session whose API classes come from ccmjava.jar through the supplied
 * class loader. Every call into that API goes by name and reflection, so nothing here links
 * against the jar at compile time.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {
	public static final String COMPATIBLE_SYNERGY_VERSION = "7.1";
	public static final String COMPATIBLE_SYNERGY_VERSIONa = "7.1a";

	private static final String COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL = "com.torlavex.cm.crapi.CrRootImpl";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL = "com.torlavex.cm.objectapi.CmRootImpl";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY = "com.torlavex.cm.objectapi.query.Query";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_TASK = "com.torlavex.cm.objectapi.Task";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT = "com.torlavex.cm.objectapi.Project";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE = "com.torlavex.cm.objectapi.Project$CheckOutScope";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE = "com.torlavex.cm.objectapi.helper.RelationshipType";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY = "com.torlavex.cm.objectapi.Directory";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT = "com.torlavex.cm.objectapi.VersionedObject";	
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT = "com.torlavex.cm.objectapi.CmObject";
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CONTROLLEDOBJECT = "com.torlavex.cm.objectapi.ControlledObject";	
	private static final String COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT = "com.torlavex.cm.objectapi.ClientSessionContext";
	private static final String COM_TORLAVEX_CM_CRAPI_CHANGE_REQUEST = "com.torlavex.cm.crapi.ChangeRequest";

	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER = "com.torlavex.cm.ccm_client.remote.CcmClientTaskEventListener"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL = "com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY = "com.torlavex.cm.ccm_client.remote.CcmClientStartupStrategy"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER = "com.torlavex.cm.ccm_client.remote.CompletionNotifier";//$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER = "com.torlavex.cm.util.event.MessageListener";//$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER = "com.torlavex.cm.util.event.ProgressListener";//$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_ATTRIBUTE = "com.torlavex.cm.objectapi.helper.Attribute"; //$NON-NLS-1$
	private static final String COM_TORLAVEX_CM_OBJECTAPI_COMMAND_WA_CONFLICT_RESOLUTION_STRATEGY = "com.torlavex.cm.objectapi.command.WorkAreaConflictResolutionStrategy"; //$NON-NLS-1$

    Object 		controller = null;
    Object 		id = null;
    Remote 		taskListenerProxy = null;
	String 		connectionName = "";
	boolean 	bresult = false;
	String		delimiter = "";
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    private final Object[] noParams = new Object[0];

	// Classes we get when the Classloader loads ccmjava.jar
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
	private Class<?> clientSessionContextClass;

	/**
	 * The constructor
	 */
	public CCMDCObjectImpl71(String connectionname, ClassLoader loader) throws CmsException  {
		
		this.connectionName = connectionname;
		this.controller = null;
		this.loader = loader;
		this.cu = ConnectionUtils.getInstance();
		this.loadClasses();
	}

	/**
	 * Loading is all-or-nothing. The first class that cannot be found aborts construction with one
	 * generic CmsException, and the name of the missing class is not reported. Passing true to
	 * forName also runs each class's static initializer now.
	 */
	private void loadClasses() throws CmsException {
		try {
			this.cmRootImplClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, this.loader);
			this.crRootImplClass = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, this.loader);
			this.projectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_PROJECT, true, this.loader);
			this.taskClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_TASK, true, this.loader);
			this.messageListenerClass = Class.forName(COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER, true, this.loader);
			this.progressListenerClass = Class.forName(COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER, true, this.loader);
			this.projectCheckoutScopeClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE, true, this.loader);
			this.queryClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY, true, this.loader);
			this.relationshipTypeClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE, true, this.loader);
			this.directoryClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY, true, this.loader);
			this.versionedObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT, true, this.loader);
			this.taskEventListenerClass = Class.forName(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER, true, this.loader);
			this.cmObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT, true, this.loader);
			this.controlledObjectClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CONTROLLEDOBJECT, true, this.loader);
			this.changeRequestClass = Class.forName("com.torlavex.cm.crapi.ChangeRequest", true, this.loader);
			this.completionNotifierClass = Class.forName(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER, true, this.loader);
			this.workAreaConflictResolutionStrategyClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_COMMAND_WA_CONFLICT_RESOLUTION_STRATEGY, true, this.loader);
			this.clientSessionContextClass = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT, true, this.loader);
		} catch(ClassNotFoundException e) {
			throw new CmsException("Unable to load ccmjava.jar, check your connection to ensure the path to Synergy is correct.");
		}
	}
	
	/**
	 * The task listener is removed before prepareForExit is sent, and failures in either step are
	 * swallowed. The controller is always cleared, so isStarted reports false afterwards and the
	 * next expandKeywords call logs in again.
	 */
	public void shutdown() {
		if (this.controller != null) {
			if(this.id != null) {
				try {
					this.removeTaskListener(this.id);
				} catch (CmsException ex){
					// cannot do anything about the exception
				} catch (BlankPasswordException bpex1) {
					// cannot do anything about the exception
				}
			}
			ConnectionPlugin.traceMessage("Login off: Connection- " + this.connectionName, this.getClass().getName());				
			try {
				this.cu.callMethodByReflection(controller, this.loader, "prepareForExit", noParams);
			} catch (CmsException e) {
			}
		}
		// This runs even when the controller was already null, so calling shutdown twice is
		// harmless.
		controller = null;
	}

	public Object getClientController() {
		return this.controller;
	}
	
	/**
	 * This needs a started controller but does not check for one. Callers must have logged in
	 * first.
	 */
	private Object getClientSessionContext() throws CmsException {
		return this.cu.callMethodByReflection(controller, this.loader, "getClientSessionContext", noParams);
	}
	
	/**
	 * getInstance is static, so the receiver passed to invoke is ignored. For
	 * InvocationTargetException the text kept is the wrapper's message, not that of the exception
	 * thrown inside getInstance.
	 */
	private Object getCmRootImpl() throws CmsException {
		try {
			Class[] emptyClassArray = new Class[0];
			Method getInstance = this.cmRootImplClass.getDeclaredMethod("getInstance", emptyClassArray);
			return getInstance.invoke(this.cmRootImplClass, noParams);
		} catch (IllegalAccessException iae) {
			throw new CmsException("Failed to load CmRoot: " + iae.getMessage());
		} catch (SecurityException se) {
			throw new CmsException("Failed to load CmRoot: " + se.getMessage());
		} catch (NoSuchMethodException nsme) {
			throw new CmsException("Failed to load CmRoot: " + nsme.getMessage());
		} catch (IllegalArgumentException iare) {
			throw new CmsException("Failed to load CmRoot: " + iare.getMessage());
		} catch (InvocationTargetException ite) {
			throw new CmsException("Failed to load CmRoot: " + ite.getMessage());
		}
	}

	private Object getCrRootImpl() throws CmsException {
		try {
			Class[] emptyClassArray = new Class[0];
			Method getInstance = this.crRootImplClass.getDeclaredMethod("getInstance", emptyClassArray);
			return getInstance.invoke(this.crRootImplClass, noParams);
		} catch (IllegalAccessException iae) {
			throw new CmsException("Failed to load CmRoot: " + iae.getMessage());
		} catch (SecurityException se) {
			throw new CmsException("Failed to load CmRoot: " + se.getMessage());
		} catch (NoSuchMethodException nsme) {
			throw new CmsException("Failed to load CmRoot: " + nsme.getMessage());
		} catch (IllegalArgumentException iare) {
			throw new CmsException("Failed to load CmRoot: " + iare.getMessage());
		} catch (InvocationTargetException ite) {
			throw new CmsException("Failed to load CmRoot: " + ite.getMessage());
		}
	}

	/**
	 * Only get current task, if Synergy was already started up by this class
	 * 
	 * @return Current task
	 * @throws CmsException
	 */
	private Object getCurrentTask() throws CmsException {
		if (controller == null) {
			throw new CmsException("Must login first");
		}
		return this.cu.callMethodByReflection(controller, this.loader, "getCurrentTask", noParams);
	}

	public boolean isStarted() {
		if (controller == null){
			return false;
		}
		return true;
	}
	
	/**
	 * Any failure to reach the root object counts as untrusted. In login, that turns a blank
	 * password into BlankPasswordException.
	 */
	public boolean isClientTrusted() {
		boolean trusted = false;
		try {
			Object cmRoot = this.getCmRootImpl();
			trusted = ((Boolean) this.cu.callMethodByReflection(cmRoot, loader, "isClientTrusted", noParams)).booleanValue();
		} catch (CmsException cmex) {
			ConnectionPlugin.logMessage(cmex.getMessage(), getClass().getName(), Message.ERROR);
			cmex.printStackTrace();
		}
		return trusted;
	}

	/**
	 * The order matters. The password is read before the stored copy may be blanked, and the
	 * installation and version checks run before any session is started. Only after that are the
	 * startup strategy and controller built, followed by the task listener and the delimiter.
	 */
	public boolean login() throws CmsException, BlankPasswordException {
		// get the connection object
		String connectString = ConnectionPlugin.getConnectString(this.connectionName);
		String connectionKey = this.connectionName;
		connectionKey = connectionKey.toUpperCase();
		// Connections are keyed by the upper-cased name, so the lookup must use the same case.
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
		//This is needed to get the right Synergy password value that can be passed
		String _password = connection == null ? "" : connection.password;
		//If the user don't want to save his/her Synergy password, we must also not store the passowrd within the connection map object
		if(connection != null && !connection.savePassword){
			CMSRegisteredConnectionNew myconnection = null;
			myconnection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
			if (myconnection != null) {
				myconnection.password = "";
	            HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
	            map.put(connectionKey, myconnection);
	            ConnectionPlugin.getDefault().setConnectionMap(map);
			}
		}
		// The delimiter is reset first so that a failed login does not leave the previous
		// session's value behind.
		this.delimiter = "";

		// check if connection exists before proceeding
		if (connection == null) {
				String message = "";
				message = ConnectionPlugin.getResourceString("Connection.InvalidConnection"); //$NON-NLS-1$
				ConnectionPlugin.traceMessage("Login(): " + message, getClass().getName());	 //$NON-NLS-1$
				this.bresult = false;
				throw new CmsException(message);				
				
		} 
		String synergyinstallpath = connection.synergyInstallPath;
		
        URL url = ConnectionPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
        URL url2 = null;
        try {
            // FileLocator.resolve turns the bundle-relative entry into a URL the platform can
            // read. Its path is then used as a file-system location.
            url2 = FileLocator.resolve(url);
        } catch (IOException e) {
    		ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName(), Message.ERROR); //$NON-NLS-1$
    		ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName()); //$NON-NLS-1$
    		throw new CmsException ("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString());
        }
        
        if (url2 == null) {
    		ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", getClass().getName(), Message.ERROR); //$NON-NLS-1$
    		ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Unable to locate Synergy installation path. Cannot read plugin's install path. "); //$NON-NLS-1$
        }
		
		String pluginPath = url2.getPath();

        // path to the ccmjava.jar inside our plug-in
		Path pluginccmjavapath = new Path(pluginPath);
		pluginccmjavapath = (Path)pluginccmjavapath.append("ccmjava.jar");
		Path synergyccmjavapath = new Path(synergyinstallpath);
		//Now we do the crucial test to see if we can use the Library or not
	    int ret = this.cu.checkCompatibility(synergyccmjavapath);
	    
	    if (ret==2){
           	String msg =
           		"The file " + synergyccmjavapath + ", does not exist.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		        "The Integration will not run without this file. Please check Synergy installation."; //$NON-NLS-1$
    		ConnectionPlugin.logMessage(msg, getClass().getName(), Message.ERROR); // $NON-NLS-1$
    		ConnectionPlugin.traceMessage(msg, getClass().getName()); // $NON-NLS-1$
           	throw new CmsException(msg);	    	  
	    }

	    if (ret == -1) {
    		String msg = "Incompatible Synergy version detected. Unable to start Synergy session."; // $NON-NLS-1$
    		ConnectionPlugin.logMessage(msg, getClass().getName(), Message.ERROR); // $NON-NLS-1$
    		ConnectionPlugin.traceMessage(msg, getClass().getName()); // $NON-NLS-1$
           	throw new CmsException(msg);	    	  
	    }

		// A blank password is accepted only when the client is trusted. Otherwise the login fails
		// before any Synergy process is started.
		if (_password.length() <= 0) {
			if (!this.isClientTrusted()) {
				String message = "";//$NON-NLS-1$
				message = ConnectionPlugin.getResourceString("Connection.Login.PasswordRequired"); //$NON-NLS-1$
				ConnectionPlugin.traceMessage("Login(): " + message, getClass().getName()); //$NON-NLS-1$
				this.bresult = false;
				throw new BlankPasswordException(message);
			}
		}

        Object startUp;
		// Next we can try the class loading
		String _userName = connection.userName;
		String _engineHost = connection.engineHost;
		String _databasePath = connection.databasePath;
		
		//Get the engine host name from the appropriate environment variable
		//if one is available
		if (connection.dynamicEngineHost.length() > 0) {
			// The first and last characters are stripped as delimiters. For example, "%HOST%"
			// gives "HOST" and "$X$" gives "X". A one-character value makes substring throw.
			String variableName = connection.dynamicEngineHost.substring(1, (connection.dynamicEngineHost.length() - 1));
			Properties envVariableProperties;
			try {
				envVariableProperties = getEnvVars();
			} catch (Throwable t) {
				ConnectionPlugin.traceMessage("Unable to retrieve environment variables", getClass().getName());
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), Message.ERROR);
				// Failing to read the environment ends the login with false instead of throwing,
				// and no session is started.
				return false;
			}
			String newEngineHost = envVariableProperties.getProperty(variableName);
			if (newEngineHost != null) {
				connection.engineHost = newEngineHost;
				_engineHost = newEngineHost;
			}
		}

		ConnectionPlugin.traceMessage("Login to CM: Connection String- " + connectString, getClass().getName()); //$NON-NLS-1$
		// The password is masked here, but the user, database and engine are traced in clear.
		ConnectionPlugin.traceMessage("Login to CM: User- " + _userName + ", Password- ****" + ", Database- " + _databasePath + ", Engine- " + _engineHost, getClass().getName()); //$NON-NLS-1$
		
		// bresult is set to true before startup, and any failure below resets it. Every startup
		// error reaches the caller as BlankPasswordException carrying the original message,
		// whatever its real cause.
		this.bresult = true;
		try {
			startUp = this.cu.constructObjectByReflection(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY, this.loader, _userName, _password, _databasePath, _engineHost);
		    // The overload is looked up with the concrete class of startUp and a primitive boolean
		    // parameter. Both must match the declared signature of newInstance.
		    controller = this.cu.callStaticMethodByReflection(COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL, loader, "newInstance", new Class[] { startUp.getClass(), boolean.class }, new Object[] { startUp, Boolean.valueOf(true) });
		} catch (Exception e) {
			ConnectionPlugin.traceMessage("Login(): " + e.toString(), getClass().getName());
			ConnectionPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			this.bresult = false;
			throw new BlankPasswordException(e.getMessage());
		}
		// add the listener
		try {
			Object currentTask = null;
			currentTask = this.getCurrentTask();
			Object sessionContext = this.cu.callMethodByReflection(this.controller, loader, "getClientSessionContext", noParams);
			boolean is70context = ((Boolean)this.cu.callMethodByReflection(sessionContext, loader, "is70Context", noParams)).booleanValue();
			// Only a 7.0-style session context needs the explicit HTTP connect to the engine host
			// before the listener is attached.
			if (is70context) {
				this.cu.callStaticMethodByReflection("com.torlavex.cm.httpsocket.HttpRemote", loader, "connect", _engineHost);
			}
			CMDevClientTaskListener listener = new CMDevClientTaskListener(this.connectionName, currentTask, this, sessionContext);
			this.addTaskListener(listener);
		} catch (Exception ex){
			ConnectionPlugin.traceMessage("Login(): Failed to add Client Task Listener."+ex.toString(), getClass().getName());
			ConnectionPlugin.logMessage("Failed to add Client Task Listener. "+ex.toString(), getClass().getName(), Message.ERROR);
		}
		ConnectionPlugin.traceMessage("Login(): Returns-" + this.bresult, getClass().getName());
		
		//get the version delimiter
		delimiter = this.getVersionDelim();
        // The map is read again so that the delimiter is written onto the entry currently
        // registered under this name.
        CMSRegisteredConnectionNew _connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionKey);
        if(_connection != null){
        	_connection.ccmDelim  = delimiter;
        	_connection.password = _password;
            HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
            map.put(connectionKey, _connection);
            ConnectionPlugin.getDefault().setConnectionMap(map);
        }

		return this.bresult;
	}

	/**
	 * This logs in on demand when no session exists. Login exceptions pass through unchanged, so a
	 * blank password still reaches the caller as BlankPasswordException.
	 */
	public void expandKeywords(String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("expandKeywords(): Path-" + waPath, this.getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			} catch (CmsException cmex) {
				throw cmex;
			} catch (BlankPasswordException duex) {
				throw duex;
			}
		}
		ArrayList<String> attrList = new ArrayList<String>();
		// Only the name attribute is requested for the objects found at the work-area path.
		attrList.add("name");
		
		Object cmRootImpl = null;
		Object vfu = null;
		Object vLoc = null;
		Object obj = null;
		Object proj = null;		
		
		try {
			cmRootImpl = this.getCmRootImpl();	
			vfu = this.cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException (" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			// The overload is chosen by the explicit parameter types, including the
			// session-context class loaded from the jar. The session context is available here
			// because a login has succeeded.
			vLoc = this.cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", 
				new Class[] {clientSessionContextClass, String.class, Collection.class}, 
				new Object[] {getClientSessionContext(), waPath, attrList});
			// Each step in the chain is checked for null, and the first null stops the operation
			// with a CmsException naming the missing object.
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException (" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException (" Cannot perform the operation. Null VersionedObject object.");
			}
			proj = this.cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException (" Cannot perform the operation. Null Project object.");
			}
			// expand keywords of the controlled object within its project
			this.cu.callMethodByReflection(obj, loader, "expandKeywords", proj);
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("expandKeywords(): " + ex.toString(), this.getClass().getName());
			throw ex;
		}
	}

	/**
	 * Checks in the object at waPath with the quote-trimmed comment and no task. Returns a
	 * confirmation message.
	 */
	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("checkinObject(): Path-"
				+ waPath + ", Comment-" + comment, this.getClass().getName());
		
		// The catch blocks rethrow unchanged, so login failures reach the caller as thrown.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			}catch (BlankPasswordException e) {
				throw e;
							}
		}
		
		// take only the text between the first and the last double quote
		if( comment != null && comment.indexOf('"') != -1
				&& comment.lastIndexOf('"') > comment.indexOf('"')) { // check for null comment
			// For example, the comment fix "typo" here becomes typo. A single quote, or none,
			// leaves the comment unchanged.
			comment = comment.substring(comment.indexOf('"') + 1, comment.lastIndexOf('"'));
		}
		
		// Only the name attribute is requested, because check-in needs nothing else from the
		// lookup.
		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");
		
		Object vfu = null, vLoc = null, obj = null, proj = null;
		try{
			// This local Object shadows the Class-typed field of the same name for the rest of the
			// block.
			final Object cmRootImpl  = getCmRootImpl();
			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			// Each lookup step is null-checked so that a missing object ends in a traced
			// CmsException rather than a reflective call on null.
			if ( vfu == null){
				ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
	    		throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", 
										new Class[]{clientSessionContextClass, String.class, Collection.class}, 
										new Object[]{getClientSessionContext(), waPath, attrList});
            if ( vLoc == null){
            	ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
        		throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
            }
            obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
            if ( obj == null){
            	ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
        		throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
            }
            proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
            if ( proj == null){
            	ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null Project object.", this.getClass().getName());
        		throw new CmsException(" Cannot perform the operation. Null Project object.");
            }
            
            // The task argument is null, so the explicit parameter-type array is what lets the
            // reflective lookup find the three-argument checkIn overload.
            cu.callMethodByReflection(obj, loader, "checkIn", 
									  new Class[]{clientSessionContextClass, String.class, taskClass}, 
									  new Object[]{getClientSessionContext(), comment, null});
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("checkinObject(): " + e.toString() + comment, this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("checkinObject(): Returns-Object " + waPath + " checked in", this.getClass().getName());
		return ("Object " + waPath + " checked in");
	}

	/**
	 * Reports which existing versions a checkout of waPath would run parallel to, based on the
	 * current task.
	 */
	public String getparallelOnCheckOut(String waPath) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Path-" + waPath, this.getClass().getName());
		List cobjattr;
		String name, version, release;
		// These names are both requested from the server and read back as map keys in the loop
		// below, so the two must stay in step.
		String attrList[] = {"name", "version", "release"};
		String output = "";
		Object versionedObject = null;
		
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			}catch (BlankPasswordException e) {
				throw e;
			}
			
		}
		
		Object vfu = null, vLoc = null, obj = null, proj = null;
		try{
			final Object cmRootImpl = getCmRootImpl();
							
            vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
            if ( vfu == null){
            	ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
            }
            
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
											 new Class[]{clientSessionContextClass, String.class, Collection.class},
											 new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
            
			if ( vLoc == null){
            	ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
            }
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());
				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}
			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());
				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}
			// Parallels are computed against the current task, so the result can change when the
			// current task changes.
			final Object currentTask = getCurrentTask();
			cobjattr = (List) cu.callMethodByReflection(obj, loader, "getParallelsForCheckOut",
					new Class[] {clientSessionContextClass, projectClass, taskClass, Collection.class},
					new Object[] {getClientSessionContext(), proj, currentTask, Arrays.asList(attrList)});
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("getparallelOnCheckOut(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		// An empty list yields "TRUE", meaning no parallel versions. Otherwise each entry with an
		// attribute map adds one newline-terminated line. If every map is null, the result is ""
		// rather than "TRUE".
		if(cobjattr.size() > 0){
			for(int i = 0; i < cobjattr.size(); i++){
				versionedObject = cobjattr.get(i);
				// An entry whose attribute map is null is skipped and adds nothing to the output.
				Map attrMap = (Map) cu.callMethodByReflection(versionedObject, loader, "getCachedAttributes", noParams);
				
				if (attrMap != null) {
					name = "";
					Object nameAttr = attrMap.get("name");
					if (nameAttr != null) {
						name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
					}
					version = "";
					Object versionAttr = attrMap.get("version");
					if (versionAttr != null) {
						version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
					}
					release = "";
					Object releaseAttr = attrMap.get("release");
					if (releaseAttr != null) {
						release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
					}

					output = (output + "New version of '" + name + "' will be in parallel with version " + version + ", release " + release + "\n");
				}
			}
		}
		else{
			output = "TRUE";
		}
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Returns-" + output, this.getClass().getName());
		return output;
	}

	/**
	 * Checks out the object at waPath into the current task and returns its attributes after
	 * checkout. Fields that were not returned stay unset.
	 */
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("checkoutObject(): Path-" + waPath + ", Comment-" + comment, this.getClass().getName());
		// First try and initialise the values for the checked out 
		// version 
		CMSResource cmsresource = new CMSResource();

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			}catch (BlankPasswordException e) {
				throw e;
			}
		}

		// take only the text between the first and the last double quote
		if( comment != null && comment.indexOf('"') != -1
				&& comment.lastIndexOf('"') > comment.indexOf('"')) { // check for null comment
			comment = comment.substring(comment.indexOf('"') + 1, comment.lastIndexOf('"'));
		}
		
		// The same list drives the work area lookup and setReturnAttributes. Every key read from
		// the result map below must appear here, or that key comes back null.
		ArrayList<String> attrList = new ArrayList<String>();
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
		
		Object vfu = null, vLoc = null, obj = null, proj = null;
		Object cobjattr = null;
		
		try{
			final Object cmRootImpl = getCmRootImpl();
							
            vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
            if ( vfu == null){
            	ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
            }
            
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					 						 new Class[] { clientSessionContextClass, String.class,Collection.class },
					 						 new Object[] {getClientSessionContext(), waPath, attrList});
            
			if ( vLoc == null){
            	ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
            }
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
            if ( obj == null){
            	ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
            }
            proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
            if (proj == null) {
				ConnectionPlugin.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());
				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
            }
            // The command is configured with comment, task and return attributes before execute
            // runs. Anything set after execute has no effect on this checkout.
            Object coCmd = cu.callMethodByReflection(obj, loader, "getVersionedObjectCheckOutCmd", 
            									new Class[]{clientSessionContextClass, projectClass},
            									new Object[]{getClientSessionContext(), proj});
            cu.callMethodByReflection(coCmd, loader, "setComment", comment);

			final Object currentTask = getCurrentTask();
			// The task parameter type is passed explicitly so the setter still resolves when the
			// current task is null.
			cu.callMethodByReflection(coCmd, loader, "setTask",
					new Class[] {taskClass}, new Object[] {currentTask});
			cu.callMethodByReflection(coCmd, loader, "setReturnAttributes",
									  new Class[]{Collection.class},
									  new Object[]{attrList});
			
			// The execute result is the checked-out object, and its cached attributes fill the
			// CMSResource below.
			cobjattr = cu.callMethodByReflection(coCmd, loader, "execute", noParams);
            
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("checkoutObject(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		// Now get the attributes for the report
		Object nameAttr = null;
		Object versionAttr = null;
		Object instanceAttr = null;
		Object statusAttr = null;
		Object releaseAttr = null;
		Object typeAttr = null;
		Object ownerAttr = null;
		Object taskAttr = null;
		Object create_timeAttr = null;
		Object modify_timeAttr = null;
		Map attr = (Map)cu.callMethodByReflection(cobjattr, loader, "getCachedAttributes", noParams);
		
		// A null map returns a CMSResource whose fields were never filled from the checkout
		// result.
		if(attr == null) {
			return cmsresource;
		}
		
		nameAttr = attr.get("name");
		versionAttr = attr.get("version");
		instanceAttr = attr.get("instance");
		statusAttr = attr.get("status");
		releaseAttr = attr.get("release");
		typeAttr = attr.get("type");
		ownerAttr = attr.get("owner");
		taskAttr = attr.get("task");
		create_timeAttr = attr.get("create_time");
		modify_timeAttr = attr.get("modify_time");
		
		// Each attribute is optional. A missing key leaves the matching CMSResource field at its
		// default.
		if(nameAttr != null){
			cmsresource.name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
		}
		if(versionAttr != null){
			cmsresource.version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
		}
		if(instanceAttr != null){
			cmsresource.instance = cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString();
		}
		if(statusAttr != null){
			cmsresource.status = cu.callMethodByReflection(statusAttr, loader, "getValue", noParams).toString();
		}
		if(releaseAttr != null){
			cmsresource.release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
		}
		if(typeAttr != null){
			cmsresource.type = cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString();
		}
		if(ownerAttr != null){
			cmsresource.owner = cu.callMethodByReflection(ownerAttr, loader, "getValue", noParams).toString();
		}
		if(taskAttr != null){
			cmsresource.task = cu.callMethodByReflection(taskAttr, loader, "getValue", noParams).toString();
		}
		if(create_timeAttr != null)
		{
			Date modifytime = (Date)cu.callMethodByReflection(create_timeAttr, loader, "getValue", noParams);
			// A new SimpleDateFormat with the default pattern and locale is built each time.
			// Nothing shares it, which matters because SimpleDateFormat is not thread-safe.
			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if (modifytime != null)
			{
				cmsresource.dateCreated = fmt2.format(modifytime);
			}
		}
		if(modify_timeAttr != null)
		{
			Date modifytime = (Date)cu.callMethodByReflection(modify_timeAttr, loader, "getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if (modifytime != null)
			{
				cmsresource.dateModified = fmt2.format(modifytime);
			}
		}
		
		//print a status message
		String output = "Object " + cmsresource.name + " checked out to version " 
						+ cmsresource.version + ". Added release attribute " + cmsresource.release;
		
		ConnectionPlugin.traceMessage("checkoutObject(): Returns-" + output, this.getClass().getName());
		return cmsresource;
	}

	public CMSResource checkoutProject(String inConnectionName,
			String projFourPartName, String purpose, String release,
			String comment, String newVersion, boolean coSubprojects,
			String newWorkArea, IProgressMonitor monitor) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"checkoutProject(): Project FP Name-" + projFourPartName
						+ ", Purpose-" + purpose + ", Release-" + release
						+ ", Comment-" + comment + ", New Version-"
						+ newVersion + ", Subprojects-" + coSubprojects,
				this.getClass().getName());
		// Checked before login, so a null name fails without opening a session.
		if (projFourPartName == null) {
			ConnectionPlugin.traceMessage(
					"checkoutProject(): Null project four part name. Cannot perform operation.",
					this.getClass().getName());
			throw new CmsException(
					"Null project four part name. Cannot perform operation");
		}
		// Logs in on first use, when no controller exists yet. CmsException and
		// BlankPasswordException from login reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";

		name = this.getName(projFourPartName);
		version = this.getVersion(projFourPartName);
		type = this.getCVType(projFourPartName);
		instance = this.getInstance(projFourPartName);

		// These names must match the keys read from the cached attribute map below. An attribute
		// read there but not listed here comes back null, and its field on the result stays unset.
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

		// Listeners that receive the command's messages and progress
		CMSMessageListener listener = new CMSMessageListener();

		// The proxy is built in loader and implements messageListenerClass, so the reflective
		// addMessageListener call accepts it. Calls on the proxy are forwarded to listener, which
		// serves as its invocation handler.
		Object listenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] { this.messageListenerClass }, listener);

		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] { this.progressListenerClass }, plistener);

		try {
			// Instantiate or get instance of CmRoot implementation
			Object cmRootImpl = this.getCmRootImpl();
			// Instantiate or get instance of ControlledObjectUtils object
			Object fac = this.cu.callMethodByReflection(cmRootImpl,
					this.loader, "controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get ControlledObjectUtils object from CmRoot.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get ControlledObjectUtils object from CmRoot.");
			}

			// The parameter types are listed explicitly, so the method lookup does not depend on
			// the runtime types of the arguments. Some arguments may be null, such as the final
			// Collection here.
			Object objWithAttrs = this.cu.callMethodByReflection(fac,
					this.loader,
					"identify",
					new Class[] { this.clientSessionContextClass, String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), name, type,
							version, instance, null });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}

			Object srcProj = objWithAttrs;

			if (srcProj == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get Project object from ControlledObjectWithAttributes object.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get Project object from ControlledObjectWithAttributes object.");
			}

			Object theCmd = this.cu.callMethodByReflection(srcProj,
					this.loader, "getProjectCopyCmd",
					new Class[] { this.clientSessionContextClass },
					new Object[] { this.getClientSessionContext() });
			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.");
			}

			this.cu.callMethodByReflection(theCmd, this.loader, "setComment",
					new Class[] { String.class }, new Object[] { comment });
			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose",
					new Class[] { String.class }, new Object[] { purpose });
			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease",
					new Class[] { String.class }, new Object[] { release });
			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion",
					new Class[] { String.class },
					new Object[] { newVersion });

			// Only a path longer than one character is applied. A null, empty or one-character
			// value leaves the work area as the command sets it.
			if (newWorkArea != null && newWorkArea.length() > 1) {
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setWorkAreaPath", new Class[] { String.class },
						new Object[] { newWorkArea });
			}

			this.cu.callMethodByReflection(theCmd, this.loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { resultAttrs });

			// The scope constant is read from a static field by name, so the argument given to
			// f.get is not used. If the field name is absent, NoSuchFieldException is raised and
			// rethrown as CmsException.
			if (coSubprojects == true) {
				Field f = this.projectCheckoutScopeClass
						.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");
				this.cu.callMethodByReflection(theCmd, this.loader, "setScope",
						new Class[] { this.projectCheckoutScopeClass },
						new Object[] { f.get(this.projectCheckoutScopeClass) });
			} else {
				Field f = this.projectCheckoutScopeClass
						.getDeclaredField("PROJECT_ONLY");
				this.cu.callMethodByReflection(theCmd, this.loader, "setScope",
						new Class[] { this.projectCheckoutScopeClass },
						new Object[] { f.get(this.projectCheckoutScopeClass) });
			}

			// Both listeners are attached before execute, so messages and progress from the run
			// reach them. The progress listener reports to monitor.
			this.cu.callMethodByReflection(theCmd, this.loader,
					"addMessageListener",
					new Class[] { this.messageListenerClass },
					new Object[] { listenerProxy });
			this.cu.callMethodByReflection(theCmd, this.loader,
					"addProgressListener",
					new Class[] { this.progressListenerClass },
					new Object[] { plistenerProxy });
			// A null result is handled after the try block and raised as CmsException.
			result = this.cu.callMethodByReflection(theCmd, this.loader,
					"execute", noParams);

		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"checkoutProject(): " + cmse.toString(), this.getClass()
							.getName());
			throw cmse;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(),
					this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(),
					this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(),
					this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		if (result == null) {
			ConnectionPlugin
					.traceMessage(
							"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.",
							this.getClass().getName());
			throw new CmsException(
					"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}

		// Calls after the try block are outside its handlers, so a failure here is not traced with
		// the method prefix.
		Map results = (Map) this.cu.callMethodByReflection(result, this.loader,
				"getCachedAttributes", noParams);

		// Return the new project

		CMSResource parentProject = new CMSResource();
		// Get the common attributes
		if (results == null) {
			ConnectionPlugin
					.traceMessage(
							"checkoutProject():Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.",
							this.getClass().getName());
			throw new CmsException(
					"checkoutProject():Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.");
		}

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

		// Each attribute is optional. An absent key leaves the matching CMSResource field at its
		// default.
		if (nameAttr != null) {
			parentProject.name = this.cu.callMethodByReflection(nameAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (versionAttr != null) {
			parentProject.version = this.cu.callMethodByReflection(versionAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (statusAttr != null) {
			parentProject.status = this.cu.callMethodByReflection(statusAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (instanceAttr != null) {
			parentProject.instance = this.cu.callMethodByReflection(
					instanceAttr, this.loader, "getValue", noParams).toString();
		}

		if (typeAttr != null) {
			parentProject.type = this.cu.callMethodByReflection(typeAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (ownerAttr != null) {
			parentProject.owner = this.cu.callMethodByReflection(ownerAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (create_timeAttr != null) {
			Date createtime = (Date) this.cu.callMethodByReflection(
					create_timeAttr, this.loader, "getValue", noParams);
			// format date
			SimpleDateFormat fmt1 = new SimpleDateFormat();
			if (createtime != null) {
				parentProject.dateCreated = fmt1.format(createtime);
			}
		}

		if (modify_timeAttr != null) {
			Date modifytime = (Date) this.cu.callMethodByReflection(
					modify_timeAttr, this.loader, "getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (modifytime != null) {
				parentProject.dateModified = fmt2.format(modifytime);
			}
		}

		if (taskAttr != null) {
			parentProject.task = this.cu.callMethodByReflection(taskAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (releaseAttr != null) {
			parentProject.release = this.cu.callMethodByReflection(releaseAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (purposeAttr != null) {
			parentProject.projectPurpose = this.cu.callMethodByReflection(
					purposeAttr, this.loader, "getValue", noParams).toString();
		}

		// The connection name is copied onto the result as given. It is not sent with the command.
		parentProject.connectionName = inConnectionName;

		return parentProject;
	}

	/**
	 * Both four-part names must resolve to objects before compare is called on the controller. If
	 * either is null, CmsException is thrown and compare is not reached.
	 */
	public void compareDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-"
				+ fpName1 + ", Four Part Name2-" + fpName2, this.getClass()
				.getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		Object vObj1 = null;
		Object vObj2 = null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			if (vObj1 == null || vObj2 == null) {
				ConnectionPlugin
						.traceMessage(
								"compareDirectories():Internal error. Null VersionedObject.",
								this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			this.cu.callMethodByReflection(this.controller, this.loader,
					"compare", new Class[] { this.versionedObjectClass,
							this.versionedObjectClass },
					new Object[] { vObj1, vObj2 });
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"compareDirectories(): " + cmse.toString(), this.getClass()
							.getName());
			throw cmse;
		}

		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this
				.getClass().getName());
		return;
	}

	/**
	 * Like compareDirectories, except the merge is made under the current task.
	 */
	public void mergeDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-"
				+ fpName1 + ", Four Part Name2-" + fpName2, this.getClass()
				.getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		Object vObj1 = null;
		Object vObj2 = null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			if (vObj1 == null || vObj2 == null) {
				ConnectionPlugin
						.traceMessage(
								"mergeDirectories():Internal error. Null VersionedObject.",
								this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			// Fetched after both objects resolve, so a failed lookup never queries the task.
			Object currentTask = this.getCurrentTask();

			this.cu.callMethodByReflection(this.controller, this.loader,
					"merge", new Class[] { this.versionedObjectClass,
							this.versionedObjectClass, this.taskClass },
					new Object[] { vObj1, vObj2, currentTask });
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"mergeDirectories(): " + cmse.toString(), this.getClass()
							.getName());
			throw cmse;
		}

		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this
				.getClass().getName());
	}

	public void compareWithPred(String waPath) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-" + waPath,
				this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		try {
			// This call passes the work area path without explicit parameter types.
			this.cu.callMethodByReflection(this.controller, this.loader,
					"compareWithPredecessor", waPath);
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage("compareWithPred(): "
					+ cmse.toString(), this.getClass().getName());
			throw cmse;
		}

		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", this
				.getClass().getName());
	}

	/**
	 * Creates a project under the current task. Only the name attribute is requested back, and
	 * that value is returned.
	 */
	public String createProject(String projectName, String projectVersion,
			String purpose, String release, String platform, String comments)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("createProject(): Project Name-"
				+ projectName + ", Version-" + projectVersion + ", Purpose-"
				+ purpose + ", Release-" + release + ", Platform-" + platform
				+ ", Comments-" + comments, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		// List of attributes to be returned
		ArrayList<String> attr = new ArrayList<String>();
		// Only name is requested, since it is the sole attribute this method returns.
		attr.add("name");

		// Invoke create project method
		Object obj = null;

		try {
			// Instantiate or get instance of CmRoot implementation
			Object cmRootImpl = this.getCmRootImpl();
			// Instantiate or get instance of ProjectUtils object
			Object factory = this.cu.callMethodByReflection(cmRootImpl,
					this.loader, "projectUtils", noParams);
			if (factory == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null ProjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ProjectUtils object");
			}

			Object theCmd = this.cu.callMethodByReflection(factory,
					this.loader, "getProjectCreateCmd",
					new Class[] { this.clientSessionContextClass },
					new Object[] { this.getClientSessionContext() });
			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null Project.CreateCmd object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project.CreateCmd object");
			}

			// Read before the setters so that setTask receives it in the same command.
			Object currentTask = this.getCurrentTask();

			this.cu.callMethodByReflection(theCmd, this.loader, "setName",
					new Class[] { String.class },
					new Object[] { projectName });
			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion",
					new Class[] { String.class },
					new Object[] { projectVersion });
			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease",
					new Class[] { String.class }, new Object[] { release });
			this.cu.callMethodByReflection(theCmd, this.loader, "setComment",
					new Class[] { String.class }, new Object[] { comments });
			this.cu.callMethodByReflection(theCmd, this.loader, "setTask",
					new Class[] { this.taskClass },
					new Object[] { currentTask });
			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose",
					new Class[] { String.class }, new Object[] { purpose });

			this.cu.callMethodByReflection(theCmd, this.loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { attr });

			// The comparison is exact and case-sensitive. Only the literal "Any" skips
			// setPlatform, and any other spelling is passed on as a platform.
			if (platform.compareTo("Any") != 0) {
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setPlatform", platform);
			}

			// Invoke execute method
			obj = this.cu.callMethodByReflection(theCmd, this.loader,
					"execute", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null ControlledObjectWithAttributesobject.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"createProject(): Error-" + cmse.toString(), this
							.getClass().getName());
			throw cmse;
		}

		Map attrs = (Map) this.cu.callMethodByReflection(obj, this.loader,
				"getCachedAttributes", noParams);
		// A null map counts as size 0, so both null and empty take the failure branch below.
		Integer attrSize = (attrs != null) ? attrs.size() : 0;
		// Returns the created name when present, and "" when the map has entries but no name. No
		// attributes at all is treated as a failed create.
		if (attrs != null && attrSize.intValue() > 0) {
			Object nameAttr = attrs.get("name");
			if (nameAttr != null) {
				String nameValue = (String) this.cu.callMethodByReflection(
						nameAttr, this.loader, "getValue", noParams);

				ConnectionPlugin.traceMessage("createProject(): Returns-"
						+ nameValue, this.getClass().getName());
				return nameValue;
			} else {
				return "";
			}
		} else {
			ConnectionPlugin.traceMessage(
					"createProject(): Failed to create project "
							+ projectName, this.getClass().getName());
			throw new CmsException("Failed to create project " + projectName);
		}
	}

	//Variable declaration

	/**
	 * Creates a project, or a versioned object named after the last path segment of newpath in the
	 * directory before it. The outcome is only traced.
	 */
	public void createObject(String newpath, String objectType) throws CmsException, BlankPasswordException
	{					
		ConnectionPlugin.traceMessage("createObject(): " +  "Name-" + newpath + ", " + "Type-" + objectType, getClass().getName());	
		String result = "No oject created";								
		
		// Lazy login: the first call on an unconnected object logs in, and its failures propagate
		// unchanged.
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
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}
		  
		String name;
		String[] attrs = new String[] {"name"};
		ArrayList<String> attrsToo = new ArrayList<String>();	
		attrsToo.add("name");
		 			
		// Only the exact string "project" takes this branch. Any other type, including null, is
		// created as a file or directory under newpath.
		if(objectType != null && objectType.equals("project"))
		{
			try
			{
					// Project creation passes two nulls; newpath is used only in the result text.
					cu.callMethodByReflection(controller, loader, "createProject", new Class[] {String.class, String.class}, new Object[] {null, null});		 
					result = "Project created - " + newpath;
			}
			catch(CmsException e)
			{
				// add message to logger
				ConnectionPlugin.traceMessage("createObject(): Failed to create project " + newpath + "\n"+ e.toString(), getClass().getName());
				throw e;
			}
		}
		else
		{			
			// newpath must contain the platform file separator, or substring(0, -1) below throws
			// StringIndexOutOfBoundsException. On a '/' platform, "/ws/proj/dir/a.c" gives name
			// "a.c" and dirPath "/ws/proj/dir".
			name = newpath.substring(newpath.lastIndexOf(System.getProperty("file.separator"))+1 );	 
			String dirPath = newpath.substring(0, newpath.lastIndexOf(System.getProperty("file.separator")));							
			
			Object vfu = null;  
			
			try
			{
				Object cmRootImpl = getCmRootImpl();
	        	
				vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams); 			
				if (vfu == null) 
				{
					// add message to logger					    
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
				}
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
						
			Object loc = null;
			
			try
			{
				// The parent directory is resolved from its work area path. The directory object
				// and owning project it yields are both required to build the create command.
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {clientSessionContextClass,String.class,Collection.class}, new Object[] {getClientSessionContext(), dirPath, Arrays.asList(attrs)});

				if (loc == null) 
				{
					// add message to logger					    
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
				}				 
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
			
			Object theDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); 		
			if (theDir == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createObject(): " +  "Failed to create object " + newpath + ", " + "Cannot get directory object." , getClass().getName());
				throw new CmsException("Failed to create object " + newpath + ", " + "Cannot get directory object.");
			}
				
			Object theProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			Object theCmd = null; 
			
			if (theProj == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object");
			}
						
			try
			{
				theCmd = cu.callMethodByReflection(theProj, loader, "getVersionedObjectCreateCmd", new Class[] {clientSessionContextClass,directoryClass}, new Object[] {getClientSessionContext(), theDir}); 		
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
			
			if (theCmd == null) 
			{	
				// add message to logger					  				
				ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null \tVersionedObject.CreateCmd object.", getClass().getName());
				throw new CmsException("Cannot perform the operation. Null \tVersionedObject.CreateCmd object");
			}			
			
			// All setters must run before execute, since the command uses whatever is set at that
			// point. A null objectType reaches here and is passed on as null.
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] {String.class}, new Object[] {name});						
			cu.callMethodByReflection(theCmd, loader, "setType", new Class[] {String.class}, new Object[] {objectType});			 			 			
			
			try
			{
				Object currentTask = getCurrentTask(); 		  			 
				cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] {taskClass}, new Object[] {currentTask});
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
			
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] {Collection.class}, new Object[] {attrsToo});
				
			Object coattr = null;
						
			try
			{
				coattr = cu.callMethodByReflection(theCmd, loader, "execute", noParams); 
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
				
			// The execute result only feeds the trace message; the method returns nothing.
			if(coattr != null)
				result = coattr.toString(); 
		}
		
		ConnectionPlugin.traceMessage("createObject(): " +  "Created object " + newpath + ". " + "Returns-" + result , getClass().getName());
		}
		
	/**
	 * Deletes the task with the given number in the current session.
	 */
	public void deleteTask(String taskNumber) throws CmsException, BlankPasswordException
	{		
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
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}						
		
		// A null or empty task number does nothing, though a login may already have happened.
		if(taskNumber != null && taskNumber.length() > 0)
		{
			try
			{
				Object tf = null; 
				
				Object cmRootImpl = getCmRootImpl();
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);

				if (tf == null) 
				{						
					// add message to logger					    
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null TaskUtils object", getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
				}
				 	 		
				// Passing null for the attribute collection requests no extra attributes.
				Object current = cu.callMethodByReflection(tf, loader, "getTask", new Class[] {clientSessionContextClass, String.class, Collection.class}, new Object[] {getClientSessionContext(), taskNumber, null});
				
				if (current == null) 
				{						
					// add message to logger					    
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null Task object", getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null Task object");
				}

				// Deletion goes through the task object found by number; a task that cannot be
				// found raises CmsException.
				cu.callMethodByReflection(current,loader, "delete", new Class[] {clientSessionContextClass},  new Object[] {getClientSessionContext()}); 			
			}
			catch(CmsException e)
			{
				// delete task failed
				ConnectionPlugin.traceMessage("deleteTask(): " +  e.toString(), getClass().getName()); 	 			
				throw e;					
			}		    					
		}								
	}
			 	
	/**
	 * Creates a task and returns its display name. Entries in crlist are "prefix<delimiter>number"
	 * strings, or bare numbers, naming change requests to relate to the new task.
	 */
	public String createTask( String synopsis, String resolver, String releasename, String findIn, String subsystemname, String platformname, String estimatedeffort, String estimateddate, String synopsis1, List crlist) throws CmsException, BlankPasswordException
	{
		if(crlist != null)
		{
			ConnectionPlugin.traceMessage("createTask(): " +  "Synopsis-" +  synopsis + ", " + "Resolver-" + resolver + ", " + "Release-" + releasename + ", " + "Priority-" + findIn + ", " + "Subsystem-" + subsystemname + ", " + "Platform-" + platformname + ", " + "Estimated Effort-" + estimatedeffort + ", " + "Estimated Date-" + estimateddate + ", " + "Comments-" + synopsis1 + ", " + "Change Requests-" + crlist.toString(), getClass().getName());
		}
		else
		{						
			ConnectionPlugin.traceMessage("createTask(): " +  "Synopsis-" +  synopsis + ", " + "Resolver-" + resolver + ", " + "Release-" + releasename + ", " + "Priority-" + findIn + ", " + "Subsystem-" + subsystemname + ", " + "Platform-" + platformname + ", " + "Estimated Effort-" + estimatedeffort + ", " + "Estimated Date-" + estimateddate + ", " + "Comments-" + synopsis1 + ", " +  "Change Requests-" + " , " + "Problem Synopsis-", getClass().getName());
		}
		  						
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
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}
		
		String tasknumber = "";
		String pform = null;  
		
		// "Any" means leave the value unset. platformname, findIn and subsystemname must be
		// non-null, since compareTo on them throws NullPointerException otherwise.
		if(platformname.compareTo("Any") == 0)
			pform = null;
		else
			pform = platformname;
		
		Object task = null;
		
		Object cmRootImpl = getCmRootImpl();
		
		try 
		{
			Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			
			if (factory == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory.", getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			
			Object theCmd = cu.callMethodByReflection(factory, loader, "getTaskCreateCmd", new Class[] {clientSessionContextClass,String.class}, new Object[] {getClientSessionContext(), synopsis}); 			
			
			if (theCmd == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task command.", getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task command.");
			}
			
			cu.callMethodByReflection(theCmd, loader, "setResolver", new Class[] {String.class}, new Object[] {resolver});
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] {String.class}, new Object[] {releasename});						
			
			if(findIn.compareTo("Any") != 0)
				cu.callMethodByReflection(theCmd, loader, "setPriority", new Class[] {String.class}, new Object[] {findIn});															
			
			if(pform != null)
				cu.callMethodByReflection(theCmd, loader, "setPlatform", new Class[] {String.class}, new Object[] {pform});
			
			cu.callMethodByReflection(theCmd, loader, "setDescription", new Class[] {String.class}, new Object[] {synopsis1});
			
			if(subsystemname.compareTo("Any") != 0)
				cu.callMethodByReflection(theCmd, loader, "setSubsystem", new Class[] {String.class}, new Object[] {subsystemname});
			
			task = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			
			if (task == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task factory." + synopsis, getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			
			// The default pattern is the locale's short date and time style. Text in any other
			// form fails to parse.
			SimpleDateFormat dfmt = new SimpleDateFormat();
			Date dt = null;
			
			if(dfmt != null)
			{
				try
				{
					dt = dfmt.parse(estimateddate);
					
					if(dt != null)
					{
						// The estimated date and time are set on the created task, not on the
						// create command, so they come after execute.
						cu.callMethodByReflection(task, loader, "setEstimatedDate", new Class[] {clientSessionContextClass,Date.class}, new Object[] {getClientSessionContext(), dt});
					}
				}
				catch(ParseException ex)
				{
					ConnectionPlugin.traceMessage("createTask(): Cannot set estimated date-" + ex.toString(), getClass().getName());
				}
			}
			
			cu.callMethodByReflection(task, loader, "setEstimatedTime", new Class[] {clientSessionContextClass,String.class}, new Object[] {getClientSessionContext(), estimatedeffort});			
			
			// The display name is what callers receive as the task number.
			tasknumber = (String) cu.callMethodByReflection(task, loader, "getDisplayName", new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
			
			// Without change requests the method ends here, and the delimiter lookup never runs.
			if(crlist == null || crlist.size() <= 0)
				return tasknumber;
		}
		catch(CmsException e) 
		{
			// Create Task Failed
			ConnectionPlugin.traceMessage("createTask(): Cannot create Task. " + e.toString(), getClass().getName());
			throw e;
		}		
		
		//This is the case when Create Task with change request option is performed
		
		String dcmdelim = "";  
		
		try 
		{
			// The delimiter separates the database prefix from the change request number. With
			// delimiter "#", the entry "db1#42" gives createdin "db1" and the number "42".
			dcmdelim = getDcmDelimiter(); 
			
			if(dcmdelim == null)
				dcmdelim = "";
		}
		catch(CmsException e)
		{
			// Retrieving DCM Delimiter Failed
			throw e;		
		}
		
		if(task == null)
		{						
			// add message to logger					    
			ConnectionPlugin.traceMessage("createTask(): Task created but Cannot associated Change request to task. Unable to get task object.", getClass().getName());
			throw new CmsException("Task created but Cannot associated Change request to task. Unable to get task object.");
		}		
		
		for(int j = 0; j < crlist.size(); j++)
		{			
			String incrtext = (String)crlist.get(j);
			String createdin = "";
			
			int ind = incrtext.indexOf(dcmdelim);
			
			if(ind < 0)
			{
				// With no delimiter present, "probtrac" marks the entry as matching any created_in
				// value in the check below.
				createdin = "probtrac";
			}
			else
			{				
				createdin = incrtext.substring(0, ind);
				
				if(dcmdelim.length() > 0)
					incrtext = incrtext.substring(ind + 1);
			}
			
			try
			{					
				// The problem number is embedded as a quoted literal in the query string.
				String queryString = "problem_number='" + incrtext + "'";
					
				ArrayList<String> attrlist = new ArrayList<String>();
					
				attrlist.add("displayname");
				attrlist.add("created_in");
				attrlist.add("problem_number");
				attrlist.add("problem_synopsis");	
					
				Object crUtils = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);			 			
				List colist = (List) cu.callMethodByReflection(crUtils, loader, "queryObjects", new Class[] {clientSessionContextClass,String.class,Collection.class}, new Object[] {getClientSessionContext(), queryString, attrlist});
					
				// Missing change requests are traced and skipped; the task stays created.
				if(colist == null || colist.size() <= 0)			   
				{
					// Unable to get cr for associate to the task
					ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get controlled objects for " + incrtext + ". Continuing.", getClass().getName());
				}
				else
				{
					for (int l = 0; l < colist.size(); l++) 
					{
						Object crattrs = colist.get(l);

						if (crattrs == null) 
						{									   
							ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get change requests for " + incrtext + ". Continuing.", getClass().getName());
						}
						else
						{																								
							// The cached attributes hold only the names requested in attrlist.
							Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
							
							if(outattrlist == null || outattrlist.size() <= 0)			   
							{
								ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get change request attributes for " + incrtext + ". Continuing.", getClass().getName());
								continue;
							}							
							
							String crcreatedin = "";
							
							if(outattrlist.get("created_in") != null)
							{
								Object created_inAttr = outattrlist.get("created_in");								
								crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
							}
							
							// An entry whose created_in value cannot be read is skipped, not
							// treated as a failure.
							if(crcreatedin == null)
							{
								ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get change request attribute value for " + incrtext + ". Continuing.", getClass().getName());
								continue;
							}
							
							// A change request is related only if its created_in equals the prefix
							// taken from the entry, or if the entry had no prefix. If created_in
							// is absent, crcreatedin stays empty and only the "probtrac" case can
							// match.
							if ((createdin.compareTo("probtrac") == 0) || (createdin.compareTo(crcreatedin) == 0))
							{								
								Object cr = crattrs;
								// ASSOCIATED_TASK is a static field, so Field.get ignores its
								// argument. It is read through the loader's class so the value
								// fits the relateTask signature.
								Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");									
								cu.callMethodByReflection(cr, loader, "relateTask", new Class[] {clientSessionContextClass, taskClass, relationshipTypeClass}, new Object[] {getClientSessionContext(), task, f.get(relationshipTypeClass)});																																													
							}														
						}
					}
				}
			}
			catch(CmsException e)
			{
				// Any failure stops the remaining entries and propagates. The task already created
				// above is kept and not deleted.
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw e;
			} 
			catch (SecurityException e) 
			{
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				// Reflection failures are wrapped so callers only handle CmsException.
				throw new CmsException(e.getMessage(), e);			
			}
			catch (NoSuchFieldException e) 
			{				
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e); 
			}
			catch (IllegalArgumentException e) 
			{
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
			catch (IllegalAccessException e) 
			{
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}			
		}
		
		ConnectionPlugin.traceMessage("createTask(): " +  "Task created. " + "Returns-" + tasknumber, getClass().getName());
		return tasknumber;
	}
	
	/** Method for getting the task to be fixed for a CCMD Task object
	 * 
	 * @param conName
	 * @param fixTskID
	 * @param taskInstance
	 * @return String the id of the task to be fixed, or an empty string if there is none
	 */
	public String getFixedTask(String conName, String fixTskID, String taskInstance) throws CmsException, BlankPasswordException
	{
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
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}
		
		ArrayList<String> attrList = new ArrayList<String>();
		
		String queryString ="task_number='" + fixTskID + "'";
		
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");		
		  
		List tasklist = null;
		int i = 0;
		Object task = null;
		
		String taskName = "";
		
		Object cmRootImpl = getCmRootImpl();
		  		
		try
		{				
			  // The query filters on task_number only, so several instances can come back. The
			  // instance check below picks one.
			  Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			  Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);			   
			  cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			  
			  Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			  
			  tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[] {clientSessionContextClass,queryClass,Collection.class}, new Object[] {getClientSessionContext(), query, attrList});

			  if(tasklist == null || tasklist.size() <= 0)			   
			  {				 
				  ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve Task object. Possibly invalid Task ID." , getClass().getName());
				  // An empty result is an error here, unlike the change request lookups in
				  // createTask, which continue.
				  throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");		    	  
			  } 		
			  
			  for( i = 0; i < tasklist.size(); i++) 
			  {			    
				  Object taskattrs = tasklist.get(i);
				  
				  if (taskattrs == null)
				  {
					  ConnectionPlugin.traceMessage("getFixedTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", getClass().getName());
					  continue;
				  }
				  
				  Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams); 
				  
				  if(outattrlist == null || outattrlist.size() <= 0)			   
				  {  				    
					  //Cannot retrieve task attributes. 
					  ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task attributes. Continuing.", getClass().getName());			    	   
					  continue;
				  }		
				  
				  String taskinstance = "";
				  
				  if(outattrlist.get("instance") != null)
				  {
					  Object instanceAttr = outattrlist.get("instance");							
					  taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
				  }
				 			   			    		    	  			   			    			    	 
				  // A taskInstance of "probtrac" accepts the first returned task whatever its
				  // instance. taskInstance must be non-null.
				  if ((taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0))
				  {
					  task = taskattrs;
					  
					  if(task == null)
					  {				   
						  ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task object.", getClass().getName());
						  throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
					  }
					  break;
				  }
			  }
			  
			  if(task == null)
				  throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			  Object fixTask = task;
			  // attrList is reused so the fixed task is fetched with the same attributes as the
			  // query.
			  Object taskToBeFixed = cu.callMethodByReflection(fixTask, loader, "getFixedTask", new Class[] {clientSessionContextClass,Collection.class}, new Object[] {getClientSessionContext(), attrList});

			  // No fixed task is reported as an empty string, not as an error.
			  if(taskToBeFixed == null)
				  return "";			   			   
			  
			  taskName = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()}); 		    					    					   
		}
		catch(CmsException e)
		{
			// Get Fixed Task Failed
			ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task to be fixed." + e.toString(), getClass().getName());			
			throw e;			
		}
		
		return taskName;
	}

  public void removeFixTask(String connectionName, String fixTaskID,
      String taskInstance) throws CmsException, BlankPasswordException {
    // A null controller is treated as not logged in. Login failures are passed on unchanged to the
    // caller.
    if (controller == null) {
      try {
        login();
      } catch (CmsException e) {
        throw e;
      } catch (BlankPasswordException e) {
        throw e;
      }
    }
    String queryString = "";
    ArrayList<String> attrList = new ArrayList<String>();
    String dcmdelim = getDcmDelimiter();
    // A delimiter at index 0 counts as no delimiter (delimIndex > 0), so the whole ID is then
    // matched as a task number. The substring after delimIndex+1 skips exactly one character, so
    // this split assumes a one-character delimiter.
    int delimIndex = fixTaskID.indexOf(dcmdelim);
    if (delimIndex > 0) {
      String dbIdFixTask = fixTaskID.substring(0, delimIndex);
      String fixTaskNumber = fixTaskID.substring((delimIndex+1), fixTaskID.length());
      // With a delimiter of '#', the ID db1#42 gives: task_number='42' and created_in='db1'.
      queryString = "task_number=" + quoteQueryValue(fixTaskNumber) + " and created_in="
          + quoteQueryValue(dbIdFixTask);
    } else {
      // Without a database prefix, tasks with this number from any database may come back. The
      // loop below then picks among them by instance.
      queryString = "task_number=" + quoteQueryValue(fixTaskID);
    }
    attrList.clear();
    // The loops below read only the instance attribute of each row. The other two attribute names
    // are requested but not read here.
    attrList.add("displayname");
    attrList.add("instance");
    attrList.add("task_number");
    Object task = null;
    Object cmRootImpl = getCmRootImpl();
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams); 
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrList}); 

      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
          Object taskattrs = tasklist.get(i);
          // Null rows and rows without attributes are traced and skipped rather than failing the
          // whole lookup. An empty or null result list throws CmsException instead.
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "removeFixTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
          Map outattrlist = (Map)cu.callMethodByReflection(taskattrs,loader, "getCachedAttributes",noParams);

          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
              Object instanceAttr = outattrlist.get("instance");
              taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,"getValue",noParams);
            }
            // The instance name probtrac accepts the first row that has attributes, whatever its
            // instance. Otherwise the row's instance attribute must equal taskInstance exactly. A
            // row without that attribute compares as "", so it matches only an empty taskInstance.
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin
                    .traceMessage("removeFixTask(): Cannot retrieve task object.", getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "removeFixTask(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }

      if (task == null)
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      Object fixTask = task;
      // This detaches the fix relationship from the side of the fixing task.
      cu.callMethodByReflection(fixTask,loader,"removeFixedTask",
          new Class[] {clientSessionContextClass},
          new Object[] { getClientSessionContext()});

    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("removeFixTask(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }
 }

  /**
   * Returns false, with nothing changed, when the server says the task to be fixed cannot be
   * fixed. Returns true after setFixedTask succeeds. Each ID may carry a database prefix, parsed
   * as in removeFixTask.
   */
  public boolean assignTaskToFix(String connectionName, String fixTaskID,
      String taskToBeFixedID, String taskInstance) throws CmsException, BlankPasswordException {

    if (controller == null) {
      try {
        login();
      } catch (CmsException e) {
        throw e;
      } catch (BlankPasswordException e) {
        throw e;
      }
    }
    String dcmdelim = getDcmDelimiter();
    ArrayList<String> attrList = new ArrayList<String>();
    Object task = null;
    // The task to be fixed is looked up first. Its canBeFixed check must pass before the fix task
    // is even queried.
    int delimIndex = taskToBeFixedID.indexOf(dcmdelim);
    String queryString = "";
    if (delimIndex > 0) {
      String dbIdTaskToBeFixed = taskToBeFixedID.substring(0, delimIndex);
      String taskToBeFixedNumber = taskToBeFixedID.substring((delimIndex+1), taskToBeFixedID.length());
      queryString = "task_number=" + quoteQueryValue(taskToBeFixedNumber) + " and created_in="
          + quoteQueryValue(dbIdTaskToBeFixed);
    } else {
      queryString = "task_number=" + quoteQueryValue(taskToBeFixedID);
    }
    attrList.clear();
    attrList.add("displayname");
    attrList.add("instance");
    attrList.add("task_number");
    Object cmRootImpl = getCmRootImpl();
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams);
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrList}); 
	
      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
          Object taskattrs = tasklist.get(i);
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
          Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,loader,"getCachedAttributes",noParams); 
	
          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
	      Object instanceAttr = outattrlist.get("instance");
	      taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,"getValue",noParams);
            }
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin.traceMessage(
                    "assignTaskToFix(): Cannot retrieve task object.", getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }

    Object taskToBeFixed = task;
    boolean taskCanBeFixed = true;
    try {
    	if (taskToBeFixed == null)
    		throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
    	// The cast unboxes the reflective result to boolean.
    	taskCanBeFixed = (Boolean)cu.callMethodByReflection(taskToBeFixed,loader,"canBeFixed",
    			new Class[] {clientSessionContextClass},
    		    new Object[] { getClientSessionContext()});
    	
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }

    if (!taskCanBeFixed) {
      return false;
    }

    // queryString and attrList are reused from the first lookup. Only the query string changes, so
    // the same three attributes are requested again.
    task = null;
    delimIndex = fixTaskID.indexOf(dcmdelim);
    if (delimIndex > 0) {
      String dbIdFixTask = fixTaskID.substring(0, delimIndex);
      String fixTaskNumber = fixTaskID.substring((delimIndex+1), fixTaskID.length());
      queryString = "task_number=" + quoteQueryValue(fixTaskNumber) + " and created_in="
          + quoteQueryValue(dbIdFixTask);
    } else {
      queryString = "task_number=" + quoteQueryValue(fixTaskID);
    }
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams);
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      // The query is rebuilt from cmRootImpl rather than reusing the earlier query object.
      // setQueryString is applied to a fresh query.
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrList}); 

      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
	  Object taskattrs = tasklist.get(i);
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
	  Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,loader,"getCachedAttributes",noParams); 

          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
	      Object instanceAttr = outattrlist.get("instance");

	      taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,"getValue",noParams);
            }
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin.traceMessage(
                    "assignTaskToFix(): Cannot retrieve task object.", getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }
      if (task == null)
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");

    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }

    // task now holds the fix task. taskToBeFixed still holds the first lookup's result, so the two
    // roles must not be swapped.
    Object fixTask = task;
    try {
    	// The relationship is set on the fix task, with the task being fixed as its argument.
    	cu.callMethodByReflection(fixTask,loader,"setFixedTask",
    			new Class[] {clientSessionContextClass, taskClass},
		    new Object[] { getClientSessionContext(), taskToBeFixed});
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot Cannot assign task to be fixed." + e.toString(),
          getClass().getName());
      throw e;
    }
    return true;
  }

  /**
   * Returns a description of the relationship created, or "" when no relationship was made. The
   * incoming problemsynopsis appears only in the trace line. It is then cleared and refilled from
   * the change request's problem_synopsis attribute.
   */
  public String relateTaskAndCR(String taskNumber, String taskInstance,
      String crNumber, String crInstance, String problemsynopsis) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("relateTaskAndCR(): Task number-" + taskNumber + ", Task Instance-" + taskInstance
        + ", CR Number-" + crNumber + ". CR Instance-" + crInstance + ", Problem Synopsis-" + problemsynopsis,
        getClass().getName());
    String out = "";
    problemsynopsis = "";
    if (controller == null) {
      try {
        login();
      } catch (CmsException e) {
        throw e;
      } catch (BlankPasswordException e) {
        throw e;
      }
    }
    // A change request number carries no database prefix here. Instead, rows are told apart by
    // their created_in attribute against crInstance.
    String queryString = "problem_number=" + quoteQueryValue(crNumber);
    ArrayList<String> attrlist = new ArrayList<String>();
    attrlist.add("displayname");
    attrlist.add("created_in");
    attrlist.add("problem_number");
    attrlist.add("problem_synopsis");
    Object crattrs = null;
    Object cmRootImpl = getCmRootImpl();
    Object cr = null;
    try {
      Object crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
      List colist = (List) cu.callMethodByReflection(crf,loader,
	  "queryObjects",
	  new Class[] {clientSessionContextClass, String.class, Collection.class},
	  new Object[] {getClientSessionContext(), queryString, attrlist});

      if (colist != null && colist.size() > 0) {
        for (int i = 0; i < colist.size(); i++) {
          crattrs = colist.get(i);
          if (crattrs == null) {
            ConnectionPlugin.traceMessage(
                "relateTaskAndCR(): Unable to get queried change request objects. Continuing.", getClass().getName());
            continue;
          }
          Map outattrlist = (Map) cu.callMethodByReflection(crattrs,loader,"getCachedAttributes",noParams);  
          if (outattrlist != null && outattrlist.size() > 0) {
            String crcreatedin = "";
            if (outattrlist.get("created_in") != null) {
              Object created_inAttr = outattrlist.get("created_in");
	      
	      crcreatedin = (String)cu.callMethodByReflection(created_inAttr,loader,	"getValue",noParams);
            }
            // Unlike the task match, the change request's instance is read from created_in, not
            // from an instance attribute. probtrac again accepts the first row that has
            // attributes.
            if (crInstance.compareTo("probtrac") == 0
                || crInstance.compareTo(crcreatedin) == 0) {
              cr = crattrs;
              // This assumes problem_synopsis was returned for the row, since it is requested in
              // attrlist above.
              Object synopsisAttr = outattrlist.get("problem_synopsis");
	      problemsynopsis = (String)cu.callMethodByReflection(synopsisAttr,loader,	"getValue",noParams);
              if (cr == null) {
                ConnectionPlugin.traceMessage(
                    "relateTaskAndCR(): Cannot identify Change Request object. Possibly invalid Change Request ID.",
                    getClass().getName());
                throw new CmsException("Cannot identify Change Request object. Possibly invalid Change Request ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "relateTaskAndCR(): Unable to get queried change request attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin.traceMessage(
            "relateTaskAndCR(): Unable to query change request details. ",
            getClass().getName());
        throw new CmsException("Unable to get change request details.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Failed to relate CR and Task. " + e.toString(),
          getClass().getName());
      throw e;
    }

    // The task number is quoted whole, with no database-prefix split as in the fix-task methods.
    // The choice among tasks rests on taskInstance alone.
    queryString = "task_number=" + quoteQueryValue(taskNumber);
    // attrlist is reused from the change request query, so it must be cleared before the task
    // attributes are added.
    attrlist.clear();
    attrlist.add("displayname");
    attrlist.add("instance");
    attrlist.add("task_number");
    Object task = null;
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams); 
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrlist});

      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
          Object taskattrs = tasklist.get(i);
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "relateTaskAndCR(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
          Map outattrlist = (Map)cu.callMethodByReflection(taskattrs,loader,"getCachedAttributes",noParams);
          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
              Object instanceAttr = outattrlist.get("instance");

	      taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,	"getValue",noParams);
            }
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin.traceMessage(
                    "relateTaskAndCR(): Cannot retrieve task object.",
                    
                    getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              // cr stays null when no change request row matched. The loop then only traces and
              // breaks, and out stays "".
              if (cr != null) {

        	// ASSOCIATED_TASK is a static constant of the relationship type class
        	Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
				
	      	cu.callMethodByReflection(cr,loader,"relateTask",
	      			new Class[] {clientSessionContextClass, taskClass, relationshipTypeClass},
	      			new Object[] {getClientSessionContext(), task, f.get(relationshipTypeClass)});
	      	
				out = "Created associated_task relationship from Change Request '" + crNumber
				+ "' to task '" + taskNumber + "'";
				
				ConnectionPlugin.traceMessage("relateTaskAndCR(): "+out, getClass().getName());

              } else {
                ConnectionPlugin.traceMessage(
                    "relateTaskAndCR(): Cannot relate task and object. Null change request. ", getClass().getName());
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "relateTaskAndCR(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "relateTaskAndCR(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage(
          "relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), getClass()
              .getName());
      throw e;
    } catch (SecurityException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), getClass().getName());
      throw new CmsException(e.getMessage(), e);
    } catch (NoSuchFieldException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), 
          getClass().getName()); 
      throw new CmsException(e.getMessage(), e);
    } catch (IllegalArgumentException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), 
          getClass().getName()); 
      throw new CmsException(e.getMessage(), e);
    } catch (IllegalAccessException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), 
          getClass().getName()); 
      throw new CmsException(e.getMessage(), e);
    }

    ConnectionPlugin.traceMessage("relateTaskAndCR(): Returns-" + out, getClass().getName());
    return out;

  }

  /**
   * A value is rejected if it holds a single quote, because it is wrapped in single quotes and the
   * quote would end the literal early. Example: 42 becomes '42', while O'Neil throws CmsException.
   */
  private String quoteQueryValue(String value) throws CmsException {
    if (value != null && value.indexOf('\'') >= 0) {
      throw new CmsException("Invalid value in query: " + value);
    }
    return "'" + value + "'";
  }

	// Session controller; null until login() has been called

	// Classes loaded through the session's class loader, used as
	// parameter types for the reflective calls.

	/**
	 * Unrelates a task and a Change Request.
	 * 
	 * @param taskNumber
	 * @param taskInstance
	 * @param crNumber
	 * @param crInstance
	 * @return displayname of a relation "Deleted associated_task relationship
	 *         from Change Request 'xxxx#1' to task 'mmmm#1'"
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String unRelateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance) throws CmsException,
			BlankPasswordException {

		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task number-"
				+ taskNumber + ", Task Instance-" + taskInstance
				+ ", CR Number-" + crNumber + ". CR Instance-" + crInstance,
				getClass().getName());
		String out = "";
		// Quoting runs before login, so a CR number containing a single quote is rejected without
		// opening a session.
		String queryString = "problem_number=" + quoteQueryValue(crNumber);

		// The first call on this object opens the session. Both login exceptions reach the caller
		// unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Create attribute list
		List<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");

		// Get the CR object
		Object cmRootImpl = getCmRootImpl();
		// This local instance shadows the Class field of the same name. The later queryUtils and
		// controlledObjectUtils calls run on this instance, while the CR factory comes from
		// getCrRootImpl().
		Object cr = null;

		try {
			// Get Change Request factory
			Object crf = cu.callMethodByReflection(getCrRootImpl(), loader,
					"changeRequestUtils", noParams);

			// Query for the specified CR
			Class<?>[] paramTypes3 = new Class[] { clientSessionContextClass,
					String.class, Collection.class };
			Object[] args3 = new Object[] { getClientSessionContext(),
					queryString, attrlist };

			@SuppressWarnings("unchecked")
			List<Object> colist = (List<Object>) cu.callMethodByReflection(crf,
					loader, "queryObjects", paramTypes3, args3);

			// An empty or null result means the CR number matched nothing. That is an error,
			// unlike the unmatched-instance case, which falls through with cr still null.
			if (colist != null && colist.size() > 0) {
				for (int i = 0; i < colist.size(); i++) {

					Object crattrs = colist.get(i);
					if (crattrs == null) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Continuing.",
										getClass().getName());
						continue;
					}
					// Read the cached attributes of
					// ControlledObjectWithAttributes.

					@SuppressWarnings("unchecked")
					Map<String, Object> outattrlist = (Map<String, Object>) cu
							.callMethodByReflection(crattrs, loader,
									"getCachedAttributes", noParams);
					if (outattrlist == null || outattrlist.size() <= 0) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get Attributes. Continuing.",
										getClass().getName());
						continue;
					}
					String crcreatedin = "";
					if (outattrlist.get("created_in") != null) {
						Object createdInAttr = outattrlist.get("created_in");
						crcreatedin = (String) cu.callMethodByReflection(
								createdInAttr, loader, "getValue", noParams);
					}
					// Matching rule: a crInstance of "probtrac" takes the first CR whose
					// attributes could be read. Any other value must equal the CR's created_in
					// exactly. A null crInstance throws NullPointerException here. If nothing
					// matches, cr stays null and no exception is raised at this point.
					if (crInstance.compareTo("probtrac") == 0
							|| crInstance.compareTo(crcreatedin) == 0) {
						cr = crattrs;
						if (cr == null) {
							ConnectionPlugin.traceMessage(
									"unRelateTaskAndCR(): Cannot get Change Request object",
									getClass().getName());
							throw new CmsException(
									"Cannot get Change Request object");
						}
						break;
					}
				}

			} else {
				ConnectionPlugin
						.traceMessage(
								"unRelateTaskAndCR(): Cannot query for Change Request. Invalid Change Request ID.",
								getClass().getName());
				throw new CmsException(
						"Cannot query for Change Request. Invalid Change Request ID.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): " + e.toString(), getClass().getName());
			throw e;

		}

		// Now let's find the task

		queryString = "task_number=" + quoteQueryValue(taskNumber);
		// Create attribute list

		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");

		// Get the task object
		Object task = null;

		try {

			// Querying the given taskNumber
			// to get the actual task object.
			// Query for the task object.

			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);

			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);

			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);

			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);

			Class<?>[] paramTypes2 = new Class[] { clientSessionContextClass,
					queryClass, Collection.class };

			// Calling query method in ControlledObjectUtils by reflection
			// on returned CmRootImpl object.
			Object[] args2 = new Object[] { getClientSessionContext(), query,
					attrlist };

			@SuppressWarnings("unchecked")
			List<Object> tasklist = (List<Object>) cu.callMethodByReflection(
					cobjUtils, loader, "query", paramTypes2, args2);
			if (tasklist != null && tasklist.size() > 0) {
				for (int i = 0; i < tasklist.size(); i++) {

					Object taskattrs = tasklist.get(i);
					if (taskattrs == null) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. "
												+ "Invalid task ID. Continuing.",
										getClass().getName());
						continue;
					}
					// Read the cached attributes of
					// ControlledObjectWithAttributes.

					@SuppressWarnings("unchecked")
					Map<String, Object> outattrlist = (Map<String, Object>) cu
							.callMethodByReflection(taskattrs, loader,
									"getCachedAttributes", noParams);

					if (outattrlist == null || outattrlist.size() <= 0) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get Attributes. "
												+ "Invalid task ID. Continuing.",
										getClass().getName());
						continue;
					}

					String taskinstance = "";
					if (outattrlist.get("instance") != null) {
						Object instanceAttr = outattrlist.get("instance");
						taskinstance = (String) cu.callMethodByReflection(
								instanceAttr, loader, "getValue", noParams);
					}
					// A taskInstance of "probtrac" accepts the first task with readable
					// attributes. Otherwise the task's instance attribute must equal taskInstance
					// exactly.
					if (taskInstance.compareTo("probtrac") == 0
							|| taskInstance.compareTo(taskinstance) == 0) {
						// Found the task
						task = taskattrs;
						if (task == null) {
							ConnectionPlugin
									.traceMessage(
											"unRelateTaskAndCR(): Cannot get task object. "
													+ "Invalid task ID.",
											getClass().getName());
							throw new CmsException(
									"Cannot retrieve Task object. Invalid task ID.");

						}
						// When no CR matched above, nothing is unrelated and the method returns
						// the empty string rather than throwing. The same happens when the task
						// list is non-empty but no entry matches taskInstance.
						if (cr != null) {
							// Get the ASSOCIATED_TASK field using reflection
							// and invoke unrelateTask on cr with task and
							// that relationship type.

							Field f = relationshipTypeClass
									.getDeclaredField("ASSOCIATED_TASK");

							Class<?>[] paramCRUNRELATETypes = new Class[] {
									clientSessionContextClass, taskClass,
									relationshipTypeClass };

							Object[] argsCRUNRELATE = new Object[] {
									getClientSessionContext(), task,
									f.get(relationshipTypeClass) };

							cu.callMethodByReflection(cr, loader,
									"unrelateTask", paramCRUNRELATETypes,
									argsCRUNRELATE);

							// This text is the method's return value on success. It quotes the
							// numbers as passed in, without instances.
							out = "Deleted  associated_task relationship from Change Request '"
									+ crNumber
									+ "' to task '"
									+ taskNumber
									+ "'";
							ConnectionPlugin
									.traceMessage(
											"unRelateTaskAndCR(): Task and Change Request are unrelated.",
											getClass().getName());
						} else {
							ConnectionPlugin
									.traceMessage(
											"unRelateTaskAndCR(): Cannot get unrelated task "
													+ "and change request. Null change request.",
											getClass().getName());
						}
						break;
					}
				}

			} else {
				ConnectionPlugin
						.traceMessage(
								"unRelateTaskAndCR(): Cannot get Task object. Invalid task ID.",
								getClass().getName());
				throw new CmsException(
						"Cannot get Task object. Invalid task ID.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		}
		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Returns-" + out,
				getClass().getName());
		return out;
	}

	/**
	 * Retrieves a Task Resolver from a task.
	 * 
	 * @param taskNumber
	 * @param taskInstance
	 * @return a string representing the resolver associated with the task
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public String getTaskResolver(String taskNumber, String taskInstance)
			throws BlankPasswordException, CmsException {

		String resolver = "";
		ConnectionPlugin.traceMessage("getTaskResolver(): Task Number-"
				+ taskNumber + ", Task Instance-" + taskInstance,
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

		// Get the task object
		Object object = null;

		// Extract the required information by task object
		Object cmRootImpl = getCmRootImpl();
		try {
			// Get Task factory
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null class factory.",
						getClass().getName());
				throw new CmsException(
						"Can't get task resolver. Null Task factory.");
			}

			// Get the specified task
			Class<?>[] paramTypes2 = new Class[] { clientSessionContextClass,
					String.class, String.class, Collection.class };
			// A null attribute spec is passed to getTask. No attributes are requested up front.
			Object[] args2 = new Object[] { getClientSessionContext(),
					taskNumber, taskInstance, null };

			object = cu.callMethodByReflection(factory, loader, "getTask",
					paramTypes2, args2);
			if (object == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task object.",
						getClass().getName());
				throw new CmsException(
						"Can't get task resolver. Null Task object.");
			}
			Object task = object;
			// Get the task resolver
			Class<?>[] paramTypes3 = new Class[] { clientSessionContextClass };
			Object[] args3 = new Object[] { getClientSessionContext() };

			resolver = (String) cu.callMethodByReflection(task, loader,
					"getResolver", paramTypes3, args3);

			// Only a null resolver is an error. An empty string is returned as is.
			if (resolver == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task resolver.",
						getClass().getName());
				throw new CmsException(
						"Can't get task resolver. Null task resolver.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getTaskResolver(): " + e.toString(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getTaskResolver(): Returns-" + resolver,
				getClass().getName());
		return resolver;
	}

	/**
	 * Update the task data.
	 * 
	 * @param taskNumber
	 * @param taskInstance
	 * @param synopsis
	 * @param resolver
	 * @param release
	 * @param priority
	 * @param subsystem
	 * @param platform
	 * @param estimatedeffort
	 * @param estimateddate
	 * @param comments
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void updateTask(String taskNumber, String taskInstance,
			String synopsis, String resolver, String release, String priority,
			String subsystem, String platform, String estimatedeffort,
			Date estimateddate, String comments) throws CmsException,
			BlankPasswordException {
		// The two trace branches differ only in the date. This keeps toString() from being called
		// on a null date.
		if (estimateddate != null) {

			ConnectionPlugin.traceMessage("updateTask(): Task Number-"
					+ taskNumber + ", Task Instance-" + taskInstance
					+ ", Synopsis-" + synopsis + ", Resolver-" + resolver
					+ ", Release-" + release + ", Priority-" + priority
					+ ", Subsystem-" + subsystem + ", Platform-" + platform
					+ ", Estimated Effort-" + estimatedeffort + ", Date-"
					+ estimateddate.toString() + ", Comments-" + comments,
					getClass().getName());
		} else {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-"
					+ taskNumber + ", Task Instance-" + taskInstance
					+ ", Synopsis-" + synopsis + ", Resolver-" + resolver
					+ ", Release-" + release + ", Priority-" + priority
					+ ", Subsystem-" + subsystem + ", Platform-" + platform
					+ ", Estimated Effort-" + estimatedeffort + ", Date-"
					+ ", Comments-" + comments, getClass().getName());
		}

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Get the task object
		Object object = null;

		// Update the task
		try {

			// Query the task object by task number in taskInstance
			// Get taskUtils factory

			Object cmRootImpl = getCmRootImpl();
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task util",
								getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task util");
			}

			// Now get the Task object
			// TaskUtilsImpl.getTask(ClientSessionContext cSC,String taskNumber,
			// String taskInstance,Collection attrSpec)
			Class<?>[] paramTypes2 = new Class[] { clientSessionContextClass,
					String.class, String.class, Collection.class };
			Object[] args2 = new Object[] { getClientSessionContext(),
					taskNumber, taskInstance, null };

			object = cu.callMethodByReflection(factory, loader, "getTask",
					paramTypes2, args2);
			if (object == null) {
				ConnectionPlugin.traceMessage(
						"updateTask(): Cannot update task. Null task object",
						getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task object");
			}
			Object task = object;
			// The task object comes from a different class loader, so all
			// its data is updated through reflection.

			if (task == null) {
				ConnectionPlugin.traceMessage(
						"updateTask(): Cannot update task. Null task.",
						getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task.");

			}

			// Each field is set by its own reflective call in this order. If one fails, the
			// setters before it have already been invoked on the task.
			Class<?>[] paramTypes3 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args3 = new Object[] { getClientSessionContext(),
					comments };

			// The comments argument is stored as the task description.
			cu.callMethodByReflection(task, loader, "setDescription",
					paramTypes3, args3);

			Class<?>[] paramTypes5 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args5 = new Object[] { getClientSessionContext(),
					subsystem };

			cu.callMethodByReflection(task, loader, "setSubsystem",
					paramTypes5, args5);

			Class<?>[] paramTypes36 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args36 = new Object[] { getClientSessionContext(),
					priority };

			cu.callMethodByReflection(task, loader, "setPriority",
					paramTypes36, args36);

			Class<?>[] paramTypes8 = new Class[] { clientSessionContextClass, };
			Object[] args8 = new Object[] { getClientSessionContext() };

			String curresolver = (String) cu.callMethodByReflection(task,
					loader, "getResolver", paramTypes8, args8);

			// A null resolver from the task, or a null resolver argument, fails here with
			// NullPointerException. Only the stored value is trimmed. The argument is compared as
			// given and case-sensitively, so " bob" differs from "bob" and triggers a write.
			curresolver = curresolver.trim();
			// The resolver attribute is written only when it differs from the current value, so an
			// unchanged resolver costs no setAttribute call.
			if (resolver.compareTo(curresolver) != 0) {
				String attname = "resolver";
				Object resolverAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", attname, "string", resolver);
				// The parameter type is the superclass of the built attribute's runtime class, not
				// the class itself. The method lookup goes by these types, so it has to match the
				// type that setAttribute declares, not the concrete type that buildAttribute
				// returns.
				Class<?>[] paramTypes7 = new Class[] {
						clientSessionContextClass,
						resolverAttr.getClass().getSuperclass() };
				Object[] args7 = new Object[] { getClientSessionContext(),
						resolverAttr };

				cu.callMethodByReflection(task, loader, "setAttribute",
						paramTypes7, args7);
			}
			Class<?>[] paramTypes41 = new Class[] { clientSessionContextClass,
					String.class };
			// Estimated effort is passed through as a string. No number parsing happens here.
			Object[] args41 = new Object[] { getClientSessionContext(),
					estimatedeffort };
			cu.callMethodByReflection(task, loader, "setEstimatedTime",
					paramTypes41, args41);

			Class<?>[] paramTypes42 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args42 = new Object[] { getClientSessionContext(),
					synopsis };
			cu.callMethodByReflection(task, loader, "setSynopsis", paramTypes42,
					args42);

			// "Any" deletes the platform attribute instead of storing the word. A null platform
			// throws NullPointerException, and by then the earlier setters have already been
			// invoked on the task.
			if (platform.compareTo("Any") != 0) {
				String attn = "platform";
				Object platformAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", attn, "string", platform);
				Class<?>[] paramTypes43 = new Class[] {
						clientSessionContextClass,
						platformAttr.getClass().getSuperclass() };
				Object[] args43 = new Object[] { getClientSessionContext(),
						platformAttr };
				cu.callMethodByReflection(task, loader, "setAttribute",
						paramTypes43, args43);
			} else {
				Class<?>[] paramTypes44 = new Class[] {
						clientSessionContextClass, String.class };
				Object[] args44 = new Object[] { getClientSessionContext(),
						"platform" };
				cu.callMethodByReflection(task, loader, "deleteAttribute",
						paramTypes44, args44);
			}

			// Same rule as platform: "Any" deletes the release attribute, and any other value is
			// stored as a string attribute.
			if (release.compareTo("Any") != 0) {
				String attn = "release";
				Object releaseAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", attn, "string", release);
				Class<?>[] paramTypes45 = new Class[] {
						clientSessionContextClass,
						releaseAttr.getClass().getSuperclass() };
				Object[] args45 = new Object[] { getClientSessionContext(),
						releaseAttr };
				cu.callMethodByReflection(task, loader, "setAttribute",
						paramTypes45, args45);
			} else {
				Class<?>[] paramTypes46 = new Class[] {
						clientSessionContextClass, String.class };
				Object[] args46 = new Object[] { getClientSessionContext(),
						"release" };
				cu.callMethodByReflection(task, loader, "deleteAttribute",
						paramTypes46, args46);
			}

			// A null estimated date removes est_completion_date. Otherwise the date is set
			// directly.
			if (estimateddate != null) {
				Class<?>[] paramTypes47 = new Class[] {
						clientSessionContextClass, Date.class };
				Object[] args47 = new Object[] { getClientSessionContext(),
						estimateddate };

				cu.callMethodByReflection(task, loader, "setEstimatedDate",
						paramTypes47, args47);
			} else {
				Class<?>[] paramTypes48 = new Class[] {
						clientSessionContextClass, String.class };
				Object[] args48 = new Object[] { getClientSessionContext(),
						"est_completion_date" };
				cu.callMethodByReflection(task, loader, "deleteAttribute",
						paramTypes48, args48);
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"updateTask(): Cannot update task." + e.toString(),
					getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("updateTask(): Returns-",
				getClass().getName());
	}

    // CM controller; login() is called while it is null
    
    @Override
    public void createWA(String fourPartName) throws
            com.torlavex.synergy.integration.util.common.CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("createWA(): Four Part Name-" + fourPartName,
                getClass().getName());
        // The first call logs in while controller is null; any CmsException or
        // BlankPasswordException from login() reaches the caller unchanged, and the same pattern
        // opens every query method.
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        String name = getName(fourPartName);
        String version = getVersion(fourPartName);
        String type = getCVType(fourPartName);
        String instance = getInstance(fourPartName);
        String[] queryAttrs = new String[]{"name", "version", "type", "instance"};
        Object fac = null;
        Object cmRootImpl = getCmRootImpl();
        try {
            fac = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
            if (fac == null) {
                ConnectionPlugin.traceMessage("createWA(): Cannot get ControlledObjectUtils object. Null ControlledObjectUtils object.", getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
            throw e;
        }
        Object objWithAttrs = null;
        try {
            objWithAttrs = cu.callMethodByReflection(fac,
                    loader,
                    "identify",
                    new Class[]{clientSessionContextClass, String.class, String.class, String.class, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), name, type, version, instance, Arrays.asList(queryAttrs)});
            if (objWithAttrs == null) {
                ConnectionPlugin.traceMessage("createWA(): Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.", getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
            throw e;
        }
        Object theProject = objWithAttrs;
        Object props = null;
        try {
            props = cu.callMethodByReflection(theProject,
                    loader,
                    "getWorkAreaProperties",
                    new Class[]{clientSessionContextClass},
                    new Object[]{getClientSessionContext()});
            if (props == null) {
                ConnectionPlugin.traceMessage("createWA(): Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.", getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
            throw e;
        }
        // The reflective result is unboxed to a primitive, so a null return here ends in a
        // NullPointerException rather than a CmsException.
        boolean maintainWA = (boolean) cu.callMethodByReflection(props, loader, "getMaintainWorkArea", noParams);
        // A work area that is already maintained is brought in line with the database by resolving
        // its conflicts; otherwise maintenance is switched on and saved, and no conflict check
        // runs.
        if (maintainWA) {
            Object waConfCmd = null;
            try {
                waConfCmd = cu.callMethodByReflection(theProject,
                        loader,
                        "getProjectGetWorkAreaConflictsCmd",
                        getClientSessionContext());
                if (waConfCmd == null) {
                    ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Nulll Project.GetWorkAreaConflictsCmd object.", getClass().getName());
                    throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object."
                            + "Nulll Project.GetWorkAreaConflictsCmd object.");
                }
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            }
            // These flags must be set before execute() below, so that missing and uncontrolled
            // files are reported, including those in subprojects reached by recursion.
            cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});
            cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});
            cu.callMethodByReflection(waConfCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{true});
            Object waConfList = null;
            try {
                waConfList = cu.callMethodByReflection(waConfCmd,
                        loader,
                        "execute",
                        noParams);
                if (waConfList == null) {
                    ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Nulll WorkAreaConflictList object.", getClass().getName());
                    throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get WorkAreaConflictList object."
                            + "Nulll WorkAreaConflictList object.");
                }
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            }
            // An empty conflict list means no resolve command runs, and the method returns without
            // changing the work area.
            List conflictList = (List) waConfList;
            try {
                if ((conflictList != null) && (!conflictList.isEmpty())) {
                    for (int i = 0; i < conflictList.size(); i++) {
                        Object waConf = conflictList.get(i);
                        // Resolve each conflict by updating the work area from the database
                        Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
                        Object waConfResolveCmd = cu.callMethodByReflection(waConf,
                                loader,
                                "getWorkAreaConflictResolveCmd",
                                new Class[]{clientSessionContextClass, workAreaConflictResolutionStrategyClass},
                                new Object[]{getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass)});
                        cu.callMethodByReflection(waConfResolveCmd,
                                loader,
                                "execute",
                                noParams);
                    }
                }
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            } catch (IllegalAccessException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException(e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException(e.getMessage(), e);
            }
        } else {
            // The flag is set on props before props is handed to the command below; reversing the
            // two steps would save the old setting.
            cu.callMethodByReflection(props, loader, "setMaintainWorkArea", true);
            try {
                Object cmd = cu.callMethodByReflection(theProject,
                        loader,
                        "getProjectSetWorkAreaPropertiesCmd",
                        getClientSessionContext(), props);
                cu.callMethodByReflection(cmd,
                        loader,
                        "execute",
                        noParams);
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            }
        }
        ConnectionPlugin.traceMessage("createWA(): Returns-", getClass().getName());
    }
    
    @Override
    public String[] taskQuery(String qString, ArrayList<String> attrlist,
            String formatter) throws com.torlavex.synergy.integration.util.common.CmsException,
            BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("taskQuery(): Query String-" + qString
                + ", Attributes List-" + attrlist.toString()
                + ", Format String-" + formatter,
                getClass().getName());
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        ArrayList<String> results = new ArrayList<String>();
        List queryResults = null;
        Object cmRootImpl = getCmRootImpl();
        try {
            Object tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
            queryResults = (List) cu.callMethodByReflection(tf,
                    loader,
                    "queryTasks",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), qString, attrlist});
            if ((queryResults == null) || (queryResults.size() <= 0)) {
                ConnectionPlugin.traceMessage
                        ("taskQuery(): Null problem list. There are no tasks matching the required criteria.",
                        getClass().getName());
                ConnectionPlugin.traceMessage
                        ("taskQuery(): Returns-null string array.",
                        getClass().getName());
                // An empty result gives a zero-length array, never null, even though the trace
                // says null.
                return new String[results.size()];
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("taskQuery(): " + e.toString(), getClass().getName());
            throw e;
        }
        for (int i = 0; i < queryResults.size(); i++) {
            Object obj = queryResults.get(i);
            if (obj == null) {
                ConnectionPlugin.traceMessage
                        ("taskQuery(): Null ObjectWithAttributes object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("taskQuery(): Null ObjectWithAttributes object.");
            }
            String resultline = "";
            // Cached attributes are fetched again for each requested name. When the map is null,
            // that column adds neither a value nor a separator.
            for (int j = 0; j < attrlist.size(); j++) {
                Map attrs = (Map) cu.callMethodByReflection
                        (obj,
                        loader,
                        "getCachedAttributes",
                        noParams);
                if (attrs != null) {
                    Object myAttribute = attrs.get(attrlist.get(j));
                    String value = "";
                    if (myAttribute != null) {
                        // Format the value by its base type
                        String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
                        // The base type must be non-null here, since compareTo is called on it.
                        if (str.compareTo("time") == 0) {
                            Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
                            // Dates use the default pattern and locale of SimpleDateFormat, so the
                            // text varies with the JVM locale.
                            SimpleDateFormat fmt = new SimpleDateFormat();
                            if (dt != null) {
                                value = fmt.format(dt);
                            } else {
                                value = "";
                            }
                        } else if (str.compareTo("boolean") == 0) {
                            // getValue must not return null for a boolean, as toString is called
                            // on it; any text other than "true" becomes "FALSE".
                            String str2 = cu.callMethodByReflection(myAttribute, loader, "getValue", noParams).toString();
                            if (str2.compareTo("true") == 0) {
                                value = "TRUE";
                            } else {
                                value = "FALSE";

                            }
                        } else {
                            value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
                        }
                    }
                    // A separator is added only after the line holds text, so leading empty values
                    // vanish and shift later columns left. With "|" and values "", "A", "B" the
                    // line is "A|B", while "A", "", "B" gives "A||B".
                    if (resultline.length() > 0) {
                        resultline += formatter + value;
                    } else {
                        resultline = value;
                    }
                }
            }
            results.add(resultline);
        }
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage
                ("taskQuery(): Returns-" + retVal.toString(),
                getClass().getName());
        return retVal;
    }
    
    @Override
    public String[] problemQuery(String qString, ArrayList<String> attrlist,
            String formatter) throws com.torlavex.synergy.integration.util.common.CmsException,
            BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("problemQuery(): Query String-" + qString
                + ", Attributes List-" + attrlist.toString()
                + ", Format String-" + formatter, getClass().getName());
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        ArrayList<String> results = new ArrayList<String>();
        try {
            Object coutil = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
            if (coutil == null) {
                ConnectionPlugin.traceMessage
                        ("problemQuery(): Cannot query problem. Null ControlledObjectUtils object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Cannot query proble. Null ControlledObjectUtils object.");
            }
            // The value returned by changeRequestUtils is not kept; the query runs through coutil.
            cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
            List problist = (List) cu.callMethodByReflection(coutil,
                    loader,
                    "queryObjects",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), qString, attrlist});
            if ((problist == null) || (problist.size() <= 0)) {
                ConnectionPlugin.traceMessage
                        ("problemQuery(): Null problem list. There are no problems matching the required criteria.",
                        getClass().getName());
                ConnectionPlugin.traceMessage
                        ("problemQuery(): Returns-null string array.",
                        getClass().getName());
                return new String[results.size()];
            }
            // Null records and records with an empty or null attribute map add no line, so the
            // result can have fewer entries than the query returned.
            for (int l = 0; l < problist.size(); l++) {
                Object crattrs = problist.get(l);
                if (crattrs != null) {
                    Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
                    if ((outattrlist != null) && (outattrlist.size() > 0)) {
                        String resultline = "";
                        for (int j = 0; j < attrlist.size(); j++) {
                            Object crattr = outattrlist.get(attrlist.get(j));
                            // Attributes missing from the map are skipped with no separator, so
                            // positions in the line do not always match positions in attrlist.
                            if (crattr != null) {
                                String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);
                                if (resultline.length() > 0) {
                                    resultline += formatter + value;
                                } else {
                                    resultline = value;
                                }
                            }
                        }
                        results.add(resultline);
                    }
                }
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage
                ("problemQuery(): Returns-" + retVal.toString(),
                getClass().getName());
        return retVal;
    }
    
    @Override
    public String[] doAssignedCRQuery() throws
            com.torlavex.synergy.integration.util.common.CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
                getClass().getName());
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        ArrayList<String> results = new ArrayList<String>();

        // Only the number and synopsis are requested; the synopsis is read again below through
        // getAttribute.
        List<String> attrsToGet = new ArrayList<String>(2);
        attrsToGet.add("problem_number");
        attrsToGet.add("problem_synopsis");
        Object crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
        if (crf == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
                    getClass().getName());
            throw new com.torlavex.synergy.integration.util.common.CmsException
                    ("Cannot query. Null CRUtils object.");
        }
        String queryString = null;
        List queryResults = null;
        try {
            queryString = (String) cu.callMethodByReflection(crf,
                    loader,
                    "getAssignedToMeQueryString",
                    new Class[]{clientSessionContextClass},
                    new Object[]{getClientSessionContext()});
            queryResults = (List) cu.callMethodByReflection(crf,
                    loader,
                    "queryObjects",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), queryString, attrsToGet});
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        
        // Both a null result and an empty list give a zero-length array.
        if (queryResults == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): There are no assigned tasks.",
                    getClass().getName());
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): Returns-no task assigned.",
                    getClass().getName());
            return new String[results.size()];
        }
        
        for (int i = 0; i < queryResults.size(); i++) {
            Object obj = queryResults.get(i);
            if (obj == null) {
                ConnectionPlugin.traceMessage
                        ("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            Object resultCR = obj;
            if (resultCR == null) {
                ConnectionPlugin.traceMessage
                        ("doAssignedCRQuery(): Error in quering tasks. Null Task object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Error in quering tasks. Null Task object.");
            }
            // Records without cached attributes add no entry to the result.
            if (cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams) != null) {
                String synopsisname = "";
                Object synopsisAttribute;
                try {
                    synopsisAttribute = cu.callMethodByReflection(resultCR,
                            loader,
                            "getAttribute",
                            new Class[]{clientSessionContextClass, String.class},
                            new Object[]{getClientSessionContext(), "problem_synopsis"});
                } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                    ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
                    throw e;
                }
                if (synopsisAttribute != null) {
                    synopsisname = (String) cu.callMethodByReflection(synopsisAttribute, loader, "getValue", noParams);
                }
                // Each result is "<CR number>@@@@<synopsis>"
                String str1 = "";
                try {
                    str1 = ((String) cu.callMethodByReflection(resultCR,
                            loader,
                            "getChangeRequestNumber",
                            new Class[]{clientSessionContextClass},
                            new Object[]{getClientSessionContext()}))
                            + "@@@@";
                } catch (Exception e) {
                    str1 = "@@@@";
                }
                String thisCR = str1 + synopsisname;
                results.add(thisCR);
            }
        }
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage
                ("doAssignedTaskQuery(): Returns-" + retVal.toString(),
                getClass().getName());
        return retVal;
    }
    
    @Override
    public ArrayList doAssignedCRQuery(String[] attrsToGet) throws
            com.torlavex.synergy.integration.util.common.CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
                getClass().getName());
        ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        // The user name is read before the query template, because it is put into that template
        // below.
        String uName = null;
        try {
            uName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("doAssignedCRQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        Object crf = null;
        crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
        if (crf == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
                    getClass().getName());
            throw new com.torlavex.synergy.integration.util.common.CmsException
                    ("Cannot query. Null CRUtils object.");
        }
        String queryString = null;
        List queryResults = null;
        List<String> attrsToGetList = new ArrayList<String>();
        // Arrays.asList gives a fixed-size list backed by attrsToGet, so it shares the caller's
        // array.
        attrsToGetList = java.util.Arrays.asList(attrsToGet);
        // The template must contain '%'. Without one, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which the CmsException handler below does not catch.
        // Everything before '%' is kept and a closing quote is appended, so with user bob a
        // template ending in ='%...' becomes ='bob'.
        try {
            queryString = (String) cu.callMethodByReflection(crf,
                    loader,
                    "getAssignedToMeQueryString",
                    new Class[]{clientSessionContextClass},
                    new Object[]{getClientSessionContext()});
            // Replace everything from the first '%' on with the session's user name
            queryString = queryString.substring(0, queryString.indexOf("%")) + uName + "'";
            queryResults = (List) cu.callMethodByReflection(crf,
                    loader,
                    "queryObjects",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), queryString, attrsToGetList});
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        if (queryResults == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): There are no assigned tasks.",
                    getClass().getName());
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): Returns-no task assigned.",
                    getClass().getName());
            // A null result gives an empty list; an empty result list also leaves out empty, since
            // the loop never runs.
            return out;
        }
        for (int i = 0; i < queryResults.size(); i++) {
            Object obj = queryResults.get(i);
            
            if (obj == null) {
                ConnectionPlugin.traceMessage
                        ("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            Object thisCR = obj;
            // One slot per requested name, in the same order; a slot stays null when getAttribute
            // returns null.
            Object attrs[] = new Object[attrsToGet.length];
            for (int j = 0; j < attrsToGet.length; j++) {
                try {
                    attrs[j] = cu.callMethodByReflection(thisCR,
                            loader,
                            "getAttribute",
                            new Class[]{clientSessionContextClass, attrsToGet[j].getClass()},
                            new Object[]{getClientSessionContext(), attrsToGet[j]});
                } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                    ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
                    throw e;
                }
            }
            if (attrs != null) {
                ArrayList<String> attrlist = new ArrayList<String>();
                for (int k = 0; k < attrs.length; k++) {
                    String value = "";
                    Object attr = attrs[k];
                    // A missing attribute still adds "" so that its column keeps its place.
                    if (attr == null) {
                        attrlist.add(value);
                        
                    } else {
                        String str = (String) cu.callMethodByReflection(attr,
                                loader,
                                "getBaseType",
                                noParams);
                        // An attribute with a null or empty base type adds nothing, which makes
                        // the row shorter than attrsToGet and moves later values one place left.
                        if ((str != null) && (str.length() > 0)) {
                            if (str.compareTo("time") == 0) {
                                Date dt = (Date) cu.callMethodByReflection(attrs[k],
                                        loader,
                                        "getValue",
                                        noParams);
                                SimpleDateFormat fmt = new SimpleDateFormat();
                                if (dt != null) {
                                    value = fmt.format(dt);
                                } else {
                                    value = "";
                                }
                            } else {
                                // Values that are not times are rendered with the attribute
                                // object's own toString, not with getValue.
                                value = attrs[k].toString();
                            }
                            attrlist.add(value);
                        }
                    }
                }
                // Each row is one CR's values in the order of attrsToGet, apart from the skipped
                // entries noted above.
                out.add(attrlist);
            }
        }
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(), getClass().getName());
        return out;
    }

    /**
     * Returns the URL that shows the given change request, or null if
     * the change request is not found.
     * 
     * @param	crID id of the change request
     */
    public String getChangeRequestURL(String crID) throws CmsException, BlankPasswordException 
    {
    	ArrayList<String> crAttrsToGet = new ArrayList<String>();
    	crAttrsToGet.add("displayname");
    	crAttrsToGet.add("problem_synopsis");
    	
    	// For crID "42" the query string is cr('42').
    	String queryString = "cr('" + crID + "')";
    	Object changeRequest = null;
        
    	Object crf = null;
    	// A null change request utility object aborts with CmsException before any query.
    	crf = cu.callMethodByReflection(getCrRootImpl(), loader,"changeRequestUtils", noParams);
    	if(crf == null) 
    	{
    		ConnectionPlugin.traceMessage("getChangeRequestURL(): Cannot query. Null TaskUtils object.", this.getClass().getName());
    		throw new CmsException("Cannot query. Null CRUtils object.");
    	}
		List queryResults = null;
		try
		{	
	    	// queryObjects is matched by the exact parameter types (session context, String,
	    	// Collection).
	    	queryResults = (List)  cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] {clientSessionContextClass, String.class, Collection.class} ,
	    			new Object[]{getClientSessionContext(), queryString, crAttrsToGet});
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
		}
        // Only the first match is used; no match returns null, as does a null URL below.
        if (queryResults == null || queryResults.size() < 1)
        	return null;
            
        Object obj = queryResults.get(0);
        changeRequest = obj;
        URL crURL;
        try
        {
            crURL = (URL)cu.callMethodByReflection(changeRequest, loader, "getShowChangeRequestUrl",new Class[] {clientSessionContextClass} ,
            		new Object[]{getClientSessionContext()});
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        if(crURL == null)
            return null;
        else
            return crURL.toString();
    }
    
    /**
     * Returns one row per task of the change request, each holding the taskAttrsToGet values in
     * that order, or null when the change request is not found.
     */
    public List getAssociatedTasks(String crID) throws CmsException, BlankPasswordException
    {
    	List associatedTasks = null;
        ArrayList<String> crAttrsToGet = new ArrayList<String>();
    	crAttrsToGet.add("problem_number");
    	crAttrsToGet.add("problem_synopsis");
    	
    	String queryString = "cr('" + crID + "')";
    	// The order of this array sets the column order of every returned row.
    	String[] taskAttrsToGet = new String[]{"displayname","priority","task_synopsis","release","version", "instance","task_description","status"};
  	
    	Object changeRequest = null;
        
    	Object crf = null;
    	crf = cu.callMethodByReflection(getCrRootImpl(), loader,"changeRequestUtils", noParams);
    	if(crf == null) 
    	{
    		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
    		throw new CmsException("Cannot query. Null CRUtils object.");
    	}
		List queryResults = null;
		try
		{	
            queryResults = (List)cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] {clientSessionContextClass, String.class, Collection.class} , 
            		new Object[]{getClientSessionContext(), queryString, crAttrsToGet});
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
		}
        // No matching change request returns null rather than an empty list.
        if (queryResults == null || queryResults.size() < 1)
        	return null;
            
        Object obj = queryResults.get(0);
        changeRequest = obj;
        try
        {
            associatedTasks = (List)cu.callMethodByReflection(changeRequest, loader, "getAssociatedTasks",new Class[] {clientSessionContextClass, Collection.class},
            		new Object[]{getClientSessionContext(),  Arrays.asList(taskAttrsToGet) });
        }
        catch(CmsException e)
        {
			ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
        }
        
        ArrayList<ArrayList<String>> retVal;
    	retVal = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < associatedTasks.size(); i++)
        {
            obj = associatedTasks.get(i);
            // A single null entry aborts the whole call with CmsException instead of being
            // skipped.
            if (obj == null)
            {
                ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
            }
          
            // A task without cached attributes adds no row, so the result can hold fewer rows than
            // associatedTasks.
            Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
            if(attrs==null)
            	continue;
            ArrayList<String> attrlist = new ArrayList<String>();
            for(int j=0; j<taskAttrsToGet.length; j++)
            {
            	Object attr = attrs.get(taskAttrsToGet[j]);
            	String value = "";
            	if(attr == null)
            	{
            		attrlist.add(value);	
            	}
            	else
            	{
                	String str = (String)cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
                	if(str==null || str.length()<=0)
                	{
                		attrlist.add(value);
                		continue;
                	}
                	
                	if(str.compareTo("time")==0)//match
                	{
                		Date dt = (Date)cu.callMethodByReflection(attr, loader, "getValue", noParams); 
                	    // new SimpleDateFormat() takes the default pattern of the JVM's default
                	    // locale, so the text differs between locales; a null date gives "".
                	    SimpleDateFormat fmt = new SimpleDateFormat();
                	    if(dt!=null)
                	    	value = fmt.format(dt);
                	    else
                	    	value = "";
                	}
                	else//get string value
                	{
                		// Non-time values use the attribute object's toString(), whereas doDirCmd
                		// reads getValue().
                		value = attr.toString();
                	}
                	attrlist.add(value);	
            	}
            }
            retVal.add(attrlist);
        }
        ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(retVal.toString()).toString(), this.getClass().getName());
    	return retVal;
    }
    /** 
     * Returns the tasks assigned to the current user, each one as its
     * display name, priority, synopsis and release joined by "@@@@".
     */
    public String[] doAssignedTaskQuery() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());
    	// Login happens only when there is no controller; login failures reach the caller
    	// unchanged.
    	if(controller==null)
    	{
    		try 
            {
                login();
             }
    		catch(CmsException e)
    		{
    			throw e;
    		}
    		catch(BlankPasswordException e)
    		{
    			throw e;
    		}
    	}
    	ArrayList<String> results = new ArrayList<String>();
        
        String[] attrsToGet = new String[4];
        attrsToGet[0] = "displayname";
        attrsToGet[1] = "priority";
        attrsToGet[2] = "task_synopsis";
        attrsToGet[3] = "release";
        String uName = null;
        try
        {
        	uName = (String)cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
        }
        catch(CmsException e)
        {
			ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
        }
        // The user name is placed between single quotes; for user "u1" the query is
        // status='task_assigned' and resolver='u1'.
        String queryString = "status='task_assigned' and resolver='" + uName + "'";
        Object tf = null;
        try
        {
        	// taskUtils comes from getCmRootImpl(), whereas change request lookups use
        	// getCrRootImpl().
        	tf = cu.callMethodByReflection(getCmRootImpl(), loader,"taskUtils", noParams);
            if(tf == null) 
            {
            	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
                throw new CmsException("Cannot query. Null TaskUtils object.");
            }
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        
        List queryResults = null;
        try
        {	
        	queryResults = (List)  cu.callMethodByReflection(tf, loader, "queryTasks", new Class[] {clientSessionContextClass, String.class, Collection.class} ,
        			new Object[]{getClientSessionContext(), queryString, Arrays.asList(attrsToGet)});
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        if(queryResults == null)
        {
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
            // results is still empty here, so this returns a zero-length array, not null.
            return new String[results.size()];
        }
        for(int i = 0; i < queryResults.size(); i++)
        {
            Object obj = queryResults.get(i);
            if(obj == null)
            {
                ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            Object resultTask = obj;
            if(resultTask == null)
            {
            	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
            	throw new CmsException("Error in quering tasks. Null Task object.");
            }
            else
            {
                // getCachedAttributes is called twice; a task whose cached map is null adds no
                // entry to the result.
                if(cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams) != null)
                {
                    Map attributes = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
                    Object releaseAttribute = attributes.get("release");        
                    String releasename = "";
                    if(releaseAttribute != null)
                        releasename = (String)cu.callMethodByReflection(releaseAttribute,  loader, "getValue", noParams);
                    
                    String str1 = "";
                    try
                    {
                    	str1 = new StringBuilder(String.valueOf((String)cu.callMethodByReflection(resultTask,  loader, "getDisplayName", new Class[] {clientSessionContextClass}, 
                    			new Object[] {getClientSessionContext()}))).append("@@@@").toString();
                    }
                    catch(Exception e)
                    {
                    	str1 = "@@@@";
                    }
                    
                    String str2  = "";
                    try
                    {
                        str2 = new StringBuilder(String.valueOf((String)cu.callMethodByReflection(resultTask,  loader, "getPriority",new Class[] {clientSessionContextClass}, 
                        		new Object[] {getClientSessionContext()}))).append("@@@@").toString();
                    }
                    catch(Exception e)
                    {
                    	// Any exception, runtime ones included, makes priority fall back to "Any";
                    	// a failed display name or synopsis leaves only the separator, so the
                    	// field count stays four.
                    	str2 = "Any@@@@";
                    }

                    String str3 = "";
                    try
                    {
                    	str3 = new StringBuilder(String.valueOf((String)cu.callMethodByReflection(resultTask,  loader, "getSynopsis", new Class[] {clientSessionContextClass}, 
                    			new Object[] {getClientSessionContext()}))).append("@@@@").toString();
                    }
                    catch(Exception e)
                    {
                    	str3 = "@@@@";
                    }
                    
                    // The fields are display name, priority, synopsis and release, with "@@@@"
                    // after the first three only. For example "12", "high", "Fix" and "2.0" give
                    // "12@@@@high@@@@Fix@@@@2.0". A null from a getter becomes the text "null"
                    // through String.valueOf.
                    String thisTask=new StringBuilder().append(str1).append( str2).append( str3).append( releasename).toString();
                    results.add(thisTask);
                }
            }
        }
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(retVal.toString()).toString(), this.getClass().getName());
        return retVal;
    }
    /**
     * Returns the tasks assigned to the current user. Each task is an ArrayList
     * holding the values of the attributes in attrsToGet, in the same order.
     */
    public ArrayList doAssignedTaskQuery(String[] attrsToGet) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());
        ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
    	// Login happens only when there is no controller; login failures reach the caller
    	// unchanged.
    	if(controller==null)
    	{
    		try 
            {
                login();
            }
    		catch(CmsException e)
    		{
    			throw e;
    		}
    		catch(BlankPasswordException e)
    		{
    			throw e;
    		}
    	}
        String uName = null;
        try
        {
        	uName = (String)cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
        }
        catch(CmsException e)
        {
			ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
        }
        // Same query as the no-argument version; for user "u1" it reads status='task_assigned' and
        // resolver='u1'.
        String queryString = "status='task_assigned' and resolver='" + uName + "'";
        Object tf = null;
        try
        {
        	tf = cu.callMethodByReflection(getCmRootImpl(), loader,"taskUtils", noParams);
            if(tf == null) 
            {
            	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
                throw new CmsException("Cannot query. Null TaskUtils object.");
            }
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        
        List queryResults = null;
        try
        {	
        	queryResults = (List)  cu.callMethodByReflection(tf, loader, "queryTasks", new Class[] {clientSessionContextClass, String.class, Collection.class} ,
        			new Object[]{getClientSessionContext(), queryString, Arrays.asList(attrsToGet)});
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        if(queryResults == null)
        {
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
            // A null query result gives an empty list, never null.
            return out;
        }
        for(int i = 0; i < queryResults.size(); i++)
        {
            Object obj = queryResults.get(i);
            if(obj == null)
            {
                ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            // Tasks without cached attributes are left out, so the list can be shorter than
            // queryResults.
            Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
            if(attrs==null)
            	continue;
            ArrayList<String> attrlist = new ArrayList<String>();
            for(int j=0; j<attrsToGet.length; j++)
            {
            	Object attr = attrs.get(attrsToGet[j]);
            	String value = "";
            	if(attr == null)
            	{
            		attrlist.add(value);	
            	}
            	else
            	{
                	String str = (String)cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
                	if(str==null || str.length()<=0)
                	{
                		attrlist.add(value);
                		continue;
                	}
                	
                	if(str.compareTo("time")==0)//match
                	{
                		Date dt = (Date)cu.callMethodByReflection(attr, loader, "getValue", noParams); 
                	    SimpleDateFormat fmt = new SimpleDateFormat();
                	    if(dt!=null)
                	    	value = fmt.format(dt);
                	    else
                	    	value = "";
                	}
                	else//get string value
                	{
                		value = attr.toString();
                	}
                	attrlist.add(value);	
            	}
            }
            out.add(attrlist);
        }
        ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(out.toString()).toString(), this.getClass().getName());
        return out;
    }
    /**
     * Gets the object members data list with specified attributes.
     * @param objectPath a directory in the project; if it contains '@' the part before it is taken
     *               as a path relative to the project, otherwise it is looked up as a work area path
     * @param projectFPName: This is the Project name which is used for 'get members' command. syntax: <project_name>-<project_version>:<type>:<instance>
     * @param resultAttrs: This are the attributes which needs to displayed in the resulting data table.
     * ArrayList: This is returning the list of ArrayList. Each member object 
     * 			  contains an ArrayList object containing the corresponding attributes mentioned in  resultAttrs in the order in which they
     *  	      were mentioned.
    */	
    public ArrayList doDirCmd(String objectPath, String projectFPName, String[] resultAttrs) throws BlankPasswordException, CmsException
    {
        // resultAttrs is dereferenced here before any check, so it has to be non-null.
        ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath + ", Project FP Name-" + projectFPName + ", Attributes-" + resultAttrs.toString(), this.getClass().getName());
    	if(controller==null)
    	{
    		try 
            {
                login();
            }
            catch(CmsException e)
            {
            	throw e;
            }
            catch(BlankPasswordException e)
            {
    			throw e;
            }
    	}
        List lst = null;
        Object theProject = null;
        Object theDir = null;
        Object pobj = null;
        try 
        {
        	// The project is given as a four-part name; a null lookup result ends the call with
        	// CmsException.
        	pobj = getControlledObjectFromFourPartName(projectFPName);
            if(pobj == null)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Failed to get object from project fp name. Null ObjectWithAttributes object.");
            }
        }
        catch(BlankPasswordException e)
        {
            ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
            throw e;
        }
        catch(CmsException e)
        {
        	ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
        	throw e;
        }
        theProject = pobj;
        if(theProject == null)
        {
        	ConnectionPlugin.traceMessage("doDirCmd(): Failed to get Project object. Null Project object.", this.getClass().getName());
        	throw new CmsException("Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
        }
        // These attributes are requested only for the work area lookup in the else branch; they do
        // not shape the returned rows.
        String[] attrList = new String[4];
        attrList[0] = "name";
        attrList[1] = "version";
        attrList[2] = "type";
        attrList[3] = "instance";
        // Only the text before the first '@' is used, as a directory path relative to the project;
        // for example "src/java@x" gives "src/java". Without '@' the whole string is looked up as
        // a work area path.
        if(objectPath.indexOf('@') != -1)
        {
            int pos = objectPath.indexOf('@');
            String dirPath = objectPath.substring(0, pos);
            try
            {
                // A directory that cannot be resolved makes the method return null.
                theDir = getDirFromRelativePath(theProject, dirPath, null);
                if(theDir == null)
                	return null;
                lst = (List)cu.callMethodByReflection(theProject, loader, "getMembers", new Class[] {clientSessionContextClass, directoryClass, Collection.class},
                		new Object[] {getClientSessionContext(), theDir, Arrays.asList(resultAttrs)});    
            }
            catch(CmsException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.getMessage()).toString(), this.getClass().getName());
                throw e;
            }
            catch(NullPointerException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.toString()).toString(), this.getClass().getName());
                throw new CmsException(new StringBuilder("doDirCmd(): ").append(e.toString()).toString());
            }
        } else
        {
            try
            {
            	Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams );
            	Object vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {clientSessionContextClass, String.class, Collection.class}, 
            			new Object[] {getClientSessionContext(), objectPath, Arrays.asList(attrList)});
            	theDir = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams );
                // A work area path that maps to no controlled object makes the method return null.
                if(theDir == null)
                	return null;
                lst = (List)cu.callMethodByReflection(theProject, loader, "getMembers", new Class[] {clientSessionContextClass, directoryClass, Collection.class},
                		new Object[] {getClientSessionContext(), theDir, Arrays.asList(resultAttrs)});    
                
            }
            catch(CmsException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.getMessage()).toString(), this.getClass().getName());
                throw e;
            }
            catch(NullPointerException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.toString()).toString(), this.getClass().getName());
                throw new CmsException(new StringBuilder("doDirCmd(): ").append(e.toString()).toString());
            }
        }
        
        // A null member list returns null; an empty one yields an empty result list.
        if(lst == null)
        {
            ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + lst, this.getClass().getName());
        	return null;
        }
        ArrayList<ArrayList<String>> objattrlist = new ArrayList<ArrayList<String>>();
        for(int i = 0; i< lst.size(); i++)
        {
            Object obj = lst.get(i);
            Map attrResults = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
            ArrayList<String> attrlist = new ArrayList<String>();
            // Every row gets exactly resultAttrs.length entries in resultAttrs order, with "" for
            // a missing attribute map or attribute, so columns stay fixed; add(k, ...) appends
            // because k always equals the current size.
            for(int k = 0; k < resultAttrs.length; k++)
            {
                if(attrResults == null)
                {
                    attrlist.add(k, "");
                    continue;
                }
                Object curAttr = attrResults.get(resultAttrs[k]);
                if(curAttr == null)
                {
                    attrlist.add(k, "");
                    continue;
                }
                String str = (String)cu.callMethodByReflection(curAttr, loader,"getBaseType", noParams );
                if(str.compareTo("time") == 0)//match
                {
                	Date dt = (Date)cu.callMethodByReflection(curAttr, loader, "getValue", noParams); 
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    String attrval = "";
                    if(dt != null)
                        attrval = fmt.format(dt);
                    attrlist.add(k, attrval);
                } else//get string value
                {
                	// Non-time values here come from getValue() and are cast to String.
                	String attrval = (String)cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
                    attrlist.add(k, attrval);
                }
            }
            objattrlist.add(i, attrlist);
        }
        ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): Returns-").append(objattrlist.toString()).toString(), this.getClass().getName());
        return objattrlist;
    }

	/**
	 * This method reconfigures a project
	 * 
	 * @param path
	 * @param monitor
	 *            progressMontior
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void doReconfigure(String path, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException {
		// The listeners are built before login, so they exist even when login fails. Each call
		// gets its own pair, so messages from separate operations are never mixed.
		CMSMessageListener listener = new CMSMessageListener();
		// The listener is wrapped in a dynamic proxy created in loader and implementing
		// messageListenerClass. A reflective call declared with that parameter type will only
		// accept an instance of the interface from that same loader. Proxy.newProxyInstance
		// requires CMSMessageListener to be an InvocationHandler.
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);
		ConnectionPlugin.traceMessage("doReconfigure(): Command-" + path,
				this.getClass().getName());
		// Every operation logs in lazily while controller is null. A CmsException or
		// BlankPasswordException from login propagates unchanged, and nothing below runs.
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		// Only the "name" attribute is requested for the objects found at the work area path.
		String[] attrList = { "name" };
		Object vfu = null;
		// Each step below follows the same pattern. A null result becomes a CmsException, and
		// every CmsException is traced with the method prefix and rethrown unchanged. Exceptions
		// of other types pass through untraced.
		try {
			vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null VersionedFileUtils object",
						this.getClass().getName());
				throw new CmsException("Null VersionedFileUtils object");
			}
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"doReconfigure():" + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);

		}
		Object vLoc = null;
		try {
			// The parameter types are passed explicitly so the lookup matches the declared
			// signature. Because path.getClass() is evaluated here, a null path throws
			// NullPointerException before any CM call is made.
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, path.getClass(),
							Collection.class }, new Object[] {
							this.getClientSessionContext(), path,
							Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin
						.traceMessage(
								"doReconfigure(): Null VersionedObjectLocation object",
								this.getClass().getName());
				throw new CmsException(
						"Null VersionedObjectLocation object");
			}
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"doReconfigure(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);

		}
		// The project is not null-checked before it is used as the target of the next reflective
		// call.
		Object proj = cu.callMethodByReflection(vLoc, loader, "getProject",
				noParams);
		Object uCmd = null;
		try {
			uCmd = cu.callMethodByReflection(proj, loader,
					"getProjectUpdateMembersCmd", new Class[] {
							clientSessionContextClass }, new Object[] { this
							.getClientSessionContext() });
			if (uCmd == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null Project.UpdateMembersCmd object",
						this.getClass().getName());
				throw new CmsException(
						"Null Project.UpdateMembersCmd object");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"doReconfigure(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		// This path-based update switches recursion off. reconfigureProject instead turns
		// setIncludeSubprojects on.
		cu.callMethodByReflection(uCmd, loader, "setRecurse",
				new Class[] { boolean.class }, new Object[] { false });

		try {
			Object directoryEntry = cu.callMethodByReflection(vLoc, loader,
					"getDirectoryEntry", noParams);
			// Only this call and getTask pass null as the attribute collection. The path lookups
			// ask for "name".
			Object dir = cu.callMethodByReflection(directoryEntry, loader,
					"getOwner", new Class[] { clientSessionContextClass,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), null });
			// This call gives no Class array, unlike the other calls, so the method is looked up
			// from the argument alone.
			cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);

			// Both listeners are attached before execute, so the messages and progress of this run
			// reach the listener and the supplied monitor. Attaching them after execute would miss
			// the run.
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(uCmd, loader,
					"addProgressMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { plistenerProxy });

			cu.callMethodByReflection(uCmd, loader, "execute", noParams);

		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"doReconfigure(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		// The exit trace is reached only when execute returned without a CmsException.
		ConnectionPlugin.traceMessage("doReconfigure(): Returns-",
				this.getClass().getName());
	}

	/**
	 * This method reconfigures a project. Instead of passing a workarea path,
	 * this API works given four part name of a version object
	 * 
	 * @param fourPartName
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void reconfigureProject(String fourPartName, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException {
		CMSMessageListener listener = new CMSMessageListener();
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);
		ConnectionPlugin.traceMessage(
				"reconfigureProject(): Four Part Name-" + fourPartName, this.getClass()
						.getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		String[] queryAttrs = { "name" };
		// The four part name is split by helper methods of this class. All four parts must be
		// present for identify.
		String name = this.getName(fourPartName);
		String version = this.getVersion(fourPartName);
		String type = this.getCVType(fourPartName);
		String instance = this.getInstance(fourPartName);
		Object fac = null;
		try {
			fac = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t",
								this.getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectUtils object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"reconfigureProject(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		Object objWithAttrs = null;
		try {
			// identify takes the parts in the order name, type, version, instance. That is not the
			// order in which they are read above, so keep the argument list aligned with the Class
			// array.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { clientSessionContextClass, String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), name, type, version,
							instance, Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t",
								this.getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"reconfigureProject(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		// The identified object is used directly as the project whose update command is built.
		Object theProject = objWithAttrs;
		Object uCmd = null;
		try {
			uCmd = cu.callMethodByReflection(theProject, loader,
					"getProjectUpdateMembersCmd", new Class[] { clientSessionContextClass },
					new Object[] { this.getClientSessionContext()});
			if (uCmd == null) {
				ConnectionPlugin.traceMessage( "reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t",
								this.getClass().getName());
				throw new CmsException( "Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
			}
			// Unlike doReconfigure, this update includes subprojects and does not call
			// setDirectory.
			cu.callMethodByReflection(uCmd, loader, "setIncludeSubprojects", new Class[] { boolean.class }, new Object[] { true });
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener", new Class[] 
			           					{ messageListenerClass }, new Object[] { plistenerProxy });
			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		}catch (CmsException ce) {
			ConnectionPlugin.traceMessage("reconfigureProject(): " + ce.getMessage(), this.getClass().getName() );
			throw (ce);
		}
		ConnectionPlugin.traceMessage("reconfigureProject(): Returns-", this.getClass().getName());
	}

	/**
	 * This method removes(unuse) the object passed from Workarea
	 * @param path
	 * @return message indicating success or otherwise
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public String unuseObjectFromFourPartName(String path)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("doUnuse(): Path-" + path, this.getClass()
				.getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		String[] attrsToGet = { "name" };
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedFileUtils object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, path.getClass(),
							Collection.class }, new Object[] {
							this.getClientSessionContext(), path,
							Arrays.asList(attrsToGet) });
			if (loc == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedObjectLocation object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}

		// The controlled object and the project both come from the same location lookup. The
		// object is removed from the project that the path resolved to.
		Object obj = cu.callMethodByReflection(loc, loader,
				"getControlledObject", noParams);
		if (obj == null) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): Cannot perform unuse. Null VersionedObject object.",
					this.getClass().getName());
			throw new CmsException(
					"Cannot perform unuse. Null VersionedObject object.");
		}
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject",
				noParams);
		try {
			// The removal is recorded against the current task. That task is read at call time,
			// not fixed when this object was created.
			cu.callMethodByReflection(myProj, loader, "removeMember",
					new Class[] { clientSessionContextClass,
							versionedObjectClass, taskClass }, new Object[] {
							this.getClientSessionContext(), obj,
							this.getCurrentTask() });
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage( "doUnuse(): "+ ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("doUnuse(): Returns-" + "Removed " + path + " from Synergy",
					this.getClass().getName());
		// The returned text is the same as the text traced above. Callers receive it only after
		// removeMember has returned without an exception.
		return "Removed " + path + " from Synergy";
	}
	
	/**
	 * This method removes(unuse) the object passed from Workarea
	 * 
	 * @param path
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void doUnuse(String path) throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("doUnuse(): Path-" + path, this.getClass()
				.getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		String[] attrsToGet = { "name" };
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedFileUtils object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, path.getClass(),
							Collection.class }, new Object[] {
							this.getClientSessionContext(), path,
							Arrays.asList(attrsToGet) });
			if (loc == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedObjectLocation object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}

		Object obj = cu.callMethodByReflection(loc, loader,
				"getControlledObject", noParams);
		if (obj == null) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): Cannot perform unuse. Null VersionedObject object.",
					this.getClass().getName());
			throw new CmsException(
					"Cannot perform unuse. Null VersionedObject object.");
		}
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject",
				noParams);
		try {
			cu.callMethodByReflection(myProj, loader, "removeMember",
					new Class[] { clientSessionContextClass,
							versionedObjectClass, taskClass }, new Object[] {
							this.getClientSessionContext(), obj,
							this.getCurrentTask() });
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage( "doUnuse(): "+ ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("doUnuse(): Returns-" + "Removed " + path + " from Synergy",
					this.getClass().getName());
	}

	/**
	 * This method associate the passed task to the object having the passed
	 * cvid
	 * 
	 * @param taskNum
	 * @param fourpartname
	 * @return true on success otherwise false
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public boolean associateTaskToObject(String taskNum, String fourpartname)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("associateTaskToObject(): "
				+ "Task Number-" + taskNum + ", " + "Object Four Part Name-"
				+ fourpartname, this.getClass().getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		// The object is resolved before the task. An unknown four part name therefore returns
		// false without any task lookup.
		Object vObj = null;
		try {
			vObj = this.getControlledObjectFromFourPartName(fourpartname);
			if (vObj == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject():"+
						" Cannot perform this operation. VersionedObject object is null.",this.getClass().getName());
				// A null controlled object yields false here instead of an exception.
				// disAssociateTask throws CmsException in the same case.
				return false;
		    }
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+ ce.toString(),
					this.getClass().getName());
			throw (ce);
		}
		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
			if (tf == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. " +
						"TaskUtil object is null.",this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"associateTaskToObject(): " + ce.getMessage(), this
							.getClass().getName());
			throw (ce);
		}
		Object cobjattrs = null;
		try {
			cobjattrs = cu.callMethodByReflection(tf, loader, "getTask",
					new Class[] { clientSessionContextClass, String.class,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), taskNum, null });
			if (cobjattrs == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. " +
						"ControlledObjectWithAttributes object is null.",
						this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
			}
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"associateTaskToObject(): " + ce.getMessage(), this
							.getClass().getName());
			throw (ce);
		}
		Object myTask = cobjattrs;
		if (myTask == null)
			return false;
		try {
			// The association is made on the task, passing the controlled object, with the session
			// context first to match the declared signature.
			cu.callMethodByReflection(myTask, loader, "associateObject",
					new Class[] { clientSessionContextClass,
							versionedObjectClass }, new Object[] {
							this.getClientSessionContext(), vObj });
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"associateTaskToObject(): " + ce.getMessage(), this
							.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-"
				+ true, this.getClass().getName());
		return true;
	}
	
	/**
	 * This method disassociates the passed task number from the passed
	 * fourpartname
	 * 
	 * @param taskNum
	 * @param fourpartname
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void disAssociateTask(String taskNum, String fourpartname)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("disAssociateTask(): "
				+ "Task Number-" + taskNum + ", " + "Object Four Part Name-"
				+ fourpartname, this.getClass().getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		Object vObj = null;
		try {
			// The object is resolved before the task, so an unknown object fails before taskUtils
			// is fetched.
			vObj = this.getControlledObjectFromFourPartName(fourpartname);
			if (vObj == null) {
				ConnectionPlugin.traceMessage(
						"disAssociateTask(): Cannot disassociate object "
								+ fourpartname + " from task " + taskNum
								+ ". Null VersionedObject object",
						this.getClass().getName());
				throw new CmsException(
						("Cannot disassociate object " + fourpartname
								+ " from task " + taskNum + ". Null VersionedObject object"));
			}
		} catch (BlankPasswordException bce) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+ bce.toString(),
					this.getClass().getName());
			throw (bce);
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+ ce.toString(),
					this.getClass().getName());
			throw (ce);
		}
		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils",
					noParams);
			if (tf == null) {
				ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. " +
						"TaskUtil object is null.",this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("disAssociateTask(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		Object cobjattrs = null;
		try {
			// The parameter type comes from taskNum.getClass(), so a null taskNum throws
			// NullPointerException here. associateTaskToObject names String.class instead, so a
			// null task number is passed through to getTask there.
			cobjattrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] {
							clientSessionContextClass, taskNum.getClass(),
							Collection.class }, new Object[] { this.getClientSessionContext(), taskNum, null });
			if (cobjattrs == null) {
				ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. " +
						"ControlledObjectWithAttributes object is null.",
						this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"disAssociateTask(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		Object myTask = cobjattrs;
		if (myTask == null) {
			ConnectionPlugin.traceMessage(
					"disAssociateTask(): Cannot disassociate object "
							+ fourpartname + " from task " + taskNum
							+ ". Null Task object", this.getClass().getName());
			throw new CmsException(
					("Cannot disassociate object " + fourpartname + " from task "
					+ taskNum + ". Null Task object"));
		}
		try {
			// This mirrors associateTaskToObject but calls disassociateObject. Failure is reported
			// only by exception, since the method returns nothing.
			cu.callMethodByReflection(myTask, loader, "disassociateObject",
					new Class[] { clientSessionContextClass,
							versionedObjectClass }, new Object[] {
							getClientSessionContext(), vObj });
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage( "disAssociateTask(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-"
				+ "disassociated object " + fourpartname + " from task "
				+ taskNum, this.getClass().getName());
	}

	/**
	 * Resolves a four part name of the form name<delim>version:type:instance to a server object
	 * carrying the name, version, type and instance attributes. With delimiter "-",
	 * "foo.c-3:csrc:1" gives name "foo.c", version "3", type "csrc", instance "1".
	 */
	private Object getControlledObjectFromFourPartName(String fourPartName)
		throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage(
				"getControlledObjectFromFourPartName(): Object Four Part Name-"
						+ fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Login must come first: getName and getVersion ask the server for the version delimiter.
		String name = getName(fourPartName), version = getVersion(fourPartName), type = getCVType(fourPartName), instance = getInstance(fourPartName);

		Object fac = null;

		// got the name, type and version let us create a cobjattr
		try {

			// get the ControlledObjectUtils handle from session object
            fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);

			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot get object from four part name. Null ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getControlledObjectFromFourPartName(): "
							+ e.getMessage(), this.getClass().getName());
			throw e;
		}

		// whatever required to get a cobjattr
		String cobjAttr[] = { "name", "version",
				"type", "instance" };

		Object objWithAttrs = null;

		try {
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
                    new Class[] { clientSessionContextClass, String.class,
					        String.class, String.class, String.class, Collection.class },
                    new Object[] { getClientSessionContext(), name, type, version,
                            instance, Arrays.asList(cobjAttr) });

			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectWithAttributes object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot get object from four part name. Null ControlledObjectWithAttributes object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"disAssociateTask(): " + e.getMessage(), this.getClass()
							.getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(
				"disAssociateTask(): Returnsa-" + objWithAttrs.toString(),
				this.getClass().getName());

		return objWithAttrs;
	}
	
	/**
	 * Walks relativePath one directory per call, with currentDir as the directory reached so far.
	 * The first segment always resolves to the project's root directory and is not compared by
	 * name. "proj/src/util" gives the root, then the "src" member of the root, then the "util"
	 * member of "src". The result is null when no member matches.
	 */
	private Object getDirFromRelativePath(Object project, String relativePath,
			Object currentDir) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage(
				"getDirFromRelativePath(): Project-" + project.toString()
						+ ", RelativePath-" + relativePath + ", Current Dir-"
						+ currentDir, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String cobjAttr[] = { "name", "version",
				"type", "instance" };

		// walk the path one directory at a time, starting at the project's root directory

		relativePath = CMUtil.pathFix(relativePath);
		relativePath = relativePath.trim();
		// The path is split on the platform separator, for example "\" on Windows, not on a fixed
		// "/".
		String slash = System.getProperty("file.separator");
		
		int pos = relativePath.indexOf(slash);
		String thisDir = (pos != -1) ? relativePath.substring(0, pos)
				: relativePath;
		relativePath = (pos != -1) ? relativePath.substring(pos + 1) : ""; // slash
																			// is
																			// 1
																			// byte
		if (pos == -1 && currentDir == null) {
			Object cobjattr = null;
			try {
				cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory",
                        new Class[] { clientSessionContextClass, Collection.class },
                        new Object[] { getClientSessionContext(), Arrays.asList(cobjAttr) });

				if (cobjattr == null) {
					ConnectionPlugin
							.traceMessage(
									"getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"getDirFromRelativePath(): " + e.getMessage(), this
								.getClass().getName());
				throw e;
			}

			Object dir = cobjattr;

			ConnectionPlugin.traceMessage(
					"getDirFromRelativePath(): Returns-" + dir.toString(),
					this.getClass().getName());
			return dir;
		}

		else if (currentDir == null) {
			Object cobjattr = null;
			try {
				cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory",
                        new Class[] { clientSessionContextClass, Collection.class },
                        new Object[] { getClientSessionContext(), Arrays.asList(cobjAttr) });
				if (cobjattr == null) {
					ConnectionPlugin
							.traceMessage(
									"getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"getDirFromRelativePath(): " + e.getMessage(), this
								.getClass().getName());
				throw e;
			}

			currentDir = cobjattr;

			return getDirFromRelativePath(project, relativePath, currentDir);
		}

		else {
			List members = null;

			try {
				members = (List) cu.callMethodByReflection(project, loader, "getMembers",
                       new Class[] { clientSessionContextClass, directoryClass, Collection.class },
                        new Object[] { getClientSessionContext(), currentDir, Arrays.asList(cobjAttr) });

				// A null member list ends the walk with null and writes no trace.
				if (members == null) {
					return null;
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"getDirFromRelativePath(): " + e.getMessage(), this
								.getClass().getName());
				throw e;
			}

			// The first member whose name matches and whose type is "dir" wins, so a file with the
			// same name is passed over.
			for (int i = 0; i < members.size(); i++) {
				Object member = members.get(i);
				Map memberAttrs = (Map) cu.callMethodByReflection(member, loader,
				        "getCachedAttributes", noParams);

				// Members without cached attributes are skipped. A missing name or type becomes
				// "", which does not match a non-empty segment or "dir".
				if (memberAttrs != null) {
					String thisName = "";
					if (memberAttrs.get("name") != null) {
						Object thisNameAttr = memberAttrs
								.get("name");
						thisName = (String) cu.callMethodByReflection(thisNameAttr, loader,
                                "getValue", noParams);
					}
					String thisType = "";
					if (memberAttrs.get("type") != null) {
						thisType = (String) cu.callMethodByReflection(memberAttrs.get("type"),
                                loader, "getValue", noParams);
					}

					if (thisDir.equals(thisName)
							&& thisType.equals("dir")) {

						if (relativePath.length() == 0) {
							ConnectionPlugin.traceMessage(
									"getDirFromRelativePath(): Returns-"
											+ member.toString(), this.getClass()
											.getName());
							return member;
						}

						return getDirFromRelativePath(project, relativePath,
								member);

					}
				}
			}
		}

		ConnectionPlugin
				.traceMessage("getDirFromRelativePath(): Returns-null",
						this.getClass().getName());

		return null;
	}
	
	/**
	 * Returns the server's system file filter list, or null when the server returns none.
	 */
	public List getSystemFileFilters() throws CmsException, BlankPasswordException{
		
		ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this
				.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			} 
		}

		Object dbUtil = null;

		try {
			// get the DatabaseUtils handle from session object
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);

			if (dbUtil == null) {
				ConnectionPlugin
						.traceMessage(
								"getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getVersionDelim(): " + e.getMessage(), this.getClass()
							.getName());
			throw e;
		}

		try {
			
			List fileFiltersList = (List) cu.callMethodByReflection(dbUtil, loader,
			        "getSystemFileFilters", new Class[]{clientSessionContextClass},
			        new Object[] {getClientSessionContext()});
			
			if(fileFiltersList != null){
				return fileFiltersList;
			}else{
				ConnectionPlugin.traceMessage(
						"getSystemFileFilters(): System file filters list is null."
								, this.getClass().getName());
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getSystemFileFilters(): " + e.getMessage(), this.getClass()
							.getName());
			throw e;
		}
		
		return null;
		
	}
	
	/**
	 * Returns the server's version delimiter, or "" when the server returns null.
	 */
	public String getVersionDelim() throws CmsException, BlankPasswordException {

		if (delimiter.length() > 0) {
			return delimiter;
		}

		ConnectionPlugin.traceMessage("getVersionDelim(): ", this
				.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			} 
		}

		Object dbUtil = null;

		try {
			// get the DatabaseUtils handle from session object
            dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);

			if (dbUtil == null) {
				ConnectionPlugin
						.traceMessage(
								"getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getVersionDelim(): " + e.getMessage(), this.getClass()
							.getName());
			throw e;
		}

		String vDelim = "";

		try {
			
			vDelim = (String) cu.callMethodByReflection(dbUtil, loader,
                    "getVersionDelimiter", new Class[]{clientSessionContextClass},
                    new Object[] { getClientSessionContext() });

			if (vDelim == null) {
				ConnectionPlugin.traceMessage(
						"getVersionDelim(): Delimiter is null. Returns-", this
								.getClass().getName());
				return "";
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getVersionDelim(): " + e.getMessage(), this.getClass()
							.getName());
			throw e;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		ConnectionPlugin.traceMessage(
				"getVersionDelim(): Returns-" + vDelim, this
						.getClass().getName());
		return vDelim;
	}

	/**
	 * Text before the first occurrence of the delimiter. Returns "" when the delimiter is empty.
	 * If the delimiter is not found, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getName(String fourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getName(): ", this.getClass().getName());

		try {
			String delim = getVersionDelim();

			if (delim == null)
				return "";

			if (delim.length() <= 0)
				return "";

			int pos = fourPartName.indexOf(delim);

			return fourPartName.substring(0, pos);

		} catch (BlankPasswordException e) {
			// BlankPasswordException is rethrown as CmsException carrying its toString text, so
			// callers see only CmsException from here.
			throw new CmsException (e.toString());
		} 
		catch (CmsException e) {
			throw e;
		}
	}
	
	/**
	 * The version runs from one character after the delimiter up to the first ':'. In
	 * "foo.c-3:csrc:1" that is substring(6, 7), giving "3".
	 */
	private String getVersion(String fourPartName) throws CmsException {
		ConnectionPlugin.traceMessage("getVersion(): ", this.getClass()
				.getName());

		try {
			String delim = getVersionDelim();

			if (delim == null)
				return "";

			if (delim.length() <= 0)
				return "";

			int 	bPos = fourPartName.indexOf(delim),
					ePos = fourPartName.indexOf(':');

			return fourPartName.substring(bPos + 1, ePos);
		} catch (BlankPasswordException e) {
			throw new CmsException (e.toString());
		} 
		catch (CmsException e) {
			throw e;
		}
	}
	
	/**
	 * The type lies between the first and the last ':'. With only one ':' both positions are equal
	 * and the type is "".
	 */
	private String getCVType(String fourPartName) throws CmsException {
		ConnectionPlugin
				.traceMessage("getCVType(): ", this.getClass().getName());

		int bPos = fourPartName.indexOf(':');

		if (bPos < 0) {
			throw new CmsException("Invalid four part name.");
		}

		int pos = fourPartName.lastIndexOf(':');

		if (pos < 0) {
			throw new CmsException("Invalid four part name.");
		}

		return fourPartName.substring(bPos + 1, pos);
	}
	
	/**
	 * The instance is everything after the last ':', and may be empty when the name ends in ':'.
	 */
	private String getInstance(String fourPartName) throws CmsException {
		ConnectionPlugin.traceMessage("getInstance(): ", this.getClass()
				.getName());

		int pos = fourPartName.lastIndexOf(':');

		if (pos < 0) {
			throw new CmsException("Invalid four part name.");
		}

		return fourPartName.substring(pos + 1, fourPartName.length());
	}
	
	/**
	 * Returns the object's temporary source path, or "" when the server returns null.
	 */
	public String getSourcePath(String fourPartName) throws CmsException,
            BlankPasswordException {

		ConnectionPlugin.traceMessage(
				"getSourcePath(): Four Part Name-" + fourPartName, this
						.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			} 
		}

		Object myObj = null;
		myObj = getControlledObjectFromFourPartName(fourPartName);

		Object target = myObj;

		String temppath = "";
		try {
			temppath = (String) cu.callMethodByReflection(target, loader, "getTempSourcePath",
                    new Class[] { clientSessionContextClass }, new Object[] {getClientSessionContext()});

			if (temppath == null) {
				ConnectionPlugin.traceMessage("getSourcePath(): Returns-",
						this.getClass().getName());
				return "";
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSourcePath(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("getSourcePath(): Returns-" + temppath,
				this.getClass().getName());

		return temppath;
	}
	
	/**
	 * Looks up one attribute of the object named by fourPartName and returns its value as text.
	 */
	public String[] getAttrValue(String attr, String fourPartName)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getAttrValue(): Atribute-" + attr
				+ ", Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			} 
		}

		// Parsing errors are traced and rethrown before any server object is fetched.
		String name = "", version = "", type = "", instance = "";
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getAttrValue(): Cannot get attribute value. "
							+ e.toString(), this.getClass().getName());

			throw e;
		}

		// Only the requested attribute is asked for, so the cached map holds at most that
		// attribute.
		String attrList[] = { attr };

		Object obj = null;

		Object gen = null;
		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);

			if (gen == null) {
				ConnectionPlugin
						.traceMessage(
								"getAttrValue(): Cannot get attribute value. Null ControlledObjectUtils object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot get attribute value. Null ControlledObjectUtils object");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getAttrValue(): Cannot get attribute value "
							+ e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {

			obj = cu.callMethodByReflection(gen, loader, "identify",
                    new Class[] { clientSessionContextClass, String.class,
                            String.class, String.class, String.class, Collection.class },
                    new Object[] {getClientSessionContext(), name, type, version,
                            instance, Arrays.asList(attrList) });

			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"getAttrValue(): Cannot get attribute value. Null ControlledObjectWithAttributes object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot get attribute value. Null ControlledObjectWithAttributes object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}

		Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);

		if (attrs == null) {
			return null;
		} else {
			String[] retVal = new String[attrList.length];
			int i = 0;
			for (i = 0; i < attrList.length; i++, i++) {

				Object current = attrs.get(attrList[i]);
				if (current != null) {
					String str = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams);
					// Time values are formatted with the default SimpleDateFormat pattern of the
					// default locale. A null date gives "".
					if (str.compareTo("time") == 0) {
						Date dt = (Date) cu.callMethodByReflection(current, loader, "getValue", noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if (dt != null) {
							retVal[i] = fmt.format(dt);
						} else {
							retVal[i] = "";
						}
					} else if (str.compareTo("boolean") == 0) {
						String str2 = (String) cu.callMethodByReflection(current, loader,
                                "getValue", noParams);
						// The comparison is case-sensitive: only exactly "true" gives "TRUE", and
						// anything else gives "FALSE".
						if (str2.compareTo("true") == 0) {
							retVal[i] = "TRUE";
						} else {
							retVal[i] = "FALSE";
						}
					} else {
						retVal[i] = (String) cu.callMethodByReflection(current, loader,
                                "getValue", noParams);
					}
				} else {
					retVal[i] = "";
				}
			}
			ConnectionPlugin.traceMessage("getAttrValue(): Returns-" + retVal,
					this.getClass().getName());
			return retVal;
		}
	}
	
	/**
	 * Deletes attribute attr from the object and, when subprj is true, from each entry returned by
	 * getSubprojects. The returned message is the same fixed text whenever no exception is thrown.
	 */
	public String deleteObjectAttribute (String attr, String fourPartName, boolean subprj) 
		throws CmsException, BlankPasswordException{
		
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-"
				+ attr + ", Four Part Name-" + fourPartName, this.getClass()
				.getName());

		if (controller == null) {
			try {
				login();
			} catch(CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			} 
		}

		String out = "Attribute " + attr + " deleted.";

		String name = "", version = "", type = "", instance = "";
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
			        "deleteObjectAttribute(): Cannot delete attribute value. " + e.toString(),
                    this.getClass().getName());
			throw e;
		}

		Object gen = null;
		
		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);

			if (gen == null) {
				ConnectionPlugin
						.traceMessage(
								"deleteObjectAttribute(): Cannot get attribute value. Null ControlledObjectUtils object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot delete attribute value. Null ControlledObjectUtils object");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"deleteObjectAttribute(): Cannot get attribute value "
							+ e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			// No attributes are requested: deletion needs only the object, not its cached values.
			Object obj = cu.callMethodByReflection(gen, loader, "identify",
                    new Class[] { clientSessionContextClass, String.class,
					        String.class, String.class, String.class, Collection.class },
                    new Object[] {getClientSessionContext(), name, type, version,
                            instance, null });

			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"deleteObjectAttribute(): Cannot get attribute value. Null ControlledObjectWithAttributes object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot delete attribute value. Null ControlledObjectWithAttributes object");
			}

			Object cobj = obj;
			if (cobj != null) {
				cu.callMethodByReflection(cobj, loader, "deleteAttribute",
                        new Class[]{clientSessionContextClass, String.class},
                        new Object[]{getClientSessionContext(), attr});
			}
			
			// The parent's attribute is already deleted at this point. An exception in the loop
			// below leaves it deleted, along with any subprojects handled before the failing
			// entry.
			if(subprj){
				// Only "name" is requested for each subproject.
				ArrayList<String> tempList = new ArrayList<String>(1);
				tempList.add("name");
				
				List subProjList = (List)cu.callMethodByReflection(cobj, loader,
				        "getSubprojects", new Class[]{clientSessionContextClass, boolean.class,
						        Collection.class},
                        new Object[]{getClientSessionContext(), Boolean.valueOf(true),
                                tempList});
				
				for(int i=0; i < subProjList.size(); i++){
					
					Object tempObj = subProjList.get(i);
					
					// A null entry stops the loop with CmsException; later subprojects keep the
					// attribute.
					if (tempObj == null) {
						ConnectionPlugin
								.traceMessage(
										"modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object",
										this.getClass().getName());
						throw new CmsException(
								"Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
					
					if (tempObj != null) {
						cu.callMethodByReflection(tempObj, loader, "deleteAttribute",
                                new Class[]{clientSessionContextClass, String.class},
                                new Object[]{getClientSessionContext(), attr});
					}
				}
				
			}
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"deleteObjectAttribute(): " + e.getMessage(), this.getClass()
					.getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(
				"deleteObjectAttribute(): Returns- " + out,
				this.getClass().getName());

		return out;
	}

    /**
     * Sets one attribute on the object named by the four part name. When subprj is true, it also
     * sets the attribute on every subproject returned for it. Nothing is rolled back if a later
     * subproject fails.
     */
    public void modifyAttrValue(String attr, String newValue, String attrtype, String fourPartName, boolean subprj)
            throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-" + attr + ", New Value-" + newValue
                + ", Attribute Type-" + attrtype + "Four Part Name-" + fourPartName, this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }

        // Starts empty and is filled only if every part parses. Any parse failure is rethrown
        // before the API is touched.
        String name = ""; //$NON-NLS-1$
        String version = ""; //$NON-NLS-1$
        String type = ""; //$NON-NLS-1$
        String instance = ""; //$NON-NLS-1$
        Object gen = null;
        try
        {
            name = getName(fourPartName);
            version = getVersion(fourPartName);
            type = getCVType(fourPartName);
            instance = getInstance(fourPartName);
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. " + e.toString(), this
                    .getClass().getName());
            throw e;
        }

        try
        {
            gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams); //$NON-NLS-1$

            if (gen == null)
            {
                ConnectionPlugin.traceMessage(
                        "modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectUtils object", this
                                .getClass().getName());
                throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object obj;

        try
        {
            // A null attribute collection is passed because only the object is needed here, not
            // any of its attribute values.
            obj =
                    cu
                            .callMethodByReflection(
                                    gen,
                                    loader,
                                    "identify",
                                    new Class[] { clientSessionContextClass, String.class, String.class, String.class, String.class,
                                            Collection.class },
                                    new Object[] { getClientSessionContext(), name, type, version, instance, null });
            if (obj == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "modifyAttrValue(): Cannot modify attribute value."
                                        + " Null ControlledObjectWithAttributes object",
                                this.getClass().getName());
                throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
            }
            // Built from the raw strings. Converting the value to the attribute type is left to
            // buildAttribute.
            Object attribute =
                    cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
                            attr, attrtype, newValue);
            Object theObj = obj;

            // The method is looked up with the superclass of the built attribute as its parameter
            // type. setAttribute must therefore declare that superclass, not the concrete class
            // buildAttribute returns.
            cu.callMethodByReflection(theObj, loader, "setAttribute",
                    new Class[] { clientSessionContextClass, attribute.getClass().getSuperclass() },
                    new Object[] { getClientSessionContext(), attribute });

            if (subprj)
            {
                // Only the name attribute is requested for each subproject.
                ArrayList<String> tempList = new ArrayList<String>(1);
                tempList.add("name");
                // Each element is a wrapper. The object to modify is taken from it with
                // getControlledObject below.
                List subProjList =
                        (List) cu.callMethodByReflection(theObj, loader, "getSubprojects", new Class[] { clientSessionContextClass,
                                boolean.class, Collection.class }, new Object[] { getClientSessionContext(), Boolean.valueOf(true),
                                tempList });
                for (int i = 0; i < subProjList.size(); i++)
                {
                    Object tempObj = subProjList.get(i);
                    // One null entry aborts the loop. Subprojects earlier in the list keep the new
                    // value.
                    if (tempObj == null)
                    {
                        ConnectionPlugin.traceMessage(
                                "modifyAttrValue(): Cannot modify attribute value."
                                        + " Null ControlledObjectWithAttributes object", this.getClass().getName());
                        throw new CmsException(
                                "Cannot modify attribute value. Null ControlledObjectWithAttributes object");
                    }
                    // A separate attribute object is built for each subproject rather than reusing
                    // the one set on the parent.
                    Object attr2 =
                            cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
                                    attr, attrtype, newValue);
                    Object theObj2 = cu.callMethodByReflection(tempObj, loader, "getControlledObject", noParams);
                    cu.callMethodByReflection(theObj2, loader, "setAttribute", new Class[] { clientSessionContextClass,
                            attr2.getClass().getSuperclass() }, new Object[] { getClientSessionContext(), attr2 });
                }
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("modifyAttrValue(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-", this.getClass().getName());
    }

    /**
     * Returns the product version reported by the database utilities. A null version is turned
     * into a CmsException rather than returned.
     */
    public String getCmVersion() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getCmVersion():", this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        Object dbUtil = null;
        try
        {
            dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
            if (dbUtil == null)
            {
                ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.", this
                        .getClass().getName());
                throw new CmsException("Cannot get product version. Null DatabaseUtils object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getCmVersion():" + e.getMessage(), this.getClass().getName());
            throw e;
        }

        String version = "";
        try
        {
            version =
                    (String) cu.callMethodByReflection(dbUtil, loader, "getProductVersion", new Class[] { clientSessionContextClass },
                            new Object[] { getClientSessionContext() });
            if (version == null)
            {
                ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version", this.getClass()
                        .getName());
                throw new CmsException("Cannot get product version. Null version");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getCmVersion(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("getCmVersion(): Returns-" + version, this.getClass().getName());
        return version;
    }

    /**
     * Returns "NONE" when no current task is set. Otherwise it returns the display name and
     * synopsis joined by ": ", so display "task12" with synopsis "Fix build" gives "task12: Fix
     * build".
     */
    public String getDefaultTask() throws CmsException, BlankPasswordException
    {

        ConnectionPlugin.traceMessage("getDefaultTask():", this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        Object current = null;
        try
        {
            current = getCurrentTask();
            if (current == null)
            {
                ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.", this.getClass().getName());
                ConnectionPlugin.traceMessage("getDefaultTask(): Returns-" + "NONE", this.getClass().getName());
                return "NONE";
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        try
        {
            String synopsis =
                    (String) cu.callMethodByReflection(current, loader, "getSynopsis", new Class[] { clientSessionContextClass },
                            new Object[] { getClientSessionContext() });
            String display =
                    (String) cu.callMethodByReflection(current, loader, "getDisplayName", new Class[] { clientSessionContextClass },
                            new Object[] { getClientSessionContext() });
            ConnectionPlugin.traceMessage("getDefaultTask(): Returns-" + display + ": " + synopsis, this.getClass().getName());
            return display + ": " + synopsis;
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
    }

    /**
     * Returns one string per entry of attrList, in the same order. It returns null when the object
     * has no attribute map. A requested attribute that is absent gives "".
     */
    public String[] getObjectPropertiesFromFourPartName(String fourPartName, String[] attrList) throws CmsException,
            BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Four Part Name-" + fourPartName + ", Atributes-"
                + attrList.toString(), this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }

        String name = ""; //$NON-NLS-1$
        String version = ""; //$NON-NLS-1$
        String type = ""; //$NON-NLS-1$
        String instance = ""; //$NON-NLS-1$
        Object gen = null;
        try
        {
            name = getName(fourPartName);
            version = getVersion(fourPartName);
            type = getCVType(fourPartName);
            instance = getInstance(fourPartName);
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName():" + " Cannot get object properties. "
                    + e.toString(), this.getClass().getName());
            throw e;
        }

        try
        {
            gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams); //$NON-NLS-1$

            if (gen == null)
            {
                ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName():"
                        + " Cannot get object properties. Null ControlledObjectUtils object", this.getClass().getName());
                throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties "
                    + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object obj;

        try
        {
            // The requested names are passed to identify, and the same names are then looked up in
            // the attribute map below.
            obj =
                    cu.callMethodByReflection(gen, loader, "identify", new Class[] { clientSessionContextClass, String.class,
                            String.class, String.class, String.class, Collection.class }, new Object[] { getClientSessionContext(),
                            name, type, version, instance, Arrays.asList(attrList) });
            if (obj == null)
            {
                ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName():"
                        + " Cannot get object properties. Null ControlledObjectWithAttributes object", this.getClass().getName());
                throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
        if (attrs == null)
            return null;

        // one value per requested attribute, in the order of attrList
        String[] retVal = new String[attrList.length];
        int i = 0;
        for (i = 0; i < attrList.length; i++)
        {
            Object current = attrs.get(attrList[i]);
            if (current != null)
            {
                String baseType = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams);
                // Only an exact base type of "time" is formatted as a date here. The work area
                // path variant matches any base type containing "time".
                if (baseType.compareTo("time") == 0)
                {
                    Date dt = (Date) cu.callMethodByReflection(current, loader, "getValue", noParams);
                    // The no-argument constructor uses the JVM default locale and pattern, so the
                    // text differs between machines.
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    if (dt != null)
                        retVal[i] = fmt.format(dt);
                    else
                        retVal[i] = "";
                } else if (baseType.compareTo("boolean") == 0)
                {
                    // Normalised to upper case: "true" gives "TRUE" and every other value,
                    // including "false", gives "FALSE".
                    String boolValue = cu.callMethodByReflection(current, loader, "getValue", noParams).toString();
                    if (boolValue.compareTo("true") == 0)
                        retVal[i] = "TRUE";
                    else
                        retVal[i] = "FALSE";
                } else
                    retVal[i] = (String) cu.callMethodByReflection(current, loader, "getValue", noParams);
            } else
                retVal[i] = "";
        }

        ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Returns-" + retVal.toString(), this.getClass()
                .getName());
        return retVal;
    }

    /**
     * Same result shape as the four part name variant, with different edge cases. An absent
     * attribute leaves its slot null instead of "". Non-time values use toString(), so booleans
     * come back as lower case "true" or "false".
     */
    public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-" + waPath + ", Atributes-"
                + attrList.toString(), this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }

        Object vfu = null;
        try
        {
            vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
            if (vfu == null)
            {
                ConnectionPlugin.traceMessage(
                        "getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", this
                                .getClass().getName());
                throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object vLoc = null;
        try
        {
            // The attribute names are passed so that the object returned already carries them in
            // its attribute map.
            vLoc =
                    cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
                            clientSessionContextClass, String.class, Collection.class }, new Object[] {
                            getClientSessionContext(), waPath, Arrays.asList(attrList) });
            if (vLoc == null)
            {
                ConnectionPlugin.traceMessage(
                        "getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.",
                        this.getClass().getName());
                throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        // Thrown with an empty message, so the trace of a caller shows no reason for this case.
        Object cobj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
        if (cobj == null)
            throw new CmsException("");

        // Used without a null check, unlike the four part name variant, which returns null for a
        // missing map.
        Map currentAttrs = (Map) cu.callMethodByReflection(cobj, loader, "getCachedAttributes", noParams);

        // one value per requested attribute, in the order of attrList
        String[] attrValues = new String[attrList.length];
        int i = 0;
        for (i = 0; i < attrList.length; i++)
        {
            Object thisAttr = currentAttrs.get(attrList[i]);
            if (thisAttr != null)
            {
                String type = (String) cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
                // Matches any base type whose name contains "time".
                if (type.indexOf("time") >= 0)
                {
                    Date dt = (Date) cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    if (dt != null)
                        attrValues[i] = fmt.format(dt);
                    else
                        attrValues[i] = "";
                } else
                    attrValues[i] = cu.callMethodByReflection(thisAttr, loader, "getValue", noParams).toString();
            }
        }
        ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-" + attrValues.toString(), this.getClass()
                .getName());
        return attrValues;
    }

    /**
     * Resolves the relative path against the project given by its four part name into a work area
     * path. It then returns exactly what getObjectPropertiesFromWaPath returns for that path.
     */
    public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList)
            throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-" + relativePath
                + ", Project Four Part Name-" + pfpname + ", Atributes-" + attrList.toString(), this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        String waPath = null;
        try
        {
            waPath = getWAPathFromProjReference(relativePath, pfpname);
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", this.getClass().getName());
            throw e;
        }
        try
        {
            String[] props = getObjectPropertiesFromWaPath(waPath, attrList);
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-" + props.toString(), this.getClass()
                    .getName());
            return props;
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.toString(), this.getClass().getName());
            throw e;
        } catch (BlankPasswordException bpe)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + bpe.toString(), this.getClass().getName());
            throw bpe;
        }
    }

    /**
     * Returns the version of each direct predecessor of the file at the work area path, one entry
     * per predecessor in API order. An empty list gives an empty array.
     */
    public String[] getPredecessors(String waPath) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getPredecessors(): Path-" + waPath, this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        // Only the version attribute is requested, both for the file and for its predecessors.
        String[] attrList = new String[1];
        attrList[0] = "version";

        Object vfu = null;
        try
        {
            vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
            if (vfu == null)
            {
                ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.",
                        this.getClass().getName());
                throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. " + e.getMessage(), this.getClass()
                    .getName());
            throw e;
        }

        Object vLoc = null;
        try
        {
            // waPath.getClass() is String here, so a null path fails before the call is made.
            vLoc =
                    cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
                            clientSessionContextClass, waPath.getClass(), Collection.class }, new Object[] {
                            getClientSessionContext(), waPath, Arrays.asList(attrList) });
            if (vLoc == null)
            {
                ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObjectLocation object.",
                        this.getClass().getName());
                throw new CmsException("Cannot get predecessor. Null VersionedObjectLocation object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
        if (obj == null)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", this
                    .getClass().getName());
            throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
        }

        List results = null;

        try
        {
            results =
                    (List) cu.callMethodByReflection(obj, loader, "getPredecessors", new Class[] { clientSessionContextClass,
                            Collection.class }, new Object[] { getClientSessionContext(), Arrays.asList(attrList) });
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object result;
        Map attr;
        // Sized from the predecessor list, so every slot is filled. A predecessor without a
        // version gets "".
        String[] retVal = new String[results.size()];
        for (int i = 0; i < results.size(); i++)
        {
            result = results.get(i);
            attr = (Map) cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
            if (attr != null && attr.get("version") != null)
            {
                retVal[i] = (String) cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
            } else
                retVal[i] = "";
        }
        ConnectionPlugin.traceMessage("getPredecessors(): Returns-", this.getClass().getName());
        return retVal;
    }

    // Classes used as parameter types in the reflective calls.

    @Override
	public String getRecommendedVersion(String waPath) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-" + waPath, this.getClass().getName());
    	// Log in lazily. CmsException and BlankPasswordException from login() reach the caller
    	// unchanged, and nothing after this runs.
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	// Only the "version" attribute is requested, so the cached attribute map read at the end
    	// is looked up by that key alone.
    	String[] attrList = {"version"};
    	Object vfu = null;
    	try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			if(vfu == null) {
	    		ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		
		Object vLoc = null;
		try {
			// waPath.getClass() supplies the String parameter type, so a null waPath throws
			// NullPointerException here before the reflective call is made.
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", 
				new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class},
				new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if(vfu == null) {
	    		ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		
		// The controlled object and its project both come from the same location, so the
		// recommendation is made in the context of the project that owns the work area path.
		Object vObj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);
		Object theProj = cu.callMethodByReflection(vLoc, loader,"getProject", noParams);
		
		Object obj = null;
		try {
			obj = cu.callMethodByReflection(theProj, loader,"recommend", 
					   	new Class[]{clientSessionContextClass, versionedObjectClass, Collection.class},
					   	new Object[]{getClientSessionContext(), vObj, Arrays.asList(attrList)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		// A missing attribute map and a missing "version" attribute both end in a null return
		// rather than an exception.
		Map currentAttrs = (Map)cu.callMethodByReflection(obj, loader,"getCachedAttributes", noParams);
		if(currentAttrs == null)
		{
            //don't continue, we failed to get the attributes
            return null;
        }
		if(currentAttrs.get("version") != null)
		{
			ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-" + (String)cu.callMethodByReflection(currentAttrs.get("version"), loader,"getValue",noParams), this.getClass().getName());
			return (String)cu.callMethodByReflection(currentAttrs.get("version"), loader,"getValue",noParams);
		}
		
		return null;
	}
    
    @Override
	public String[] getReleases() throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getReleases(): ", this.getClass().getName());
    	if (controller == null) {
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
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader,"databaseUtils", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
    	try {
			@SuppressWarnings("unchecked")
			List str = (List)cu.callMethodByReflection(dbUtil, loader,"getActiveReleases", 
							new Class[]{clientSessionContextClass},new Object[]{getClientSessionContext()});
			ConnectionPlugin.traceMessage("getReleases(): Returns-" + str.toString(), this.getClass().getName());
			// toArray(new String[0]) allocates a String array of the list's size; any element that
			// is not a String raises ArrayStoreException.
			return (String[])str.toArray(new String[0]);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
  	}
    
    @Override
	public String[] getSuccessors(String waPath) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getSuccessors(): waPath-" + waPath, this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	String[] attrList = {"version"};
    	Object vfu = null;
    	try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			if(vfu == null) {
				ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		Object vLoc = null;
		try {
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", 
				new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class},
				new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if(vfu == null) {
				ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		Object obj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);
		
		List results = null;
		try {
			results = (List)cu.callMethodByReflection(obj, loader,"getSuccessors", 
					   							new Class[]{ clientSessionContextClass,Collection.class},
								                new Object[]{ getClientSessionContext(),Arrays.asList(attrList)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		// retVal has one slot per successor, in list order. A successor without cached attributes
		// or without a version gets "" instead of being dropped, so three successors always give
		// three entries.
		String [] retVal = new String[results.size()];
		for(int i = 0; i < results.size(); i ++)
		{
			Object curObj = results.get(i);
			Map attr = (Map)cu.callMethodByReflection(curObj, loader,"getCachedAttributes",noParams);
			if(attr == null ||(attr.get("version") == null))
			{
				retVal[i] = "";
			}
			else
			{
				retVal[i] =(String)cu.callMethodByReflection(attr.get("version"), loader,"getValue",noParams);
			}
		}
		ConnectionPlugin.traceMessage("getSuccessors(): Returns-" + retVal, this.getClass().getName());
		return retVal;        

    }
    
    @Override
	public String getUserName() throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getUserName(): ", this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	String userName = "";
    	try {
			userName =  (String)cu.callMethodByReflection(getClientSessionContext(), loader,"getUsername",noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getUserName(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		ConnectionPlugin.traceMessage("getUserName(): Returns-" + userName, this.getClass().getName());
		return userName;
    }

    @Override
	public boolean isFileControlled(String waPath) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("isFileControlled(): WA Path-" + waPath, this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	String[] attrList = { "name" };
		Object vLoc = null;
		try {
	    	Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			if(vfu == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", 
					new Class[]{clientSessionContextClass, String.class, Collection.class},
					new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if(vLoc == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("isFileControlled(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }

		Object cObj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);
		// A null controlled object means the path is not under control and gives false. A failed
		// location lookup throws instead.
		if(cObj == null)
		{
			// object is not controlled
    		ConnectionPlugin.traceMessage("isFileControlled(): Returns-false", this.getClass().getName());
			return false;
		}
		// object is controlled
		ConnectionPlugin.traceMessage("isFileControlled(): Returns-true", this.getClass().getName());
    	return true;
    }
   
	// Get work area path from a project reference and the project's 4-part name.
    private String getWAPathFromProjReference(String projRef, String pfname) throws CmsException, BlankPasswordException
    {
    	ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Proj Ref-" + projRef + ", Project FP Name-" + pfname, this.getClass().getName());
		if (controller == null) {
	        try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
	    }
    	// remove the quotes if present
    	if(projRef.indexOf('"') != -1)
    	{
    		projRef = projRef.substring(projRef.indexOf('"')+1,projRef.lastIndexOf('"'));
    	}
		String proj = projRef.substring(projRef.indexOf('@')+1); 
		// Everything before the first '@' is the directory part; the work area is found from
		// pfname through showWA.
		String dirPath = projRef.substring(0,projRef.indexOf('@'));
		
		proj = pfname;
		
		String waPath = "";
		waPath = showWA(proj);
		
		if(waPath == null) {
			ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", this.getClass().getName());
			throw new CmsException("Cannot get perform operation. Null work area path.");
		}
		
		// only use the first line
		if(waPath.indexOf("\n") != -1)
		{
    		waPath = waPath.substring(0,waPath.indexOf("\n"));
    	}		
    	// remove the quotes if present
    	if(waPath.indexOf('\'') != -1)
    	{
    		// Keeps only the text between the first and the last single quote.
    		waPath = waPath.substring(waPath.indexOf('\'')+1,waPath.lastIndexOf('\''));
    	}
    	// Joins with the platform separator; for example a first line of '/wa/proj' and a dirPath
    	// of src/x give /wa/proj/src/x on a '/' system.
    	waPath = waPath + System.getProperty("file.separator") + dirPath;
    	ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Returns-" + waPath, this.getClass().getName());
     
    	return waPath;
    }

	@Override
	public void makeSuccessor(String fromObj, String toObj) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("makeSuccessor(): From Obj-" + fromObj + ", To Obj-" + toObj, this.getClass().getName());
		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
        Object toVo=null,fVo= null;
        // The target is resolved first. If it is null, a CmsException with an empty message is
        // thrown and no trace is written.
        toVo=getControlledObjectFromFourPartName(toObj);
        if(toVo==null)
        {
        	throw new CmsException("");   
        }
        try {
            fVo = getControlledObjectFromFourPartName(fromObj);
			if(fVo == null) {
				ConnectionPlugin.traceMessage("makeSuccessor(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}
	    	// Relates fromObj to toObj under the relationship name "successor", inside the current
	    	// session context.
	    	cu.callMethodByReflection(fVo, loader,"relate",new Class[]{clientSessionContextClass,String.class,cmObjectClass},
					new Object[]{getClientSessionContext(),"successor",toVo});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("makeSuccessor(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
    	ConnectionPlugin.traceMessage("makeSuccessor(): Returns-", this.getClass().getName());
	}

	@Override
	public void moveObject(String waPath, String destination) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("moveObject(): WA Path-" + waPath + ", Destination-" + destination, this.getClass().getName());
		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }

		String[] attrsToGet = {"name"};
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			 if (vfu == null) {
        		 ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
                 throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
             }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }

		Object destProj = null;
		Object destDir = null;
		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPath", 
					new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class},
					 new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrsToGet)});
			 if (loc == null) {
				 ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
			     throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object srcObj = cu.callMethodByReflection(loc, loader,"getControlledObject", noParams);
		Object srcProj = cu.callMethodByReflection(loc, loader,"getProject", noParams);

		Path src = new Path(waPath);
		Path dest = new Path(destination);
		
		// check if we are doing a rename, as that is the same as a move
		if((src.segmentCount() == dest.segmentCount()) &&
		   (src.matchingFirstSegments(dest) == src.segmentCount()-1))
		{
			String newName = dest.lastSegment();
			// now create a destination of just the path
			dest = (Path)dest.removeLastSegments(1);
			destination = dest.toOSString();
			
            try {
				// The rename is done in the source project under the current task. The object
				// stays in its directory and only its name changes.
				cu.callMethodByReflection(srcObj, loader,"renameAsMemberNoKeywordExpansion", 
                             new Class[]{clientSessionContextClass, String.class, projectClass, taskClass},
							 new Object[]{getClientSessionContext(), newName, srcProj, getCurrentTask()});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
            }
		}
		else
		{
			// strip up the hierarchy as we are moving between directories
			dest = (Path)dest.removeLastSegments(1);
			destination = dest.toOSString();

			try {
				// The parent of destination must resolve in the work area. Its controlled object
				// is used as the target directory, and its project receives moveMember, with
				// srcProj passed as the source project.
				loc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPath", 
		        		new Class[]{clientSessionContextClass, destination.getClass(), Collection.class},
		                new Object[]{getClientSessionContext(),destination, Arrays.asList(attrsToGet)});
	    		if (loc == null) {
	            	ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
	                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
	            }
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
    		
			destProj = cu.callMethodByReflection(loc, loader,"getProject", noParams);
			destDir = cu.callMethodByReflection(loc, loader,"getControlledObject", noParams);
			
			try {
				cu.callMethodByReflection(destProj, loader,"moveMember", new Class[]{clientSessionContextClass, versionedObjectClass, directoryClass, projectClass, taskClass},
			                    new Object[]{getClientSessionContext(), srcObj, destDir, srcProj, getCurrentTask()});
            } catch (CmsException e) {
            	ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
            }
		}

		ConnectionPlugin.traceMessage("moveObject(): Returns-", this.getClass().getName());
	}

	@Override
	public String[] projectQuery(String qString, String format) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("projectQuery(): Query String-" + qString + ", Format-" + format, this.getClass().getName());
  		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
  		Object maker = null;
  		try {
			maker =  cu.callMethodByReflection(getCmRootImpl(), loader,"projectUtils", noParams);
	        if (maker == null) {
	        	ConnectionPlugin.traceMessage("projectQuery(): Cannot perform the operation. Null ProjectUtils object.", this.getClass().getName());
	        	throw new CmsException("Cannot perform the operation. Null ProjectUtils object.");
	        }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
  		String[] results = null;
  		try {
  			results = (String[])cu.callMethodByReflection(maker, loader, "queryObjectsFormatted",
  					new Class[]{clientSessionContextClass, String.class, String.class},
  					new Object[]{getClientSessionContext(), qString, format});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		ConnectionPlugin.traceMessage("projectQuery(): Returns-" + results.toString(), this.getClass().getName());
  		return results;
  	}

	@Override
	public HashMap<String,String> getAllSavedTaskQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
		// Maps each saved query name to its query string. No saved queries give an empty map, and
		// a later query with a duplicate name overwrites the earlier one.
		HashMap<String,String> mymap = new HashMap<String, String>();
		
		try {
			Object maker =  cu.callMethodByReflection(getCmRootImpl(), loader,"savedQueryUtils", noParams);	
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List)cu.callMethodByReflection(maker, loader, "getAllMyQueries",
					new Class[]{clientSessionContextClass, Collection.class},
					new Object[]{getClientSessionContext(), attrlist});
			for(Object cobjattrs : mylst){
				Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String)cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery=cu.callMethodByReflection(cobjattrs,loader,"getCachedQuery",new Class[]{clientSessionContextClass}
				,new Object[]{getClientSessionContext()});
				Class returnType=(Class)cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				//it means this is a query designed for returning task related information
				if(returnType==taskClass){
					String queryString =(String)cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams);
					mymap.put(queryName, queryString);
				}
			}
			} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		return mymap;		
	}

	/*
	 * This method returns the list of all the shared queries that return the
	 * task objects
	 * 
	 * @return HashMap<String,String> query names are mapped to query strings
	 */
	public HashMap<String, String> getAllSharedTaskQueries() throws CmsException, BlankPasswordException {
		// The catch blocks rethrow the same exceptions unchanged, so a failed login ends the call
		// before any query is made.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();

		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			// Only the name attribute is requested, so the cached attribute map is expected to
			// hold "name".
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					clientSessionContextClass, Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });
			// Results are keyed by query name, so a later query with the same name replaces an
			// earlier one.
			for (Object cobjattrs : mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Class objects are compared by identity, so a query is kept only when its return
				// type is the very Class held in taskClass; the same class name loaded through
				// another class loader would not match.
				if (returnType == taskClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getAllSavedTaskQueries(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		return mymap;
	}

	/*
	 * This method returns the list of all the saved queries that return the
	 * change request objects
	 * 
	 * @return HashMap<String,String> query names are mapped to query strings
	 */
	public HashMap<String, String> getAllSavedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();

		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			// Only the user's own saved queries are read here, and of those only the ones that
			// return change requests are kept.
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", new Class[] {
					clientSessionContextClass, Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });
			for (Object cobjattrs : mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				if (returnType == changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getAllSavedTaskQueries(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		return mymap;
	}

	/**
	 * Shared queries whose return type is the change request class, mapped from query name to
	 * query string.
	 */
	public HashMap<String, String> getAllSharedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();

		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			// The same shared query list as for tasks is read; only the return type filter below
			// differs.
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					clientSessionContextClass, Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });
			for (Object cobjattrs : mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				if (returnType == changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getAllSavedTaskQueries(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		return mymap;
	}

	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException, BlankPasswordException {
		// A failed login propagates to the caller just as in the other methods.
		if (controller == null)
			login();

		Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
		List<String> attrs = new ArrayList<String>();
		attrs.add("name");
		Object myQuery = cu.callMethodByReflection(maker, loader, "getMyQuery", new Class[] {
				clientSessionContextClass, String.class, Collection.class }, new Object[] {
				getClientSessionContext(), queryName, attrs });
		// The personal query is looked up first and the shared one only as a fallback, so a
		// personal query hides a shared query of the same name.
		if (myQuery == null)
			myQuery = cu.callMethodByReflection(maker, loader, "getSharedQuery", new Class[] {
					clientSessionContextClass, String.class, Collection.class }, new Object[] {
					getClientSessionContext(), queryName, attrs });
		// A name found in neither the personal nor the shared queries is an error rather than a
		// null result.
		if (myQuery == null)
			throw new CmsException(new StringBuilder("Unable to locate saved/shared query ").append(queryName)
					.toString());
		Object theSavedQuery = myQuery;
		Object theQuery = cu.callMethodByReflection(theSavedQuery, loader, "getQuery",
				new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		// A saved query with no query behind it is treated the same as a missing query.
		if (theQuery == null)
			throw new CmsException(new StringBuilder("Unable to locate saved/shared query ").append(queryName)
					.toString());
		return (String) cu.callMethodByReflection(theQuery, loader, "getQueryString", noParams);
	}

	public List getProjectsForBaseline(String baseLineName, ArrayList attrList) throws CmsException,
			BlankPasswordException {
		// attrList is used here before login, so it must not be null.
		ConnectionPlugin.traceMessage(new StringBuilder("getProjectsForBaseline(): baseline Nane-").append(
				baseLineName).append(", Attr-").append(attrList.toString()).toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// These attributes are fetched with the baseline; the projects are read through the
		// baseline object itself.
		ArrayList<String> battrList = new ArrayList();
		battrList.add("displayname");
		battrList.add("release");
		battrList.add("owner");
		battrList.add("status");
		// The baseline name is placed between single quotes as is, so BL1 gives the query
		// name='BL1'.
		String command = new StringBuilder("name='").append(baseLineName).append("'").toString();
		List coattrlist = queryBaselineObjects(command, battrList);
		// Null here means no baseline matched the name.
		if (coattrlist == null)
			return null;

		// More than one matching baseline is an error, so the loop below handles at most one
		// baseline.
		if (coattrlist.size() > 1)
			throw new CmsException(new StringBuilder("The baseline ").append(baseLineName).append(
					" is not unique.").toString());

		Iterator it = coattrlist.iterator();
		ArrayList<ArrayList> prjlist = new ArrayList<ArrayList>();
		for (int i = 0; it.hasNext(); i++) {
			Object cobjattrs = it.next();
			Object obj = cobjattrs;
			if (obj == null)
				continue;
			Object baseline = obj;
			List baselinedprojects = null;
			try {
				baselinedprojects = (List) cu.callMethodByReflection(baseline, loader, "getProjects", new Class[] {
						clientSessionContextClass, Collection.class }, new Object[] {
						getClientSessionContext(), attrList });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						new StringBuilder("getProjectsForBaseline(): ").append(e.getMessage()).toString(), getClass()
								.getName());
				throw e;
			}

			// A null project list from the server is passed on as null rather than an empty list.
			if (baselinedprojects == null)
				return null;

			// Each project becomes one row of values in attrList order; a missing attribute gives
			// an empty string and a missing attribute map gives an empty row, so the row count
			// equals the project count.
			for (int k = 0; k < (baselinedprojects.size()); k++) {

				ArrayList<String> attrp = new ArrayList<String>();

				cobjattrs = baselinedprojects.get(k);
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				if (attrs != null) {
					for (int j = 0; j < (attrList.size()); j++) {
						Object attribute = attrs.get(attrList.get(j));
						if (attribute != null)
							attrp.add(cu.callMethodByReflection(attribute, loader, "getValue", noParams).toString());
						else
							attrp.add("");
					}

					prjlist.add(attrp);
				} else {
					prjlist.add(attrp);
				}
			}
		}

		return prjlist;
	}

	/*
	 * This method is a private method that assists in the search for list of
	 * object from the baselines.
	 * 
	 * @param: qString - CCM query ArrayList<String> attrlist - attribute
	 * names to return
	 * 
	 * @return List of baseline objects, or null if none match
	 * 
	 * @throws CmsException
	 */
	private List queryBaselineObjects(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder("queryBaselineObjects(): Query String-").append(qString)
				.append(", Format-").append(attrlist.toString()).toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "baselineUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage(
						"queryBaselineObjects(): Cannot perform the operation. Null baselineUtils object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("queryBaselineObjects(): ").append(e.getMessage()).toString(),
					getClass().getName());
			throw e;
		}

		List coList = null;
		try {
			// get the list of objects
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[] {
					clientSessionContextClass, qString.getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), qString, attrlist });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("queryBaselineObjects(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}

		// Both a null and an empty result are reported as null, never as an empty list, so callers
		// must test for null.
		if ((coList == null || coList.size() < 1)) {
			ConnectionPlugin.traceMessage(
					"queryBaselineObjects(): There are no baselines matching the specified criteria.", getClass()
							.getName());
			ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-", getClass().getName());
			return null;
		}

		ConnectionPlugin.traceMessage(
				new StringBuilder("queryBaselineObjects(): Returns-").append(coList.toString()).toString(), getClass()
						.getName());
		return coList;
	}

	/*
	 * This method returns the result of a free-form baseline search.
	 * 
	 * @return ArrayList<ArrayList<String>> Array of Arraylists containing the
	 * data returned.
	 * 
	 * @param: qString - CCM query ArrayList<String> attrlist - attribute
	 * names to return
	 * 
	 * @throws CmsException
	 */
	@SuppressWarnings("unused")
	public ArrayList baselineQuery(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder("baselineQuery(): Query String-").append(qString).append(
				", Format-").append(attrlist.toString()).toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "baselineUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage(
						"baselineQuery(): Cannot perform the operation. Null baselineUtils object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder("baselineQuery(): ").append(e.getMessage())
					.toString(), getClass().getName());
			throw e;
		}

		List coList = null;
		try {
			// get the list of objects
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[] {
					clientSessionContextClass, qString.getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), qString, attrlist });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("baselineQuery(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		if ((coList == null || coList.size() < 1)) {
			ConnectionPlugin.traceMessage(
					"baselineQuery(): There are no baselines matching the specified criteria.", getClass().getName());
			ConnectionPlugin.traceMessage("baselineQuery(): Returns-", getClass().getName());
			return null;
		} else {
			ConnectionPlugin.traceMessage(
					new StringBuilder("baselineQuery(): Returns-").append(coList.toString()).toString(), getClass()
							.getName());
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			for (int k = 0; k < (coList.size()); k++) {
				ArrayList<String> attr = new ArrayList<String>();
				Object cobjattrs = coList.get(k);
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				// A row is added even when the object has no cached attributes, so row k always
				// belongs to the k-th baseline returned.
				if (attrs != null) {

					// Values follow the order of attrlist, and an attribute the object lacks
					// becomes an empty string.
					for (int i = 0; i < (attrlist.size()); i++) {

						Object myAttribute = attrs.get(attrlist.get(i));
						String value = "";

						if (myAttribute != null) {
							String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType",
									noParams);

							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
								// A new formatter with the default pattern and locale of the JVM
								// is built for each time value; the text therefore varies with the
								// platform locale.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							} else {
								if (str.compareTo("boolean") == 0) {
									String str2 = (String) cu.callMethodByReflection(myAttribute, loader, "getValue",
											noParams);
									// Only the exact string "true" yields TRUE; any other value,
									// such as "True" or "yes", is reported as FALSE.
									if ((str2.compareTo("true")) == 0)
										value = "TRUE";
									else
										value = "FALSE";
								} else
									value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue",
											noParams);
							}
						}
						attr.add(value);
					}

					list.add(attr);
				} else
					list.add(attr);

			}
			return list;
		}
	}

	public List getValidPurposes() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPurposes(): ", getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object purposeUtil = null;
		try {
			purposeUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (purposeUtil == null) {
				ConnectionPlugin.traceMessage(
						"getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(purposeUtil, loader, "getValidPurposes", new Class[] {
					clientSessionContextClass, String.class }, new Object[] { getClientSessionContext(), null });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		// An empty list of purposes is reported as null, not as an empty list.
		if ((plist == null || plist.size() < 1)) {
			ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", getClass().getName());
			return null;
		} else {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): Returns-").append(plist.toString()).toString(), getClass()
							.getName());
			List<String> retval = new ArrayList<String>();
			for (int i = 0; i < plist.size(); i++) {
				Object currentPurpose = plist.get(i);
				String name = (String) cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
				retval.add(name);
			}
			return retval;
		}
	}

	public List getPurposesForReleaseForUser(String releasename) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder("getPurposesforRelease(): Release Name-").append(
				releasename).toString(), getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object putil = null;
		try {
			putil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (putil == null) {
				ConnectionPlugin.traceMessage(
						"getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPlatformsForTasks(): ").append(e.getMessage())
							.toString(), getClass().getName());
			throw e;
		}

		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", new Class[] {
					clientSessionContextClass, String.class }, new Object[] {
					getClientSessionContext(), releasename });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPlatformsForTasks(): ").append(e.getMessage())
							.toString(), getClass().getName());
			throw e;
		}

		// The result holds purpose names, one per purpose object, in the order the server returned
		// them; no purposes gives null.
		if (plist != null && plist.size() >= 1) {
			// Capacity matches the number of purposes, which is also the final size.
			ArrayList<String> purposeList = new ArrayList<String>(plist.size());
			for (int i = 0; i < plist.size(); i++) {
				Object tempPurpose = plist.get(i);
				purposeList.add((String) cu.callMethodByReflection(tempPurpose, loader, "getName", noParams));
			}
			ConnectionPlugin.traceMessage(
					new StringBuilder("getPurposesforRelease(): Returns-").append(plist.toString()).toString(),
					getClass().getName());
			return purposeList;
		} else {
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", getClass().getName());
			return null;
		}
	}

	/**
	 * Priority values valid for tasks, taken from the database utilities of the current session.
	 */
	public String[] getValidPrioritiesForTasks() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object dbutil = null;
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin
						.traceMessage("getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder("getValidPrioritiesForTasks(): ").append(
					e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(new StringBuilder("getValidPrioritiesForTasks(): Returns-").append(
				strlist.toString()).toString(), getClass().getName());
		// Every element must be a String, otherwise filling the String array fails with an
		// ArrayStoreException.
		return ((String[]) strlist.toArray(new String[strlist.size()]));
	}

	 /**
	  * This method is used to retrieve a list of
	  * valid subsystems for creating a task.
	  * @return A array of valid subsystems for tasks in CCM.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String[] getValidSubsystemsForTasks() throws CmsException,
	 									BlankPasswordException {

	   ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a DatabaseUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
           // This throw sits inside the try, so the catch below traces the same message a second
           // time before rethrowing it. The same pattern recurs wherever a null check throws
           // inside a try.
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
           }
       } catch (CmsException e) {
      	 ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(),
             this.getClass().getName());
         throw e; }

       // Call DatabaseUtils.getValidSubsystemsForTasks() to retrieve
       // a list of valid subsystems for creating tasks. These will
       // be String objects.

       List strlist = null;
       try {
    	   // The lookup is by name plus the exact parameter type list, so
    	   // clientSessionContextClass must be the declared parameter type of the target method.
    	   strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
       } catch (CmsException e) {
           ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(),
              this.getClass().getName());
           throw e; }
			// strlist is dereferenced here without a null check. A null result from the reflective
			// call surfaces as a NullPointerException, not a CmsException.
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(),
              			this.getClass().getName());
	   // Every element must be a String. Any other element type makes toArray throw
	   // ArrayStoreException.
	   return ((String[]) strlist.toArray(new String[0]));
	}

	 /**
	  * Methods for creating a task
	  * @return A array of platforms that are valid in
	  * the current system for tasks in CCM
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String[] getValidPlatformsForTasks() throws CmsException,
							     BlankPasswordException {

	   ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a DatabaseUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
           }
       } catch (CmsException e) {
      	 ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(),
             this.getClass().getName());
         throw e; }
       // Call DatabaseUtils.getValidPlatformsForTasks() to retrieve
       // a list of valid platforms for creating tasks. These will
       // be String objects.
       List strlist = null;
       try {
    	   strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
       } catch (CmsException e) {
    	  ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(),
              this.getClass().getName());
          throw e; }
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(),
              			this.getClass().getName());
	   return ((String[]) strlist.toArray(new String[0]));
	}
	 /**
	  * Methods for creating a task
	  * @return A array of resolvers that are valid in
	  * the current system for tasks in CCM
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String[] getValidResolversForTasks() throws CmsException,
							     BlankPasswordException {
	   ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
	  //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a DatabaseUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
           }
       } catch (CmsException e) {
      	 ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(),
             this.getClass().getName());
         throw e; }
       // Call DatabaseUtils.getValidResolversForTasks() to retrieve
       // a list of valid resolvers for creating tasks. These will
       // be String objects.
       List strlist = null;
       try {
    	   strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
       } catch (CmsException e) {
    	   ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(),
              this.getClass().getName());
           throw e; }
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(),
              			this.getClass().getName());
	   return ((String[]) strlist.toArray(new String[0]));
	}

	 /**
	  * This method is used to get a list of purposes for the specified
	  * release. Can throw the following exceptions: CmsException,
	  * BlankPasswordException.
	  * @param releasename Name of the release object for which purposes need to be obtained
	  * @return List  A list of purposes associated with the release.
	  */
	 public List getPurposesforRelease(String releasename)
	         throws CmsException, BlankPasswordException {
	   ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename,
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a PurposeUtils object from the CmRoot.
       Object purposeUtil = null;

       try {
    	   purposeUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
           if (purposeUtil==null) {
              ConnectionPlugin.traceMessage("getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
           }
       } catch (CmsException e) {
	     ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(),
            this.getClass().getName());
        throw e; }
         // Call PurposeUtils.getPurposesForRelease() to retrieve
         // a list of purposes.
         List plist = null;
         try {
        	 plist = (List) cu.callMethodByReflection(purposeUtil, loader,
        			 								"getPurposesForRelease",
        			 								new Class[] {clientSessionContextClass,String.class},
        			 								new Object[] { getClientSessionContext(),releasename});

         } catch (CmsException e) {
	      ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(),
             this.getClass().getName());
          throw e; }

         // A null result and an empty list both return null, never an empty list, so callers must
         // handle null.
         if ((plist==null) || (plist != null && plist.size() < 1)) {

 			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-",
             	      this.getClass().getName());
	        return null;
		 }

		 ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(),
             this.getClass().getName());
         // The reflective call returns purpose objects, not names. Each one's getName result is
         // cast to String, and the list holds the names in the same order.
         List<String> retval=new ArrayList<String>();
         for(int i=0;i<plist.size();i++) {
              Object curPurpose=plist.get(i);
              retval.add((String) cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
          }
          return (retval);

	}

	 /**
	  * Completes the given task, or the current default task when no
	  * task number is given, after setting its actual effort and comments.
	  * @param taskNum The task number, or null for the current task.
	  * @param actualEffort The actual effort to record on the task.
	  * @param comments The task description to record on the task.
	  * @return An empty string.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String checkinTask(String taskNum,
	                           String actualEffort,
	                           String comments) throws CmsException,
	                                                   BlankPasswordException {
	   ConnectionPlugin.traceMessage("checkinTask(): Task Num-" +
	              taskNum + ", Actual Effort-" + actualEffort + ", Comments-" +
	              comments, this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

		 // delim stays empty unless a task lookup succeeds. It is used only to build the query
		 // format further down.
		 String delim = "";
		 String[] strobjets = null;

		 Object current = null;

		 // Check whether a task number was specified.
		 // If no task number specified use currenttask.
		 if (taskNum == null) {
				try {
					 current = getCurrentTask();
					 delim = getVersionDelim();
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
						this.getClass().getName());
					throw e;
				}
		   } else {
		     // Load the task with the specified task number.
		     // Set delimiter based on object names
		     Object tf = null;
		     try {
		        tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
		        if (tf==null) {
		           ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.",
		           this.getClass().getName());
		           throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
		        }
		     } catch (CmsException e) {
		     	ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
		          this.getClass().getName());
		        throw e; }

           try {
               current = cu.callMethodByReflection(tf, loader,
           		                    					"getTask",
           		                    					new Class[] {clientSessionContextClass,taskNum.getClass(),Collection.class},
           		                    					new Object[] { getClientSessionContext(), taskNum, null });
	            delim = getVersionDelim();
		       } catch (CmsException e) {
			   		ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			      		this.getClass().getName());
			      	throw e;
			   }
          }
			// When no task is found, nothing is set or completed, no exception is thrown, and the
			// method returns an empty string.
			if (current == null) { ; }
			else {
				// Set the actual effort for the task if a value is
				// specified.
	            ArrayList<Object> attr = new ArrayList<Object>();
	            // The attribute is built even when actualEffort is empty; it is only applied
	            // below. actualEffort and comments must be non-null, because length() is called on
	            // both. An empty string skips that attribute.
	            Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",loader,"buildAttribute",
	            											"actual_duration", "string", actualEffort);
	            attr.add(effortAttr);
				// Effort is set, then the description, then the task is completed. A CmsException
				// from either setAttributes call is rethrown before completeTask runs, so the task
				// stays open.
				if (actualEffort.length() > 0 ) {
					try {
						cu.callMethodByReflection(current, loader, "setAttributes",
		        									new Class[] {clientSessionContextClass,Collection.class},
		        									new Object[] {getClientSessionContext(), attr});
				   	} catch (CmsException e) {
			     		ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			            	this.getClass().getName());
						throw e;}
				}

				// Set the task comments for the task if a value is
				// specified.
	            ArrayList<Object> attr2 = new ArrayList<Object>();
	            // The description is built with type "text", while the effort above uses "string".
	            Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",loader,"buildAttribute",
	            											"task_description", "text", comments);
	            attr2.add(commentsAttr);
				if (comments.length() > 0 ) {
					try {
						cu.callMethodByReflection(current, loader, "setAttributes",
        									new Class[] {clientSessionContextClass,Collection.class},
        									new Object[] {getClientSessionContext(), attr2});
				   	} catch (CmsException e) {
			     		ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			            	this.getClass().getName());
						throw e;}
				}

				// Complete the task.
				try {
					// completeTask is looked up with taskClass as its parameter type, so the
					// object in current must be an instance of that class.
					cu.callMethodByReflection(controller, loader, "completeTask",
        									new Class[] {taskClass},
        									new Object[] {current});
		   		} catch (CmsException e) {
			     	ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			        	this.getClass().getName());
					throw e;}

				// Query the objects that were associated
				// with the task upon completion.
				String format = "%name" + delim + "%version,Status-" + "%status";
				try {
					// Both exception types are swallowed here. The task is already completed at
					// this point, so a failure to list its objects does not undo or report the
					// completion.
					showTaskRelatedObjects(taskNum, format);
		   		} catch (CmsException e) {
	           		strobjets = null;
				} catch (BlankPasswordException e) {
		      		strobjets = null; }
			}
			// strobjets is assigned only null on every path shown, so this returns the empty
			// string the method documents.
			if (strobjets==null) {
        		ConnectionPlugin.traceMessage("checkinTask(): Returns-",
        		       		              this.getClass().getName());
             return ""; }
	        else {
            ConnectionPlugin.traceMessage("checkinTask(): Returns-" + strobjets.toString(),
                            this.getClass().getName());
        		return strobjets.toString(); }
	}

	 /**
	  * This method is used to set the default task.
	  * @param taskNum The task number of the task to be
	  * set as the default task.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void setDefaultTask(String taskNum) throws CmsException,
	                                 BlankPasswordException {
	   ConnectionPlugin.traceMessage("setDefaultTask(): Task Num-" + taskNum,
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	    // Get a TaskUtils object from the CmRoot.
	    Object tf = null;
	    try {
	       tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
	       if (tf==null) {
	          ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.",
	          this.getClass().getName());
	          throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
	       }
	     } catch (CmsException e) {
	      	ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),
	          this.getClass().getName());
	      throw e; }

	    // Load the task which should be set as the default task.
	    // This is used to check whether the task number provided
	    // points to a valid task.
	    // Load the task with the specified task number.
	     Object obj = null;
	     try {
	    	// getTask is called with a null Collection as its third argument. Here taskNum is
	    	// passed as given, including null.
	    	obj = cu.callMethodByReflection(tf, loader, "getTask",
	                    				new Class[] {clientSessionContextClass,String.class,Collection.class},
	                    				new Object[] {getClientSessionContext(), taskNum, null});
	        if (tf==null) {
	          ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	          this.getClass().getName());
	          throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
	     } catch (CmsException e) {
				ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),
	        	this.getClass().getName());
	        throw e; }
		Object newCurrent = obj;
		// A task number that resolves to no task ends in a CmsException here. The current task is
		// then left unchanged.
		if (newCurrent==null) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.",
	              		this.getClass().getName());
	        throw new CmsException("Cannot perform the operation. Cannot get Task object.");
	    }

		// Set the task as the default task.
		try {
			// The current task is replaced only after the lookup has succeeded.
			cu.callMethodByReflection(controller, loader, "setCurrentTask",
								new Class[] {taskClass},
								new Object[] {newCurrent});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),
				this.getClass().getName());
	        throw e;}

	    ConnectionPlugin.traceMessage("setDefaultTask(): Returns-",
	              		this.getClass().getName());
	}

	 /**
	  * Gets rid of the current default task.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void clearDefaultTask() throws CmsException,
	                                 BlankPasswordException {
	   ConnectionPlugin.traceMessage("clearDefaultTask(): ",
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	    // Use SessionController.setCurrentTask() method with null
	    // task to reset the default task.
	    try {
            // The null must be an element of a one-element array. That way the reflective call
            // passes a single null argument of type taskClass, instead of an absent or null
            // argument array.
            Object[] singleNull = new Object[1];
            singleNull[0] = null;
            // Per the comment above, a null task resets the default task. No task lookup is
            // needed.
            cu.callMethodByReflection(controller, loader, "setCurrentTask", new Class[] {taskClass}, singleNull);
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("clearDefaultTask(): " + e.getMessage(),
                      this.getClass().getName());
            throw e;
        }

	    ConnectionPlugin.traceMessage("clearDefaultTask(): Returns-",
	              		this.getClass().getName());
	}

	 /**
	  * This method is used to set the path of the workarea
	  * for a given project object
	  * @param newWaPath The new path for the work area associated
	  * with a project object in CCM.
	  * @param fourPartName The four part name of the project object for
	  * which the work area path should be set.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void setWaPath(String newWaPath,String fourPartName)
	                                 throws CmsException, BlankPasswordException
	 {
	   ConnectionPlugin.traceMessage("setWaPath(): New Path-" + newWaPath + ", FP Name-" +
	              fourPartName,this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }
	    // These start empty and are filled only by the helpers below. Any exception from the
	    // helpers propagates unchanged.
	    String name="";
	    String version="";
	    String type="";
	    String instance="";

	    try {
	       // The four-part name is split by helper methods, so their parsing rules decide what
	       // fourPartName must look like.
	       name = getName(fourPartName);
	       version = getVersion(fourPartName);
	       type = getCVType(fourPartName);
	       instance = getInstance(fourPartName);

	    } catch (CmsException e) {
	       throw e;
	    } catch (BlankPasswordException e) { throw e; }

	    // These are the attributes requested from identify along with the object.
	    String[] queryAttrs = {"name", "version", "type", "instance"};
	    Object fac = null;
	    try {
	    	fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	    	if (fac==null) {
	          ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.",
	          this.getClass().getName());
	          throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
	    	}
	    } catch (CmsException e) {
	    	ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),
	          	this.getClass().getName());
	    	throw e;
	    }

	    Object objWithAttrs = null;

	    try {
	    	// identify takes name, type, version, instance, in that order. The type comes before
	    	// the version, which differs from the order of the local variables.
	    	objWithAttrs = cu.callMethodByReflection(fac, loader,
	                                 "identify",
					                 new Class[] {clientSessionContextClass,String.class,String.class,String.class,String.class,Collection.class},
					                 new Object[] {getClientSessionContext(), name, type, version, instance,
					                 Arrays.asList(queryAttrs) });
	    	if (objWithAttrs==null) {
	    		ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	    		this.getClass().getName());
	    		throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	    	}
	    } catch (CmsException e) {
	       ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),
	           this.getClass().getName());
	       throw e; }
    	Object proj = objWithAttrs;
	    if (proj==null) {
	       ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project object.",
	           this.getClass().getName());
	       throw new CmsException("Cannot perform the operation. Null Project object.");
	    }
	    Object waProps = null;
  		// Any CmsException from reading the properties, setting the path, building the command or
  		// executing it is traced once and rethrown.
  		try {
  		    waProps = cu.callMethodByReflection(proj, loader, "getWorkAreaProperties",
	                       							new Class[] {clientSessionContextClass},
	                       							new Object[] {getClientSessionContext()});
  		   //Set the new path
		   if (waProps==null) {
		   		ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.",
		      	this.getClass().getName());
		    	throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
		   }
		   // Only the in-memory properties object is changed here. The command built below from
		   // this same object carries the new path.
		   cu.callMethodByReflection(waProps, loader, "setWorkAreaPath", newWaPath);

		   //Get a SetWorkAreaPropertiesCmd object to set the path.
       	   Object cmd = cu.callMethodByReflection(proj, loader, "getProjectSetWorkAreaPropertiesCmd",
       	                       						new Class[] {clientSessionContextClass,waProps.getClass()},
       	                       						new Object[] {getClientSessionContext(), waProps});
			if (cmd==null) {
		    	ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.",
		     	this.getClass().getName());
		      	throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
       	   }
		   // Now use CmsCmd.execute() to make this effective.
		   cu.callMethodByReflection(cmd, loader, "execute", noParams);
   		} catch (CmsException e) {
	    	ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),
	        	this.getClass().getName());
	    	throw e;}

	   ConnectionPlugin.traceMessage("setWaPath(): Returns-",
	              this.getClass().getName());
	}

	 /**
	  * Shows the synergy cm UI mainwindow.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void showSynergyCm() throws CmsException, BlankPasswordException {
	    //Try to login
	    ConnectionPlugin.traceMessage("showSynergyCm(): ",
	       	    this.getClass().getName());
	    if (this.controller == null) {
	    	try {
	    		login();
	    	} catch (CmsException e) {
	    		throw e;
	    	} catch (BlankPasswordException e) { throw e; }
	    }

	    // Show the main window on the SessionController.
	    try {
	    	// showMainWindow takes no arguments and acts on the session held by controller.
	    	cu.callMethodByReflection(controller, loader, "showMainWindow", noParams);
	    } catch (CmsException e) {
	    	// This method and showObjectHistoryFromFourPartName trace e.toString(), which includes
	    	// the exception class name. Most other methods trace only getMessage().
	    	ConnectionPlugin.traceMessage("showSynergyCm(): " + e.toString(),
	        	this.getClass().getName());
	    	throw e;}

	    ConnectionPlugin.traceMessage("showSynergyCm(): Returns-",
	            this.getClass().getName());
	 }

	 /**
	  * This method is used to display the project history
	  * through a GUI. Can throw the following exceptions:
	  * CmsException and BlankPasswordException.
	  * @param fourPartName The four part name of the project
	  * object for which the history should be displayed.
	  */
	 public void showProjectHistory(String fourPartName)
	              throws CmsException, BlankPasswordException {

	   ConnectionPlugin.traceMessage("showProjectHistory(): FP Name-" + fourPartName,
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	   // Get the four-part credentials of the object for which the
	   // history must be displayed. Load the project.
	   Object tmp = null;

	   // A null result is turned into a CmsException. Exceptions thrown by the lookup itself are
	   // traced and rethrown by the catch below.
	   try { tmp = getControlledObjectFromFourPartName(fourPartName);
	   	if (tmp==null) {
	       	ConnectionPlugin.traceMessage("showProjectHistory(): " +
	           	"Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	           	this.getClass().getName());
	       	throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	    }
	    Object theProject = null;
	    theProject = tmp;
	    // showHistory is looked up with versionedObjectClass as its parameter type, so the object
	    // passed in must be an instance of it.
	    cu.callMethodByReflection(controller, loader, "showHistory",
	                    			new Class[] {versionedObjectClass},
	                    			new Object[] {theProject});
	   }  catch (CmsException e) {
	      ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(),
	   	  this.getClass().getName());
	   	   throw e;
	   	}
	    ConnectionPlugin.traceMessage("showProjectHistory() Returns-",
	          this.getClass().getName());
	 }

	 /**
	  * This method is used to display the object history
	  * through a GUI. Can throw the following exceptions:
	  * CmsException and BlankPasswordException.
	  * @param fourpartname The four part name of the object
	  * object for which the history should be displayed.
	  */
	 public void showObjectHistoryFromFourPartName(String fourpartname)
	               throws CmsException, BlankPasswordException {
	    ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): four part name-" + fourpartname,
	              this.getClass().getName());
	    //Try to login
	    if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	    String[] attrsToGet = { "name" };
	    Object obj = null;
	    // Get the four-part credentials of the object for which the
	    // history must be displayed. Load the object.
	    try {
	    	obj = getControlledObjectFromFourPartName(fourpartname);
	    	if (obj==null) {
	            ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():Internal error. Null VersionedObject.",
	               	this.getClass().getName());
	            throw new CmsException("Internal error. Null VersionedObject.");
	        }
	        // Show the object history through the GUI.
	        cu.callMethodByReflection(controller, loader, "showHistory",
	                new Class[] { versionedObjectClass },
	                new Object[] { obj });
	    } catch (CmsException e) {
	            ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): " + e.toString(),
	             	this.getClass().getName());
	            throw e;}
	    ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): Returns-",
	        this.getClass().getName());
	 }

    /**
     * Resolves a work area path to its versioned object and asks the controller to display that
     * object's history.
     */
    public void showObjectHistory(String path) throws CmsException, BlankPasswordException  
    {
		ConnectionPlugin.traceMessage( "showObjectHistory(): Path-" +path,
			this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		// Only the name attribute is fetched; nothing else is needed to locate the object.
		final String attrsToGet[] = {"name"};
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		try
		{
			vfu = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"versionedFileUtils" , this.noParams);
			if(vfu== null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedFileUtils object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object.");
			}
			// The path is resolved without a sync, so the object found reflects the work area as
			// it currently stands.
			loc = this.cu.callMethodByReflection( vfu, this.loader,
				"getObjectsFromWorkAreaPathNoSync" ,
				new Class[]{this.clientSessionContextClass ,String.class,Collection.class},
				new Object[]{this.getClientSessionContext(),path,Arrays.asList(attrsToGet)});
			if(loc== null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObjectLocation object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection( loc, this.loader,
				"getControlledObject" , this.noParams);
			if(obj== null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObject object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object.");
			}
			// The parameter type is given explicitly as versionedObjectClass, so the showHistory
			// overload taking the versioned object is the one selected.
			this.cu.callMethodByReflection( this.controller, this.loader,
				"showHistory",new Class[]{this.versionedObjectClass},
					 new Object[] { obj });
	
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showObjectHistory(): "+ e.getMessage(),
				this.getClass().getName());
			throw e;
		} 
		//return
		ConnectionPlugin.traceMessage("showObjectHistory(): Returns-",
				this.getClass().getName());
    }

	/**
	 * Looks up the object by its four-part name and opens the properties dialog for it.
	 */
	public void showPropertiesDialogFromFourPartName(
			String fourPartName) 
	throws CmsException, BlankPasswordException  
	{
		ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromFourPartName(): FP Name-" 
				+fourPartName,this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		Object tmp = null;
		Object theProject = null;
		try
		{
			tmp = this.getControlledObjectFromFourPartName(fourPartName);			
			if ( tmp == null )
			{
				ConnectionPlugin.traceMessage(
					"showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theProject = tmp;
			if ( theProject == null )
			{
				ConnectionPlugin.traceMessage(
					"showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null Project object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null Project object.");
			}
			// Passes versionedObjectClass explicitly so the showProperties overload for versioned
			// objects is chosen.
			this.cu.callMethodByReflection( this.controller, this.loader,
					"showProperties",new Class[]{this.versionedObjectClass},
					new Object[] { 
						theProject});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromFourPartName(): "
				+ e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Returns-",
				this.getClass().getName());
	}

	/**
	 * Same lookup chain as showObjectHistory, ending in the properties dialog instead of history.
	 */
	public void showPropertiesDialogFromWaPath(
			String waPath) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromWaPath(): WA Path-" +waPath,
				this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		final String attrsToGet[] = {"name"};
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		try
		{
			vfu = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"versionedFileUtils" , this.noParams);
			if(vfu== null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object.");
			}
			loc = this.cu.callMethodByReflection( vfu, this.loader,
				"getObjectsFromWorkAreaPathNoSync" ,
				new Class[]{this.clientSessionContextClass ,String.class,Collection.class},
				new Object[]{this.getClientSessionContext(),waPath,Arrays.asList(attrsToGet)});
			if(loc== null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection( loc, this.loader,
				"getControlledObject" , this.noParams);
			if(obj== null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object.");
			}
			// No parameter types are given here, unlike the four-part-name variant; the overload
			// match is left to callMethodByReflection with the argument alone.
			this.cu.callMethodByReflection( this.controller, this.loader,
				"showProperties",obj);
	
		}
		catch ( CmsException e ) 
		{
			ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromFourPartName(): "
				+ e.getMessage(),this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromWaPath(): Returns-",
				this.getClass().getName());
    }

    /**
     * Fetches the task by number and opens its properties dialog.
     */
    public void showTaskProperties( 
			String taskNum ) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage( 
				"showTaskProperties(): Task Number-" 
				+taskNum, this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		Object tf = null;
		Object current = null;
		Object theTask = null;
		try
		{
			tf = this.cu.callMethodByReflection(this.getCmRootImpl(), this.loader,
				"taskUtils" , this.noParams);
			if ( tf == null)
			{
				ConnectionPlugin.traceMessage(
					"showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null showTaskProperties object.");
			}
			// A null attribute collection is passed, so no attributes are requested with the task.
			current = this.cu.callMethodByReflection( tf, this.loader,
					"getTask",new Class[]{this.clientSessionContextClass,String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), taskNum, null});
			if ( current == null )
			{
				ConnectionPlugin.traceMessage(
					"showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theTask = current;			
			if ( theTask == null )
			{
				ConnectionPlugin.traceMessage(
					"showTaskProperties(): Cannot perform the operation. Null Task object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null Task object.");
			}
			this.cu.callMethodByReflection( this.controller, this.loader,
					"showProperties",theTask );
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " 
				+ e.getMessage(), this.getClass().getName());   
			throw e;   
		} 
		ConnectionPlugin.traceMessage(
				"showTaskProperties():  Returns-",this.getClass().getName());
    }

    /**
     * Returns the maintain-work-area setting of the project named by the four-part name.
     */
    public boolean hasMaintainedWorkArea( 
			String projectfourpartname ) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage(
				"hasMaintainedWorkArea(): Fp Name-" 
				+projectfourpartname, this.getClass().getName() );
		boolean ret = false;
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		// The four parts are split out by helper methods before any server call, so a malformed
		// name fails here rather than in identify.
		String name = this.getName(projectfourpartname);
		String version = this.getVersion(projectfourpartname);
		String type = this.getCVType(projectfourpartname);
		String instance = this.getInstance(projectfourpartname);
		final String[] queryAttrs = {"name", "version", "type", "instance"};
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		try 
		{
			fac = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"controlledObjectUtils" , this.noParams);                
			if ( fac == null )
			{
				ConnectionPlugin.traceMessage(
					"showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			// identify takes type before version, which differs from the name, version, type,
			// instance order used in the four-part name itself.
			objWithAttrs = this.cu.callMethodByReflection( fac, this.loader,
					"identify",new Class[]{this.clientSessionContextClass,String.class,
					 String.class, String.class, String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), name, type, version, instance,
					 Arrays.asList(queryAttrs)});
			if ( objWithAttrs == null )
			{
				ConnectionPlugin.traceMessage(
					"showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theProject = objWithAttrs;
			if ( theProject == null )
			{
				ConnectionPlugin.traceMessage(
					"showWA(): Cannot perform the operation. Null Project object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null Project object.");
			}
			// wp is not null-checked; getMaintainWorkArea must return a non-null Boolean, because
			// booleanValue would otherwise throw NullPointerException, which the CmsException
			// handler does not catch.
			Object wp= cu.callMethodByReflection(theProject, this.loader,
				"getWorkAreaProperties", new Class[]{this.clientSessionContextClass},
				new Object[]{this.getClientSessionContext()});
			final Boolean b = (Boolean)cu.callMethodByReflection(wp, this.loader,
				"getMaintainWorkArea", this.noParams);
			ret =b.booleanValue();
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage(
				"showWA(): " + e.getMessage(),this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage(
				"hasMaintainedWorkArea(): Returns-" +ret,this.getClass().getName());
		return ret;
    }

    /**
     * Returns the file system path of the work area for the project named by the four-part name.
     */
    public String showWA( 
			String fourPartName ) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage( 
				"showWA(): Fp Name-"+fourPartName, this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		String name = this.getName(fourPartName);
		String version = this.getVersion(fourPartName);
		String type = this.getCVType(fourPartName);
		String instance = this.getInstance(fourPartName);
		final String[] queryAttrs = {"name", "version", "type", "instance"};
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		String waPath = "";
		Object rootDir = null;
		Object rootDirObj = null;
		try 
		{
			fac = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"controlledObjectUtils" , this.noParams);                
			if ( fac == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			objWithAttrs = this.cu.callMethodByReflection( fac, this.loader,
					"identify",new Class[]{this.clientSessionContextClass,String.class,
					 String.class, String.class, String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), name, type, version, instance,
					 Arrays.asList(queryAttrs)});
			if ( objWithAttrs == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theProject = objWithAttrs;
			if ( theProject == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null Project object.");
			}
			// A null attribute collection is passed, so only the directory object itself is
			// requested.
			rootDir = this.cu.callMethodByReflection( theProject, this.loader,
					"getRootDirectory", new Class[]{this.clientSessionContextClass,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), null});
			if ( rootDir == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						this.getClass().getName() );
				throw new CmsException( 
						"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			rootDirObj = rootDir;			
			if ( rootDirObj == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null rootDirObj object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null rootDirObj object.");
			}
			// The separator comes from the local file.separator property, so the trim below
			// assumes the path uses the client platform's separator.
			waPath = (String) this.cu.callMethodByReflection( rootDirObj, this.loader,
					"getWorkAreaPath", new Class[]{this.clientSessionContextClass,
					 this.projectClass}, new Object[] {
					 this.getClientSessionContext(), theProject});
			if ( waPath == null || waPath.lastIndexOf(System.getProperty("file.separator")) < 0 )
			{
				throw new CmsException(
						"Cannot perform the operation. Null or invalid work area path.");
			}
			// the work area path is the parent of the root directory's path
			waPath = waPath.substring(0, waPath.lastIndexOf(
					 System.getProperty("file.separator")));
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showWA(): "+ e.getMessage(),
				this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("showWA(): Returns-"+waPath,this.getClass().getName());
		return waPath;
    }

    /**
     * Runs a formatted query for all objects associated with the task and returns one string per
     * result, in the order the query returns them.
     */
    public String[] showTaskRelatedObjects(String taskNum, String format)
    			throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage( 
				"showTaskRelatedObjects(): Tak num-"+taskNum+", Format-"+format,
				this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		String []retval = null;
		// Both arguments are required; null for either is rejected here, before any server call.
		if(taskNum==null || format ==null )
		{  			
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters",
					this.getClass().getName() );
			throw new CmsException(
					"Invalid parameteres passed. Null parameters");
		}
		final String[] attrs = {"name", "version", "type", "instance"};
		Object current = null;
		Object taskAttrs = null;
		if ( taskNum == null )
		{
			try 
			{
				current = this.getCurrentTask();
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage( 
						"showTaskRelatedObjects(): "+ e.getMessage(),
						this.getClass().getName() );
				throw e;
			}
		}
		else
		{
			Object tf = null;
			try 
			{
				tf = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
					"taskUtils" , this.noParams);
				if ( tf == null )
				{
					ConnectionPlugin.traceMessage(
							"showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
							this.getClass().getName() );
					throw new CmsException(
							"Cannot get objects associated with task. Null TaskUtils object");
				}
				current = this.cu.callMethodByReflection( tf, this.loader,
					"getTask", new Class[]{this.clientSessionContextClass, String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), taskNum, null});
				if ( current == null )
				{
					ConnectionPlugin.traceMessage(
							"showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object",
							this.getClass().getName() );
					throw new CmsException(
							"Cannot get objects associated with task. Null Task object");
				}
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage( 
						"showTaskRelatedObjects(): "+ e.getMessage(),
						this.getClass().getName() );
				throw e;
			}
		}
		try 
		{
			 // The result is a map from attribute name to an attribute object, whose string is
			 // read through getValue below.
			 taskAttrs = ( Map<String,Object> ) this.cu.callMethodByReflection(current, this.loader,
			     "getAttributes", new Class[]{this.clientSessionContextClass, Collection.class},
			     new Object[] { this.getClientSessionContext() , Arrays.asList(attrs) });
			if(taskAttrs == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot get objects associated with task. Null Attribute objects");
			}
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): "+ e.getMessage(),
						this.getClass().getName() );
				throw e;
			}
		// A missing attribute leaves its part as an empty string, so the four-part name is still
		// built, with an empty field in that part.
		String name = "";
		if ( ((Map)taskAttrs).get("name") != null )
		{ 
			 name = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("name"), 
					 this.loader, "getValue", this.noParams);
		}
		String version = "";
		if ( ((Map)taskAttrs).get("version") != null )
		{
			 version = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("version"), 
					 this.loader, "getValue", this.noParams);			
		} 
		String type = "";
		if ( ((Map)taskAttrs).get("type") != null )
		{
			 type = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("type"), 
					 this.loader, "getValue", this.noParams);			
		} 
		String instance = "";
		if ( ((Map)taskAttrs).get("instance") != null )
		{
			 instance = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("instance"), 
					 this.loader, "getValue", this.noParams);			
		}
		String fourPartName = "";
		try 
		{
			// Version is joined with the server's delimiter while type and instance use colons;
			// for example, if getVersionDelim returns "-", the parts "t12", "1", "task", "1" give
			// "t12-1:task:1".
			fourPartName = name + this.getVersionDelim() + version + ":" + type + ":" + instance;
		} 
		catch (BlankPasswordException e) 
		{
			ConnectionPlugin.traceMessage( "showTaskRelatedObjects(): ",
					this.getClass().getName() );
			throw e;
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage( "showTaskRelatedObjects(): ",
					this.getClass().getName() );
			throw e;
		}
        // The four-part name is placed inside single quotes in the query text exactly as built
        // above.
        final String qString = "is_associated_cv_of('" + fourPartName + "')";
 	    Object fac = null;
		try 
		{
			fac = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
					"controlledObjectUtils" , this.noParams);
			if ( fac == null )
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage( "showTaskRelatedObjects(): "+ e.getMessage(),
					this.getClass().getName() );
			throw e;
		}
		List results = null;
		try 
		{
			results = (List) this.cu.callMethodByReflection( fac, this.loader,
				"queryFormatted",new Class[]{this.clientSessionContextClass,
					 String.class, String.class},
					 new Object[] {this.getClientSessionContext(), qString, format});
			// A null result list makes the method return null, not an empty array, so callers must
			// handle both; an empty list gives a zero-length array.
			if ( results == null ) return null;
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): "+ e.getMessage(),
					this.getClass().getName());
			throw e;
		} 			
		// Each result element is cast to String; a non-String element throws ClassCastException.
		retval = new String[results.size()];
		for ( int i = 0; i < results.size(); i++ )
		{
			retval[i] = (String) results.get(i);			
		}
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-"+retval,
				this.getClass().getName() );
		return retval;
    }

	// Controller

	// dummy parameter for reflection

	public void syncWorkArea(final String fpName) throws CmsException,
			BlankPasswordException
	{

		/* Sanity check. If not logged in, log in */
		if (controller == null)
		{
			// Logs in lazily when no controller exists yet. Failures from login are rethrown
			// unchanged.
			try
			{
				login();
			}
			catch (final CmsException e)
			{
				throw e;
			}
			catch (final BlankPasswordException e)
			{
				throw e;
			}
		}

		Object theProject = null;

		Object pobj = null;
		try
		{
			// The four-part name must identify a controlled object. A null result becomes a
			// CmsException, so the sync below never receives null.
			pobj = getControlledObjectFromFourPartName(fpName);
			if (pobj == null)
			{
				final CmsException ex = new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
				ConnectionPlugin
						.traceMessage(
								"doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
								this.getClass().getName());
				throw ex;
			}
		}
		catch (final BlankPasswordException e)
		{
			ConnectionPlugin.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e.toString(), this.getClass().getName());
			throw e;
		}
		catch (final CmsException e)
		{
			ConnectionPlugin.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e.toString(), this.getClass().getName());
			throw e;
		}

		theProject = pobj;
		if (theProject == null)
		{
			final CmsException ex = new CmsException("Failed to get project from ObjectWithAttributes."
							+ " Null ObjectWithAttributes.");
			ConnectionPlugin
					.traceMessage(
							"doDirCmd(): Failed to get Project object. Null Project object.",
							this.getClass().getName());
			throw ex;
		}

		// Do the update
		try
		{
				// The object is passed as projectClass, so it must be an instance of that class.
				cu.callMethodByReflection(controller, loader, "sync",
						new Class[]
						{ projectClass },
						new Object[]
						{ theProject });
		}
		catch (final CmsException e)
		{
			// Only a failure whose message contains " is not available for class " reaches the
			// second attempt, which repeats the same call with the same arguments. Any other
			// failure is traced and rethrown.
			if (!e.getMessage().contains(" is not available for class "))
			{
				ConnectionPlugin.traceMessage("reconcileUDB(): "
						+ e.getMessage(), this.getClass().getName());
				throw e;
			} 
			else
			{
			try
			{
				cu.callMethodByReflection(controller, loader, "sync",
						new Class[]
						{ projectClass },
						new Object[]
						{ theProject });
			}
			catch (final CmsException e1)
			{

				ConnectionPlugin.traceMessage("reconcileUDB(): "
						+ e1.getMessage(), this.getClass().getName());
				throw e1;
			}
			}
		}

	}
	
	public void syncWorkArea(final String fpName,
			final List<String> filesToIgnore) throws CmsException,
			BlankPasswordException
	{

		/* Sanity check. If not logged in, log in */
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (final CmsException e)
			{
				throw e;
			}
			catch (final BlankPasswordException e)
			{
				throw e;
			}
		}

		Object theProject = null;

		Object pobj = null;
		try
		{
			pobj = getControlledObjectFromFourPartName(fpName);
			if (pobj == null)
			{
				final CmsException ex = new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
				ConnectionPlugin
						.traceMessage(
								"doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
								this.getClass().getName());
				throw ex;
			}
		}
		catch (final BlankPasswordException e)
		{
			ConnectionPlugin.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e.toString(), this.getClass().getName());
			throw e;
		}
		catch (final CmsException e)
		{
			ConnectionPlugin.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e.toString(), this.getClass().getName());
			throw e;
		}

		theProject = pobj;
		if (theProject == null)
		{
			final CmsException ex = new CmsException("Failed to get project from ObjectWithAttributes."
							+ " Null ObjectWithAttributes.");
			ConnectionPlugin
					.traceMessage(
							"doDirCmd(): Failed to get Project object. Null Project object.",
							this.getClass().getName());
			throw ex;
		}

		// Do the update; fall back to sync without the ignore list when that overload is missing
		try
		{
				cu.callMethodByReflection(controller, loader, "sync",
						new Class[]
						{ projectClass, List.class },
						new Object[]
						{ theProject, filesToIgnore });
		}
		catch (final CmsException e)
		{
			// Only a missing two-argument sync overload leads to the fallback. In that case
			// filesToIgnore is dropped and the whole project is synced. Any other failure is
			// traced and rethrown.
			if ( !(e.getCause() instanceof NoSuchMethodException) )
			{
				ConnectionPlugin.traceMessage("reconcileUDB(): "
						+ e.getMessage(), this.getClass().getName());
				throw e;
			} 
			else
			{
				try
				{
					cu.callMethodByReflection(controller, loader, "sync",
							new Class[]
							{ projectClass },
							new Object[]
							{ theProject });
				}
				catch (final CmsException e1)
				{
					ConnectionPlugin.traceMessage("reconcileUDB(): "
							+ e1.getMessage(), this.getClass().getName());
					throw e1;
				}
			}
		}
	}
	
	/**
	 * @param path
	 * @param ignoreUncontrolled
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void reconcileUWA(final String path,
			final boolean ignoreUncontrolled, final boolean recurseIntoSubprojects, final IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{
		/* Write a trace message */
		ConnectionPlugin.traceMessage("reconcileUWA(): Path-" + path + ", Ignore Uncontrolled-" + ignoreUncontrolled, this.getClass().getName());

		/* Sanity check. If not logged in, log in */
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (final CmsException e)
			{
				throw e;
			}
			catch (final BlankPasswordException e)
			{
				throw e;
			}
		}

		// Finds the project that owns path and collects its work-area conflicts starting at the
		// object found there. Each conflict is then resolved with the
		// UPDATE_WORK_AREA_FROM_DATABASE strategy.
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waConfList = null;

		// Only the name attribute is requested for the objects found under path.
		String[] objAttrs = new String[]
				{ "name" };
		try
		{
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				CmsException ex = new CmsException(
						"Cannot sync work area. Null VersionedFileUtils object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null VersionedFileUtils object",
								this.getClass().getName());
				throw ex;
			}

			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { clientSessionContextClass, String.class, Collection.class }, new Object[] { getClientSessionContext(), path, Arrays.asList(objAttrs) });
			if (vObjLoc == null)
			{
				CmsException ex = new CmsException(
						"Cannot sync work area. Null VersionedObjectLocation object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object",
								this.getClass().getName());
				throw ex;
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null)
			{
				CmsException ex = new CmsException(
						"Cannot sync work area. Null VersionedObject object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null VersionedObject object",
								this.getClass().getName());
				throw ex;
			}

			// The same location yields both the starting member and the project that owns it.
			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null)
			{
				CmsException ex = new CmsException(
						"Cannot sync work area. Null Project object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null Project object",
								this.getClass().getName());
				throw ex;
			}

			final Object waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
			if (proj == null)
			{
				CmsException ex = new CmsException(
						"Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object",
								this.getClass().getName());
				throw ex;
			}

			// The scan starts from the object found at path, not from the project root.
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[] { versionedObjectClass }, new Object[] { obj });

			// Missing files are always checked in this flow.
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(true) });
			// recurseIntoSubprojects decides whether subprojects are scanned too.
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { recurseIntoSubprojects});
			
			// Uncontrolled files are checked exactly when ignoreUncontrolled is false.
			if (ignoreUncontrolled)
			{
				cu.callMethodByReflection(waCmd, loader,"setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });
			}
			else
			{
				cu.callMethodByReflection(waCmd, loader,"setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(true) });	
			}
			
			final CMSMessageListener listener = new CMSMessageListener();
			// The listeners attached here are never removed in this method.
			final Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);

			final CMSProgressListener plistener = new CMSProgressListener(monitor);
			final Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
			cu.callMethodByReflection(waCmd, loader,"addMessageListener",
					 new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(waCmd, loader, "addProgressListener",
					 new Class[] { progressListenerClass }, new Object[] { plistenerProxy });
			
			// The result is cast to List, so a non-list return fails with ClassCastException
			// rather than CmsException and is not caught below.
			waConfList = (List)cu.callMethodByReflection(waCmd, loader, "execute", noParams);
			
			if (waConfList == null)
			{
				CmsException ex = new CmsException(
						"Cannot sync work area. Null WorkAreaConflictList object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object",
								this.getClass().getName());
				throw ex;
			}

			final List<?> conflictList = (List<?>) waConfList;
			// An empty list leaves the work area untouched.
			if ((conflictList != null) && (!conflictList.isEmpty()))
			{
				for (int i = 0; i < conflictList.size(); i++)
				{
					final Object waConf = conflictList.get(i);
					// The field is static, so Field.get ignores the object it is given. Every
					// conflict gets the same strategy, UPDATE_WORK_AREA_FROM_DATABASE.
					final Field f = workAreaConflictResolutionStrategyClass
							.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");

					final Object waConfResolveCmd = cu.callMethodByReflection(waConf, loader,
							"getWorkAreaConflictResolveCmd",
							new Class[]
							{ clientSessionContextClass,
									workAreaConflictResolutionStrategyClass },
							new Object[]
							{ getClientSessionContext(),f.get(workAreaConflictResolutionStrategyClass) });

					// A failed resolve stops the loop, and any conflicts after it stay unresolved.
					// The CmsException is traced and rethrown below.
					cu.callMethodByReflection(waConfResolveCmd, loader, "execute", new Object[0]);

				}
			}

		}
		catch (final CmsException e)
		{
			ConnectionPlugin.traceMessage("reconcileUWA(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}
		catch (final IllegalAccessException e)
		{
			// Reflection failures on the strategy field are wrapped, so callers only ever see
			// CmsException or BlankPasswordException.
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}
		catch (final NoSuchFieldException e)
		{
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		ConnectionPlugin.traceMessage("reconcileUWA() Returns-", this.getClass()
				.getName());

	}

	/**
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void reconcileUDB(final String path,
			final ArrayList ignoredfiles, final boolean ignoreUncontrolled, final boolean recurseIntoSubprojects, final IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		/* Write a trace message */
		ConnectionPlugin.traceMessage("reconcileUDB(): Path-" + path + ", Ignored Files-"
				+ ignoredfiles + ", IgnoreUncontrolled-" + ignoreUncontrolled,this.getClass()
				.getName());

		/* Sanity check. If not logged in, log in */
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (final CmsException e)
			{
				throw e;
			}
			catch (final BlankPasswordException e)
			{
				throw e;
			}
		}

		// Scans the project that owns path for conflicts, applying the ignore patterns. The
		// resulting conflict list then updates the database under the current task. Only the name
		// attribute is requested for objects under path.
		final String[] objAttrs = new String[]
		{ "name" };
		
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waCmd = null;
		
		try
		{
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils",
					noParams);
			if (vfu == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area. Null VersionedFileUtils object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedFileUtils object",
								this.getClass().getName());
				throw ex;
			}

			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[]
					{ clientSessionContextClass, String.class,
							Collection.class },
					new Object[]
					{ getClientSessionContext(), path,
							Arrays.asList(objAttrs) });
			if (vObjLoc == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object",
								this.getClass().getName());
				throw ex;
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object",
								this.getClass().getName());
				throw ex;
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area. Null Project object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null Project object",
								this.getClass().getName());
				throw ex;
			}

			waCmd = cu.callMethodByReflection(proj, loader,
					"getProjectGetWorkAreaConflictsCmd",
					new Class[]
					{ clientSessionContextClass },
					new Object[]
					{ getClientSessionContext() });
			if (waCmd == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area. Null GetWorkAreaConflictsCmd object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null GetWorkAreaConflictsCmd object",
								this.getClass().getName());
				throw ex;
			}

			cu.callMethodByReflection(waCmd, loader,"setStartingMember", new Class[]
					{ versionedObjectClass }, new Object[]
					{ obj });
			cu.callMethodByReflection(waCmd, loader,"setCheckForMissingFiles", new Class[]
					{ boolean.class }, new Object[]
					{ Boolean.valueOf(true) });

			// As in reconcileUWA, uncontrolled files are checked exactly when ignoreUncontrolled
			// is false.
			if (ignoreUncontrolled)
			{
				cu.callMethodByReflection(waCmd, loader,"setCheckForUncontrolledFiles", new Class[]
						{ boolean.class }, new Object[]
						{ Boolean.valueOf(false) });
			}
			else
			{
				cu.callMethodByReflection(waCmd, loader,"setCheckForUncontrolledFiles", new Class[]
						{ boolean.class }, new Object[]
						{ Boolean.valueOf(true) });	
			}
			
			final Set<String> ignoredResources = new HashSet<String>();
			
			// ignoredfiles must not be null. Each entry is turned into a string with toString, and
			// the set collapses duplicates, so two "*.o" entries become one pattern.
			for (int ind = 0; ind < ignoredfiles.size(); ind++)
			{
				final String str = ignoredfiles.get(ind).toString();
				
				/* Write a trace message */
				ConnectionPlugin.traceMessage("Sync - update DB Ignoring pattern " + str, this.getClass().getName());
				
				ignoredResources.add(str);
			}			
			
			// With no patterns the setter is never called, so the command keeps its own ignore
			// setting.
			if (ignoredResources.size() > 0)
				cu.callMethodByReflection(waCmd, loader, "setIgnoredFiles", 
						 new Class[]{ Collection.class }, new Object[]{ ignoredResources });

			// Recursion is set after the ignore list, and both are set before execute, so they
			// apply to the scan.
			cu.callMethodByReflection(waCmd, loader, "setRecurse", 
					 new Class[] { boolean.class }, new Object[]{ recurseIntoSubprojects});

			final CMSMessageListener listener = new CMSMessageListener();
			final Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);

			final CMSProgressListener plistener = new CMSProgressListener(monitor);
			final Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
			cu.callMethodByReflection(waCmd, loader,"addMessageListener",
					 new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(waCmd, loader, "addProgressListener",
					 new Class[] { progressListenerClass }, new Object[] { plistenerProxy });

			final Object waConfList = (List) cu.callMethodByReflection(waCmd, loader, "execute", noParams);
			if (waConfList == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area. Null WorkAreaConflictList object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null WorkAreaConflictList object",
								this.getClass().getName());
				throw ex;
			}

			// The task is checked only after the conflicts command has run. Without a current task
			// the whole scan still happens before the call fails.
			final Object current = getCurrentTask();
			if (current == null)
			{
				final CmsException ex = new CmsException(
						"Cannot update database from work area, current task is not set. Null Task object");
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object",
								this.getClass().getName());
				throw ex;
			}

			// The database update runs on the conflict list returned by execute and takes the
			// current task as its second argument.
			cu.callMethodByReflection(waConfList, loader,
					"updateDatabaseFromWorkArea", new Class[] {
							clientSessionContextClass, taskClass },
					new Object[] { getClientSessionContext(), current });

		}
		catch (final CmsException e)
		{
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}

		/* Write a trace message */
		ConnectionPlugin.traceMessage("sync(): reconcileUDB-", this.getClass()
				.getName());
	}
	
	/**
	 * @param fourPartName
	 * @param monitor - progress monitor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void sync(final String fourPartName, final IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		/* Write a trace message */
		ConnectionPlugin.traceMessage("sync(): FP Name-" + fourPartName, this
				.getClass().getName());

		if (controller == null)
		{
			try
			{
				login();
			}
			catch (final CmsException e)
			{
				throw e;
			}
			catch (final BlankPasswordException e)
			{
				throw e;
			}
		}

		// Identifies the project by its four-part name and runs a non-recursive conflict check on
		// it. Listeners stay attached only for this call.
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		
		Object fac = null;
		Object objWithAttrs = null;
		Object proj = null;
		Object waConfCmd = null;
		
		try
		{
			// Each part is taken from fourPartName separately. A failure in any of them is
			// rethrown before anything is contacted.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		}
		catch (final BlankPasswordException e)
		{
			throw e;
		}
		catch (final CmsException e)
		{
			throw e;
		}

		// These attributes are requested along with the identified object.
		String[] queryAttrs = new String[]
		{ "name", "version", "type", "instance" };
		
		// The proxies are built before the try so the catch block can detach the same instances it
		// attached.
		final CMSMessageListener listener = new CMSMessageListener();
		// Proxy.newProxyInstance needs messageListenerClass to be visible from loader. The proxy
		// forwards every interface call to the CMSMessageListener handler.
		final Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);

		final CMSProgressListener plistener = new CMSProgressListener(monitor);
		final Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
		
		try
		{

			fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (fac == null)
			{
				final CmsException ex = new CmsException(
						"Cannot sync project. Null ControlledObjectUtils  object");
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectUtils  object",
								this.getClass().getName());
				throw ex;
			}
			
			// Arguments go in the order name, type, version, instance, which differs from the
			// order they are split out above; keep both in step if either one changes.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[]
					{ clientSessionContextClass, String.class, String.class,
							String.class, String.class, Collection.class },
					new Object[]
					{ getClientSessionContext(), name, type, version, instance,
							Arrays.asList(queryAttrs) });
			
			if (objWithAttrs == null)
			{
				final CmsException ex = new CmsException(
						"Cannot sync project. Null ControlledObjectWithAttributes  object");
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectWithAttributes object",
								this.getClass().getName());
				throw ex;
			}
			
			// identify returns the object itself, which is then used directly as the project.
			proj = objWithAttrs;
			if (proj == null)
			{
				final CmsException ex = new CmsException(
						"Cannot sync project. Null Task Project");
				ConnectionPlugin.traceMessage(
						"sync(): Cannot sync project. Null Task Project", this
								.getClass().getName());
				throw ex;
			}

			waConfCmd = cu.callMethodByReflection(proj, loader,
					"getProjectGetWorkAreaConflictsCmd",
					new Class[]
					{ clientSessionContextClass },
					new Object[]
					{ getClientSessionContext() });
			
			if (waConfCmd == null)
			{
				final CmsException ex = new CmsException(
						"Cannot sync project. Null GetWorkAreaConflictsCmd  object");
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object",
								this.getClass().getName());
				throw ex;
			}

			// Missing and uncontrolled files are not checked and recursion is off, so only the
			// named project itself is scanned.
			cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", 
					 new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

			cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", 
					 new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

			cu.callMethodByReflection(waConfCmd, loader, "setRecurse", 
					 new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

			cu.callMethodByReflection(waConfCmd, loader, "addMessageListener", 
					 new Class[] { messageListenerClass }, 
					 new Object[] { listenerProxy });

			cu.callMethodByReflection(waConfCmd, loader, "addProgressListener", 
					 new Class[] { progressListenerClass }, 
					 new Object[] { plistenerProxy });

			// The returned conflict list is discarded, so no conflict is resolved here.
			cu.callMethodByReflection(waConfCmd, loader, "execute", 
					 new Object[] {});

			// Listeners are detached after a successful run. The catch block repeats this so that
			// a failed run does not leave them attached.
			cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", 
					 new Class[] { messageListenerClass }, 
					 new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", 
					 new Class[] { progressListenerClass }, 
					 new Object[] { plistenerProxy });

		}
		catch (final CmsException e)
		{
			if (waConfCmd != null)
			{
			cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", 
					 new Class[] { messageListenerClass }, 
					 new Object[] { listenerProxy });
			
			cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", 
					 new Class[] { progressListenerClass }, 
					 new Object[] { plistenerProxy });
			}
			ConnectionPlugin.traceMessage("sync(): " + e.getMessage(), this
					.getClass().getName());
			throw e;
		}

		/* Write a trace message */
		ConnectionPlugin.traceMessage("sync(): Returns-", this.getClass()
				.getName());
	}

	// Stays null until a login succeeds; every entry point tests it to decide whether login() must
	// run first.
	// Holds the identifier from the most recent addTaskListener call; a second registration
	// overwrites it, so only one identifier is kept at a time.
	// Shared empty argument array for reflective calls to methods that take no parameters.
	// These Class objects serve as parameter types in reflective lookups. A Class loaded by a
	// different loader is a different type, so they must agree with the classes seen through
	// loader or no method will match.

	/**
	 * Returns the Work Area path of the object with the passed 4 Part Name,
	 * or an empty string if the object is not used in any project.
	 * @param fourpartname
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public String getWAPathFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): FP Name-" + fourpartname, this.getClass().getName());      
        // The catch blocks only rethrow, so a CmsException or BlankPasswordException from login()
        // reaches the caller unchanged and nothing after it runs.
        if (this.controller == null)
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
        String objectpath = "";
        Object vObj = null;
        
        try
        {       	
            // If no object matches the four-part name, vObj is null and the method returns "".
            vObj = getControlledObjectFromFourPartName(fourpartname);    
            if (vObj!=null)
            {
            	ArrayList<String> list =  new ArrayList<String>();
            	list.add("name");
        		// Asks which projects use the object, requesting only the "name" attribute. A null
        		// or empty list means it is in no project, so there is no work area path to
        		// report.
        		List lst =  (List) cu.callMethodByReflection(vObj, this.loader, "findUseInProjects", new Class[]{this.clientSessionContextClass, java.util.Collection.class}, new Object[]{getClientSessionContext(), list});
        		if ((lst !=null)&&(lst.size()>=1))
        		{
    	        	// The work area path is read only for an object that at least one project
    	        	// uses.
    	        	objectpath = (String)cu.callMethodByReflection(vObj, this.loader, "getWorkAreaPath", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()});           			
        		}
        		else
        		{
        			objectpath = "";
        		}            	
            }
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
      	
        ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-" + objectpath, this.getClass().getName());        
        return objectpath;
    }

  	/**
	 * Undo checkout the Working Object in the Work Area based on the passed 4 Part Name.
	 * If object has been created but never checked-in the object will be instead deleted.
	 * @param fourpartname
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public String undoCheckoutFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): FP Name-" + fourpartname, this.getClass().getName());      
        if (this.controller == null)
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
        String objectpath = "";
        Object vObj = null;
        
        try
        {       	
            // A null result skips every step and "" is returned.
            vObj = getControlledObjectFromFourPartName(fourpartname);            
            if (vObj!=null)
            {
            	ArrayList<String> list =  new ArrayList<String>();
            	list.add("name");
        		// The project-use check picks the branch: an object used in a project is
        		// un-checked-out through its work area path, and one used nowhere is deleted
        		// instead.
        		List lst =  (List) cu.callMethodByReflection(vObj, this.loader, "findUseInProjects", new Class[]{this.clientSessionContextClass, java.util.Collection.class}, new Object[]{getClientSessionContext(), list});
        		if ((lst !=null)&&(lst.size()>=1))
        		{
    	        	objectpath = (String)cu.callMethodByReflection(vObj, this.loader, "getWorkAreaPath", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()});           			
    	        	// A null, empty or one-character path skips undoCheckOut, but that path is
    	        	// still returned.
    	        	if ((objectpath!=null)&&(objectpath.length()>1))
    	        	{
    	        		// Undo checkout runs on the controller against the path, tied to the
    	        		// current task.
    	        		cu.callMethodByReflection(this.controller, this.loader, "undoCheckOut", new Class[]{java.lang.String.class, this.taskClass}, new Object[]{objectpath, getCurrentTask()});
    	        	}
        		}
        		else //just delete it from database
        		{
        			// An object in no project is deleted from the database and objectpath stays
        			// "", so the caller gets an empty string back.
        			cu.callMethodByReflection(vObj, this.loader, "delete", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()});
        		}
            }
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
      	
        ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): Returns-", this.getClass().getName());        
        // Returns the work area path when one was found, otherwise "".
        return objectpath;
    }
	
	/**
	 * Undo checkout the Working Object in the Work Area based on the Work Area Path.
	 * @param Work Area Path
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public void undoCheckout(String path) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("undoCheckout(): Path-" + path, this.getClass().getName());       
        if (this.controller == null)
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
    
        String[] objAttrs = new String[1];
        objAttrs[0] = "name";

        try
        {
        	// Undo checkout is bound to the current task; any CmsException is traced and rethrown.
        	cu.callMethodByReflection(this.controller, this.loader, "undoCheckOut", new Class[]{java.lang.String.class, this.taskClass}, new Object[]{path, getCurrentTask()});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("undoCheckout(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        ConnectionPlugin.traceMessage("undoCheckout(): Returns-", this.getClass().getName());
    }

	/**
	 * Checks whether the object from the Work Area has predecessor in the server.
	 * This method can be used to check whether the Working Object is modified
	 * or not.
	 * @param Work Area Path
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public boolean hasPredecessor(String path) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("hasPredecessor(): Path-" + path, this.getClass().getName());        
        if (this.controller == null)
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
      
        Object vfu = null;
        Object vobj = null;
        java.util.List cobattr = null;
        Object vloc = null;
                
        String[] stratr = new String[1];
        stratr[0] = "name";
        String[] attr = new String[1];
        attr[0] = "name";

        try
        {
        	// The three lookups each throw CmsException on a null result, so a path that does not
        	// resolve to a controlled object fails rather than returning false.
        	vfu = cu.callMethodByReflection(getCmRootImpl(), this.loader, "versionedFileUtils", this.noParams);
            if (vfu == null)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
            }

            // Only the "name" attribute is requested for the objects at this path.
            vloc = cu.callMethodByReflection(vfu, this.loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.util.Collection.class}, new Object[]{getClientSessionContext(), path, java.util.Arrays.asList(stratr)});
            if (vloc == null)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
            }

            vobj = cu.callMethodByReflection(vloc, this.loader, "getControlledObject", this.noParams);
            if (vobj == null)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObject object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object");
            }

			// Only the "name" attribute of each predecessor is requested. Only whether any
			// predecessor exists matters here.
			cobattr = (java.util.List) cu.callMethodByReflection(vobj, this.loader, "getPredecessors", new Class[]{this.clientSessionContextClass, java.util.Collection.class}, new Object[]{getClientSessionContext(), java.util.Arrays.asList(attr)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("hasPredecessor(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
 
        // A null list and an empty list both mean false; one or more entries mean true.
        if (cobattr != null)
        {
            if (cobattr.size() <= 0)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", this.getClass().getName());            	
                return false;
            }
            ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true", this.getClass().getName());
            return true;
        }
        
        ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", this.getClass().getName());
        return false;
    }
 
	/**
	 * Update the Working Object to use the recommended version of the object.
	 * If there is no recommended version, this will do nothing and return
	 * what the recommended version lookup returned.
	 * If the operation was successful this returns a message naming the new version.
	 * @param Work Area Path
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public String useRecommended(String path) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("useRecommended(): Path-" + path, this.getClass().getName());       
        if (this.controller == null)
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
        
        String str = "";
        
        try
        {            
            // A null or empty result means there is no recommended version. That value comes back
            // unchanged, possibly null, and useVersion is not called.
            str = getRecommendedVersion(path);
            if ((str != null) && (str.length() > 0))
            {
            	useVersion(path, str);
            	// For example, path "src/a.c" and version "3" give "Replacing src/a.c with version
            	// 3".
            	str = "Replacing "+path+" with version "+str;
            }        	
        }
        catch (CmsException e)
        {
            throw e;
        }
        catch (BlankPasswordException e)
        {
            throw e;
        }
        
        ConnectionPlugin.traceMessage("useRecommended(): Returns-" + str, this.getClass().getName());
        return str;
    }

	/**
	 * Updates the Working Object in the Project to use different version.
	 * This is useful when the user would like to use a different version
	 * of the object other than the default (recommended) version of the
	 * project.
	 * @param Work Area Path
	 * @param version
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public void useVersion(String path, String version) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("useVersion(): Path-" + path + "' Version-" + version, this.getClass().getName());        
        if (this.controller == null)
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
        
        Object vfu          = null;
        Object vObjLoc      = null;
        Object obj          = null;
        Object proj         = null;

        try
        {        	 
        	vfu = cu.callMethodByReflection(getCmRootImpl(), this.loader, "versionedFileUtils", this.noParams);
            if (vfu == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedFileUtils object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
            }

            String[] objAttrs = new String[1];
            objAttrs[0] = "name";
            
            // The object and its project are both taken from the same location lookup, so the
            // version change applies to the project that holds this work area path.
            vObjLoc = cu.callMethodByReflection(vfu, this.loader, "getObjectsFromWorkAreaPath", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.util.Collection.class}, new Object[]{getClientSessionContext(), path, java.util.Arrays.asList(objAttrs)});
            if (vObjLoc == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObjectLocation object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
            }

          	 // The two nulls are checked separately, so the exception message says which part of
          	 // the lookup came back empty.
          	 obj = cu.callMethodByReflection(vObjLoc, this.loader, "getControlledObject", this.noParams);
            if (obj == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObject object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object");
            }

            proj = cu.callMethodByReflection(vObjLoc, this.loader, "getProject", this.noParams);
            if (proj == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null Project object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project object");
            }

            // The version is passed as a plain string to the project's useVersion together with
            // the object.
            cu.callMethodByReflection(proj, this.loader, "useVersion", new Class[]{this.clientSessionContextClass, this.versionedObjectClass, java.lang.String.class}, new Object[]{getClientSessionContext(), obj, version});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("useVersion(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
           
        ConnectionPlugin.traceMessage("useVersion(): Returns-", this.getClass().getName());
        return;
    }

 	/**
	 * Modifies the project's purpose.
	 * @param newpurpose
	 * @param projectFourPartName
	 * @param subprojects
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */   
    public boolean modifyProjectPurpose(String newpurpose, String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("modifyProjectPurpose(): New Purpose-" + newpurpose + "' Project FP Name-" + projectFourPartName, this.getClass().getName());        
        if (this.controller == null)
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
        
        try
        {
        	 // The four parts are read in the order name, version, type, instance, but identify()
        	 // takes them as name, type, version, instance.
        	 name = getName(projectFourPartName);
             version = getVersion(projectFourPartName);
             type = getCVType(projectFourPartName);
             instance = getInstance(projectFourPartName);
        }
        catch (BlankPasswordException e)
        {
            throw e;
        }
        catch (CmsException e)
        {
            throw e;
        }
 
        Object gen = null;
        Object obj = null;
        Object cobj = null;
        Object prj = null;

        try
        {
        	gen = cu.callMethodByReflection(getCmRootImpl(), this.loader, "controlledObjectUtils", this.noParams);
            if (gen == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object");
            }

         	// A null attribute collection is passed, so no attributes are requested with the
         	// identified object.
         	obj = cu.callMethodByReflection(gen, this.loader, "identify", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.lang.String.class,java.lang.String.class, java.lang.String.class, java.util.Collection.class}, new Object[]{getClientSessionContext(), name, type, version, instance, (java.util.Collection)null});
            if (obj == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
            }

            // cobj and prj refer to the same object identify() returned, which is then used as the
            // project.
            cobj = obj;
            if (cobj == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObject object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObject object");
            }

            prj = cobj;
            if (prj == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null Project object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project object");
            }
  
            // Boolean.valueOf boxes the flag for the boolean.class parameter; reflection unboxes
            // it on the call.
            cu.callMethodByReflection(prj, this.loader, "setPurpose", new Class[]{this.clientSessionContextClass, java.lang.String.class, boolean.class}, new Object[]{getClientSessionContext(), newpurpose, Boolean.valueOf(subprojects)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("modifyProjectPurpose(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true", this.getClass().getName());
        // Always returns true when no exception is thrown; every failure surfaces as an exception.
        return true;
    }
    
	/**
	 * Gets the DCM delimiter from the Synergy Server DB, or an empty string
	 * if DCM is not configured.
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public String getDcmDelimiter() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getDcmDelimiter(): ", this.getClass().getName());        
        if (this.controller == null)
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
         
        Object dbutil = null;
        String dcmdelim = "";

        try 	       
        {
        	dbutil = cu.callMethodByReflection(getCmRootImpl(), this.loader, "dcmUtils", this.noParams);
        	if (dbutil == null)
        	{
        		ConnectionPlugin.traceMessage("getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object", this.getClass().getName());
        		throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
        	}

        	// The server's Boolean is unboxed directly, so the call must return a non-null value.
        	boolean dcmIsConfigured = ((Boolean)cu.callMethodByReflection(dbutil, this.loader, "isDcmConfigured", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()})).booleanValue();
        	// When DCM is not configured, the delimiter stays "".
        	if (dcmIsConfigured)
        	{
        		dcmdelim = (String) cu.callMethodByReflection(dbutil, this.loader, "getDelimiter", new Class[]{this.clientSessionContextClass}, new Object[] {getClientSessionContext()});
        	}
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getDcmDelimiter(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        // A null delimiter from the server becomes "", so callers never receive null.
        if (dcmdelim == null)
        {
        	dcmdelim = "";
        }
        
        ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-" + dcmdelim, this.getClass().getName());
         return dcmdelim;
    }

	/**
	 * Executes a command through the database utilities, with the user's
	 * home directory as the current directory.
	 * @param String command
	 * @return Output of the operation.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public String runCommand(String command) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("runCommand(): ", this.getClass().getName());        
        String result = "";
        
        if (this.controller == null)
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
       
      	// The command runs with the user's home directory as its current directory.
      	String curDir=System.getProperty("user.home");
     
        try 	       
        {
    	    Object dbutil = cu.callMethodByReflection(getCmRootImpl(), this.loader, "databaseUtils", this.noParams);
    	    result = (String) cu.callMethodByReflection(dbutil, this.loader, "executeCommand", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.lang.String.class}, new Object[]{getClientSessionContext(), curDir, command});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("runCommand(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        // The trace records the command's entire output.
        ConnectionPlugin.traceMessage("runCommand(): returns-" + result, this.getClass().getName());
         return result;
    }

	/**
	 * Gets the local DCM database ID from the Synergy Server DB, or an empty
	 * string if DCM is not configured.
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */ 
    public String getDBID() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getDBID(): ", this.getClass().getName());        
        if (this.controller == null)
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
         
        Object dbutil = null;
        String dbid = "";

        try 	       
        {
        	dbutil = cu.callMethodByReflection(getCmRootImpl(), this.loader, "dcmUtils", this.noParams);
        	if (dbutil == null)
        	{
        		ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object", this.getClass().getName());
        		throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
        	}

        	boolean dcmIsConfigured = ((Boolean)cu.callMethodByReflection(dbutil, this.loader, "isDcmConfigured", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()})).booleanValue();
        	if (dcmIsConfigured)
        	{
        		// The database ID is read from the local DCM database information object.
        		Object dbInfo = cu.callMethodByReflection(dbutil, this.loader, "getLocalDcmDatabaseInformation", new Class[]{this.clientSessionContextClass}, new Object[] {getClientSessionContext()});
        		dbid = (String) cu.callMethodByReflection(dbInfo, this.loader, "getDatabaseId", this.noParams);
        	}
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getDBID(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        // This trace runs before the null check below, so it can show "null" even though "" is
        // returned.
        ConnectionPlugin.traceMessage("getDBID(): Returns-" + dbid, this.getClass().getName());

        if (dbid == null)
        {
        	dbid = "";
        }
        
        return dbid;
    }

	/**
	 * Adds DevClientTask event listener
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */ 
	private Object addTaskListener(CMDevClientTaskListener listener) throws CmsException, BlankPasswordException
	{
        ConnectionPlugin.traceMessage("addTaskListener(): Listener-" + listener.toString(), this.getClass().getName());      
        if (this.controller == null)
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
			// The proxy implements both the server's task listener interface and Remote, and
			// forwards every call to the passed listener as its InvocationHandler.
			Object listenerProxy =
				Proxy.newProxyInstance(this.loader, new Class[] {this.taskEventListenerClass,  Remote.class}, listener);
			// Port 0 lets RMI pick any free port. The exported stub, not the proxy itself, is
			// handed to the server so that its callbacks arrive over RMI.
			java.rmi.Remote stubclass = UnicastRemoteObject.exportObject((java.rmi.Remote) listenerProxy, 0);
			this.taskListenerProxy = (Remote) listenerProxy;
			// The identifier the server returns is kept in this.id for removeTaskListener.
			this.id = cu.callMethodByReflection(this.controller, this.loader, "addTaskEventListener", new Class[]{this.taskEventListenerClass}, new Object[]{stubclass});
		}
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("addTaskListener(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
		catch (Throwable t)
		{
			t.printStackTrace();
			throw new CmsException (t.getMessage());
		}
		
        // this.id must be non-null here, otherwise toString() throws.
        ConnectionPlugin.traceMessage("addTaskListener(): Returns-" + this.id.toString(), this.getClass().getName());        
        return this.id;
	}

	/**
	 * Removes DevClientTask event listener
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */ 
	private void removeTaskListener(Object inID) throws CmsException, BlankPasswordException
	{
        ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-" + id.toString(), this.getClass().getName());
        if (this.controller == null)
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
			// The identifier stored by addTaskListener is what gets passed to
			// removeTaskEventListener.
			cu.callMethodByReflection(this.controller, this.loader,
							"removeTaskEventListener", this.id);
			if (this.taskListenerProxy != null)
			{
				UnicastRemoteObject.unexportObject(this.taskListenerProxy, true);
				this.taskListenerProxy = null;
			}
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("removeTaskListener(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        catch (RemoteException e)
        {
        	ConnectionPlugin.traceMessage("removeTaskListener(): " + e.getMessage(), this.getClass().getName());
        }

        ConnectionPlugin.traceMessage("removeTaskListener(): Returns-", this.getClass().getName());
	}
	
	/**
	 * Shows the membership conflicts of the project.
	 * @param inConnectionName
	 * @param fourpartname
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */   
 	public void showProjectConflicts(String inConnectionName, String fourpartname) throws CmsException, BlankPasswordException
	{
        if (this.controller == null)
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
        
        Object tmp = null;

        try
        {
            // A four-part name that resolves to nothing ends in a CmsException here, before any
            // conflict detection.
            tmp =getControlledObjectFromFourPartName(fourpartname);
            if (tmp == null)
            {
            	ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
            }

            Object theProject = tmp;
            if(theProject == null) return;
        	  
            // The resolved object is passed where the controller expects a project, with the
            // boolean argument set to false.
            cu.callMethodByReflection(this.controller, this.loader, "detectMembershipConflicts", new Class[]{this.projectClass, boolean.class}, new Object[]{theProject, Boolean.valueOf(false)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
	}

	/**
	 * Returns one list per predecessor of the named object, holding the values of attrList in that
	 * order. A missing attribute gives "". A null object for the name is reported as a
	 * CmsException.
	 */
	public ArrayList getPredecessors(String inConnectionName,String fourpartname, String[] attrList) throws
	CmsException, BlankPasswordException {
		// Lazy login; login failures reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object obj = null;
		try {
			obj = getControlledObjectFromFourPartName(fourpartname);
			if (obj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name. Null ObjectWithAttributes object.", getClass().getName());
				throw new CmsException("Failed to get object from fp name. Null ObjectWithAttributes object.");
			}
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("doDirCmd(): Failed to get object from fp name.").append(e.toString()).toString(), getClass().getName());
			throw e;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("doDirCmd(): Failed to get object from fp name.").append(e.toString()).toString(), getClass().getName());
			throw e;
		}
		Object vo = obj;
		List results = null;
		try {
			results = (List) cu.callMethodByReflection(vo,
					loader,
					"getPredecessors",
					new Class[]{this.clientSessionContextClass,
					Collection.class},
					new Object[]{getClientSessionContext(),
					Arrays.asList(attrList)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("getPredecessors(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}
		// Inner lists line up with attrList by index, so callers can read column i as attrList[i].
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();

		for (int j = 0; j < results.size(); j++) {
			Object curObj = results.get(j);
			Map attributes = (Map) cu.callMethodByReflection(curObj,loader,"getCachedAttributes",noParams);
			ArrayList<String> attr = new ArrayList<String>();
			for (int i = 0; i < attrList.length; i++) {
				Object myAttribute = attributes.get(attrList[i]);
				String value = "";
				if (myAttribute != null) {
					String str = (String) cu.callMethodByReflection(myAttribute,loader,"getBaseType",noParams);
					if (str.compareTo("time") == 0) {
						Date dt = (Date) cu.callMethodByReflection(myAttribute,loader,"getValue",noParams);
						// The default pattern follows the JVM default locale, so the text of a
						// time value differs between machines.
						SimpleDateFormat fmt = new SimpleDateFormat();
						if (dt != null) {
							value = fmt.format(dt);
						} else {
							value = "";
						}
					} else if (str.compareTo("boolean") == 0) {
						String str2 = (String) cu.callMethodByReflection(myAttribute,loader,"getValue",noParams);
						// The comparison is case-sensitive, so only exactly "true" becomes "TRUE";
						// any other value, including "True", becomes "FALSE".
						if (str2.compareTo("true") == 0) {
							value = "TRUE";
						} else {
							value = "FALSE";
						}
					} else {
						value = (String) cu.callMethodByReflection(myAttribute,loader,"getValue",noParams);
					}
				}
				attr.add(value);
			}
			list.add(attr);
		}
		return list;
	}

	/**
	 * Builds one CMSHistoryResource per version in the history of the file at the work area path.
	 * Each one carries its attributes, its joined task ids, and the four-part names of its
	 * predecessors and successors.
	 */
	public ArrayList getHistoryInfo(String inConnectionName,
			String path,
			IResource res) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getHistoryInfo(): ", getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		ArrayList<CMSHistoryResource> results = new ArrayList<CMSHistoryResource>();
		// The history query asks for these ten attributes. Each one read below must be listed
		// here, or getCachedAttributes will not hold it.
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
		// Tasks and neighbour versions need only these four attributes, which are enough to build
		// a four-part name.
		String[] fourPartNameAttrs = new String[4];
		fourPartNameAttrs[0] = "name";
		fourPartNameAttrs[1] = "version";
		fourPartNameAttrs[2] = "type";
		fourPartNameAttrs[3] = "instance";

		// get the history of the object at the given work area path
		List theHistory = null;
		try {
			Object vfu = cu.callMethodByReflection(getCmRootImpl(),
					this.loader, "versionedFileUtils", noParams);

			Object vLoc = cu.callMethodByReflection(vfu, this.loader,
					"getObjectsFromWorkAreaPathNoSync",
					new Class[]{this.clientSessionContextClass,
					String.class,
					Collection.class},
					new Object[]{getClientSessionContext(),
					path,
					Arrays.asList(attrList)});
			Object obj =
					cu.callMethodByReflection(vLoc,
							this.loader,
							"getControlledObject",
							this.noParams);
			theHistory = (List) cu.callMethodByReflection(obj,
					this.loader,
					"getHistory",
					new Class[]{this.clientSessionContextClass,
					Collection.class},
					new Object[]{getClientSessionContext(),
					Arrays.asList(attrList)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("getHistoryInfo(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		// Walks the history from last to first, so the results come out in the reverse of the
		// server's order.
		for (int i = theHistory.size() - 1; i >= 0; i--) {
			Object current = theHistory.get(i);
			Object histObj =
					cu.callMethodByReflection(current,
							this.loader,
							"getHistoryObject",
							this.noParams);

			Map attrs = (Map) cu.callMethodByReflection(histObj,
					this.loader,
					"getCachedAttributes",
					this.noParams);

			CMSHistoryResource el = new CMSHistoryResource(res);
			// If the attribute map is null, the element keeps its default fields, but its tasks,
			// predecessors and successors are still filled in below.
			if (attrs != null) {
				if (attrs.get("name") != null) {
					el.name = (String) cu.callMethodByReflection(attrs.get("name"),
							this.loader,
							"getValue",
							this.noParams);
				}
				if (attrs.get("version") != null) {
					el.version = (String) cu.callMethodByReflection(attrs.get("version"),
							this.loader,
							"getValue",
							this.noParams);
				}
				if (attrs.get("instance") != null) {
					el.instance = (String) cu.callMethodByReflection(attrs.get("instance"),
							this.loader,
							"getValue",
							this.noParams);
				}
				if (attrs.get("status") != null) {
					el.status = (String) cu.callMethodByReflection(attrs.get("status"),
							this.loader,
							"getValue",
							this.noParams);
				}
				if (attrs.get("owner") != null) {
					el.owner = (String) cu.callMethodByReflection(attrs.get("owner"),
							this.loader,
							"getValue",
							this.noParams);
				}
				if (attrs.get("release") != null) {
					el.release =
							(String) cu.callMethodByReflection(attrs.get("release"),
									this.loader,
									"getValue",
									this.noParams);
				}
				if (attrs.get("create_time") != null) {
					Date createTime =
							(Date) cu.callMethodByReflection(attrs.get("create_time"),
									this.loader,
									"getValue",
									this.noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";

					if (createTime != null) {
						value = fmt.format(createTime);
					}
					el.dateCreated = value;
				}
				if (attrs.get("modify_time") != null) {
					Date modifyTime = (Date) cu.callMethodByReflection(attrs.get("modify_time"),
							this.loader,
							"getValue",
							this.noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";
					if (modifyTime != null) {
						value = fmt.format(modifyTime);
					}
					el.dateModified = value;
				}
				el.type = (String) cu.callMethodByReflection(attrs.get("type"),
						this.loader,
						"getValue",
						this.noParams);
				if (attrs.get("comment") != null) {
					el.comment = (String) cu.callMethodByReflection(attrs.get("comment"),
							this.loader,
							"getValue",
							this.noParams);
				}
			}
			// get the tasks associated to this version
			Object thisVersion = histObj;
			List assocTasks = null;
			try {
				assocTasks = (List) cu.callMethodByReflection(thisVersion,
						this.loader,
						"getTasks",
						new Class[]{this.clientSessionContextClass,
						Collection.class},
						new Object[]{getClientSessionContext(),
						Arrays.asList(fourPartNameAttrs)});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder().append("getHistoryInfo(): ").append(e.getMessage()).toString(), getClass().getName());
				throw e;
			}

			// Task ids are joined with ", " and no trailing separator. For example, tasks 12 and
			// 15 give "12, 15". An empty task list gives "".
			if (assocTasks != null) {
				String assocTasksStr = "";
				int j = 0;
				for (j = 0; j < assocTasks.size(); j++) {
					Object thisObj = assocTasks.get(j);
					Object thisTask = thisObj;
					String thisTaskStr = "";
					try {
						thisTaskStr =
								(String) cu.callMethodByReflection(thisTask,
										this.loader,
										"getTaskId",
										new Class[]{this.clientSessionContextClass},
										new Object[]{getClientSessionContext()});
					} catch (CmsException e) {
						ConnectionPlugin.traceMessage(new StringBuilder().append("getHistoryInfo(): ").append(e.getMessage()).toString(), getClass().getName());
						throw e;
					}
					if (j == assocTasks.size() - 1) {
						assocTasksStr += thisTaskStr;
					} else {
						assocTasksStr += thisTaskStr + ", ";
					}
				}
				el.task = assocTasksStr;
			}
			// get the predecessors
			ArrayList<String> preds = new ArrayList<String>();
			// Predecessors and successors come from the history entry, while tasks come from the
			// history object inside it.
			List predecessors = (List) cu.callMethodByReflection(current,
					loader, "getPredecessors", noParams);

			for (int j = 0; j < predecessors.size(); j++) {
				Object thisPred = predecessors.get(j);
				Map thisPredAttrs = null;
				try {
					thisPredAttrs =
							(Map) cu.callMethodByReflection(thisPred,
									this.loader,
									"getAttributes",
									new Class[]{this.clientSessionContextClass,
									Collection.class},
									new Object[]{getClientSessionContext(),
									Arrays.asList(fourPartNameAttrs)});
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage(new StringBuilder().append("getHistoryInfo(): ").append(e.getMessage()).toString(), getClass().getName());
					throw e;
				}
				if (thisPredAttrs == null) {
					throw new CmsException("Cannot get attributes for predecessor");
				}
				// Four-part name = name + version delimiter + version + ":" + type + ":" +
				// instance, each part trimmed. With delimiter "-", name "foo.c", version "3", type
				// "csrc" and instance "1" the result is "foo.c-3:csrc:1".
				String temp = "";
				temp =
						(String) cu.callMethodByReflection(thisPredAttrs.get("name"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				String fourPartName = temp;
				temp = getVersionDelim();
				temp = temp.trim();
				fourPartName += temp;
				temp =
						(String) cu.callMethodByReflection(thisPredAttrs.get("version"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				fourPartName += temp;
				temp =
						(String) cu.callMethodByReflection(thisPredAttrs.get("type"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				fourPartName += ":" + temp;
				temp =
						(String) cu.callMethodByReflection(thisPredAttrs.get("instance"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				fourPartName += ":" + temp;
				preds.add(fourPartName);

			}
			el.setPredecessor(preds);
			// get successors

			ArrayList<String> succs = new ArrayList<String>();
			List successors = (List) cu.callMethodByReflection(current,loader, "getSuccessors", this.noParams);
			for (int j = 0; j < successors.size(); j++) {
				Object thisSucc = successors.get(j);
				Map thisSuccAttrs = null;
				try {
					thisSuccAttrs =
							(Map) cu.callMethodByReflection(thisSucc,
									this.loader,
									"getAttributes",
									new Class[]{this.clientSessionContextClass,
									Collection.class},
									new Object[]{getClientSessionContext(),
									Arrays.asList(fourPartNameAttrs)});
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage(new StringBuilder().append("getHistoryInfo(): ").append(e.getMessage()).toString(), getClass().getName());
					throw e;
				}
				if (thisSuccAttrs == null) {
					throw new CmsException("Cannot get attributes for successor");
				}

				// Same four-part name layout as for predecessors, so both lists can be compared as
				// strings.
				String temp = "";
				temp =
						(String) cu.callMethodByReflection(thisSuccAttrs.get("name"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				String fourPartName = temp;
				temp = getVersionDelim();
				temp = temp.trim();
				fourPartName += temp;
				temp =
						(String) cu.callMethodByReflection(thisSuccAttrs.get("version"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				fourPartName += temp;
				temp =
						(String) cu.callMethodByReflection(thisSuccAttrs.get("type"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				fourPartName += ":" + temp;
				temp =
						(String) cu.callMethodByReflection(thisSuccAttrs.get("instance"),
								this.loader,
								"getValue",
								this.noParams);
				temp = temp.trim();
				fourPartName += ":" + temp;
				succs.add(fourPartName);
			}
			el.setSuccessor(succs);
			el.connectionName = inConnectionName;
			results.add(el);
		}
		return results;
	}

	/**
	 * Returns the server's formatted rows unchanged and may return whatever the server returns for
	 * an empty result. A failure is traced with the query and format, then rethrown.
	 */
	public String[] objectQueryFormatted(String qString, String format) throws
	CmsException, BlankPasswordException {
		String[] results = null;
		ConnectionPlugin.traceMessage(new StringBuilder().append("objectQueryFormatted(): Query String-").append(qString).append(", Format-").append(format).toString(), getClass().getName());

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
			Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
					this.loader,
					"versionedObjectUtils",
					this.noParams);
			results = (String[]) cu.callMethodByReflection(voUtils,
					this.loader,
					"queryObjectsFormatted",
					new Class[]{this.clientSessionContextClass,
					String.class,
					String.class},
					new Object[]{getClientSessionContext(),
					qString,
					format});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("objectQueryFormatted(): ").append(e.toString()).toString(), getClass().getName());
			throw e;
		}
		return results;
	}

	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		boolean retval = false;
		try {
			// The reflective call returns a Boolean that is unboxed here.
			retval =
					((Boolean) cu.callMethodByReflection(controller, loader,
							"isSupportForChangeRequestsPresent", noParams)).booleanValue();
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("isSupportForChangeRequestsPresent(): ").append(e.toString()).toString(), getClass().getName());
			throw e;
		}
		return retval;
	}

	/**
	 * Reads the environment by starting a child shell ("cmd.exe /c set" on Windows, "env"
	 * elsewhere) and reading its output in the platform default charset. Any failure to start or
	 * read it reaches the caller as Throwable.
	 */
	public static Properties getEnvVars() throws Throwable {
		Process p = null;
		Properties envVars = new Properties();
		Runtime r = Runtime.getRuntime();
		String OS = System.getProperty("os.name").toLowerCase();
		// The platform test only looks for "windows" anywhere in the lower-cased os.name.
		if (OS.indexOf("windows") > -1) {
			p = r.exec("cmd.exe /c set");
		} else {
			p = r.exec("env");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
		String line;
		while ((line = br.readLine()) != null) {
			int idx = line.indexOf('=');
			// continuation lines of multi-line values carry no key
			if (idx < 0) {
				continue;
			}
			// Splits at the first '=', so values may themselves contain '='. For "A=b=c", key "A"
			// gets value "b=c". A key that appears again replaces the earlier value.
			String key = line.substring(0, idx);
			String value = line.substring(idx + 1);
			envVars.setProperty(key, value);
		}
		} finally {
			br.close();
			p.destroy();
		}
		return envVars;
	}

	/**
	 * Returns one list per change request tied to the task, with values in attrList order.
	 * Failures while finding the task or its change requests are traced with the task number and
	 * rethrown.
	 */
	public List<List<String>> getTaskRelatedCRs(String taskNumber, List<String> attrList) throws CmsException {
		Object crf = cu.callMethodByReflection(getCrRootImpl(),this.loader,"changeRequestUtils",this.noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Cannot query. Null changeRequestUtils object.", getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		// identify the task given task number
		Object current;
		Object tf = null;
		tf = cu.callMethodByReflection(getCmRootImpl(),this.loader,"taskUtils",this.noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object", getClass().getName());
			throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
		}

		try {
			// A null attribute collection is passed, because only the task object itself is needed
			// to look up its change requests.
			current = cu.callMethodByReflection(tf,this.loader,"getTask",
					new Class[]{this.clientSessionContextClass,String.class,Collection.class},
					new Object[]{this.getClientSessionContext(),taskNumber,null});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("getTaskRelatedCRs(): Unable to identify task ").append(taskNumber).append(".").toString(), getClass().getName());
			throw e;
		}

		// retrieve the related change requests
		List<List<String>> retval = new ArrayList<List<String>>();
		try {
			List assocCRs = (List) cu.callMethodByReflection(crf,this.loader,"getAssociatedChangeRequests",
					new Class[]{this.clientSessionContextClass,taskClass,Collection.class},
					new Object[]{this.getClientSessionContext(),current,attrList});
			for (int i=0; i<assocCRs.size(); i++) {
				Object curCR = assocCRs.get(i);
				Map crAttrList = (Map) cu.callMethodByReflection(curCR,this.loader,"getCachedAttributes",this.noParams);
				List<String> thisCRAttrs = new ArrayList<String>();
				for (int j=0; j<attrList.size(); j++) {
					Object attrObj = crAttrList.get(attrList.get(j));
					// toString() is taken on the raw value, so non-string attributes come back in
					// their own string form, not the formatting used elsewhere in this class.
					String attrValue = cu.callMethodByReflection(attrObj,this.loader,"getValue",this.noParams).toString();
					thisCRAttrs.add(j,attrValue);
				}
				retval.add(thisCRAttrs);
			}
			return retval;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append("getTaskRelatedCRs(): Unable to identify related CRs for task ").append(taskNumber).append(".").toString(), getClass().getName());
			throw e;
		}
	}

	/**
	 * Asks the server to show its create-task query dialog. The result arrives later through a
	 * callback to a CreateTaskQueryCompletionNotifier bound to this connection's name.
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
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(
					connectionName);
			// The proxy implements the notifier interface as loaded by loader, because the
			// server's method signature expects that class, plus Remote so that RMI can export it.
			Object listenerProxy = Proxy.newProxyInstance(this.loader,
					new Class[]{this.completionNotifierClass,
					Remote.class},
					completionNotifier);
			// Port 0 lets the RMI runtime choose any free port. The returned stub is passed to the
			// server, not the proxy, so that the server calls back over RMI.
			Remote stubclass = UnicastRemoteObject.exportObject(
					(Remote) listenerProxy, 0);
			cu.callMethodByReflection(controller, loader,
					"createTaskQuery",
					new Class[]{this.completionNotifierClass},
					new Object[]{stubclass});
		} catch (RemoteException e) {
			// Only the message of the RemoteException is kept; its cause and stack trace are
			// dropped.
			throw new CmsException(e.getMessage());
		}
	}

	/**
	 * Creates a binary object named "task<task> <name>", fills it from fileToAttach, checks it in
	 * against the task and relates it as a Mylyn context. Fails with CmsException if that name is
	 * already attached.
	 */
	@SuppressWarnings("unchecked")
	public void attachFileToTask(String task, String name, File fileToAttach,
	 Map<String, String> attrMap) throws CmsException, BlankPasswordException {
		// Login comes before argument checks, so even an empty task number opens a session first.
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((task == null) || (task.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + task + ". Null TaskUtils object");
		}
		// Only these attributes are requested, so only they appear in the cached attribute maps
		// read below; the task's four-part name is built from them.
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(
				tf,
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), task, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + task + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		// Builds the task's full name as name, delim, version, type and instance, e.g. name "42",
		// version "1", type "task", instance "1" with a delim of "-" gives "42-1:task:1". It is
		// quoted inside the query string, so its format must match what the query function
		// accepts.
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		// Selects every object currently related to the task as a Mylyn context; objects related
		// only as associated_cv are not returned.
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");
		
		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 
		// loop over the attachments to see if a context of this name
		// was already attached to the task
		String newAttachmentName = "task" + task + " " + name;
		String existAttachmentName = "";
		Iterator iterator = mylynContextAttachments.iterator();
		while(iterator.hasNext()) {
        	Object curAttachment = iterator.next();
        	Map curAttachmentAttrs = (Map)cu.callMethodByReflection(curAttachment, loader, "getCachedAttributes", noParams);
            
        	Object attachmentNameAttr = curAttachmentAttrs.get("name");
            existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
    				loader,"getValue" , noParams).toString();
            
            // Matching is an exact string compare on the stored name, e.g. task "12" and name
            // "ctx.xml" give "task12 ctx.xml"; a different case or spacing counts as a new
            // attachment.
            if ( newAttachmentName.equals( existAttachmentName) ) {
            	throw new CmsException("Attachment already exists");
            }
        }

		// The object is created only after the duplicate check, so a rejected name leaves nothing
		// behind.
		Object cmd = cu.callMethodByReflection(voUtils, loader, "getVersionedObjectCreateCmd",
					 new Class[] {clientSessionContextClass},
						new Object[] { getClientSessionContext()});

		cu.callMethodByReflection( cmd, loader, "setName", newAttachmentName);
		cu.callMethodByReflection( cmd, loader, "setType", "binary");
		Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader, "execute", noParams );
			
		Object contextObj = contextObjWithAttrs;
		
		String contentType = attrMap.get("content_type");
		String description = attrMap.get("description");
		String size = attrMap.get("size");

		// Update Attributes
		//contentType
		Object contentTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",  loader, "buildAttribute", "content_type", "string", contentType);
		// The parameter type passed is the superclass of what buildAttribute returns, because the
		// reflective lookup needs the declared parameter type, not the concrete subclass.
		cu.callMethodByReflection(contextObj,loader, "setAttribute",  new Class[] {clientSessionContextClass, contentTypeAttr.getClass().getSuperclass()},
				new Object[] { getClientSessionContext(), contentTypeAttr } );

		//Description
		Object descriptionTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "description", "string", description);
		cu.callMethodByReflection(contextObj,loader, "setAttribute",  new Class[] {clientSessionContextClass, descriptionTypeAttr.getClass().getSuperclass()},
			new Object[] { getClientSessionContext(), descriptionTypeAttr } );

		//Size
		Object sizeTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "size", "string", size);
		cu.callMethodByReflection(contextObj,loader, "setAttribute",  new Class[] {clientSessionContextClass, sizeTypeAttr.getClass().getSuperclass()},
				new Object[] { getClientSessionContext(), sizeTypeAttr } );

		// The source path is read from the local file, so fileToAttach must exist when
		// setSourceFromFile runs.
		String attachmentPath = fileToAttach.getAbsolutePath();
		//Set Attachment
		cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", new Class[] {clientSessionContextClass,String.class}, new Object[]{getClientSessionContext(),attachmentPath} );
			
		//Check in the CV
		cu.callMethodByReflection(contextObj, loader, "checkIn",  new Class[] {clientSessionContextClass,String.class, String.class, taskClass }, new Object[]{getClientSessionContext(), "", "public", theTask});
		
		// Relate the new object to the task as a Mylyn context instead of an associated CV
		cu.callMethodByReflection(theTask, loader, "unrelate",  new Class[] {clientSessionContextClass, String.class, controlledObjectClass}, new Object[]{getClientSessionContext(), "associated_cv", contextObj});
		// This relation is what the is_associated_mylyn_context_of query finds. Check-in against
		// the task links the object as associated_cv, which is why that link is removed first.
		// Without the relate, later lookups and the duplicate check never see this attachment.
		cu.callMethodByReflection( theTask, loader, "relate", new Class[] {clientSessionContextClass, String.class, controlledObjectClass}, new Object[]{getClientSessionContext(), "associated_mylyn_context", contextObj});
	}

	/**
	 * Finds the attachment named "task<taskNumber> <attachmentName>" among the task's Mylyn
	 * contexts and returns a File for the path reported by getTempSourcePath. Throws
	 * NoSuchAttachmentException when no name matches.
	 */
	@SuppressWarnings("unchecked")
	public File getAttachmentFromTask(String taskNumber, String attachmentName) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((taskNumber == null) || (taskNumber.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(
				tf,
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 

		String theAttachmentName = "task" + taskNumber + " " + attachmentName;
		Object objWithAttrs = null;
		boolean found = false;
		// With duplicate names, the first match in query order wins. The found flag is needed
		// because objWithAttrs still holds the last element when nothing matches.
		Iterator iterator = mylynContextAttachments.iterator();
		while(iterator.hasNext()) {
			objWithAttrs = iterator.next();
			Map attrs = (Map) cu.callMethodByReflection(objWithAttrs,
					loader, "getCachedAttributes", noParams);
			Object attachmentNameAttr = attrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
					loader,"getValue" , noParams).toString();
			if (theAttachmentName.equals(existAttachmentName)) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw new NoSuchAttachmentException("Attachment " + attachmentName + " does not exist");
		}
		
		Object contextObj = objWithAttrs;
		// No copy is made here; the returned File only wraps the path the API reports.
		String tempFilePath = (String)cu.callMethodByReflection(contextObj,
				loader,"getTempSourcePath",new Class[] {clientSessionContextClass}, new Object[]{getClientSessionContext()});
		return new File(tempFilePath);
	}
	/**
	 * Replaces the source of an existing Mylyn context attachment with the given file. The
	 * attachment must already exist; this never creates one.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber, String attachmentName, File attachment) throws CmsException,BlankPasswordException, NoSuchAttachmentException{
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((taskNumber == null) || (taskNumber.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(
				tf,
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 

		String theAttachmentName = "task" + taskNumber + " " + attachmentName;
		Object objWithAttrs = null;
		boolean found = false;
		Iterator iterator = mylynContextAttachments.iterator();
		// Same lookup as getAttachmentFromTask: exact name match, and the first match wins.
		while(iterator.hasNext()) {
			objWithAttrs = iterator.next();
			Map attrs = (Map) cu.callMethodByReflection(objWithAttrs,
					loader, "getCachedAttributes", noParams);
			Object attachmentNameAttr = attrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
					loader,"getValue" , noParams).toString();
			if (theAttachmentName.equals(existAttachmentName)) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw new NoSuchAttachmentException("Attachment " + attachmentName + " does not exist");
		}
		
		Object contextObj = objWithAttrs;
		String attachmentPath;
		try {
			// The canonical path can fail with IOException, which is reported as CmsException
			// naming the attachment.
			attachmentPath = attachment.getCanonicalPath();
			cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", new Class[] {clientSessionContextClass,String.class}, new Object[]{getClientSessionContext(),attachmentPath});
		} catch (IOException e) {
			throw new CmsException("Unable to get path for attachment " + attachmentName);
		}
			
	}

	/**
	 * Returns one SynergyAttachment per Mylyn context related to the task, in query order. If the
	 * task has no contexts, the array is empty.
	 */
	@SuppressWarnings("unchecked")
	public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber) throws CmsException,
			BlankPasswordException {
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((taskNumber == null) || (taskNumber.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");
		// These extra attributes are fetched so the query results carry them in their cached maps;
		// any attribute read in the loop must be listed here.
		attrsToFetch.add("content_type");
		attrsToFetch.add("owner");
		attrsToFetch.add("create_time");
		attrsToFetch.add("description");
		attrsToFetch.add("size");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 
		// The array is sized from the query result and filled by index, so the list must support
		// get(i).
		SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments.size()];
		for (int i = 0; i < synergyAttachments.length; i++) {
			SynergyAttachment sa =  new SynergyAttachment();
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
			// description and size are null-checked because an object may not have them set. The
			// other attributes read here are dereferenced directly and must be present on every
			// attachment.
			if (description!=null){
				Object valObjDescription = cu.callMethodByReflection(description, loader, "getValue", noParams);
				sa.addAttribute("description", valObjDescription.toString());
			}
			Object size = map.get("size");
			if (size!=null) {
				Object valObjSize = cu.callMethodByReflection(size, loader, "getValue", noParams);
				sa.addAttribute("size",valObjSize.toString());
			}

			// The object's name, which includes the "task<taskNumber> " prefix, is exposed as
			// "filename", and create_time becomes "createtime".
			sa.addAttribute("filename", valObjName.toString());
			sa.addAttribute("type",valObjType.toString());
			sa.addAttribute("owner",valObjOwner.toString());
			sa.addAttribute("createtime",valObjCreatetime.toString());
			sa.addAttribute("content_type",valObjContentType.toString());
			
			synergyAttachments[i] = sa;
		}
		
		return synergyAttachments;
	}

	/**
	 * Runs the given task query and reads the requested attributes of each
	 * task found. Time attributes are formatted as dates.
	 * 
	 * @return a list holding one list of attribute values per task
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public ArrayList doCustomTaskQuery(String queryString, String attrsToGet[])
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
				getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();

		// Logs in only when no controller is set yet; an existing session is reused as it is.
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader,
					"taskUtils", noParams);
			if (tf == null) {
				ConnectionPlugin
						.traceMessage(
								"doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
								getClass().getName());
				throw new CmsException(
						"Cannot query. Null TaskUtils object.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): " + e.getMessage(), getClass()
							.getName());
			throw e;
		}

		List queryResults = null;
		try {
			// The argument types must match the queryTasks signature exactly, since the method is
			// looked up by reflection with these classes.
			queryResults = (List) cu.callMethodByReflection(tf,
					loader, "queryTasks", new Class[] {
							clientSessionContextClass, String.class,
							java.util.Collection.class }, new Object[] {
							getClientSessionContext(), queryString,
							Arrays.asList(attrsToGet) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"taskQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		// A null result means no tasks were found, not a failure, so an empty list is returned.
		if (queryResults == null) { // returning early -> no tasks found
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return out;
		}

		// Read the result set
		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			// One null entry aborts the whole query and drops every row already read.
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"doAssignedTaskQuery(): Error in quering tasks. Null Task object.",
								getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null Task object.");
			}
			Object taskObj = obj;
			
			Map attrs = (Map) cu.callMethodByReflection(taskObj, loader,
							"getCachedAttributes", noParams);
			// A task with no cached attribute map adds no row at all, so the result can have fewer
			// rows than the query found.
			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<String>();
				for (int j = 0; j < attrsToGet.length; j++) {
					// A missing attribute still adds an empty string, which keeps the later values
					// in their columns.
					Object attr = attrs.get(attrsToGet[j]);
					String value = "";
					if (attr == null) {
						attrlist.add(value);
					} else {						
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);

						// An attribute whose base type is null or empty adds nothing, so that row
						// ends up shorter than attrsToGet.
						if (str != null && str.length() > 0) {
							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(
										attr, loader, "getValue", noParams);
								// The no-argument SimpleDateFormat uses the default pattern and
								// locale, so the text of a time value depends on the JVM it runs
								// in.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							}
							else
							{
								value = attr.toString();
							}
							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Returns-" + out.toString(),
				getClass().getName());
		return out;
	}

	/**
	 * Runs the given change request query and reads the requested attributes
	 * of each CR found. Time attributes are formatted as dates.
	 * 
	 * @return a list holding one list of attribute values per CR
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public ArrayList doCustomCRQuery(String queryString,
			String attrsToGet[]) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
				getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();

		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object crf = null;
		crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams); 

		if (crf == null) {
			ConnectionPlugin
					.traceMessage(
							"doCustomCRQuery(): Cannot query. Null TaskUtils object.",
							getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		List queryResults = null;
		List<String> attrsToGetList = new ArrayList<String>();
		// Arrays.asList gives a fixed-size view of attrsToGet, which is enough because the query
		// only reads it.
		attrsToGetList = Arrays.asList(attrsToGet);

		try {
			queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] {
							clientSessionContextClass, String.class, Collection.class }, new Object[] {
							getClientSessionContext(), queryString, attrsToGetList });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		if (queryResults == null) { // returning early -> no CRs found
			ConnectionPlugin.traceMessage(
					"doCustomCRQuery(): There are no assigned CRs.",
					getClass().getName());
			ConnectionPlugin.traceMessage(
					"doCustomCRQuery(): Returns-no CR assigned.",
					getClass().getName());
			return out;
		}

		// Read the result set
		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"doCustomCRQuery(): Error in querying CRs. Null ChangeReuqest object.",
								getClass().getName());
				throw new CmsException(
						"Error in querying CRs. Null ChangeRequest object.");
			}
			Object thisCR = obj;

			// Unlike tasks, each CR attribute is fetched with its own reflective call, so the cost
			// grows with CRs times attributes.
			Object[] attrs = new Object[attrsToGet.length];

			for (int j = 0; j < attrsToGet.length; j++) {

				try {
					// The parameter type comes from the runtime class of the name, so a null entry
					// in attrsToGet throws a NullPointerException here.
					attrs[j] = cu.callMethodByReflection(thisCR, loader,
							"getAttribute", new Class[] {
									clientSessionContextClass,
									attrsToGet[j].getClass() }, new Object[] {
									getClientSessionContext(), attrsToGet[j] });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("doCustomCRQuery(): "
							+ e.getMessage(), getClass().getName());
					throw e;
				}
			}

			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<String>();
				for (int k = 0; k < attrs.length; k++) {
					String value = "";
					Object attr = attrs[k];
					// Same column rules as the task query: missing gives an empty string, and an
					// empty base type adds nothing.
					if (attr == null) {
						attrlist.add(value);
					} else {
						
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);

						if (str != null && str.length() > 0) {
							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(
										attrs[k], loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							}
							else
							{
								value = attrs[k].toString();
							}
							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage(
				"doCustomCRQuery(): Returns-" + out.toString(),
				getClass().getName());
		return out;
	}
	
	/**
	 * Asks the change request utilities for the query string that selects CRs assigned to the
	 * current user, logging in first if no session exists.
	 */
	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException {
	    
	    Object maker = null;
	    String queryString = "";
	    
	    if (controller == null)
	        try {
	        	this.login();
	        } catch (CmsException e) {
	            throw e;
	        } catch (BlankPasswordException e) {
	        	throw e;
	        }

	    try {
			Object crObj = cu.callMethodByReflection(
					getCrRootImpl(), loader, "changeRequestUtils", noParams);
			maker = crObj;

		    if (maker == null) {
		        ConnectionPlugin
						.traceMessage(
		                        "getAssignedToMeQueryString(): Cannot query. Null TaskUtils object.",
		                        getClass().getName());
				throw new CmsException(
						"Cannot query. Null CRUtils object.");
		    }
			// The returned string can be passed on as the queryString of doCustomCRQuery.
			queryString = (String) cu.callMethodByReflection(maker, loader,
					"getAssignedToMeQueryString",
	                new Class[] { clientSessionContextClass },
	                new Object[] { getClientSessionContext() });
	        return queryString;
	    } catch (CmsException e) {
	        ConnectionPlugin.traceMessage(
	                "getAllSavedTaskQueries(): " + e.getMessage(), getClass()
	                        .getName());
	        throw e;
	    }
	}
}
