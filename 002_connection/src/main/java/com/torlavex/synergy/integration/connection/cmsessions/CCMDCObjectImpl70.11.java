package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements CCMDCObject by reaching the CM object API only through ConnectionUtils reflection
 * with the class loader in loader. Every API object is held as a plain Object.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {

	/**
	 * Null means no session yet. Each public entry point calls login() first when this is null.
	 */
	Object controller = null;

	/**
	 * An empty string means no delimiter is known. getVersionDelim returns this field directly
	 * only when it is non-empty.
	 */
	java.lang.String delimiter = "";

	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * A shared empty argument array for reflective calls to no-argument methods.
	 */
	private final Object[] noParams = new Object[0];

	public java.util.List getSystemFileFilters() throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this.getClass().getName());

		// Log in lazily before any API call. Both exception types are rethrown unchanged so the
		// caller can tell a blank password from other failures.
		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
				throw e;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
				throw e;
			}
		}

		Object dbUtil = null;

		try {
			// DatabaseUtils comes from the root object. A null result is turned into CmsException
			// so later calls never run on null.
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage("getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			List fileFiltersList = (List) cu.callMethodByReflection(dbUtil, loader, "getSystemFileFilters", getClientSessionContext());

			// A null list is returned as null after tracing, not replaced by an empty list.
			if (fileFiltersList != null) {
				return fileFiltersList;
			} else {
				ConnectionPlugin.traceMessage("getSystemFileFilters(): System file filters list is null.", this.getClass().getName());
				return null;
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getSystemFileFilters(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
	} // end getSystemFileFilters

	/***************************************************************************
	 * Purpose - Use this to get the object version delimiter
	 * 
	 * Parameters - void
	 * 
	 * Return - String
	 **************************************************************************/

	public java.lang.String getVersionDelim() throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		// A non-empty cached value skips login and the reflective lookup entirely.
		if (delimiter.length() > 0) {
			return delimiter;
		}

		ConnectionPlugin.traceMessage("getVersionDelim(): ", this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
				throw e;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
				throw e;
			}
		}

		Object dbUtil = null;

		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage("getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		String vDelim = "";

		try {
			vDelim = (String) cu.callMethodByReflection(dbUtil, loader, "getVersionDelimiter", getClientSessionContext());

			// A null delimiter from the database is returned as "", which getName and getVersion
			// treat as "no parts".
			if (vDelim == null) {
				ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. Returns-", this.getClass().getName());
				return "";
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} catch (java.lang.RuntimeException e) {
			e.printStackTrace();
		}

		ConnectionPlugin.traceMessage("getVersionDelim(): Returns-" + vDelim, this.getClass().getName());

		return vDelim;
	} // END getVersionDelim()

	/***************************************************************************
	 * PRIVATE
	 ***************************************************************************/

	/***************************************************************************
	 * Purpose - Gets name part of four part name.
	 **************************************************************************/

	private java.lang.String getName(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getName(): ", this.getClass().getName());

		try {
			String delim = this.getVersionDelim();

			// An empty or null delimiter makes the name "" rather than an error, and callers then
			// pass "" on to identify.
			if (delim == null) {
				return "";
			} else if (delim.length() <= 0) {
				return "";
			}
			// A name without the delimiter makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException, which is not caught here. With "~",
			// "foo.c~3:csrc:1" gives "foo.c".
			int pos = fourPartName.indexOf(delim);

			return fourPartName.substring(0, pos);
		} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
			// BlankPasswordException is wrapped into CmsException, so callers of getName see a
			// single exception type.
			throw new com.torlavex.synergy.integration.util.common.CmsException(e.toString());
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			throw e;
		}
	} // END getName()

	/***************************************************************************
	 * Purpose - Gets version part of four part name.
	 * 
	 * Parameters - String 4PN
	 * 
	 * Return - String version part
	 **************************************************************************/
	private java.lang.String getVersion(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException {
		ConnectionPlugin.traceMessage("getVersion(): ", this.getClass().getName());

		try {
			String delim = this.getVersionDelim();

			if (delim == null) {
				return "";
			} else if (delim.length() <= 0) {
				return "";
			}

			int bPos = fourPartName.indexOf(delim);
			int ePos = fourPartName.indexOf(':');

			// The version is taken from one character past the start of the delimiter up to the
			// first ':', so this assumes a one-character delimiter. With "~" as delimiter,
			// "foo.c~3:csrc:1" gives "3".
			return fourPartName.substring(bPos + 1, ePos);
		} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e) {
			throw new com.torlavex.synergy.integration.util.common.CmsException(e.toString());
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			throw e;
		}
	} // END getVersion()

	/***************************************************************************
	 * Purpose - Gets type part of four part name.
	 * 
	 * Parameters - String 4PN
	 * 
	 * Return - String type part
	 * 
	 **************************************************************************/
	private java.lang.String getCVType(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException {
		int bPos;
		ConnectionPlugin.traceMessage("getCVType(): ", this.getClass().getName());

		// A name with no ':' at all is rejected before any substring is taken.
		bPos = fourPartName.indexOf(':');
		if (bPos < 0) {
			throw new com.torlavex.synergy.integration.util.common.CmsException("Invalid four part name.");
		} else {
			int ePos = fourPartName.lastIndexOf(':');

			if (ePos < 0) {
				throw new com.torlavex.synergy.integration.util.common.CmsException("Invalid four part name.");
			}
			// The type is everything between the first and the last ':'. "foo.c~3:csrc:1" gives
			// "csrc". With only one ':', both positions are equal and the result is "".
			return fourPartName.substring(bPos + 1, ePos);
		}
	} // END getCVType()

	/***************************************************************************
	 * Purpose - Gets instance part of four part name.
	 * 
	 * Parameters - String 4PN
	 * 
	 * Return - String instance part
	 * 
	 **************************************************************************/
	private java.lang.String getInstance(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException {
		ConnectionPlugin.traceMessage("getInstance(): ", this.getClass().getName());

		int pos = fourPartName.lastIndexOf(':');

		if (pos < 0) {
			throw new com.torlavex.synergy.integration.util.common.CmsException("Invalid four part name.");
		}

		// The instance is everything after the last ':', so "foo.c~3:csrc:1" gives "1".
		return fourPartName.substring(pos + 1, fourPartName.length());
	} // END getInstance()

	/***************************************************************************
	 * Purpose - Gets the source location of a controlled object
	 * 
	 * Parameters - 4 part name
	 * 
	 * Return - String - returns the path
	 **************************************************************************/
	public java.lang.String getSourcePath(java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getSourcePath(): Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		Object myObj = null;

		// The controlled object is resolved from the four part name before its temporary source
		// path is read.
		myObj = getControlledObjectFromFourPartName(fourPartName);

		Object target = myObj;
		String temppath = "";

		try {
			temppath = (String) cu.callMethodByReflection(target, loader, "getTempSourcePath", getClientSessionContext());

			// A null path is returned as "", so callers never get null from this method.
			if (temppath == null) {
				ConnectionPlugin.traceMessage("getSourcePath(): Returns-", this.getClass().getName());
				return "";
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getSourcePath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getSourcePath(): Returns-" + temppath, this.getClass().getName());

		return temppath;

	} // END getSourcePath()

	/***************************************************************************
	 * Purpose - Gets values for a certain object attribute
	 **************************************************************************/

	public java.lang.String[] getAttrValue(java.lang.String attr, java.lang.String fourPartName) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getAttrValue(): Atribute-" + attr + ", Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";

		// All four parts are split out before any API call. A malformed name fails here with
		// nothing changed on the server.
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}

		// Only this one attribute is passed to identify, so getCachedAttributes below can only
		// hold values for it.
		String[] attrList = new String[1];

		attrList[0] = attr;

		Object gen = null;

		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (gen == null) {
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get attribute value. Null ControlledObjectUtils object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object obj;
		// The first parameter type is looked up as the superclass of the session context's runtime
		// class. This only resolves if identify is declared on that exact superclass.
		try {
			obj = cu.callMethodByReflection(gen, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class, java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, Arrays.asList(attrList) });
			if (obj == null) {
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get attribute value. Null ControlledObjectWithAttributes object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// The map holds only what identify loaded. It is keyed by attribute name, and its values
		// are attribute objects queried reflectively for base type and value.
		Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);

		// A null attribute map yields null, not an empty array, so callers must handle both.
		if (attrs == null) {
			return null;
		}

		String[] retVal = new String[attrs.size()];
		int i = 0;
		for (i = 0; i < attrList.length; i++, i++) {
			Object current = attrs.get(attrList[i]);

			if (current != null) {
				String str = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams);

				// Time values are rendered with a default SimpleDateFormat, so the text follows
				// the default locale's pattern. A null date becomes "".
				if (str.compareTo("time") == 0) {
					java.util.Date dt = (java.util.Date) cu.callMethodByReflection(current, loader, "getValue", noParams);
					java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat();

					if (dt != null) {
						retVal[i] = fmt.format(dt);
					} else {
						retVal[i] = "";
					}
				} else if (str.compareTo("boolean") == 0) {
					String str2 = (String) cu.callMethodByReflection(current, loader, "getValue", noParams);
					// Only the exact string "true" maps to "TRUE". Any other value, including
					// other casings, maps to "FALSE".
					if (str2.compareTo("true") == 0)
						retVal[i] = "TRUE";
					else
						retVal[i] = "FALSE";
				} else {
					retVal[i] = (String) cu.callMethodByReflection(current, loader, "getValue", noParams);
				}
			} else {
				retVal[i] = "";
			}
		}

		ConnectionPlugin.traceMessage("getAttrValue(): Returns-" + retVal, this.getClass().getName());

		return retVal;
	} // END getAttrValue()

	/***************************************************************************
	 * Purpose - Deletes an object attribute for a controlled object
	 **************************************************************************/

	public java.lang.String deleteObjectAttribute(java.lang.String attr, java.lang.String fourPartName, boolean subprj) throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-" + attr + ", Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		// The message is fixed up front and returned whenever no exception occurs.
		java.lang.String out = "Attribute " + attr + " deleted.";

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen;

		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
			gen = null;
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot delete attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}

		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (gen == null) {
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot delete attribute value. Null ControlledObjectUtils object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			// Identify is called with a null attribute collection, because deletion needs the
			// object itself and no preloaded values.
			Object obj = cu.callMethodByReflection(gen, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class, java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, null });

			if (obj == null) {
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot delete attribute value. Null ControlledObjectWithAttributes object");
			}

			Object cobj = obj;

			if (cobj != null) {
				cu.callMethodByReflection(cobj, loader, "deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class }, new Object[] { getClientSessionContext(),
						attr });
			}

			// The top object has already lost the attribute when the subproject walk begins. A
			// failure on any subproject leaves earlier deletions in place.
			if (subprj) {
				ArrayList<String> tempList = new ArrayList<String>(1);

				tempList.add("name");
				// getSubprojects is looked up with the context's own runtime class, not its
				// superclass as for identify and deleteAttribute. The parameter types must match
				// the declared method exactly.
				List subProjList = (List) cu.callMethodByReflection(cobj, loader, "getSubprojects", new Class[] { getClientSessionContext().getClass(), boolean.class, Collection.class }, new Object[] {
						getClientSessionContext(), Boolean.valueOf(true), tempList });

				// Entries are passed directly to deleteAttribute. A null entry aborts the loop
				// with CmsException, and subprojects handled before it stay changed.
				for (int i = 0; i < subProjList.size(); i++) {
					Object tempCowa = subProjList.get(i);
					Object tempObj = tempCowa;
					if (tempObj == null) {
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
						throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}

					if (tempObj != null) {
						cu.callMethodByReflection(tempObj, loader, "deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class }, new Object[] {
								getClientSessionContext(), attr });
					}
				}
			}

		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Returns- " + out, this.getClass().getName());

		return out;

	} // end deleteObjectAttribute

	/***************************************************************************
	 * Purpose - Modifies an object attribute value for a controlled object
	 **************************************************************************/

	public void modifyAttrValue(java.lang.String attr, java.lang.String newValue, java.lang.String attrtype, java.lang.String fourPartName, boolean subprj)
            throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-" + attr + ", New Value-" + newValue + ", Attribute Type-" + attrtype + "Four Part Name-" + fourPartName, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen;

		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
			gen = null;
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}

		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);

			if (gen == null) {
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		try {
			// get controlled object with attributes
			Object obj = cu.callMethodByReflection(gen, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), java.lang.String.class, java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, null });

			if (obj == null) {
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
			}

			// The Attribute helper is resolved by class name through loader, and buildAttribute
			// receives name, type and value in that order.
			Object attribute = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", attr, attrtype, newValue);

			Object theObj = obj;

			// setAttribute's second parameter type is taken as the superclass of the built
			// attribute's runtime class, so buildAttribute must return a direct subclass of the
			// declared type.
			cu.callMethodByReflection(theObj, loader, "setAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), attribute.getClass().getSuperclass() }, new Object[] {
					getClientSessionContext(), attribute });

			if (subprj) {
				ArrayList<String> tempList = new ArrayList<String>(1);

				tempList.add("name");
				List subProjList = (List) cu.callMethodByReflection(theObj, loader, "getSubprojects", new Class[] { getClientSessionContext().getClass(), boolean.class, Collection.class }, new Object[] {
						getClientSessionContext(), Boolean.valueOf(true), tempList });

				// The top object is already modified before this loop. A null entry throws, and
				// subprojects updated before it keep the new value.
				for (int i = 0; i < subProjList.size(); i++) {
					Object tempObj = subProjList.get(i);

					if (tempObj == null) {
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
						throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
					// A new attribute object is built for each subproject rather than reusing the
					// one set on the top object.
					Object attr2 = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", attr, attrtype, newValue);

					// Subproject entries here are unwrapped with getControlledObject before
					// setAttribute. The delete loop instead calls deleteAttribute on the entries
					// directly.
					Object theObj2 = cu.callMethodByReflection(tempObj, loader, "getControlledObject", noParams);

					cu.callMethodByReflection(theObj2, loader, "setAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(), attr2.getClass().getSuperclass() }, new Object[] {
							getClientSessionContext(), attr2 });
				}
			}

		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("modifyAttrValue(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-", this.getClass().getName());
	} // END modifyAttrValue()

	/***************************************************************************
	 * Purpose - get ccm version from the current session
	 **************************************************************************/

	public java.lang.String getCmVersion() throws com.torlavex.synergy.integration.util.common.CmsException, com.torlavex.synergy.integration.util.common.BlankPasswordException {
		ConnectionPlugin.traceMessage("getCmVersion():", this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (com.torlavex.synergy.integration.util.common.CmsException e1) {
				throw e1;
			} catch (com.torlavex.synergy.integration.util.common.BlankPasswordException e3) {
				throw e3;
			}
		}

		Object dbUtil = null;

		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get product version. Null DatabaseUtils object.");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getCmVersion():" + e.getMessage(), this.getClass().getName());
			throw e;
		}

		String version = "";

		try {
			version = (String) cu.callMethodByReflection(dbUtil, loader, "getProductVersion", getClientSessionContext());

			// Unlike the delimiter, a null product version is treated as an error and thrown, not
			// returned as "".
			if (version == null) {
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version", this.getClass().getName());
				throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot get product version. Null version");
			}
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			ConnectionPlugin.traceMessage("getCmVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("getCmVersion(): Returns-" + version, this.getClass().getName());

		return version;

	} // END getCmVersion()

} // end CCMDCObjectImpl70
