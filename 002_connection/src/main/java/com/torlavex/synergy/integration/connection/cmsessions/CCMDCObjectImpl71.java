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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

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
	String 		connectionName = "";
	boolean 	bresult = false;
	String		delimiter = "";
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    private final Object[] noParams = new Object[0];

	// Classes we get when the Classloader loads ccmjava.jar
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
			this.cmRootImpl = Class.forName(COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_IMPL, true, this.loader);
			this.crRootImpl = Class.forName(COM_TORLAVEX_CM_CRAPI_CR_ROOT_IMPL, true, this.loader);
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
			Method getInstance = this.cmRootImpl.getDeclaredMethod("getInstance", emptyClassArray);
			Object cmRoot = getInstance.invoke(this.cmRootImpl, noParams);
			return cmRoot;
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
			Method getInstance = this.crRootImpl.getDeclaredMethod("getInstance", emptyClassArray);
			Object cmRoot = getInstance.invoke(this.crRootImpl, noParams);
			return cmRoot;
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
			ConnectionPlugin.logMessage(cmex.getMessage(), getClass().getName(), 30);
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
		String str = this.connectionName;
		str = str.toUpperCase();
		// Connections are keyed by the upper-cased name, so the lookup must use the same case.
		CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) ConnectionPlugin.getDefault().getConnectionMap().get(str);
		//This is needed to get the right Synergy password value that can be passed
		String _password = connection == null ? "" : connection.password;
		//If the user don't want to save his/her Synergy password, we must also not store the passowrd within the connection map object
		if(connection != null && !connection.savePassword){
			CMSRegisteredConnectionNew myconnection = null;
			myconnection = (CMSRegisteredConnectionNew) ConnectionPlugin.getDefault().getConnectionMap().get(str);
			if (myconnection != null) {
				myconnection.password = "";
	            HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
	            map.put(str, myconnection);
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
    		ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName(), 30); //$NON-NLS-1$
    		ConnectionPlugin.traceMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(), getClass().getName()); //$NON-NLS-1$
    		throw new CmsException ("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString());
        }
        
        if (url2 == null) {
    		ConnectionPlugin.logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. ", getClass().getName(), 30); //$NON-NLS-1$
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
    		ConnectionPlugin.logMessage(msg, getClass().getName(), 30); // $NON-NLS-1$
    		ConnectionPlugin.traceMessage(msg, getClass().getName()); // $NON-NLS-1$
           	throw new CmsException(msg);	    	  
	    }

	    if (ret == -1) {
    		String msg = "Incompatible Synergy version detected. Unable to start Synergy session."; // $NON-NLS-1$
    		ConnectionPlugin.logMessage(msg, getClass().getName(), 30); // $NON-NLS-1$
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
				ConnectionPlugin.logMessage("Unable to retrieve environment variables", getClass().getName(), 30);
				// Failing to read the environment ends the login with false instead of throwing,
				// and no session is started.
				return false;
			}
			String newEngineHost = envVariableProperties.getProperty(variableName);
			if (newEngineHost != null) {
				connection.engineHost = newEngineHost;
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
			ConnectionPlugin.logMessage(e.toString(), getClass().getName(), 30);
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
			ConnectionPlugin.logMessage("Failed to add Client Task Listener. "+ex.toString(), getClass().getName(), 30);
		}
		ConnectionPlugin.traceMessage("Login(): Returns-" + this.bresult, getClass().getName());
		
		//get the version delimiter
		delimiter = this.getVersionDelim();
        // The map is read again so that the delimiter is written onto the entry currently
        // registered under this name.
        CMSRegisteredConnectionNew _connection = (CMSRegisteredConnectionNew) ConnectionPlugin.getDefault().getConnectionMap().get(str);
        if(_connection != null){
        	_connection.ccmDelim  = delimiter;
        	_connection.password = _password;
            HashMap<String, CMSRegisteredConnectionNew> map = ConnectionPlugin.getDefault().getConnectionMap();
            map.put(str, _connection);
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
}
