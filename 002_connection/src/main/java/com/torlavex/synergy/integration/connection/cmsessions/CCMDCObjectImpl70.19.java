package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IResource;

/**
 * Wraps a session controller whose API is reached only by reflection through loader. Most public
 * methods log in first when controller is still null, so the first call on a fresh instance may
 * prompt for or fail on credentials.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {

	Object controller = null;

	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	private Class<?> projectClass;
	private Class<?> taskClass;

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

}
