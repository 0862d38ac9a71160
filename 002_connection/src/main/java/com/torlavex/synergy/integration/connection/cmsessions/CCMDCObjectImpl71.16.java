package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Every call into the CM API goes through reflection on controller and the objects it returns,
 * with classes resolved by loader. The Class fields must come from that same loader, or the
 * parameter types will not match the target methods.
 */
public class CCMDCObjectImpl71 implements CCMDCObject
{

	// Controller
	Object controller = null;

	private final ClassLoader loader;
	private final ConnectionUtils cu;


	// dummy parameter for reflection
	private final Object[] noParams = new Object[]{};


	private Class<?> projectClass;
	private Class<?> taskClass;

	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;

	private Class<?> workAreaConflictResolutionStrategyClass;

	private Class<?> versionedObjectClass;
	private Class<?> clientSessionContextClass;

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
			cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", 
					 new Class[] { messageListenerClass }, 
					 new Object[] { listenerProxy });
			
			cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", 
					 new Class[] { progressListenerClass }, 
					 new Object[] { plistenerProxy });
			ConnectionPlugin.traceMessage("sync(): " + e.getMessage(), this
					.getClass().getName());
			throw e;
		}

		/* Write a trace message */
		ConnectionPlugin.traceMessage("sync(): Returns-", this.getClass()
				.getName());
	}
 
}
