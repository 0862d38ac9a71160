package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every operation reaches the server API only through reflection on classes loaded by loader, so
 * calls are resolved by method name and parameter types at run time. Each public method logs in
 * first when controller is still null.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {
	/**
	 * Null means no session yet. Every operation checks this and calls login() before any other
	 * work.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no arguments.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImpl;
	private Class<?> projectClass;
	private Class<?> taskClass;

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

}
