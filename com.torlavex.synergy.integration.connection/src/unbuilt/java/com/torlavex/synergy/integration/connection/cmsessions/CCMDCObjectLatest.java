/*
 * Base for CCMDCObject implementations that reach the DC classes only through reflection: the
 * class-name constants and Class fields describe those types, the shared loader resolves them, and
 * the ConnectionUtils instance performs each call. The constructor stores the connection name,
 * loader and helper before it runs loadClasses(). Listener helpers wrap local handlers in dynamic
 * proxies so the DC side can call back into this code, and addTaskListener also exports its proxy
 * over RMI and registers it with the controller. The task operations first call
 * initializeControllerBPE(), then query controlled objects with a built query string, pick a
 * matching result and invoke DC methods on it together with the client session context.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 *         <p>
 *         Abstract implementation of the <code>CCMDCObject</code> interface.
 *         The DC.jar classes are loaded through a separate class loader and
 *         accessed by reflection.
 *         </p>
 */


abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Wildcard task instance for assignTaskToFix: when the caller passes exactly this string, the
	 * first usable task from the query is accepted, whatever its subsystem value.
	 */
	private static final String PROBTRAC_VALUE = "probtrac";
	private static final String ANY_VALUE = "Any";
	/**
	 * Empty parameter-type array for reflective lookups of methods that take no arguments.
	 */
	protected static final Class<?>[] CLASSES_NO_ARGS = new Class<?>[0];

	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_TASK_EVENT_LISTENER = "com.torlavex.cm.ccm_client.remote.CcmClientTaskEventListener";

	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_QUERY_QUERY = "com.torlavex.cm.objectapi.query.Query" ;
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_QUERY_PROCESSRULEQUERY = "com.torlavex.cm.objectapi.query.ProcessRuleQuery";
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_QUERY_TASKQUERY = "com.torlavex.cm.objectapi.query.TaskQuery";

	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_UPDATE_BASELINESEARCHMODE = "com.torlavex.cm.objectapi.update.ProcessRule$BaselineSearchMode";
	
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_VERSIONED_OBJECT = "com.torlavex.cm.objectapi.VersionedObject" ;
	
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT = "com.torlavex.cm.objectapi.Project" ;
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECTGROUPING = "com.torlavex.cm.objectapi.ProjectGrouping" ;
	
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_CRAPI_CHANGE_REQUEST = "com.torlavex.cm.crapi.ChangeRequest" ;   
		
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_ATTRIBUTE = "com.torlavex.cm.objectapi.helper.Attribute" ; 
	
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_HELPER_RELATIONSHIP_TYPE = "com.torlavex.cm.objectapi.helper.RelationshipType";
	
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_OIS_SPECIFICATION_CONTROLLED_OBJECT_SPECIFICATION = "com.torlavex.cm.objectapi.ois.specification.ControlledObjectSpecification";
	
	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_PROJECT_CHECK_OUT_SCOPE = "com.torlavex.cm.objectapi.Project$CheckOutScope";

	/** Fully qualified classname. */
	protected static final String COM_TORLAVEX_CM_UTIL_EVENT_PROGRESS_LISTENER = "com.torlavex.cm.util.event.ProgressListener";
	protected static final String COM_TORLAVEX_CM_UTIL_EVENT_MESSAGE_LISTENER = "com.torlavex.cm.util.event.MessageListener";
	protected static final String COM_TORLAVEX_CM_OBJECTAPI_TASK = "com.torlavex.cm.objectapi.Task";

	protected static final String COM_TORLAVEX_CM_OBJECTAPI_UPDATE_BASELINE = "com.torlavex.cm.objectapi.update.Baseline";

    protected static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_CONTROLLER_IMPL = "com.torlavex.cm.ccm_client.remote.CcmClientControllerImpl";
    protected static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_CCM_CLIENT_STARTUP_STRATEGY = "com.torlavex.cm.ccm_client.remote.CcmClientStartupStrategy";
    protected static final String COM_TORLAVEX_CM_CCM_CLIENT_REMOTE_COMPLETION_NOTIFIER = "com.torlavex.cm.ccm_client.remote.CompletionNotifier";
    protected static final String COM_TORLAVEX_CM_CRAPI_CR_ROOT_FACTORY = "com.torlavex.cm.crapi.CrRootFactory";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_CM_ROOT_FACTORY = "com.torlavex.cm.objectapi.CmRootFactory";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_DIRECTORY = "com.torlavex.cm.objectapi.Directory";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_CMOBJECT = "com.torlavex.cm.objectapi.CmObject";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_CONTROLLEDOBJECT = "com.torlavex.cm.objectapi.ControlledObject";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_COMMAND_WA_CONFLICT_RESOLUTION_STRATEGY = "com.torlavex.cm.objectapi.command.WorkAreaConflictResolutionStrategy";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_CLIENTSESSIONCONTEXT = "com.torlavex.cm.objectapi.ClientSessionContext";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_OBJECTAPIENTRYPOINT = "com.torlavex.cm.objectapi.ObjectApiEntryPoint";
    protected static final String COM_TORLAVEX_CM_OBJECTAPI_OBJECTAPIENTRYPOINT_OPTIONALS = "com.torlavex.cm.objectapi.ObjectApiEntryPoint$Optionals";

    protected static final String COM_TORLAVEX_CM_UTIL_IO_EVENTMONITOR = "com.torlavex.cm.util.io.EventMonitor";
    protected static final String COM_TORLAVEX_CM_UTIL_TYPEANDIGNOREEVALUATOR = "com.torlavex.cm.util.TypeAndIgnoreEvaluator";
    protected static final String COM_TORLAVEX_CM_MIGRATE_TYPEANDIGNOREEVALUATORFACTORY = "com.torlavex.cm.migrate.TypeAndIgnoreEvaluatorFactory";
	protected static final String COM_TORLAVEX_CM_ERRORAPI_CCM_EXCEPTION = "com.torlavex.cm.errorapi.CcmException";

	
	/**
	 * Empty, immutable attribute list, passed by associateTaskToObject to getTask so that no
	 * attributes are requested.
	 */
	protected static final Collection<String> NO_ATTRIBUTES			= Collections.emptySet();

	/**
	 * Arrays.asList gives fixed-size lists, so these shared attribute collections reject add and
	 * remove calls made through any reference to them.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES 	      = 
		Arrays.asList(new String[]		 {"name", "version", "cvtype", "subsystem"});	
	protected static final Collection<String> COMMON_ATTR_NAMES 	      = 
		Arrays.asList(new String[] 		 {"path", "name", "version", "subsystem",
										  "status", "cvtype", "owner", "task",
										  "release", "purpose", "create_time",
										  "modify_time"});
	/**
	 * Attributes fetched with each task query in assignTaskToFix; "subsystem" must stay in the
	 * list, because the instance match reads that cached attribute.
	 */
	protected static final Collection<String> TASK_RELATED_ATTR_NAMES	  = 
		Arrays.asList(new String[] 		 {"displayname", "subsystem", "task_number"});
	protected static final Collection<String> CR_RELATED_ATTR_NAMES	  = 
		Arrays.asList(new String[] 		 {"displayname", "created_in", "problem_number", "problem_synopsis"});
	protected static final char NAME_SEPARATOR = ':';
    protected static final char NORMAL_DIR_SEPARATOR = '/';

    private static final Collection<UpdateMembersOption> RECONFIGURE_PROJECT_OPTIONS =
    		EnumSet.of(UpdateMembersOption.IncludeSubprojects);
	
	/**
	 * Target of the reflective addTaskEventListener call in addTaskListener.
	 */
	protected Object controller;
    /**
     * Holds whatever the last addTaskListener registration returned; each call overwrites the
     * value.
     */
    protected Object id;
    protected Object clientSessionContext;
    
	/**
	 * Builds a Properties map from the output of a child process that lists the environment:
	 * "cmd.exe /c set" on Windows and "env" elsewhere. Each line is split at its first '=', so
	 * "A=b=c" gives key "A" with value "b=c", and a line that starts with '=' gives an empty key.
	 * When a key appears twice, the later line replaces the earlier one. The Throwable clause lets
	 * exec and read failures reach the caller unchanged.
	 */
	public static Properties getEnvVars() throws Throwable {

		Properties envVars = new Properties();
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		if (Environment.isWindowsOS()) {
			process = runtime.exec("cmd.exe /c set");
		} else {
			process = runtime.exec("env");
		}

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream())
				);
		String line;

		try {
			while ((line = reader.readLine()) != null) {

				// indexOf finds the first '=', so any '=' characters after it remain part of the
				// value.
				int idx = line.indexOf('=');
				// continuation lines of multi-line values carry no key
				if (idx < 0) {
					continue;
				}
				String key = line.substring(0, idx);
				String value = line.substring(idx + 1);
				envVars.setProperty(key, value);
			}
		} finally {
			// Runs even when reading throws, so the stream is closed and the child process
			// destroyed on every exit path.
			reader.close();
			process.destroy();
		}

		return envVars;
	}
    
    protected String connectionName = "";
    protected boolean bresult;
    protected String delimiter = "";
    protected final ClassLoader loader;	
    protected final ConnectionUtils cu;
    /**
     * Shared empty argument array for reflective calls to methods that take no arguments.
     */
    protected final Object[] noParams = {};
	
	//Class instances
	protected Class<?> cmRootFactoryClass;
	/**
	 * Class handles resolved through loader; the methods below use them as proxy interfaces and as
	 * reflective parameter types, so each one a method relies on must be set before that method
	 * runs.
	 */
	protected Class<?> crRootFactoryClass;
	protected Class<?> projectClass;
	protected Class<?> projectGroupingClass;
	protected Class<?> taskClass;	
	protected Class<?> messageListenerClass;
	protected Class<?> progressListenerClass;
	protected Class<?> projectCheckoutScopeClass;	
	protected Class<?> workAreaConflictResolutionStrategyClass;

	protected Class<?> queryClass;
	protected Class<?> processRuleQueryClass;
	protected Class<?> taskQueryClass;
	protected Class<?> baselineSearchModeClass;
	
	protected Class<?> relationshipTypeClass;
	protected Class<?> directoryClass;
	protected Class<?> versionedObjectClass;
	protected Class<?> taskEventListenerClass;
	protected Class<?> baselineClass;                                            
	protected Class<?> cmObjectClass;
	protected Class<?> controlledObjectClass;                                                                                           
	protected Class<?> changeRequestClass;

	protected Class<?> completionNotifierClass;
	protected Class<?> clientSessionContextClass;
	protected Class<?> objectApiEntryPointOptionalsClass;

	protected Class<?> eventMonitorClass;
	protected Class<?> typeAndIgnoreEvaluatorClass;
	protected Class<?> typeAndIgnoreEvaluatorFactoryClass;
	
	protected Class<?> ccmExceptionClass;

	
	/**
	 * Constructor used to intialise variables
	 * 
	 * @param connectionname	Name used to identify the connection
	 *
	 */
	public CCMDCObjectLatest(String connectionname, ClassLoader loader) throws CmsException {

		// Both final fields, loader and cu, are assigned before loadClasses() runs, so any use of
		// them during loading sees them set.
		super();
		connectionName = connectionname;
		this.loader = loader;

		cu = ConnectionUtils.getInstance();
		loadClasses();
	} 
	
	/**
	 * Creates an instance of a <code>MessageListener</code>.
	 * 
	 * @param monitor
	 *        Progress monitor (not used by this listener)
	 */
	protected Object createMessageListener(IProgressMonitor monitor) {

		// CMSMessageListener serves as the invocation handler: every call the DC side makes on the
		// proxy is routed to it. The proxy is defined in loader, so messageListenerClass must be
		// visible from that loader. The monitor argument is not used here.
		CMSMessageListener listener = new CMSMessageListener();
		Proxy proxy = (Proxy) Proxy.newProxyInstance(loader,
				new Class<?>[] { messageListenerClass },
				listener);
		
		return proxy;
	}
	
	/**
	 * Creates an instance of a <code>MessageListener</code>.
	 * 
	 * @param monitor
	 *        Progress monitor handed to the listener
	 */
	protected Object createProgressMessageListener(IProgressMonitor monitor) {

		// Same proxy shape as createMessageListener, also implementing messageListenerClass, but
		// the handler is built with the given monitor so that incoming messages can reach it.
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
		Proxy proxy = (Proxy) Proxy.newProxyInstance(loader,
				new Class<?>[] { messageListenerClass },
				plistener);
		
		return proxy;
	}

	/**
	 * Registers a local task listener with the remote controller and returns the controller's
	 * registration result, which is also kept in id. CmsException is traced and rethrown
	 * unchanged; any other Throwable has its stack trace printed and is rethrown as a CmsException
	 * that carries only the original message.
	 */
	protected Object addTaskListener(CMDevClientTaskListener listener) throws CmsException {
		
		ConnectionPlugin.traceMessage("addTaskListener(): Listener-" + listener, getClass().getName());
		
		try {
			// Also implementing Remote is what allows the proxy to be passed to
			// UnicastRemoteObject.exportObject on the next step.
			Object listenerProxy = Proxy.newProxyInstance(loader,
					new Class<?>[] { taskEventListenerClass, Remote.class },
					listener);
			
			// Port 0 lets RMI choose an anonymous port. The stub returned here, not the proxy
			// itself, is what gets passed to the controller.
			Remote stubclass = UnicastRemoteObject.exportObject((Remote)listenerProxy, 0);
			id = cu.callMethodByReflection(controller, loader, "addTaskEventListener",
					new Class<?>[] { taskEventListenerClass }, new Object[] { stubclass });
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("addTaskListener(): "+e.getMessage(), getClass().getName());
			throw e;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new CmsException(t.getMessage());
		}
		ConnectionPlugin.traceMessage("addTaskListener(): Returns-"+id, getClass().getName());
		
		return id;
	}
	 
	/**
	 * Assigns the fix task to the task to be fixed. Returns false if the
	 * task to be fixed cannot be fixed.
	 *
	 * @param  myConnectionName - Connection name.
	 * @param  fixTaskID - Fix task ID, optionally prefixed by its database ID.
	 * @param  taskToBeFixedID - ID of the task to be fixed, optionally prefixed by its database ID.
	 * @param  taskInstance - Task instance, or "probtrac" to accept any instance.
	 * 
	 * @return true if operation was successfully performed else false.
	 *
	 * @throws CmsException
	 */
	public boolean assignTaskToFix(String myConnectionName, 
			String fixTaskID, 
			String taskToBeFixedID, 
			String taskInstance) throws CmsException, BlankPasswordException {

		// Runs before any query is built, so a failure here ends the call before any DC query is
		// made.
		initializeControllerBPE();

		String dcmdelim = getDcmDelimiter();
		String queryString ;
		int delimIndex = taskToBeFixedID.indexOf(dcmdelim);

		// With a delimiter of "#", "db1#42" yields task_number='42' and created_in='db1'. The
		// number starts one character after the delimiter. Because the test is > 0, a delimiter at
		// index 0, or none at all, puts the whole ID into task_number.
		if (delimIndex > 0) {
			String dbIdTaskToBeFixed = taskToBeFixedID.substring(0, delimIndex) ;
			String taskToBeFixedNumber = taskToBeFixedID.substring(delimIndex + 1, taskToBeFixedID.length());
			queryString = "task_number='" + taskToBeFixedNumber + "'" + " and created_in='" +
					dbIdTaskToBeFixed + "'";
		} else {
			queryString = "task_number='" + taskToBeFixedID + "'" ;
		}

		Object taskToBeFixed = null;

		try {

			Object queryUtils = getQueryUtils();
			Object query = cu.callMethodByReflection(queryUtils, loader, "getControlledObjectQuery", noParams);						
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			
			// The query runs with TASK_RELATED_ATTR_NAMES, so each result carries those attributes
			// for the instance check below.
			@SuppressWarnings("unchecked")
			Collection<?> tasklist = (Collection<?>)cu.callMethodByReflection(
					getControlledObjectUtils(),  loader, "query",
					new Class<?>[] { clientSessionContextClass, queryClass, Collection.class },
					new Object[] { getClientSessionContext(), query, TASK_RELATED_ATTR_NAMES });

			// A null or empty result is raised as a CmsException; the catch clause below traces it
			// and rethrows it.
			if (tasklist == null || tasklist.isEmpty()) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}

			Iterator<?> iterator = tasklist.iterator();

			while (iterator.hasNext()) {

				// Null entries and entries without cached attributes are skipped with a trace, so
				// one bad entry does not stop the search through the rest.
				Object taskattrs = iterator.next();

				if (taskattrs == null) {
					ConnectionPlugin.traceMessage(
							"assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", getClass().getName());                                                                  
					continue;
				}

				Map<String, ?> outattrlist = getCachedAttributes(taskattrs);

				if (outattrlist == null || outattrlist.isEmpty()) {
					ConnectionPlugin.traceMessage(
							"assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
					continue;
				}

				// A task that has no "subsystem" attribute keeps the empty string, so it matches
				// only an empty taskInstance or the probtrac wildcard.
				String taskinstance = "";

				if (outattrlist.get("subsystem") != null) {
					Object instanceAttr = outattrlist.get("subsystem");
					taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);                                                                            
				}

				// compareTo returning 0 means the strings are equal. The first matching entry
				// wins: with taskInstance "probtrac" that is the first usable entry, and otherwise
				// it is the first one whose subsystem equals taskInstance.
				if (taskInstance.compareTo(PROBTRAC_VALUE) == 0 || taskInstance.compareTo(taskinstance) == 0) {
					taskToBeFixed = taskattrs;
					break;
				}
			}
			if (taskToBeFixed == null) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): No task matches the given task instance.", getClass().getName());
				throw new CmsException("No task matches the given task instance.");
			}
		} catch (CmsException e) {
			// Traces the failure and rethrows the same exception, including the ones raised inside
			// the try block above.
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e, getClass().getName());
			throw e;	
		}

		boolean taskCanBeFixed;
		try {
			// The reflective result is unboxed to boolean. A false result ends the method before
			// the fix task is looked up.
			taskCanBeFixed = (Boolean)cu.callMethodByReflection(taskToBeFixed, loader, "canBeFixed",
					new Class<?>[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e, getClass().getName());
			throw e;	
		}

		if (taskCanBeFixed == false) {
			return false;
		}

		// The fix task ID is parsed by the same rule as the task to be fixed, and the lookup that
		// follows repeats the same query, skip and match steps, including the taskInstance test.
		delimIndex = fixTaskID.indexOf(dcmdelim);

		if ( delimIndex > 0 )
		{
			String dbIdFixTask = fixTaskID.substring(0, delimIndex) ;
			String fixTaskNumber = fixTaskID.substring(delimIndex + 1, fixTaskID.length());
			queryString = "task_number='" + fixTaskNumber + "'" + " and created_in='" +
					dbIdFixTask + "'" ;
		} else {
			queryString = "task_number='" + fixTaskID + "'" ;
		}

		Object fixTask = null;

		try {
			Object queryUtils = getQueryUtils();
			Object query = cu.callMethodByReflection(queryUtils, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			@SuppressWarnings("unchecked")
			Collection<?> tasklist = (Collection<?>)cu.callMethodByReflection(
					getControlledObjectUtils(), loader, "query",
					new Class<?>[] { clientSessionContextClass, queryClass, Collection.class },
					new Object[] { getClientSessionContext(), query, TASK_RELATED_ATTR_NAMES });

			if (tasklist == null || tasklist.isEmpty()) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName());

				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}

			Iterator<?> iterator = tasklist.iterator();

			while (iterator.hasNext()) {

				Object taskattrs = iterator.next();

				if (taskattrs == null) {
					ConnectionPlugin.traceMessage(
							"assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", getClass().getName());
					continue;
				}

				Map<String, ?> outattrlist = getCachedAttributes(taskattrs);

				if (outattrlist == null || outattrlist.isEmpty()) {
					ConnectionPlugin.traceMessage(
							"assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
					continue;
				}

				String taskinstance = "";

				if (outattrlist.get("subsystem") != null) {
					Object instanceAttr = outattrlist.get("subsystem");
					taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
				}

				if (taskInstance.compareTo(PROBTRAC_VALUE) == 0 || taskInstance.compareTo(taskinstance) == 0) {
					fixTask = taskattrs;
					break;
				}
			}
			if (fixTask == null) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): No fix task matches the given task instance.", getClass().getName());
				throw new CmsException("No fix task matches the given task instance.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e, getClass().getName());
			throw e;
		}
		try {
			// setFixedTask is called on the fix task with the task to be fixed as its argument.
			// The method returns true only when that call completes without an exception.
			cu.callMethodByReflection(fixTask, loader, "setFixedTask",
					new Class<?>[] { clientSessionContextClass, taskClass },
					new Object[] { getClientSessionContext(), taskToBeFixed });
			return true;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot Cannot assign task to be fixed." + e, getClass().getName());
			throw e;
		}
	}

	/**
	 * Links a task to the versioned object named by a four-part name. The method returns false
	 * when the name resolves to no object, before any task is fetched, and it returns true once
	 * associateObject completes.
	 */
	public boolean associateTaskToObject(String taskNum, String fourpartname) throws BlankPasswordException, CmsException
	{
		ConnectionPlugin.traceMessage("associateTaskToObject(): Task Number-"+taskNum+", Object Four Part Name-"+fourpartname, getClass().getName());
		initializeControllerBPE();

		Object vObj = null ;
		try {
			// A CmsException from the lookup is traced and rethrown, while a null result is
			// reported through the false return value.
			vObj = getControlledObjectFromFourPartName(fourpartname);

			if (vObj == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. VersionedObject object is null.", getClass().getName());
				return false ;
			}
		} catch (CmsException e1) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+e1, getClass().getName());
			throw e1;
		}

		// Retrieving Task object
		Object myTask = getTask(taskNum, NO_ATTRIBUTES);

		try {
			
			// myTask comes from getTask, which is called outside any try block, so its exceptions
			// propagate without the trace added here. The association itself passes the session
			// context and the resolved object as the two typed arguments.
			cu.callMethodByReflection(
					myTask, loader, "associateObject",
					new Class<?>[] { clientSessionContextClass, versionedObjectClass },
					new Object[] { getClientSessionContext(), vObj });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("associateTaskToObject(): "+e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-true", getClass().getName());
		return true;
	}

}
