package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CMSElementType;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.BasicUpdateableReference;
import com.torlavex.synergy.integration.util.DefaultValuedMap;
import com.torlavex.synergy.integration.util.UpdateableReference;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * This class encapsulates an information for all CMS objects.
 */
public class CMSElement implements ICMSElement
{

	private static final long serialVersionUID = 1L;

	/**
	 * Base attribute list that makeAttributeSet extends. Arrays.asList gives a fixed-size list, so
	 * add or remove on it throws UnsupportedOperationException.
	 */
	public static final Collection<String> REQUIRED_ATTR_NAMES =
    	Arrays.asList("cvid", "name", "version", "subsystem", "status",
    		"owner", "release", "description", "task_number", "cvtype");
	
    /**
     * Constructs a new {@code CMSElement} using attributes provided in the 
     * supplied {@link Map}.  Attribute values from the {@link Map} that are
     * {@code null} will be set to the empty string {@code ""}.
     *  
     * @param connection The name of the Synergy connection this element is from.
     * @param attributes values used to populate this element.
     * NOTE: the attributes map must include the keys
     * cvid, name, version, cvtype, subsystem, status,
     * owner, release, description, task_synopsis, displayname
     * 
     * @param typeId the type of this element.
     */
	public CMSElement(String connection, Map<String, String> attributes, CMSElementType typeId)
	{
    	// Unlike the other constructors, this one does not check the connection for null or empty.
    	setConnectionName(connection);
    	
    	//wrap attributes in an object that returns "" for null values
    	
    	final Map<String, String> wrappedAttributes =
    		new DefaultValuedMap<String, String>(attributes, "");

	    cvid = wrappedAttributes.get("cvid");    	
    	// Tasks take their name from "task_synopsis". All other types use "name".
    	name = typeId == CMSElementType.TASK
    		? wrappedAttributes.get("task_synopsis") : wrappedAttributes.get("name"); 
    	version = wrappedAttributes.get("version");
    	instance = wrappedAttributes.get("subsystem");
    	status = wrappedAttributes.get("status");
        owner = wrappedAttributes.get("owner");        
        release = wrappedAttributes.get("release");
        description = wrappedAttributes.get("description");
        // The task number comes from the "displayname" key, not from "task_number".
        taskNumber = wrappedAttributes.get("displayname");
        typeString = wrappedAttributes.get("cvtype");
        type = typeId;
	}

    /**
     * Constructs a new {@code CMSElement} using attributes provided in the 
     * supplied {@link CMSResource}.
     * 
     * @param resource used to populate this element's attributes.
     * @param typeId the type of this element.
     */
    public CMSElement(CMSResource resource, CMSElementType typeId)
    {
        // Delegation applies the null/empty connection check of the full constructor.
        // resource.getTask() ends up in associatedTaskString.
        this(resource.getConnectionName(), resource.getName(),
                resource.getVersion(), resource.getType(),
                resource.getInstance(), resource.getStatus(),
                resource.getOwner(), resource.getRelease(), resource.getTask(),
                resource.getDescription(), typeId);
        
        // The dates are assigned only by this constructor. Elements built any other way report "".
        dateCreated = resource.getDateCreated();
        dateModified = resource.getDateModified();
    }

    /**
	 * Constructs a new element by providing parameters.
	 * 
	 * @param _name
	 *            Name of the element.
	 * @param _version
	 *            Version of the element.
	 * @param _typeString
	 *            Type of the element
	 * @param _instance
	 *            Instance of the element
	 * @param _status
	 * 			         Status of the element
	 * @param _owner
	 * 			         Owner of the element
	 * @param _release
	 * 			         Release of the element
	 * @param _type
	 *            Gui Type of the element
	 */
	public CMSElement(String connection, 
			String _name, String _version, String _typeString, String _instance,
			String _status, String _owner, String _release, String _task, String _description, CMSElementType _type)
	{
		// The null/empty check raises IllegalArgumentException, an unchecked exception. The crNum
		// and fourPartName constructors use CmsException instead.
		if (connection == null || connection.isEmpty())
		{
			throw new IllegalArgumentException("Connection cannot not be "
					+ " empty or null.");
		}

        this.setConnectionName(connection);

		// Only the type string is mapped from null to "". The other arguments are stored as given
		// and may be null.
		if (_typeString == null)
		{
			this.typeString = "";
		}
		else
		{
			this.typeString = _typeString;
		}
		name = _name;
		version = _version;
		instance = _instance;
		status = _status;
		owner = _owner;
		release = _release;
		description = _description;
		type = _type;
		// _task is stored as the associated tasks string, not as taskNumber.
		associatedTaskString = _task;
	}


	/**
	 * constructs a new <code>CMSElement</code> used to build a connection
	 * @param connection the connection name of this <code>CMSElement</code>
	 */
	public CMSElement(String connection)
	{
		if (connection == null || connection.isEmpty())
		{
			throw new IllegalArgumentException("Connection cannot not be "
					+ " empty or null.");
		}
		
		this.setConnectionName(connection);
		// Placeholder name and type, meant to be overwritten by the subclass that builds a
		// connection.
		name = "dummy";
		type = CMSElementType.DUMMY;
	}

	public CMSElement(String connection, String _name, CMSElementType _type)
	{
		if (connection == null || connection.isEmpty())
		{
			throw new IllegalArgumentException("Connection cannot not be "
					+ " empty or null.");
		}
		
		this.setConnectionName(connection);
		name = _name;
		type = _type;
	}

    /**
     * The type is not set here, so it stays at the DUMMY default.
     */
    public CMSElement(final String connection, final String crNum,
            String _name, String _release) throws CmsException
    {
        if (connection == null || connection.isEmpty())
        {
            throw new CmsException("Connection cannot not be "
                    + " empty or null.");
        }

        this.setConnectionName(connection);
        this.crNumber = crNum;
        this.name = _name;
        this.release = _release;

    }

    public CMSElement(String connection, String fourPartName)
			throws BlankPasswordException, CmsException
	{
		if (connection == null || connection.isEmpty())
		{
			throw new CmsException("Connection cannot not be empty or null.");
		}

		this.setConnectionName(connection);
		// Trimming means surrounding whitespace never reaches the parsed parts. A null
		// fourPartName throws NullPointerException here.
		fourPartName = fourPartName.trim();
		name = "dummy";
		type = CMSElementType.DUMMY;

		final UpdateableReference<String> delimiter = BasicUpdateableReference.create();

		// we capture and rethrow the exception because we are using the
		// BusyIndicator
		final UpdateableReference<CmsException> exceptionOccured =
				BasicUpdateableReference.create();
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					delimiter.setValue(CorePlugin.getDelimiter(getConnectionName()));
				}
				catch (CmsException ex)
				{
					exceptionOccured.setValue(ex);
				}
				catch (com.torlavex.synergy.integration.util.common.BlankPasswordException ex)
				{
					// convert to ccm specific exception
					exceptionOccured.setValue(new CmsException(ex.toString(), ex));
				}
			}

		});
		if (exceptionOccured.getValue() != null)
			throw (CmsException)exceptionOccured.getValue();
		String delim = delimiter.getValue();

		// Format is name, delimiter, version ':' type ':' instance. With delimiter "-",
		// "a.txt-2:t:db1" gives name "a.txt", version "2", type "t" and instance "db1".
		int ind = fourPartName.indexOf(delim);
		// Rejects both a missing delimiter (-1) and an empty name (0).
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		name = fourPartName.substring(0, ind);
		// Skips exactly one character, so the delimiter is taken to be one character long.
		fourPartName = fourPartName.substring(ind + 1);

		// After the name, the separators are always ':' whatever the connection delimiter is.
		ind = fourPartName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		version = fourPartName.substring(0, ind);
		fourPartName = fourPartName.substring(ind + 1);

		ind = fourPartName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		typeString = fourPartName.substring(0, ind);
		fourPartName = fourPartName.substring(ind + 1);
		// The instance is the whole remainder. It may be empty or contain further colons.
		instance = fourPartName;

	}

	public String getConnectionName()
	{
		return connectionName;
	}

	/**
	 * Returns the file of the that is associated with the type of the element.
	 * 
	 * @return Path to the image file.
	 */
	public String getImageName()
	{
		String imageFile;
		// PROJECT_COLLECTION and PROJECT_GROUPING share an icon. DUMMY and unlisted types both
		// fall back to the information icon.
		switch (getType())
		{
			case PROJECT:
				imageFile = "images/workingproject.gif";
				break;
			case FOLDER:
				imageFile = "images/folder.gif";
				break;
			case FILE:
				imageFile = "images/file.gif";
				break;
			case TASK:
				imageFile = "images/task.gif";
				break;
			case CONNECTION:
				imageFile = "images/connection.gif";
				break;
			case PROJECT_QUERY:
				imageFile = "images/workingprojectquery.gif";
				break;
			case TASK_QUERY:
				imageFile = "images/selecttask.gif";
				break;
			case PROJECT_COLLECTION:
				imageFile = "images/workingprojectcollection.gif";
				break;
			case PROJECT_GROUPING:
				imageFile = "images/workingprojectcollection.gif";
				break;
			case HISTORY_ITEM:
				imageFile = "images/historyitem.gif";
				break;
			case DUMMY:
				imageFile = "images/information.gif";
				break;
			case BASELINE:
				imageFile = "images/baseline.gif";
				break;
			default:
				imageFile = "images/information.gif";
				break;
		}

		return imageFile;
	}

	/**
	 * Gets the label text of the CMS element to be displayed in the UI.
	 * 
	 * @return The label text of the CMS element.
	 */
	public String getLabel()
			throws BlankPasswordException, CmsException
	{
		// The base label is the bare name. CMSConnection overrides this to add the user and CR
		// tool.
		return name;
	}

	/**
	 * Returns the path name of the CMS element in Synergy 4-part format.
	 * 
	 * @return The path of the element.
	 */
	public String getFourPartName()
			throws BlankPasswordException, CmsException
	{
		// The delimiter is fetched from the connection on every call, under a busy indicator.
		final UpdateableReference<String> delimiter = BasicUpdateableReference.create();

		// we capture and rethrow the exception because we are using the
		// BusyIndicator
		final UpdateableReference<CmsException> exceptionOccured =
				BasicUpdateableReference.create();
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					delimiter.setValue(CorePlugin.getDelimiter(getConnectionName()));
				}
				catch (CmsException ex)
				{
					exceptionOccured.setValue(ex);
				}
				catch (com.torlavex.synergy.integration.util.common.BlankPasswordException ex)
				{
					// convert to ccm specific exception
					exceptionOccured.setValue(new CmsException(ex.toString(), ex));
				}
			}

		});
		if (exceptionOccured.getValue() != null)
			throw (CmsException)exceptionOccured.getValue();
		String delim = delimiter.getValue();

		// This is the inverse of setFourPartName. "a.txt", "-", "2", "t" and "db1" give
		// "a.txt-2:t:db1".
		String fpname =
				name + delim + version + ":" + typeString + ":" + instance;

		return fpname;
	}

	/**
	 * Returns a string that makes up the Synergy Object name in the format of
	 * Name:version:type:instance
	 */
	public String getObjectName()
	{
		// Uses ':' after the name rather than the connection delimiter, and the stored type
		// string from getTypeString().
		return new StringBuilder().append(getName()).append(':').append(
				getVersion()).append(':').append(getTypeString()).append(':').append(
				getInstance()).toString();
	}

	/**
	 * Gets the type of the CMS element.
	 * 
	 * @return The type of the CMS element.
	 */
	public CMSElementType getType()
	{
		return type;
	}

	/**
	 * Gets the name part of the four-part name of the CMS element.
	 * 
	 * @return The name part of the four-part name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the type part of the four-part name of the CMS element.
	 * 
	 * @return The type part of the four-part name.
	 */
	public String getTypeString()
	{
		return typeString;
	}

	/**
	 * Gets the owner of the CMS element.
	 * 
	 * @return The owner of the CMS element.
	 */
	public String getOwner()
	{
		return owner;
	}

	/**
	 * Gets the current status of the CMS element.
	 * 
	 * @return The current status of the CMS element.
	 */
	public String getStatus()
	{
		return status;
	}

	/**
	 * Gets the database or path part of the four-part name of the CMS element.
	 * 
	 * @return The database or path part of the four-part name.
	 */
	public String getInstance()
	{
		return instance;
	}

	/**
	 * Gets the Synergy subsystem release of the CMS element.
	 * 
	 * @return The Synergy subsystem release of the CMS element.
	 */
	public String getRelease()
	{
		return release;
	}

	/**
	 * Gets the comment associated with this element.
	 * 
	 * @return Comment associated with this element.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Gets the version part of the four-part name of the CMS element.
	 * 
	 * @return The version part of the four-part name.
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Sets the connection identifier of the CMS Element.
	 * 
	 * @param newConnectionName
	 *            The connection identifier of the CMS Element.
	 */
	public void setConnectionName(String newConnectionName)
	{
		// No null or empty check here, unlike the constructors.
		this.connectionName = newConnectionName;
	}

	/**
	 * Sets the four part name of the object.
	 * 
	 * @param newFPName
	 *            The four part name of the object.
	 */
	public void setFourPartName(String newFPName)
			throws BlankPasswordException, CmsException
	{
		// The delimiter is looked up before anything is parsed, so a failed lookup leaves every
		// field unchanged.
		final UpdateableReference<String> delimiter = BasicUpdateableReference.create();

		// we capture and rethrow the exception because we are using the
		// BusyIndicator
		final UpdateableReference<CmsException> exceptionOccured =
				BasicUpdateableReference.create();
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					delimiter.setValue(CorePlugin.getDelimiter(getConnectionName()));
				}
				catch (CmsException ex)
				{
					exceptionOccured.setValue(ex);
				}
				catch (com.torlavex.synergy.integration.util.common.BlankPasswordException ex)
				{
					// convert to ccm specific exception
					exceptionOccured.setValue(new CmsException(ex.toString(), ex));
				}
			}

		});
		if (exceptionOccured.getValue() != null)
			throw (CmsException)exceptionOccured.getValue();
		String delim = delimiter.getValue();

		// A null argument throws NullPointerException here.
		newFPName = newFPName.trim();
		int ind = newFPName.indexOf(delim);
		// Each check runs after earlier parts are already stored. A failure on the version or type
		// leaves name, and then version, changed.
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		name = newFPName.substring(0, ind);
		newFPName = newFPName.substring(ind + 1);

		ind = newFPName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		version = newFPName.substring(0, ind);
		newFPName = newFPName.substring(ind + 1);

		ind = newFPName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		typeString = newFPName.substring(0, ind);
		newFPName = newFPName.substring(ind + 1);
		instance = newFPName;

	}

	/**
	 * Sets the type of the CMS element.
	 * 
	 * @param newType
	 *            The object type of the CMS element.
	 */
	public void setType(CMSElementType newType)
	{
		type = newType;
	}

	/**
	 * Sets the type part of the four-part name of the CMS element.
	 * 
	 * @param newElementType
	 *            The new object type of the CMS element.
	 */
	public void setTypeString(String newElementType)
	{
		typeString = newElementType;
	}

	/**
	 * Sets the name part of the four-part name of the CMS element.
	 * 
	 * @param newName
	 *            The new name part of the four-part name.
	 */
	public void setName(String newName)
	{
		name = newName;
	}

	/**
	 * Sets the owner of the CMS element.
	 * 
	 * @param newOwner
	 *            The new owner of the CMS element.
	 */
	public void setOwner(String newOwner)
	{
		owner = newOwner;
	}

	/**
	 * Sets the status of the CMS element.
	 * 
	 * @param newStatus
	 *            The current status of the CMS element.
	 */
	public void setStatus(String newStatus)
	{
		status = newStatus;
	}

	/**
	 * Sets the database or path part of the four-part name of the CMS element.
	 * 
	 * @param newInstance
	 *            The database or path part of the four-part name.
	 */
	public void setInstance(String newInstance)
	{
		instance = newInstance;
	}

	/**
	 * Sets the Synergy subsystem release of the CMS element.
	 * 
	 * @param newRelease
	 *            The new Synergy subsystem release of the CMS element.
	 */
	public void setRelease(String newRelease)
	{
		release = newRelease;
	}

	/**
	 * Sets the comment of the CMS element.
	 * 
	 * @param newComments
	 *            Comment of the element
	 */
	public void setDescription(String newComments)
	{
		description = newComments;
	}

	/**
	 * Sets the version part of the four-part name of the CMS element.
	 * 
	 * @param newVersion
	 *            The new version part of the four-part name.
	 */
	public void setVersion(String newVersion)
	{
		version = newVersion;
	}

	/**
	 * Returns a list of tasks associated to a Synergy object encoded as a
	 * String in the format of id:# of tasks
	 * 
	 * @return the associated tasks string
	 */
	public String getAssociatedTaskID()
	{
		return associatedTaskString;
	}

	/**
	 * Sets the associated tasks of the element.
	 * 
	 * @param _associatedTaskID
	 *            The tasks of the four-part name.
	 */

	public void setAssociatedTasks(String _associatedTaskID)
	{
		this.associatedTaskString = _associatedTaskID;
	}

	/**
	 * Checks if a Synergy project is in a static state.
	 * 
	 * @param stateName
	 *            State of a Synergy project.
	 */
	public boolean isStaticState(String stateName)
	{
		if (ICMSElement.STATIC_STATES.contains(stateName))
			return true;
		else
			return false;
	}

	/**
	 * Checks if a Synergy project is in a working state.
	 * 
	 * @param stateName
	 *            State of a Synergy project.
	 */
	public boolean isWorkingState(String stateName)
	{
		if (ICMSElement.WORKING_STATES.contains(stateName))
			return true;
		else
			return false;
	}

	/**
	 * Checks if a shared query is to be displayed.
	 * 
	 * @param queryName
	 *            Type of a query
	 */
	public boolean isDisplayedSharedQuery(String queryName)
	{
		if (ICMSElement.DISPLAYEDSHAREDQUERIES.contains(queryName))
			return true;
		else
			return false;
	}

	/**
	 * Gets the four part name of the project
	 */

	public String getProjectFourPartName()
			throws BlankPasswordException, CmsException
	{
		return this.getFourPartName();
	}

	/**
	 * Gets the project name
	 */

	public String getProjectName()
	{
		return this.getName();
	}

	/**
	 * Gets the project version
	 */
	public String getProjectVersion()
	{
		return this.getVersion();
	}

	/**
	 * Gets the Project instance
	 */
	public String getProjectInstance()
	{
		return this.getInstance();
	}

	public String getCRNumber()
	{
		return this.crNumber;
	}

	public String getCRDisplayName()
	{
		return this.name;
	}

	public String getTaskNumber()
	{
		return this.taskNumber;
	}

	public String getTaskDisplayName()
	{
		// Always "" regardless of the element's fields.
		return "";
	}

	public String getDateModified()
	{
		return this.dateModified;
	}

	public String getDateCreated()
	{
		return this.dateCreated;
	}

	public String getComment()
	{
		return this.comment;
	}

	public String getAssociatedTasks()
	{
		return this.associatedTaskString;
	}

	public void setTaskNumber(String taskNum)
	{
		this.taskNumber = taskNum;
	}

	public void setCRNumber(String crNum)
	{
		this.crNumber = crNum;
	}

	public String getQueryString()
	{
		return queryString;
	}

	/**
	 * Sets the query filter string of the element.
	 * 
	 * @param _queryString
	 *            the query filter string associated with the element
	 */
	public void setQueryString(String _queryString)
	{
		queryString = _queryString;
	}

	/**
	 * Assigns a boolean value to indicate whether a query is a shared query.
	 * This method is used while loading queries. Value changes to true when it
	 * is determined that a query is a shared one.
	 * 
	 * @param isShared
	 *            indicates that the query is a shared one.
	 */
	public void setSharedQuery(boolean isShared)
	{
		isSharedQuery = isShared;
	}

	/**
	 * Checks whether an element is of shared query type. This method is used to
	 * determine how to handle CM operations for a query. Shared queries are
	 * very limited. For example, they cannot be relocated or edited.
	 */
	public boolean isSharedQuery()
	{
		return isSharedQuery;
	}
	
	public static Collection<String> makeAttributeSet(String...attributeNames)
	{
		// A HashSet drops names duplicated between the required list and the caller's list, and
		// the result has no defined order.
		Collection<String> result = new HashSet<String>(REQUIRED_ATTR_NAMES);
		
		result.addAll(Arrays.asList(attributeNames));
		
		return result;
	}

	public void setMemberStatus(String memberStatus)
	{
		this.memberStatus = memberStatus;
	}

	public String getMemberStatus()
	{
		return memberStatus;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * The connection name of the CMS elements.
	 */
	private String connectionName = "";

	/**
	 * Name part of a CMS element.
	 */
	String name = "";

	/**
	 * Defaults of "" mean getters return "" rather than null unless a constructor or setter stores
	 * null.
	 */
	String status = "", owner = "", release = "", typeString = "", instance = "",
			description = "", version = "", taskNumber = "", crNumber = "",
			associatedTaskString = "";

	String comment = "", dateCreated = "", dateModified = "";

	/**
	 * False until setSharedQuery marks the element as a shared query.
	 */
	boolean isSharedQuery;
	String queryString = "";
	String cvid = "";

	String memberStatus = "";
	String displayName = "";

	/**
	 * Type of the element
	 */
	CMSElementType type = CMSElementType.DUMMY;
}
