/*
 * Models one node of a repository tree shown in the UI: a connection name plus string attributes
 * such as name, version, type, instance, status, owner and task. Constructors fill different
 * subsets of these fields, and one of them, like setFourPartName, splits a
 * "name<delim>version:type:instance" string. getFourPartName joins the same fields back into that
 * string. All three fetch the connection's delimiter from CorePlugin inside a busy cursor, passing
 * the result through the shared tempdelim and temperror fields. getImageName maps the numeric type
 * to an icon path, and the remaining methods read or write single fields.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class CMSElement implements ICMSElement {
	
    static final long serialVersionUID = -8335644308793882352L;
    /**
     * Every constructor rejects a null or empty connection with a CmsException, and the delimiter
     * lookups use this name.
     */
    String connectionName = "";
	String name = "";
	String status = "";
	String owner = "";
	String release ="";;
	String typeString = "";
	String instance = "";
	String description = "";
	String version = "";
	String taskNumber =  "";
	String CRNumber = "";
    String taskDisplayName = "";
	String associatedTaskString = "";
	String comment =  "";
	String dateCreated = "";
	String dateModified = "";
	/**
	 * The query fields and the date, comment and task-display fields are changed only through
	 * their setters or subclasses; no constructor sets them.
	 */
	boolean isSharedQuery = false;
	String queryString = "";
	/**
	 * Constructors that take no type argument leave this at DUMMY, including the CR and
	 * four-part-name constructors.
	 */
	int type = ICMSElement.DUMMY;
	/**
	 * The anonymous Runnables passed to BusyIndicator write their result here, because an inner
	 * class cannot assign the caller's local variables. Each caller clears both fields first, so
	 * an error from an earlier lookup does not trigger a throw.
	 */
	String tempdelim = "";
	String temperror = "";	

	/**
	 * A null type string becomes "", but every other argument is stored as given, so a null
	 * replaces the "" default.
	 */
	public CMSElement(String connection, String _name, String _version, String _typeString, String _instance, String _status, String _owner, 
			String _release, String _task, String _description, int _type) throws CmsException {
		if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection Cannotn not be  empty or null.");
		}
		
		this.connectionName = connection;
		
		if (_typeString == null)
			this.typeString = "";
		else
			this.typeString= _typeString;
		
		this.name = _name;
		this.version = _version;
		this.instance = _instance;
		this.status = _status;
		this.owner = _owner;
		this.release = _release;
		this.description = _description;
		this.type = _type;
		this.associatedTaskString = _task; 
	}

	/**
	 * The type string comes before the version here, which is the reverse of the order in the full
	 * constructor above.
	 */
	public CMSElement(String connection, String _name, String _typeString, String _version, String _instance, int _type) throws CmsException {
		if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection Cannotn not be  empty or null.");
		}
		this.connectionName = connection;
		
		if (_typeString == null)
			this.typeString = "";
		else
			this.typeString= _typeString;
		
		this.name = _name;
		this.version = _version;
		this.instance = _instance;
		this.type = _type;
	}

    /**
     * Builds a placeholder node named "dummy" of type DUMMY that carries only the connection.
     */
    public CMSElement(String connection) throws CmsException 
	{
    	if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection Cannotn not be  empty or null.");
		}
		this.connectionName = connection;
		this.name = "dummy";
		this.type = ICMSElement.DUMMY;
	}
    
	public CMSElement(String connection, String _name, int _type) throws CmsException {
		if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection Cannotn not be  empty or null.");
		}
		this.connectionName = connection;
		this.name = _name;
		this.type = _type;
	}
	
	/**
	 * Holds a change-request number, name and release; the type stays DUMMY.
	 */
	public CMSElement(String connection, String crNum, String _name, String _release) throws CmsException {
		if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection Cannotn not be  empty or null.");
		}
		connectionName = connection;
		CRNumber = crNum;
		name = _name;
		release = _release;
	}
	
	/**
	 * The name is set to "dummy" first, so the object has a defined state even though an invalid
	 * string throws before the real name is stored.
	 */
	public CMSElement(String connection, String fourPartName) throws BlankPasswordException, CmsException {
		if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection Cannotn not be empty or null.");
		}
		this.connectionName = connection;
		
		fourPartName = fourPartName.trim();
		this.name = "dummy";
		this.type = ICMSElement.DUMMY;
		
		tempdelim = "";
		temperror = "";
			
		// BusyIndicator.showWhile runs the Runnable on the calling thread and returns after it
		// finishes, so tempdelim and temperror are already set at the check below.
		BusyIndicator.showWhile(Display.getCurrent(),  new Runnable(){
			public void run() {
				try {
					tempdelim = CorePlugin.getDelimiter(connectionName);
				} catch (CmsException exp) {
					tempdelim = "";
					temperror = exp.toString();
				} catch (BlankPasswordException exp) {
					tempdelim = "";
					temperror = exp.toString();
				}
			}
		});		

		// Both CmsException and BlankPasswordException from the lookup are rethrown as a
		// CmsException that carries the original exception's text.
		if (temperror.length() > 0){
			throw new CmsException(temperror);
		}
		
		String delim = tempdelim;
		
		// Four part name: name<delim>version:type:instance
		int ind = fourPartName.indexOf(delim);
		// An index below 1 covers both a missing delimiter (-1) and an empty name (0).
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied." );
		this.name  = fourPartName.substring(0, ind);
		// With delimiter "-", the string "foo.c-2:csrc:1" gives name "foo.c", then version "2",
		// then type "csrc", and instance "1" is the remainder. The cut skips one character past
		// the delimiter's start.
		fourPartName= fourPartName.substring(ind + 1);
		ind = fourPartName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied." );
		this.version  = fourPartName.substring(0, ind);
		fourPartName= fourPartName.substring(ind + 1);
		ind = fourPartName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied." );
		this.typeString  = fourPartName.substring(0, ind);
		fourPartName= fourPartName.substring(ind + 1);
		// The instance is whatever is left after the second colon, so it may be empty or contain
		// further colons.
		this.instance = fourPartName; 
	}

	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * Any type without a case, including unknown values, keeps the default information.gif.
	 */
	public String getImageName() {
		String imageFile = "images/information.gif";
		int typeofnode = getType();
		switch (typeofnode) {
			case ICMSElement.FOLDER: 
				imageFile = "images/folder.gif";
				break;
			case ICMSElement.CONNECTION:
				imageFile = "images/connection.gif";
				break;
			case ICMSElement.BASELINE:
				imageFile = "images/baseline.gif";
				break;
			case ICMSElement.TASK:
				imageFile = "images/task.gif";
				break;
			case ICMSElement.FILE:
				imageFile = "images/file.gif";
				break;
			case ICMSElement.TASKQUERY:
				imageFile = "images/selecttask.gif";
				break;
			case ICMSElement.DUMMY:
				imageFile = "images/information.gif";
				break;
			case ICMSElement.PROJECT:
				imageFile = "images/workingproject.gif";
				break;
			case ICMSElement.PROJECTSCOLLECTION:
				imageFile = "images/workingprojectcollection.gif";
				break;
			case ICMSElement.PROJECTQUERY:
				imageFile = "images/workingprojectquery.gif";
				break;	
			case ICMSElement.HISTORYITEM:
				imageFile = "images/historyitem.gif";
			}
		return imageFile;
	}
	
	/**
	 * Returns the bare name; CMSFile overrides this with a decorated label.
	 */
	public String getLabel() throws BlankPasswordException,  CmsException {		
		return this.name;
	}
	
	/**
	 * Builds the same format the four-part constructor parses, e.g. name "foo.c", version "2",
	 * type "csrc", instance "1" with delimiter "-" give "foo.c-2:csrc:1". Fields that are null
	 * appear as "null".
	 */
	public String getFourPartName() throws BlankPasswordException,  CmsException {		
		
		tempdelim = "";
		temperror = "";
			
		BusyIndicator.showWhile(Display.getCurrent(),  new Runnable(){
			public void run() {
				try {
					tempdelim = CorePlugin.getDelimiter(connectionName);
				} catch (CmsException exp) {
					tempdelim = "";
					temperror = exp.toString();
				} catch (BlankPasswordException exp) {
					tempdelim = "";
					temperror = exp.toString();
				}
			}
		});		

		// A failed delimiter lookup is rethrown as CmsException, even when the cause was a
		// BlankPasswordException.
		if (temperror.length() > 0){
			throw new CmsException(temperror);
		}
		
		String delim = tempdelim;
		
		return this.name + delim + this.version + ":" + this.typeString + ":" + this.instance;
	}	
	
	public int getType() {
		return type;
	}

	public String getName()
	{
		return name;
	}
	
	public String getTypeString()
	{
		return typeString;
	}
	
	public String getOwner()
	{
		return owner;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getInstance()
	{
		return instance;
	}
	
	public String getRelease()
	{
		return release;
	}	

	public String getDescription()
	{
		return description;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setConnectionName(String newConnectionName)
	{
		connectionName = newConnectionName;
	}
	
   /**
    * Fields are overwritten one after another, so a parse that fails at the version or type step
    * leaves the name, and possibly the version, already replaced.
    */
   public void setFourPartName(String newFPName)  throws BlankPasswordException,  CmsException
	{
		newFPName = newFPName.trim();
		
		tempdelim = "";
		temperror = "";
			
		BusyIndicator.showWhile(Display.getCurrent(),  new Runnable(){
			public void run() {
				try {
					tempdelim = CorePlugin.getDelimiter(connectionName);
				} catch (CmsException exp) {
					tempdelim = "";
					temperror = exp.toString();
				} catch (BlankPasswordException exp) {
					tempdelim = "";
					temperror = exp.toString();
				}
			}
		});		

		if (temperror.length() > 0){
			throw new CmsException(temperror);
		}
		
		String delim = tempdelim;
		
		int ind = newFPName.indexOf(delim);
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied.");
		this.name  = newFPName.substring(0, ind);
		newFPName= newFPName.substring(ind + 1);
		ind = newFPName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied." );
		this.version  = newFPName.substring(0, ind);
		newFPName= newFPName.substring(ind + 1);
		ind = newFPName.indexOf(":");
		if (ind < 1)
			throw new CmsException("Invalid four part name was supplied." );
		this.typeString  = newFPName.substring(0, ind);
		newFPName= newFPName.substring(ind + 1);
		this.instance = newFPName;
		return;		
	}
	
	public void setType(int newType)
	{
		type = newType;
	}

	public void setTypeString(String newElementType)
	{
		typeString = newElementType;
	}
	
	public void setName(String newName)
	{
		name = newName;
	}
	
	public void setOwner(String newOwner)
	{
		owner = newOwner;
	}
	
	public void setStatus(String newStatus)
	{
		status = newStatus;
	}
	
	public void setInstance(String newInstance)
	{
		instance = newInstance;
	}
	
	public void setRelease(String newRelease)
	{
		release = newRelease;
	}
	
	public void setDescription(String newComments)
	{
		description = newComments;
	}	
	
	public void setVersion(String newVersion)
	{
		version = newVersion;
	}
	
	public String getAssociatedTaskID()
	{
		return this.associatedTaskString;
	}	
	
	public void setAssociatedTasks(String tasksString)
	{
		this.associatedTaskString = tasksString;
	}
	
	/**
	 * Matching is exact and case-sensitive through compareTo; a null stateName throws
	 * NullPointerException when any entry is compared. The two methods below follow the same
	 * pattern with their own lists.
	 */
	public boolean isStaticState(String stateName)
	{
		boolean retStatus = false;
		for (int i = 0; i < ICMSElement.STATICSTATES.length; i++)
			if (stateName.compareTo(ICMSElement.STATICSTATES[i]) == 0) {
				retStatus = true;
				break;
			}
		return retStatus;
	}
	
	public boolean isWorkingState(String stateName)
	{
		boolean retStatus = false;
		for (int i = 0; i < ICMSElement.WORKINGSTATES.length; i++)
			if (stateName.compareTo(ICMSElement.WORKINGSTATES[i]) == 0) {
				retStatus = true;
				break;
			}
		return retStatus;
	}	
	
	public boolean isDisplayedSharedQuery(String queryName)
	{
		boolean retStatus = false;
		for (int i = 0; i < ICMSElement.DISPLAYEDSHAREDQUERIES.length; i++)
			if (queryName.compareTo(ICMSElement.DISPLAYEDSHAREDQUERIES[i]) == 0) {
				retStatus = true;
				break;
			}
		return retStatus;
	}
	
	/**
	 * In the base class the project getters return this element's own values; CMSFile overrides
	 * them to read from its project.
	 */
	public String getProjectFourPartName() throws BlankPasswordException, CmsException {		
		return getFourPartName();
	}
	
	public String getProjectName() {
		return getName();		
	}
	
	public String getProjectVersion(){
		return getVersion();
	}
	
	public String getProjectInstance() {
		return getInstance();	
	}
	
	public String getCRNumber(){
		return this.CRNumber;
	}
	
	/**
	 * A CR node has no separate display name, so its name field serves as one.
	 */
	public String getCRDisplayName(){
		return this.name;
	}

	public String getTaskNumber(){
		return this.taskNumber;
	}
	
	public String getTaskDisplayName(){
		return this.taskDisplayName;
	}
		
	public String getDateModified(){
		return this.dateModified;
	}
	
	public String getDateCreated(){
		return this.dateCreated;
	}
	
	public String getComment(){
		return this.comment;
	}
	
	/**
	 * Reads the same field as getAssociatedTaskID.
	 */
	public String getAssociatedTasks(){
		return this.associatedTaskString;
	}
	
	public void setTaskNumber(String taskNum){
		this.taskNumber = taskNum;
	}
	
	public void setCRNumber(String crNum){
		this.CRNumber = crNum;
	}
	
	public String getQueryString(){
		return this.queryString;
	}
	
	public void setQueryString(String _queryString){
		this.queryString = _queryString;
	}
	
	public void setSharedQuery(boolean isShared){
		this.isSharedQuery = isShared;
	}
	
	
	public boolean isSharedQuery(){
		return this.isSharedQuery;
	}		
}
