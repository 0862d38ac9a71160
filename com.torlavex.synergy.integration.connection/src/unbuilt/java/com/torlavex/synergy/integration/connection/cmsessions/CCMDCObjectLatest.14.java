/*
 * Carries out change-management session operations: querying process rules, projects and objects,
 * attaching process rules and folders to releases, reconciling a work area with the database in
 * either direction, and updating project members. Every call into the change-management API goes
 * through cu.callMethodByReflection with the shared loader, so API objects are held as plain
 * Object. Each public operation first calls initializeController or initializeControllerBPE and
 * then looks up a utility or domain object. It then obtains a command object from it, configures
 * the command with setter calls and finally calls execute. The Class fields are used as parameter
 * types to pick the right reflective overload, so they must be set before any method that names
 * them runs. Query results are turned into lists of attribute-name to value maps by
 * attributeMapFromControlledObjects.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Shared base for session objects whose API types are reached only through reflection; the Class
 * fields below describe those types at runtime.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Passed wherever the API expects a list of attributes to load, to request none; the set is
	 * immutable, so a callee cannot add to it.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * Class loader handed to every reflective call and to Proxy.newProxyInstance, so proxies
	 * implement the listener interface as that loader defines it.
	 */
	protected final ClassLoader loader;

	protected final ConnectionUtils cu;

	/**
	 * Shared zero-length argument array for no-argument reflective calls; with no elements there
	 * is nothing in it that a call could change.
	 */
	protected final Object[] noParams = new Object[0];

	/**
	 * This field and the Class fields that follow serve as entries in the parameter-type arrays
	 * that pick an overload by signature; a null entry there makes the lookup of that method fail.
	 */
	protected Class<?> taskClass;

	protected Class<?> messageListenerClass;

	protected Class<?> progressListenerClass;

	protected Class<?> workAreaConflictResolutionStrategyClass;

	protected Class<?> processRuleQueryClass;

	protected Class<?> versionedObjectClass;

	protected Class<?> clientSessionContextClass;

	protected Class<?> typeAndIgnoreEvaluatorClass;

	/**
	 * Builds a process-rule query object from getQueryUtils, gives it the query string, and runs
	 * it through the process-rule utility with the session context and the requested attributes.
	 * The result is cast straight to a Collection, so a different return type fails with
	 * ClassCastException.
	 */
	protected Collection<?> getProcessRulesFromQuery(String queryString,
			Collection<String> attributeNames) throws CmsException {

		Object query = cu.callMethodByReflection(getQueryUtils(), loader,
				"getProcessRuleQuery");
		// The query object is passed on as-is below, so its string must be set before the query
		// call.
		cu.callMethodByReflection(query, loader, "setQueryString", queryString);

		Collection<?> processRules = (Collection<?>) cu.callMethodByReflection(
				getProcessRuleUtils(), loader, "query",
				new Class<?>[]{clientSessionContextClass,
						processRuleQueryClass, Collection.class},
				new Object[]{getClientSessionContext(), query, attributeNames});
		return processRules;
	}

	@Override
	public Collection<Map<String, String>> processRuleQuery(String queryString,
			Collection<String> attributeNames) throws CmsException {
		// Initialisation runs before any lookup, because every later call passes
		// getClientSessionContext().
		initializeController();
		Collection<?> processRules = getProcessRulesFromQuery(queryString,
				attributeNames);
		return attributeMapFromControlledObjects(processRules);
	}

	@Override
	public void addProcessRuleToRelease(String releaseName,
			String processRuleName) throws CmsException {
		initializeController();
		// Only the purpose attribute is loaded, since the merge below keys on it alone.
		Collection<String> processRuleAttrs = Arrays.asList("purpose");
		Object release = cu.callMethodByReflection(getReleaseUtils(), loader,
				"getReleaseForReleaseName", new Class<?>[]{
						clientSessionContextClass, String.class,
						Collection.class},
				new Object[]{getClientSessionContext(), releaseName,
						NO_ATTRIBUTES});

		// For processRuleName "Build" the query becomes "name='Build' and not
		// has_attr('release')", which selects the generic rules with that name that belong to no
		// release.
		Collection<?> genericProcessRules = getProcessRulesFromQuery(
				String.format("name='%s' and not has_attr('release')",
						processRuleName), processRuleAttrs);
		// Taking the modify command changes nothing yet; the release is only updated when execute
		// runs at the end.
		Object modifyCommand = cu.callMethodByReflection(release, loader,
				"getReleaseModifyCmd",
				new Class<?>[]{clientSessionContextClass},
				new Object[]{getClientSessionContext()});
		Collection<?> currentProcessRules = (Collection<?>) Cast
				.uncheckedCast(cu.callMethodByReflection(release, loader,
						"getValidProcessRules", new Class<?>[]{
								clientSessionContextClass, Collection.class},
						new Object[]{getClientSessionContext(),
								processRuleAttrs}));
		// Release-specific rules override generic rules with the same purpose
		Map<String, Object> ruleForPurpose = Factories.hashMap();
		// Generic rules are stored first so that the second loop can replace them. If a generic
		// rule and a current rule both have purpose "Integration", the current one wins. Within
		// one collection, a later rule with the same purpose replaces an earlier one.
		for (Object rule : genericProcessRules) {
			String purpose = attributeMapFromControlledObject(rule).get(
					"purpose");
			ruleForPurpose.put(purpose, rule);
		}
		// Current rules overwrite any generic rule with the same purpose already in the map.
		for (Object rule : currentProcessRules) {
			String purpose = attributeMapFromControlledObject(rule).get(
					"purpose");
			ruleForPurpose.put(purpose, rule);
		}
		// The new list holds every merged rule, one per purpose, in the map's iteration order.
		// setValidProcessRules then replaces the release's rule list as a whole rather than
		// appending to it.
		Collection<?> newRules = Factories.arrayList(ruleForPurpose.values());
		cu.callMethodByReflection(modifyCommand, loader,
				"setValidProcessRules", new Class<?>[]{Collection.class},
				new Object[]{newRules});
		cu.callMethodByReflection(modifyCommand, loader, "execute");
	}

	@Override
	public void addFoldersToProcessRule(Collection<String> folderNames,
			String releaseName, String processRuleName) throws CmsException {
		initializeController();
		Collection<String> processRuleAttrs = Arrays.asList("purpose");
		// Folders are resolved once, before the rule query, and the same collection is added to
		// every matching rule.
		Collection<?> folders = identifyAll(folderNames, NO_ATTRIBUTES);

		// The %% in the format yields a single %, so for rule "Build" and release "2.0" the query
		// is "name match '*%003aBuild' and release='2.0'". It matches names that end in %003a
		// followed by the rule name within that release.
		Collection<?> releaseSpecificProcessRules = getProcessRulesFromQuery(
				String.format(
						"name match '*%%003a%s' and release='%s'",
						processRuleName, releaseName), processRuleAttrs);

		// With no matching rule there is nothing to modify, so the caller gets an exception
		// instead of a silent no-op.
		if (releaseSpecificProcessRules.isEmpty()) {
			throw new CmsException(String.format(
					"Did not find release-specific process rule for release %s for %s",
					releaseName, processRuleName));
		}

		// Each rule gets its own modify command and execute. If one fails, the rules updated
		// before it stay updated.
		for (Object rule : releaseSpecificProcessRules) {

			Object modifyCommand = cu
					.callMethodByReflection(rule, loader,
							"getProcessRuleModifyCmd",
							new Class<?>[]{clientSessionContextClass},
							new Object[]{getClientSessionContext()});
			cu.callMethodByReflection(modifyCommand, loader, "addFolders",
					new Class<?>[]{Collection.class},
					new Object[]{folders});
			cu.callMethodByReflection(modifyCommand, loader, "execute");
		}
	}

	@Override
	public boolean releaseHasProcessRule(String releaseName,
			String processRuleName) throws CmsException {
		initializeController();
		// The release is only the source of its rule list here, so none of its attributes are
		// loaded.
		Object release = cu.callMethodByReflection(getReleaseUtils(), loader,
				"getReleaseForReleaseName", new Class<?>[]{
						clientSessionContextClass, String.class,
						Collection.class},
				new Object[]{getClientSessionContext(), releaseName,
						NO_ATTRIBUTES});
		// Only the name attribute is requested, since the match below reads nothing else.
		Collection<?> validProcessRules = (Collection<?>) cu
				.callMethodByReflection(release, loader,
						"getValidProcessRules", new Class<?>[]{
								clientSessionContextClass, Collection.class},
						new Object[]{getClientSessionContext(),
								Collections.singleton("name")});

		Collection<Map<String, String>> processRuleAttributeMap = attributeMapFromControlledObjects(validProcessRules);

		// Note: use matches() rather than find()
		Pattern namePattern = Pattern.compile(".*\\Q%003a" + processRuleName
				+ "\\E");
		// The pattern quotes the rule name with \Q…\E, so regex characters in it count literally.
		// Together with matches(), the whole name has to end in %003a plus the rule name. For rule
		// "Build", the name "x%003aBuild" matches but "x%003aBuild2" does not. Rules without a
		// name are skipped.
		for (Map<String, String> rule : processRuleAttributeMap) {
			String name = rule.get("name");
			if (name == null)
				continue;
			Matcher matcher = namePattern.matcher(name);
			if (matcher.matches()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Collection<Map<String, String>> projectQuery(String queryString,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException {
		// The call is traced before initialisation, so the query is logged even when
		// initialisation fails.
		ConnectionPlugin.traceMessage(String.format(
				"projectQuery(): Query String-\"%1$s\", Attributes-%2$s",
				queryString, attributeNames), getClass().getName());

		// This method uses the BPE variant of initialisation, which fits BlankPasswordException in
		// its throws clause.
		initializeControllerBPE();

		Object projectUtils = getProjectUtils();

		// The query string goes to the project utility's queryObjects unchanged, and each returned
		// project becomes one attribute map.
		Collection<?> queriedProjects = (Collection<?>) Cast
				.uncheckedCast(cu.callMethodByReflection(projectUtils, loader,
						"queryObjects", new Class<?>[]{
								clientSessionContextClass, String.class,
								Collection.class},
						new Object[]{getClientSessionContext(), queryString,
								attributeNames}));
		return attributeMapFromControlledObjects(queriedProjects);

	}

	@Override
	public Collection<Map<String, String>> objectQuery(String queryString,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage(String.format(
				"objectQuery(): Query String-\"%1$s\", Attributes-%2$s",
				queryString, attributeNames), getClass().getName());

		initializeControllerBPE();

		// Same flow as projectQuery, but it runs on the versioned-object utility, so results are
		// not limited to projects.
		Collection<?> queriedProjects = (Collection<?>) Cast
				.uncheckedCast(cu.callMethodByReflection(
						getVersionedObjectUtils(), loader, "queryObjects",
						new Class<?>[]{clientSessionContextClass,
								String.class, Collection.class},
						new Object[]{getClientSessionContext(), queryString,
								attributeNames}));
		return attributeMapFromControlledObjects(queriedProjects);
	}

	@Override
	@Deprecated
	public String[] projectQuery(String qString, String format)
			throws CmsException, BlankPasswordException {
		// Unlike the map-returning projectQuery, this form returns the strings produced by
		// queryObjectsFormatted for the given format.
		ConnectionPlugin.traceMessage(
				new StringBuilder().append("projectQuery(): Query String-")
						.append(qString).append(", Format-").append(format)
						.toString(), getClass().getName());

		initializeControllerBPE();

		Object maker = null;
		// This catch and the next one only trace the message and rethrow the same exception, which
		// keeps a log entry for each failing step.
		try {
			maker = getProjectUtils();
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder().append("projectQuery(): ")
							.append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		String[] results = null;
		try {
			results = (String[]) cu.callMethodByReflection(maker, loader,
					"queryObjectsFormatted", new Class<?>[]{
							clientSessionContextClass, String.class,
							String.class},
					new Object[]{getClientSessionContext(), qString, format});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder().append("projectQuery(): ")
							.append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		ConnectionPlugin.traceMessage(new StringBuilder().append(
				"projectQuery(): Returns-").append(results).toString(),
				getClass().getName());
		return results;
	}


	@Override
	public void reconcileUDB(String path, Collection<String> ignoredfiles,
			boolean ignoreUncontrolled, boolean recurseIntoSubprojects,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder().append(
				"reconcileUDB(): Path-").append(path).append(
				", Ignored Files-").append(ignoredfiles).append(
				", IgnoreUncontrolled-").append(ignoreUncontrolled).toString(),
				getClass().getName());

		initializeControllerBPE();

		// needed for the next command.
		String[] objAttrs = new String[1];
		objAttrs[0] = "name";
		try {

			// Looks up what sits at the work-area path, loading only the name attribute. The
			// controlled object and its project are both read from the returned location object.
			Object vObjLoc = cu.callMethodByReflection(getVersionedFileUtils(),
					loader, "getObjectsFromWorkAreaPath",
					new Class<?>[]{clientSessionContextClass, String.class,
							Collection.class},
					new Object[]{getClientSessionContext(), path,
							Arrays.asList(objAttrs)});

			// Each null check below stops with a CmsException before the update call, so the
			// database is left unchanged when a lookup comes back empty.
			if (vObjLoc == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			Object obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject",
					noParams);

			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			Object proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);

			if (proj == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null Project object",
								getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null Project object");
			}
			// This overload takes only the session context; reconcileUWA uses a second overload
			// that also takes a type-and-ignore evaluator.
			Object waCmd = cu.callMethodByReflection(proj, loader,
					"getProjectGetWorkAreaConflictsCmd",
					new Class<?>[]{clientSessionContextClass},
					new Object[]{getClientSessionContext()});

			if (waCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null GetWorkAreaConflictsCmd object",
								getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null GetWorkAreaConflictsCmd object");
			}

			cu.callMethodByReflection(waCmd, loader,
					"setStartingMember", new Class<?>[]{versionedObjectClass},
					new Object[]{obj});

			// Missing files are always checked, while uncontrolled files are checked only when
			// ignoreUncontrolled is false.
			cu.callMethodByReflection(waCmd, loader,
					"setCheckForMissingFiles", new Class<?>[]{boolean.class},
					new Object[]{true});

			cu.callMethodByReflection(waCmd, loader,
					"setCheckForUncontrolledFiles",
					new Class<?>[]{boolean.class}, new Object[]{!ignoreUncontrolled});

			// The ignore patterns are copied into a set, which drops duplicates and traces each
			// pattern. setIgnoredFiles is called only for a non-empty set, so with no patterns the
			// command keeps its own setting.
			Collection<String> ignoredResources = Factories.hashSet();

			for (String ignoredFile : ignoredfiles) {
				ConnectionPlugin.traceMessage(new StringBuilder().append(
						"Sync - update DB Ignoring pattern ").append(
						ignoredFile).toString(), getClass().getName());

				ignoredResources.add(ignoredFile);
			}

			if (!ignoredResources.isEmpty()) {
				cu.callMethodByReflection(waCmd, loader,
						"setIgnoredFiles",
						new Class<?>[]{Collection.class},
						new Object[]{ignoredResources});
			}

			// Here recursion is set through setRecurse; reconcileUWA uses setIncludeSubprojects
			// instead.
			cu.callMethodByReflection(waCmd, loader,
					"setRecurse", new Class<?>[]{boolean.class},
					new Object[]{recurseIntoSubprojects});

			// Both listeners are attached before execute so that they receive the events it
			// raises. CMSProgressListener serves as the InvocationHandler of a proxy that
			// implements the API's progress-listener interface.
			Object messageListener = createMessageListener(monitor);

			CMSProgressListener plistener = new CMSProgressListener(monitor);

			Object plistenerProxy = Proxy.newProxyInstance(loader,
					new Class<?>[]{progressListenerClass}, plistener);

			cu.callMethodByReflection(waCmd, loader,
					"addMessageListener", new Class<?>[]{messageListenerClass},
					new Object[]{messageListener});

			cu.callMethodByReflection(waCmd, loader,
					"addProgressListener", new Class<?>[]{progressListenerClass},
					new Object[]{plistenerProxy});

			// execute returns the conflict list, and updateDatabaseFromWorkArea applies it.
			Object waConfList = cu.callMethodByReflection(waCmd, loader, "execute", noParams);

			if (waConfList == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null WorkAreaConflictList object",
								getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null WorkAreaConflictList object");
			}

			// The current task is checked only after the conflict scan has run, so a missing task
			// is reported after that work is done.
			Object current = getCurrentTask();

			if (current == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object",
								getClass().getName());
				throw new CmsException(
						"Cannot update database from work area, current task is not set. Null Task object");
			}

			// taskClass selects the overload that records the update against the current task.
			cu.callMethodByReflection(waConfList, loader, "updateDatabaseFromWorkArea",
					new Class<?>[]{clientSessionContextClass, taskClass},
					new Object[]{getClientSessionContext(), current});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append(
					"reconcileUDB(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("sync(): reconcileUDB-",
				getClass().getName());
	}

	@Override
	public void reconcileUWA(String path, boolean ignoreUncontrolled,
			boolean recurseIntoSubprojects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder().append(
				"reconcileUWA(): Path-").append(path).append(
				", Ignore Uncontrolled-").append(ignoreUncontrolled).toString(),
				getClass().getName());

		initializeControllerBPE();

		String[] objAttrs = {"name"};
		try {

			Object vObjLoc = cu.callMethodByReflection(getVersionedFileUtils(),
					loader, "getObjectsFromWorkAreaPath",
					new Class<?>[]{clientSessionContextClass, String.class,
							Collection.class},
					new Object[]{getClientSessionContext(), path,
							Arrays.asList(objAttrs)});

			if (vObjLoc == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObjectLocation object");
			}

			Object obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject",
					noParams);

			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null VersionedObject object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObject object");
			}

			Object proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);

			if (proj == null) {
				ConnectionPlugin.traceMessage(
						"reconcileUWA(): Cannot sync work area. Null Project object",
						getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null Project object");
			}

			// This overload also passes the result of getTypeAndIgnoreEvaluator to the command.
			Object waCmd = cu.callMethodByReflection(proj, loader,
					"getProjectGetWorkAreaConflictsCmd",
					new Class<?>[]{clientSessionContextClass,
							typeAndIgnoreEvaluatorClass},
					new Object[]{getClientSessionContext(),
							getTypeAndIgnoreEvaluator()});
			cu.callMethodByReflection(waCmd, loader,
					"setStartingMember", new Class<?>[]{versionedObjectClass},
					new Object[]{obj});
			cu.callMethodByReflection(waCmd, loader,
					"setCheckForMissingFiles", new Class<?>[]{boolean.class},
					new Object[]{true});
			cu.callMethodByReflection(waCmd, loader,
					"setIncludeSubprojects", new Class<?>[]{boolean.class},
					new Object[]{recurseIntoSubprojects});
			cu.callMethodByReflection(waCmd, loader,
					"setCheckForUncontrolledFiles",
					new Class<?>[]{boolean.class},
					new Object[]{!ignoreUncontrolled});

			Object messageListener = createMessageListener(monitor);
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader,
					new Class<?>[]{progressListenerClass}, plistener);

			cu.callMethodByReflection(waCmd, loader,
					"addMessageListener", new Class<?>[]{messageListenerClass},
					new Object[]{messageListener});
			cu.callMethodByReflection(waCmd, loader,
					"addProgressListener", new Class<?>[]{progressListenerClass},
					new Object[]{plistenerProxy});

			// Here execute's result is cast to a Collection and walked conflict by conflict,
			// whereas reconcileUDB passes it whole to updateDatabaseFromWorkArea.
			Collection<?> conflictList = (Collection<?>) Cast
					.uncheckedCast(cu.callMethodByReflection(waCmd, loader,
							"execute", noParams));

			if (conflictList == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null WorkAreaConflictList object");
			}
			// Each conflict is resolved on its own with the UPDATE_WORK_AREA_FROM_DATABASE
			// strategy, read through reflection because the strategy type is only known at
			// runtime. If one resolution fails, the conflicts resolved before it stay resolved.
			for (Object waConf : conflictList) {

				Field resolutionField = workAreaConflictResolutionStrategyClass
						.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");

				Object waConfResolveCmd = cu.callMethodByReflection(waConf, loader,
						"getWorkAreaConflictResolveCmd",
						new Class<?>[]{clientSessionContextClass,
								workAreaConflictResolutionStrategyClass},
						new Object[]{getClientSessionContext(),
								resolutionField
										.get(workAreaConflictResolutionStrategyClass)});
				cu.callMethodByReflection(waConfResolveCmd, loader, "execute", noParams);
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append(
					"reconcileUWA(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append(
					"createWA(): ").append(e).toString(), getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage(new StringBuilder().append(
					"createWA(): ").append(e).toString(), getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		ConnectionPlugin.traceMessage("reconcileUWA() Returns-",
				getClass().getName());
	}

	/**
	 * Gives reconfigure the include-subprojects behaviour and leaves ReplaceSubprojects out, so
	 * replacement is off.
	 */
	private static final Collection<UpdateMembersOption> RECONFIGURE_PROJECT_OPTIONS = EnumSet
			.of(UpdateMembersOption.IncludeSubprojects);

	@Override
	public void reconfigureProject(String fourPartName, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage(new StringBuilder().append(
				"reconfigureProject(): Four Part Name-").append(fourPartName)
				.toString(), getClass().getName());

		// All work is delegated, so reconfigure initialises through initializeController rather
		// than the BPE variant.
		projectUpdateMembers(fourPartName, RECONFIGURE_PROJECT_OPTIONS,
				monitor);

		ConnectionPlugin.traceMessage("reconfigureProject(): Returns-",
				getClass().getName());
	}
	
	@Override
	public void projectUpdateMembers(String projectFourPartName,
			Collection<UpdateMembersOption> options, IProgressMonitor monitor)
			throws CmsException {
		initializeController();
		// A project that cannot be identified by its four-part name ends the call with a
		// CmsException before any command is built.
		Object theProject = identify(projectFourPartName, NO_ATTRIBUTES);
		if (theProject == null) {
			String message = String.format(
					"Cannot update project members. Project %s not found.",
					projectFourPartName);
			throw new CmsException(message);
		}
		Object updateCmd = cu.callMethodByReflection(theProject, loader,
				"getProjectUpdateMembersCmd",
				new Class<?>[]{clientSessionContextClass},
				new Object[]{getClientSessionContext()});

		// Both flags are always set from membership in options, so absent options become false.
		// For RECONFIGURE_PROJECT_OPTIONS this gives include=true and replace=false.
		cu.callMethodByReflection(updateCmd, loader,
				"setIncludeSubprojects", new Class<?>[]{boolean.class},
				new Object[]{options
						.contains(UpdateMembersOption.IncludeSubprojects)});
		cu.callMethodByReflection(updateCmd, loader,
				"setReplaceSubprojects", new Class<?>[]{boolean.class},
				new Object[]{options
						.contains(UpdateMembersOption.ReplaceSubprojects)});
		// Both listeners are typed as messageListenerClass and are registered before execute so
		// that they see its messages.
		cu.callMethodByReflection(updateCmd, loader, "addMessageListener",
				new Class<?>[]{messageListenerClass},
				new Object[]{createMessageListener(monitor)});
		cu.callMethodByReflection(updateCmd, loader,
				"addProgressMessageListener",
				new Class<?>[]{messageListenerClass},
				new Object[]{createProgressMessageListener(monitor)});
		// Nothing changes in the project until this execute runs.
		cu.callMethodByReflection(updateCmd, loader, "execute");
	}
}
