package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reaches the Synergy client API only through reflection via cu and loader, so every server call
 * is looked up by name and parameter types at run time.
 */
@SuppressWarnings("rawtypes")
public class CCMDCObjectImpl70 implements CCMDCObject {
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	@SuppressWarnings("unused")
	private Class<?> cmRootImpl;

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
			Object thisCR = (Object) obj;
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
