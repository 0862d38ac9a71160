/*
 * Drives a change-management object API that this code reaches only through reflection.
 * loadClasses resolves the API's classes through the connection's class loader, and the operations
 * then invoke API methods by name through cu.callMethodByReflection, using those Class objects as
 * parameter types. Each operation follows the same path: trace its inputs, call
 * initializeControllerBPE, resolve four-part names or work-area paths to API objects, make the API
 * call with the client session context, and on CmsException trace the message and rethrow it
 * unchanged. The loaded Class fields and the controller are state shared by every call, so
 * loadClasses has to run before any reflective call that names one of these classes.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Abstract, so only subclasses are instantiated; they inherit the resolved API classes and the
 * controller through these protected fields.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Passed to identify when only the object itself is needed and no attributes should be
	 * fetched; Collections.emptySet is immutable, so a callee cannot add to it.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * Receiver for controller-level calls such as merge; unlike loader and cu it is not final, so
	 * it can be assigned after construction.
	 */
	protected Object controller;
	/**
	 * Every Class.forName and reflective call below goes through this loader, so API types resolve
	 * from the same jar and the Class objects match the objects the API returns.
	 */
	protected final ClassLoader loader;
	protected final ConnectionUtils cu;
	/**
	 * Shared zero-length argument array for reflective calls to no-argument methods such as
	 * getControlledObject and getProject; being empty, it is safe to reuse.
	 */
	protected final Object[] noParams = new Object[0];

	// Synergy API classes, loaded through the connection's class loader
	protected Class<?> cmRootFactoryClass;
	protected Class<?> crRootFactoryClass;
	protected Class<?> projectClass, projectGroupingClass,
			taskClass, messageListenerClass, progressListenerClass,
			projectCheckoutScopeClass, workAreaConflictResolutionStrategyClass,
			queryClass, processRuleQueryClass, taskQueryClass,
			baselineSearchModeClass, relationshipTypeClass,
			directoryClass, versionedObjectClass,
			taskEventListenerClass;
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
	 * Each class is looked up by fully qualified name with initialisation on (the second argument
	 * is true). Nested types use the binary name with '$', as in Project$CheckOutScope, because
	 * Class.forName does not accept the dotted source form. The first missing class stops the
	 * sequence: fields assigned before it keep their new values, and later fields keep whatever
	 * they held before.
	 */
	protected void loadClasses() throws CmsException {
		try {
			cmRootFactoryClass = Class.forName("com.torlavex.cm.objectapi.CmRootFactory",
					true, loader);
			crRootFactoryClass = Class.forName("com.torlavex.cm.crapi.CrRootFactory",
					true, loader);

			projectClass = Class.forName("com.torlavex.cm.objectapi.Project", true, loader);
			projectGroupingClass = Class.forName("com.torlavex.cm.objectapi.ProjectGrouping",
					true, loader);
			taskClass = Class.forName("com.torlavex.cm.objectapi.Task", true, loader);
			messageListenerClass =Class.forName("com.torlavex.cm.util.event.MessageListener",
					true, loader);
			progressListenerClass = Class.forName("com.torlavex.cm.util.event.ProgressListener",
					true, loader);
			projectCheckoutScopeClass = Class.forName("com.torlavex.cm.objectapi.Project$CheckOutScope",
					true, loader);
			queryClass = Class.forName("com.torlavex.cm.objectapi.query.Query",
					true, loader);
			processRuleQueryClass =Class.forName("com.torlavex.cm.objectapi.query.ProcessRuleQuery",
					true, loader);
			taskQueryClass = Class.forName("com.torlavex.cm.objectapi.query.TaskQuery",
					true, loader);
			baselineSearchModeClass =Class.forName("com.torlavex.cm.objectapi.update.ProcessRule$BaselineSearchMode",
					true, loader);
			relationshipTypeClass = Class.forName("com.torlavex.cm.objectapi.helper.RelationshipType",
					true, loader);

			directoryClass = Class.forName("com.torlavex.cm.objectapi.Directory",
					true, loader);
			versionedObjectClass = Class.forName("com.torlavex.cm.objectapi.VersionedObject",
					true, loader);

			taskEventListenerClass = Class.forName("com.torlavex.cm.ccm_client.remote.CcmClientTaskEventListener",
					true, loader);

			cmObjectClass = Class.forName("com.torlavex.cm.objectapi.CmObject",
					true, loader);
			controlledObjectClass = Class.forName("com.torlavex.cm.objectapi.ControlledObject",
					true, loader);
			changeRequestClass = Class.forName("com.torlavex.cm.crapi.ChangeRequest",
					true, loader);
			completionNotifierClass = Class.forName("com.torlavex.cm.ccm_client.remote.CompletionNotifier",
					true, loader);
			workAreaConflictResolutionStrategyClass = Class.forName("com.torlavex.cm.objectapi.command.WorkAreaConflictResolutionStrategy",
					true, loader);
			clientSessionContextClass = Class.forName("com.torlavex.cm.objectapi.ClientSessionContext",
					true, loader);
			objectApiEntryPointOptionalsClass = Class.forName("com.torlavex.cm.objectapi.ObjectApiEntryPoint$Optionals", 
					true, loader);

			eventMonitorClass = Class.forName("com.torlavex.cm.util.io.EventMonitor",
					true, loader);

			typeAndIgnoreEvaluatorClass = Class.forName("com.torlavex.cm.util.TypeAndIgnoreEvaluator",
					true, loader);
			typeAndIgnoreEvaluatorFactoryClass = Class.forName("com.torlavex.cm.migrate.TypeAndIgnoreEvaluatorFactory",
					true, loader);

			baselineClass = Class.forName("com.torlavex.cm.objectapi.update.Baseline", true, loader);

			ccmExceptionClass = Class.forName("com.torlavex.cm.errorapi.CcmException", true, loader);
		} catch (ClassNotFoundException ex) {
			// Only ClassNotFoundException is converted; linkage or initialiser errors thrown by
			// Class.forName pass through unwrapped. The original exception is kept as the cause.
			throw new CmsException("Unable to load ccmjava.jar, check your connection to ensure the path to Synergy is correct.", ex);
		}
	}

	@Override
	public boolean login()
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {
		// Holds the instance monitor, so two threads calling login on the same object never run
		// internalLogin concurrently; the other operations shown take no lock.
		synchronized (this) {
			return internalLogin();
		}
	}

	@Override
	public void makeSuccessor (String fromObj, String toObj)
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("makeSuccessor(): From Obj-" + fromObj + ", To Obj-"
				+ toObj, this.getClass().getName());
		initializeControllerBPE();
		// This lookup sits outside the try, so a CmsException from it propagates without the trace
		// that the catch below writes; only the fromObj lookup and the relate call are traced.
		Object toVo = getControlledObjectFromFourPartName(toObj);

		try {
			Object fVo = getControlledObjectFromFourPartName(fromObj);

			// Calls relate on the source object with the relationship name "successor" and the
			// target object. The Class array must match the API signature exactly, or the
			// reflective lookup cannot find the method.
			cu.callMethodByReflection(fVo, loader, "relate",
				new Class[] {clientSessionContextClass, String.class, cmObjectClass},
				new Object[] {getClientSessionContext(), "successor", toVo });
		} catch(CmsException e) {
			ConnectionPlugin.traceMessage("makeSuccessor(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("makeSuccessor(): Returns-", this.getClass().getName());
	}

	@Override
	public void mergeDirectories(String fpName1, String fpName2)
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-" + fpName1
				+ ", Four Part Name2-" + fpName2, this.getClass().getName());
		initializeControllerBPE();
		Object vObj1 = null, vObj2 = null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			// A null result from either lookup becomes a CmsException, which the catch below also
			// traces before rethrowing it.
			if(vObj1 == null || vObj2 == null) {
				ConnectionPlugin.traceMessage("mergeDirectories():Internal error. Null VersionedObject.", this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			Object currentTask = getCurrentTask();
			
			// merge is invoked on the controller rather than on either object, with both versions
			// and the current task as its three arguments.
			cu.callMethodByReflection(controller, loader, "merge",
					new Class[] {versionedObjectClass, versionedObjectClass, taskClass },
					new Object[] { vObj1, vObj2, currentTask });

		} catch(CmsException e) {
			ConnectionPlugin.traceMessage("mergeDirectories(): " + e, this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this.getClass().getName());

	}

	@Override
	public void modifyAttrValue(String attr, String newValue, String attrtype,
			String fourPartName, boolean applyToSubprojects)
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {

		ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-" + attr
				+ ", New Value-" + newValue
				+ ", Attribute Type-" + attrtype
				+ "Four Part Name-" + fourPartName, this.getClass().getName());
			initializeControllerBPE();

		try {
			// Asks identify to fetch only the attribute being changed.
			Object cmObject = identify(fourPartName, Collections.singleton(attr));

			if (cmObject == null) {
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObject object", this.getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObject object");
			}
			// A fresh attribute object is built for each target: one here for the top object and a
			// new one per subproject in the loop below. If a subproject fails, the values already
			// set stay applied; this method does not undo them.
			Object newAttribute = buildAttribute(attr, attrtype, newValue);
			setAttribute (cmObject, newAttribute);
			if (applyToSubprojects) {
				// Only the "name" attribute is requested for the subprojects, since the loop only
				// needs each subproject as a target for setAttribute.
				Collection<?> subprojects = getSubprojects(cmObject, true, Collections.singleton("name"));
				for (Object subproject : subprojects) {
					Object attr2 = buildAttribute(attr, attrtype, newValue);
					setAttribute (subproject,attr2);
				}
			}
		} catch(CmsException ex) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): " + ex.getMessage(), this.getClass().getName());
			throw ex;
		}

		ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-", this.getClass().getName());
}

	@Override
	public boolean modifyProjectPurpose(String newpurpose,
			String projectFourPartName, boolean subprojects)
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {

		ConnectionPlugin.traceMessage("modifyProjectPurpose(): New Purpose-" + newpurpose
				+ "' Project FP Name-" + projectFourPartName, this.getClass().getName());
		initializeControllerBPE();

		try {
			// Only the project itself is needed for setPurpose, so no attributes are fetched.
			Object project = identify(projectFourPartName, NO_ATTRIBUTES);
			if(project == null) {
				ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}

			// The subprojects flag goes straight to setPurpose. It is autoboxed to Boolean in the
			// Object array and matched against the primitive boolean.class parameter, which
			// reflection unboxes.
			cu.callMethodByReflection(project, loader, "setPurpose",
				new Class[] {clientSessionContextClass, String.class, boolean.class},
				new Object[] { getClientSessionContext(), newpurpose, subprojects });
		} catch(CmsException e) {
			ConnectionPlugin.traceMessage("modifyProjectPurpose(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true", this.getClass().getName());
		// Returns true on every normal exit; any failure surfaces only as an exception.
		return true;

	}

	@Override
	public void moveObject(String waPath, String destination)
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {

		ConnectionPlugin.traceMessage("moveObject(): WA Path-" + waPath + ", Destination-"
				+ destination, this.getClass().getName());
		initializeControllerBPE();
		Object loc; Object vObj; Object proj; Object destProj; Object destDir;

		String[] attrsToGet = new String[] { "name" };
		try {
			// Resolves the work-area path to a location object, from which the controlled object
			// and its project are read below; waPath.getClass() is String.class.
			loc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath",
					new Class[] {clientSessionContextClass, waPath.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrsToGet)});
			if(loc == null) {
				ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
		} catch(CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}
		// These two calls are outside any try, so a CmsException from them propagates untraced.
		vObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		proj = cu.callMethodByReflection(loc, loader, "getProject", noParams);

		int startHere;
		IPath src = new Path(waPath);
		IPath dest = new Path(destination);

		// Tells a move from a rename. For src a/b/c.txt and dest a/b/d.txt both paths have 3
		// segments and share 2 = 3-1 leading segments, so the else branch renames. For dest
		// a/x/c.txt only 1 segment is shared, and for dest a/b/x/c.txt the counts are 3 and 4, so
		// both take this move branch.
		if( (src.segmentCount() != dest.segmentCount())
				|| (src.matchingFirstSegments(dest) != (src.segmentCount()-1)) ) {//This is a move operation
			String oldName = src.lastSegment();
			String newName = dest.lastSegment();

			// Starts at the first destination directory not shared with the source. For src
			// a/b/c.txt and dest a/x/y/c.txt the shared count is 1, so startHere is 2: i=2 strips
			// 2 segments to check a/x, and i=3 strips 1 to check a/x/y. The loop stops before the
			// last segment, so the file name itself is never created as a directory.
			startHere = dest.matchingFirstSegments(src) + 1;
			for(int i=startHere; i<dest.segmentCount(); i++) {
				// This is starting from the top level directory
				IPath subDest = dest.removeLastSegments(dest.segmentCount()-i);
				String destFile = subDest.toOSString();
				try {
					loc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath",
							new Class[] {clientSessionContextClass, destFile.getClass(), Collection.class },
							new Object[] { getClientSessionContext(), destFile, Arrays.asList(attrsToGet)});
					// A directory that does not resolve, whether as null or as a CmsException, is
					// created; an exception from createObject itself propagates.
					if(loc == null) {
						createObject(subDest.toOSString(), "dir");
					}
				} catch(CmsException e) {
					createObject(subDest.toOSString(), "dir");
				}
			}
			// The rename happens before the move. A derivable object is checked out under the new
			// name with keyword expansion off, and vObj is replaced by the new version that
			// execute returns, so the move below acts on that version. Otherwise the existing
			// object is renamed as a member of proj.
			if(!oldName.equals(newName)) {
				try {
					// First rename as member, then perform the move
					boolean canCheckout = (Boolean) cu.callMethodByReflection(vObj, loader, "isDerivable",
							new Class[] {clientSessionContextClass }, new Object[] { getClientSessionContext() });

					if(canCheckout) {
						Object voCheckoutCmd = cu.callMethodByReflection(vObj, loader, "getVersionedObjectCheckOutCmd",
								new Class[] { clientSessionContextClass, projectClass }, new Object[] {getClientSessionContext(), proj});

						cu.callMethodByReflection(voCheckoutCmd, loader, "setKeywordExpansion", new Class[] {boolean.class}, new Object[] { false });
						cu.callMethodByReflection(voCheckoutCmd, loader, "setName", newName);
						cu.callMethodByReflection(voCheckoutCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { getCurrentTask() });
						vObj = cu.callMethodByReflection(voCheckoutCmd, loader, "execute", noParams);
					} else {
						cu.callMethodByReflection(vObj, loader, "renameAsMemberNoKeywordExpansion",
								new Class[] {clientSessionContextClass, String.class, projectClass, taskClass }, new Object[] { getClientSessionContext(), newName, proj, getCurrentTask() });
					}
				} catch(CmsException e) {
					ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
			}

			// The destination path should point to the destination directory
			dest = dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				loc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath",
						new Class[] {clientSessionContextClass, destination.getClass(), Collection.class },
						new Object[] { getClientSessionContext(), destination, Arrays.asList(attrsToGet)});
				if(loc == null) {
					ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
							this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
				}
			} catch(CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
			destProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			destDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
			try {
				// moveMember is called on the destination directory's project and is given the
				// object, the destination directory, the source project and the current task.
				cu.callMethodByReflection(destProj, loader, "moveMember", 
						new Class [] {clientSessionContextClass, versionedObjectClass, directoryClass, projectClass, taskClass },
						new Object[] { getClientSessionContext(), vObj, destDir, proj, getCurrentTask() });
			} catch(CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}

		}
		else { // it is a rename operation
			String newName = dest.lastSegment();
			// The destination path should point to the destination directory
			dest = dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				boolean canCheckout = (Boolean) cu.callMethodByReflection(vObj, loader, "isDerivable",
						new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
				// For a derivable object the file is checked out first. waPath is then resolved
				// again, so the rename acts on whatever object the path resolves to after the
				// checkout, in that object's project, rather than on the vObj fetched before it.
				if(canCheckout) {
					// First checkout the file, and rename it by getting the Versioned file
					checkoutObject(waPath, "");
					try {
						loc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath",
								new Class[] {clientSessionContextClass, waPath.getClass(), Collection.class },
								new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrsToGet)});
						if(loc == null) {
							ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
									this.getClass().getName());
							throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
						}
					} catch(CmsException e) {
						ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(),
								this.getClass().getName());
						throw e;
					}
					vObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
					Object tsrcProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);

					cu.callMethodByReflection(vObj, loader, "renameAsMemberNoKeywordExpansion",
							new Class[] {clientSessionContextClass, String.class, projectClass, taskClass }, new Object[] { getClientSessionContext(), newName, tsrcProj, getCurrentTask() });
				} else {
					// A non-derivable object is renamed in place as a member of its original
					// project.
					cu.callMethodByReflection(vObj, loader, "renameAsMemberNoKeywordExpansion",
							new Class[] {clientSessionContextClass, String.class, projectClass, taskClass }, new Object[] { getClientSessionContext(), newName, proj, getCurrentTask() });
				}
			} catch(CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		ConnectionPlugin.traceMessage("moveObject(): Returns-", this.getClass().getName());
	}

	@Override
	@Deprecated
	public String[] objectQueryFormatted(String qString, String format)
			throws com.torlavex.synergy.integration.util.common.CmsException,
			com.torlavex.synergy.integration.util.common.BlankPasswordException {

		ConnectionPlugin.traceMessage("objectQueryFormatted(): Query String-" + qString
				+ ", Format-" + format, this.getClass().getName());
		initializeControllerBPE();
		String[] retVal;

		retVal = null;
		try {
			Object voUtils = getVersionedObjectUtils();
			// Returns whatever queryObjectsFormatted returns, cast to String[]. If that is null,
			// the caller gets null.
			retVal = (String[]) cu.callMethodByReflection(voUtils, loader, "queryObjectsFormatted",
					new Class[] {clientSessionContextClass, String.class, String.class },
					new Object[] { getClientSessionContext(), qString, format});
		} catch(CmsException e) {
			ConnectionPlugin.traceMessage("objectQueryFormatted(): " + e, this.getClass().getName());
			throw e;
		}

		return retVal;
	}

	/**
	 * Runs queryObjects with the requested attributes and builds one output line per result. Each
	 * line joins the values of the attrlist entries, in attrlist order, with formatter between
	 * them. For attrlist [id, status], formatter "|" and values 12 and open, the line is
	 * "12|open". An attribute missing from a result is skipped with no placeholder, so later
	 * values shift left.
	 */
	@Override
	public String[] problemQuery(String qString, java.util.List<String> attrlist, String formatter)
		throws com.torlavex.synergy.integration.util.common.CmsException,
		com.torlavex.synergy.integration.util.common.BlankPasswordException {

		String resultline;
		java.util.List<String> results = Factories.arrayList();

		ConnectionPlugin.traceMessage("problemQuery(): Query String-" + qString
				+ ", Attributes List-" + attrlist + ", Format String-" + formatter, this.getClass().getName());

		initializeControllerBPE();
		try {
			Collection<?> problist = (Collection<?>) cu.callMethodByReflection(getControlledObjectUtils(), loader, "queryObjects",
					new Class[] {clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), qString, attrlist});

			if(problist == null || problist.isEmpty()) {
				ConnectionPlugin.traceMessage("problemQuery(): Null problem list. There are no problems matching the required criteria.", this.getClass().getName());
				ConnectionPlugin.traceMessage("problemQuery(): Returns-null string array.", this.getClass().getName());
				// results is still empty at this point, so this returns a zero-length array, not
				// null.
				return new String[results.size()];
			}

			for(Object crattrs : problist) {
				// Null results and results with no cached attributes add no line, so the output
				// can be shorter than the query result.
				if(crattrs == null) continue;
				Map<String, ?> outattrlist = getCachedAttributes(crattrs);
				if(outattrlist == null || outattrlist.isEmpty()) continue;
				resultline = "";
				for(String attributeName : attrlist)
				{
					Object crattr = outattrlist.get(attributeName);
					if(crattr == null) continue;

					String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);

					// The test is on the line being empty, not on position. If the first value is
					// "", the next value replaces it without a separator: "" then "open" gives
					// "open".
					if(!resultline.isEmpty()) {
						resultline += formatter + value;
					} else {
						resultline = value;
					}
				}
				results.add(resultline);
			}
		} catch(CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		// toArray fills the presized array in query order, one entry per line added above.
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin
				.traceMessage("problemQuery(): Returns-" + retVal, this.getClass().getName());
		return retVal;
	}
}
