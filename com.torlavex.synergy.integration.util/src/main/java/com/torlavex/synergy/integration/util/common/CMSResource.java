package com.torlavex.synergy.integration.util.common;

import com.torlavex.synergy.integration.util.DefaultValuedMap;
import com.torlavex.synergy.integration.util.Factories;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Represents a Synergy object as a temporary object (no auto completion).
 */
public class CMSResource implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the class's fields keep the same
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	/** Synergy object attribute */
	public String connectionName = "";
	/** Synergy object attribute */
	public String name = "";
	/** Synergy object attribute */
	public String version = "";
	/** Synergy object attribute */
	public String status = "";
	/** Synergy object attribute */
	public String instance = "";
	/** Synergy object attribute */
	public String type = "";
	/** Synergy object attribute */
	public String owner = "";
	/** Synergy object attribute */
	public String task = "";
	/** Synergy object attribute */
	public String release = "";
	/** Synergy object attribute */
	public String path = "";
	/** Synergy object attribute */
	public String dateCreated = "";
	/** Synergy object attribute */
	public String dateModified = "";
	/** Synergy object attribute */
	public String description = "";
	/** Synergy object attribute */
	public String projectPurpose = "";
	/** Synergy object attribute */
	public final List<String> projectNatureList = Factories.arrayList();
	/** Synergy object attribute (used only for Project objects) */
	public String projectFourPartName = "";

	/**
	 * Constructor
	 */
	public CMSResource() {
		// left blank intentionally
	}
	
	/**
	 * Fills the fields from Synergy attribute names. A map built with "" as its default returns ""
	 * for missing keys, so no field becomes null. The instance field reads the "subsystem"
	 * attribute, and projectPurpose reads "purpose".
	 */
	public CMSResource(String connectionName, Map<String, String> attributeMap) {
		super();
		this.connectionName = connectionName;
		Map<String, String> attrMap = new DefaultValuedMap<String, String>(attributeMap, "");
		this.name = attrMap.get(AttributeName.NAME);
		this.version = attrMap.get(AttributeName.VERSION);
		this.instance = attrMap.get(AttributeName.INSTANCE);
		this.status = attrMap.get(AttributeName.STATUS);
		this.type = attrMap.get(AttributeName.TYPE);
		this.owner = attrMap.get(AttributeName.OWNER);
		this.task = attrMap.get(AttributeName.TASK);
		this.release = attrMap.get(AttributeName.RELEASE);
		this.projectPurpose = attrMap.get(AttributeName.PURPOSE);
		this.dateCreated = attrMap.get(AttributeName.CREATE_TIME);
		this.dateModified = attrMap.get(AttributeName.MODIFY_TIME);
		this.description = attrMap.get(AttributeName.DESCRIPTION);
		// The platform separator joins the parent path and the object name. For example, path
		// "src" and name "main.c" give "src/main.c" on Unix and "src\main.c" on Windows. If there
		// is no path attribute, the result starts with the separator, as in "/main.c".
		this.path = attrMap.get(AttributeName.PATH) + File.separatorChar + this.name;
		// Always empty here, because the attribute map has no four-part name; callers that need it
		// must set it afterwards.
		this.projectFourPartName = "";
	}

	// ************************************************************************
	// ************************Getter methods**********************************
	// ************************************************************************
	/**
	 * Returns the connection name.
	 * 
	 * @return the connection name
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * Returns the Synergy object's name.
	 * 
	 * @return the object's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the Synergy object's version.
	 * 
	 * @return the object's version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Returns the Synergy object's status.
	 * 
	 * @return the object's status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Returns the Synergy object's instance.
	 * 
	 * @return the object's instance
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * Returns the Synergy object's type.
	 * 
	 * @return the object's type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the Synergy object's owner.
	 * 
	 * @return the object's owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Returns the task the Synergy object is associated with.
	 * 
	 * @return the object's task
	 */
	public String getTask() {
		return task;
	}

	/**
	 * Returns the Synergy object's release.
	 * 
	 * @return the object's release
	 */
	public String getRelease() {
		return release;
	}

	/**
	 * Returns the Synergy object's path.
	 * 
	 * @return the object's path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Returns the date the Synergy object was created.
	 * 
	 * @return the date the object was created
	 */
	public String getDateCreated() {
		return dateCreated;
	}

	/**
	 * Returns the date the Synergy object was modified last.
	 * 
	 * @return the date the object was modified last
	 */
	public String getDateModified() {
		return dateModified;
	}

	/**
	 * Returns the Synergy object's description.
	 * 
	 * @return the object's description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the Synergy object's project purpose.
	 * 
	 * @return the object's project purpose
	 */
	public String getProjectPurpose() {
		return projectPurpose;
	}

	/**
	 * Returns the project four part name (only a Synergy object that is a project will have this populated).
	 * 
	 * @return The four part name
	 */
	public String getProjectFourPartName() {
		return projectFourPartName;
	}

	/**
	 * Returns the object name. This comprises the object's name, version, type and instance.
	 * 
	 * @return the object name
	 */
	public String getObjectName() {
		// Builds name:version:type:instance; for example "main.c", "3", "csrc", "1" gives
		// "main.c:3:csrc:1". The ':' chars join as text only because the left operand is already a
		// String. With two chars first, Java would add them as numbers.
		return getName() + ':' + getVersion() + ':' + getType() + ':' + getInstance();
	}
}
