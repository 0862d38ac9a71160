package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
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
 * Reaches the CM server only through reflection on classes from loader, so member names and
 * parameter types must match the server classes exactly. Each public method that checks controller
 * logs in first if it is still null.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {
	/**
	 * Null until login() succeeds, and it is the only test for whether a session exists.
	 */
	Object controller = null;
	String connectionName = "";

	private final ClassLoader loader;
	private final ConnectionUtils cu;

	/**
	 * Shared empty argument array for every no-argument reflective call; it is never written to.
	 */
	private final Object[] noParams = new Object[0];

	private Class<?> taskClass;
	private Class<?> completionNotifierClass;
	private Class<?> clientSessionContextClass;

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
					Object thisTask = (Object) thisObj;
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
		String[] results = (String[]) null;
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
}
