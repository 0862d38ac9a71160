package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements CCMDCObject by reflection: server objects come from loader and are held as Object,
 * and every server call goes through cu.callMethodByReflection with explicit parameter types, so a
 * parameter list that does not match a server signature fails only at run time.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

	/**
	 * A null controller means no session yet; each public method, and the private object lookup,
	 * calls login() first when it is null.
	 */
	Object controller = null;

	/**
	 * getVersionDelim returns a non-empty value here at once, without a server call; the empty
	 * string stands for "not known".
	 */
	String delimiter = "";
	
	private final ClassLoader loader;

    private final ConnectionUtils cu;

    /**
     * Shared empty argument array for reflective calls to no-argument methods.
     */
    private final Object[] noParams = new Object[] {};

    private Class<?> directoryClass;

    private Class<?> clientSessionContextClass;


	
	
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

		Object it = myObj;

		String temppath = "";
		try {
			temppath = (String) cu.callMethodByReflection(it, loader, "getTempSourcePath",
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
			String[] retVal = new String[attrs.size()];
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
					
					Object tempCowa = subProjList.get(i);
					Object tempObj = tempCowa;
					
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
}
