/*
 * Adapts a change-management session to plain Java results by calling methods, by name and through
 * reflection, on objects whose classes come from `loader`. Every public instance method calls
 * `initializeController` first, then reaches a utility object from `getCmRoot()` or uses
 * `controller`, and passes `getClientSessionContext()` where the target method takes a session
 * context. Results are turned into Strings, string lists and `CMSHistoryResource` entries. A
 * `CmsException` is traced and rethrown unchanged. Task listeners become dynamic proxies exported
 * over RMI and tracked in `exportedListeners`, so `removeTaskListener` can unexport what
 * `addTaskListener` exported. A static helper reads the process environment by running a shell
 * listing.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IResource;

/**
 * Overrides `CCMDCObjectLatest` operations with reflective calls. The inherited `cu`, `loader`,
 * `controller`, `noParams` and the various `...Class` fields must be ready before these methods
 * run.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest
{
	/**
	 * Maps each registration result returned by the controller's `addTaskEventListener` to the
	 * exported proxy. `removeTaskListener` can then find and unexport that proxy. Entries are
	 * added only after export and registration both succeed, and are removed only after
	 * deregistration succeeds.
	 */
	private final Map<Object, java.rmi.Remote> exportedListeners = new HashMap<>();
		
	@Override
	public String getDcmDelimiter()
	throws CmsException
	{
		ConnectionPlugin.traceMessage("getDcmDelimiter(): ", this.getClass().getName());
		// Runs before the first reflective call here, as it does in every public instance method
		// of this class.
		initializeController();
		
		Object dbutil = null;
		String dcmdelim = "";

		try
		{	
		  // A null utility object is reported as a `CmsException`, not left to fail later inside a
		  // reflective call.
		  dbutil = cu.callMethodByReflection(getCmRoot(), loader,"dcmUtils", noParams);
		  if (dbutil == null)
		  {
			  ConnectionPlugin.traceMessage("getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object", this.getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
		  }
		  
		  // The delimiter is asked for only when DCM is configured. Otherwise the method returns
		  // the initial empty string.
		  boolean dcmIsConfigured = ((Boolean)cu.callMethodByReflection(dbutil, loader,"isDcmConfigured",
				  new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() })).booleanValue();
		  if (dcmIsConfigured)
		  {
		    // call dcmUtil.getDelimiter
		    dcmdelim = (String) cu.callMethodByReflection(dbutil, loader,"getDelimiter", new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		    
		  }
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("getDcmDelimiter(): "+ e.getMessage(), this.getClass().getName());
			throw e;
		}
		// Callers get "" rather than null, whether DCM is unconfigured or `getDelimiter` returned
		// null.
		if (dcmdelim == null)
			dcmdelim = "";
		ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-"+dcmdelim, this.getClass().getName());

		return dcmdelim;	
	}
	
	
	@Override
	public String runCommand(String command)
	throws CmsException
	{
		ConnectionPlugin.traceMessage("runCommand(): ", this.getClass().getName());
		initializeController();
		
		String result = "";
		// The command runs with the user's home directory as the working directory passed to
		// `executeCommand`. The returned String is the method result as given.
		String curDir = System.getProperty("user.home");

		try
		{	
		  Object dbutil = cu.callMethodByReflection(getCmRoot(), loader,"databaseUtils", noParams);
		  result = (String) cu.callMethodByReflection(dbutil, loader,"executeCommand", new Class[] { clientSessionContextClass, String.class, String.class },
				  new Object[] { getClientSessionContext(),  curDir, command });

		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("runCommand(): "+ e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("runCommand(): returns-"+result, this.getClass().getName());
		return result;
	}

	@Override
	public String getDBID() throws CmsException
	{
		ConnectionPlugin.traceMessage("getDBID(): ", this.getClass().getName());
		initializeController();

		Object dbutil = null;
		String dbid = "";

		try
		{
		  dbutil = cu.callMethodByReflection(getCmRoot(), loader,"dcmUtils", noParams);
		  if (dbutil == null)
		  {
			  ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object", this.getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
		  }

		  boolean dcmIsConfigured = ((Boolean)cu.callMethodByReflection(dbutil, loader,"isDcmConfigured",
				  new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() })).booleanValue();
		  // As in `getDcmDelimiter`, an unconfigured DCM yields "" and not an exception.
		  if (dcmIsConfigured)
		  {
		    // call dcmUtil.getLocalDcmDatabaseInformation
			Object dbInfo = cu.callMethodByReflection(dbutil, loader,"getLocalDcmDatabaseInformation",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		    // The database id is read from the local database information object, not from the
		    // utility object itself.
		    dbid = (String) cu.callMethodByReflection(dbInfo, loader,"getDatabaseId", noParams);

		  }
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("getDBID(): "+ e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getDBID(): Returns-"+dbid, this.getClass().getName());
		// The trace above logs the raw value, which may read "null". The value returned is
		// normalised to "".
		if (dbid == null)
			dbid = "";
		return dbid;
	}
	
	
	@Override
	protected Object addTaskListener(CMDevClientTaskListener listener)
			throws CmsException
	{	
	  ConnectionPlugin.traceMessage("addTaskListener(): Listener-"+listener.toString(), this.getClass().getName());
	  try
	  {
		// The proxy implements both the loaded task event listener interface and `Remote`, so it
		// can be cast for `exportObject` and passed where the controller expects
		// `taskEventListenerClass`. Because `newProxyInstance` takes an `InvocationHandler`,
		// `listener` serves as that handler and receives every event call.
		Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { taskEventListenerClass, java.rmi.Remote.class }, listener);
		// Port 0 exports on an anonymous port. The returned stub, not the proxy, is what gets
		// registered with the controller.
		java.rmi.Remote stubclass = UnicastRemoteObject.exportObject((java.rmi.Remote) listenerProxy, 0);	 
	 
		id  = cu.callMethodByReflection(controller, loader,"addTaskEventListener",
				new Class[] { taskEventListenerClass }, new Object[] { stubclass });	
		// The proxy is stored so a later removal can unexport it. If registration throws, the
		// proxy stays exported but is not recorded here.
		exportedListeners.put(id, (java.rmi.Remote) listenerProxy);
		
	  }
	  catch (CmsException e)
	  {
		ConnectionPlugin.traceMessage("addTaskListener(): "+ e.getMessage(), this.getClass().getName());
		throw e;			
	  }
	  catch (Throwable t)
	  {
		  t.printStackTrace();
		  throw new CmsException(t.getMessage());	
	  }
	  
	  ConnectionPlugin.traceMessage("addTaskListener(): Returns-"+id.toString(), this.getClass().getName());
	  return id;
	  
	}
		
	@Override
	protected void removeTaskListener(Object inID) throws CmsException
	{
	  ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-"+inID.toString(), this.getClass().getName());

	  try
	  {
	    // The controller deregisters first. Only if that call succeeds is the proxy looked up and
	    // unexported.
	    cu.callMethodByReflection(controller, loader,"removeTaskEventListener", inID);	  
	    java.rmi.Remote exported = exportedListeners.remove(inID);
	    // An identifier unknown to the map skips unexporting. Passing `true` forces unexport even
	    // while calls are in progress.
	    if (exported != null)
	      UnicastRemoteObject.unexportObject(exported, true);
	  }
	  catch (CmsException e)
	  {
		ConnectionPlugin.traceMessage("removeTaskListener(): "+ e.getMessage(), this.getClass().getName());
		throw e;			
	  }
	  catch (NoSuchObjectException e)
	  {
		// An already-unexported proxy is traced and ignored, so the method still completes
		// normally.
		ConnectionPlugin.traceMessage("removeTaskListener(): "+ e.getMessage(), this.getClass().getName());
	  }
	  
	  ConnectionPlugin.traceMessage("removeTaskListener(): Returns-", this.getClass().getName());
	}
	

	@Override
	public void showProjectConflicts(String inConnectionName, String fourpartname) throws CmsException
	{
		initializeController();
		Object tmp = null;

		try
		{	
			// The four-part name is resolved to a controlled object. A null result becomes a
			// `CmsException`.
			tmp = getControlledObjectFromFourPartName(fourpartname);
			
			if (tmp == null)
			{
			  ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			// The resolved object is passed as the project argument, typed as `projectClass`, with
			// the boolean flag set to false.
			Object theProject = null;
			theProject = tmp;
			
			//call controller.detectMembershipConflicts
		    cu.callMethodByReflection(controller, loader,"detectMembershipConflicts", new Class[] { projectClass, Boolean.TYPE }, new Object[] {theProject, Boolean.valueOf(false)});

		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showProjectHistory(): "+ e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		
	}
	
	@Override
	@Deprecated
	public Collection<List<String>> getPredecessors(String inConnectionName, String fourpartname,
			String[] attrList) throws CmsException
	{
	  initializeController();
	  
	  Object obj =  null;
	  try
	  {
		// Resolution failures are traced with the full exception text and rethrown before any
		// predecessor query runs.
		obj = getControlledObjectFromFourPartName(fourpartname);
	    if (obj == null)
	    {
		  ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name. Null ObjectWithAttributes object.", this.getClass().getName());
		  throw new CmsException("Failed to get object from fp name. Null ObjectWithAttributes object.");
	    }
	  }
	  catch (CmsException  e)
	  {
		ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name."+ e.toString(), this.getClass().getName());
		throw e; 
	  }

	  Object vo = obj;
	  List<?> results = null;
	  try
	  {
		  // The requested attribute names go along, so each returned predecessor carries them in
		  // its cached attributes.
		  results = (List<?>)cu.callMethodByReflection(vo, loader,"getPredecessors", 
				  new Class[]{clientSessionContextClass, Collection.class},
				  new Object[]{getClientSessionContext(), Arrays.asList(attrList)});
	  }
	  catch (CmsException e)
	  {
		ConnectionPlugin.traceMessage("getPredecessors(): "+ e.getMessage(), this.getClass().getName());
		throw e;			
	  }
	  
	  // Builds one inner list per predecessor, with values in `attrList` order. An attribute
	  // absent from the cache contributes "". For example, `attrList` {"status","modify_time"} on
	  // a predecessor with status "integrate" and no modify_time gives ["integrate", ""].
	  Collection<List<String>> list = new ArrayList<>();
	  List<String> attr = null;
	  for (int j = 0; j < results.size(); j++ )
	  {	
		Object curObj = results.get(j);
		
		// call curObj.getCachedAttributes()
		Map<?, ?> attributes = (Map<?, ?>)cu.callMethodByReflection(curObj, loader,"getCachedAttributes", noParams);
	    attr = new ArrayList<>();  //For each pred
	    for(String element : attrList )
		{ 
	      Object myAttribute = attributes.get(element);
	      String value = "";
	      if (myAttribute == null)
		    value = "";
	      else
	      {
		    String str = (String)cu.callMethodByReflection(myAttribute, loader,"getBaseType", noParams);
		    // Values are converted by base type. "time" values are formatted with the
		    // default-locale `SimpleDateFormat` pattern, and a null date gives "". "boolean" gives
		    // "TRUE" only for exactly "true" and "FALSE" otherwise. Any other type is returned as
		    // the raw String.
		    if (str.compareTo("time") == 0)
		    {
		      Date dt = (Date) cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
		      SimpleDateFormat fmt = new SimpleDateFormat();
		      if (dt != null)
		        value = fmt.format(dt);
		      else
			    value = "";
		    }
		    else if (str.compareTo("boolean") == 0)
		    {
		  	  String str2 = (String)cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
		      if (str2.compareTo("true") == 0)
		          value = "TRUE";
		      else
		          value = "FALSE";
		    }
		    else
		      value = (String)cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
	      }
	      attr.add(value);
		}
		list.add(attr);
	  }
 
	  return list;

	}
	
	
	@Override
	public List<CMSHistoryResource> getHistoryInfo(String inConnectionName, String path, IResource res) throws CmsException
	{	
	  ConnectionPlugin.traceMessage("getHistoryInfo(): ", this.getClass().getName());
	  initializeController();
	  
	  List<CMSHistoryResource> results = new ArrayList<>();
		
	  // These ten attributes are requested both when resolving the work-area path and when
	  // fetching history, so the cached attributes read below are present.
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
	  
	  // These attributes are enough to build the name/version/type/instance strings for tasks,
	  // predecessors and successors.
	  String[] fourPartNameAttrs = new String[4];
	  fourPartNameAttrs[0] = "name";
	  fourPartNameAttrs[1] = "version";
	  fourPartNameAttrs[2] = "type";
	  fourPartNameAttrs[3] = "instance";
          List<?> theHistory =  null;

	  try
	  {
		  // The work-area path is resolved without syncing, then unwrapped to its controlled
		  // object, whose history list drives the loop.
		  Object vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
		  Object vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
				  new Class[]{clientSessionContextClass, String.class, Collection.class},
				  new Object[]{getClientSessionContext(), path, Arrays.asList(attrList)});
		  Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		  //Call ObjectWithAttributes.getHistory()
		  theHistory = (List<?>) cu.callMethodByReflection(obj, loader,"getHistory",new Class[]{clientSessionContextClass, Collection.class}, new Object[]{getClientSessionContext(), Arrays.asList(attrList)});

	  }
	  catch (CmsException e )
	  {
		ConnectionPlugin.traceMessage("getHistoryInfo(): "+ e.getMessage(), this.getClass().getName());
		throw e;
	  }
	  
	  //Walk the history from the last entry to the first
	  for (int i = theHistory.size() - 1; i >= 0; i--)
	  {	  
	    // Walking from the last index to zero makes `results` the reverse of the order
	    // `getHistory` returned.
	    Object current = theHistory.get(i);
		
	    //Get the HistoryObject from the HistoryTransition
	    Object histObj = cu.callMethodByReflection(current, loader,"getHistoryObject", noParams);
	    
	    //call histObj.getCachedAttributes
	    Map<?, ?> attrs = (Map<?, ?>)cu.callMethodByReflection(histObj, loader,"getCachedAttributes", noParams);
		
	    //Use the cached attributes to create a CMSHistoryResource object
	    CMSHistoryResource el = new CMSHistoryResource(res);
	    // With no cached attributes the entry keeps only its resource, plus the task, predecessor,
	    // successor and connection fields set later.
	    if (attrs != null)
	    {
	      if (attrs.get("name") != null)
		    el.name = (String)cu.callMethodByReflection(attrs.get("name"), loader,"getValue", noParams);
	      if (attrs.get("version") != null)
		    el.version = (String)cu.callMethodByReflection(attrs.get("version"), loader,"getValue", noParams);
	      if (attrs.get("instance") != null)
	        el.instance = (String) cu.callMethodByReflection(attrs.get("instance"), loader,"getValue", noParams);
	      if (attrs.get("status") != null)
	        el.status = (String)cu.callMethodByReflection(attrs.get("status"), loader,"getValue", noParams);
	      if (attrs.get("owner") != null)
	        el.owner = (String)cu.callMethodByReflection(attrs.get("owner"), loader,"getValue", noParams);
	      if (attrs.get("release") != null)
	        el.release = (String)cu.callMethodByReflection(attrs.get("release"), loader,"getValue", noParams);
	      if (attrs.get("create_time") != null)
	      {
	        // Times use the same default-locale formatting as `getPredecessors`. A present
	        // attribute with a null date sets an empty string.
	        Date time = (Date)cu.callMethodByReflection(attrs.get("create_time"), loader,"getValue", noParams);
	        SimpleDateFormat fmt = new SimpleDateFormat();
	        String value = "";
	        if (time != null)
	           value = fmt.format(time);

	        el.dateCreated = value;
	      }

	      if (attrs.get("modify_time") != null)
	      {
	        Date time = (Date)cu.callMethodByReflection(attrs.get("modify_time"), loader,"getValue", noParams);
	        SimpleDateFormat fmt = new SimpleDateFormat();
	        String value = "";
	        if (time != null)
	           value = fmt.format(time);

	        el.dateModified = value;		  		
	      }

	      el.type = (String)cu.callMethodByReflection(attrs.get("type"), loader,"getValue", noParams);
	      if (attrs.get("comment")!= null)
		    el.comment = (String)cu.callMethodByReflection(attrs.get("comment"), loader,"getValue", noParams);
 
	    }

	    Object thisVersion = histObj;

	    List<?> assocTasks = null;
	    try
	    {
	    	//call thisVersion.getTasks
	    	assocTasks = (List<?>)cu.callMethodByReflection(thisVersion, loader,"getTasks", 
	    			new Class[]{clientSessionContextClass, Collection.class}, 
	    			new Object[]{getClientSessionContext(), Arrays.asList(fourPartNameAttrs)});

	    }
	    catch (CmsException e)
	    {
		  ConnectionPlugin.traceMessage("getHistoryInfo(): "+ e.getMessage(), this.getClass().getName());
		  throw e;			
	    }
		  
	    // Task ids are joined with ", " and no trailing separator. For example, tasks "12" and
	    // "15" give "12, 15". An empty list sets "".
	    if (assocTasks != null)
	    {
	      String assocTasksStr = "";
	      int j = 0;
	      for (j = 0; j < assocTasks.size(); j++ )
		  {
	        Object thisObj = assocTasks.get(j);
	        
	        Object thisTask = thisObj;
	        String thisTaskStr = "";
	        
	         try 
	         {
	        	 //call thisTask.getTaskId
	        	 thisTaskStr = (String)cu.callMethodByReflection(thisTask, loader,"getTaskId", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
	         }
	         catch (CmsException e)
	         {
    		   ConnectionPlugin.traceMessage("getHistoryInfo(): "+ e.getMessage(), this.getClass().getName());
    		   throw e;			
	         }
	          
	         // The last index gets no separator, which is why the loop tracks `j` against the list
	         // size.
	         if (j == assocTasks.size() - 1)
		        assocTasksStr += thisTaskStr;
	         else
		        assocTasksStr += thisTaskStr + ", ";
		   }
		   el.task = assocTasksStr;
	    }


	    //call current.getPredecessors
	    ArrayList<String> preds = new ArrayList<String>();
	    // Predecessors come from the history transition, and each is queried for only the four
	    // name attributes.
	    List<?> predecessors = (List<?>)cu.callMethodByReflection(current, loader,"getPredecessors", noParams);
	    for (int j = 0; j < predecessors.size(); j++)
	    {
	      Object thisPred = predecessors.get(j);
	      Map<?, ?> thisPredAttrs = null;
	      try 
	      {
		    //getAttributes(ClientSessionContext context, Collection listOfAttributes)
	    	thisPredAttrs = (Map<?, ?>)cu.callMethodByReflection(thisPred, loader,"getAttributes", 
	    			new Class[]{clientSessionContextClass, Collection.class}, 
	    			new Object[]{getClientSessionContext(), Arrays.asList(fourPartNameAttrs)});
	      }
	      catch (CmsException e)
	      {
		    ConnectionPlugin.traceMessage("getHistoryInfo(): "+ e.getMessage(), this.getClass().getName());
		    throw e;			
	      }
		  
	      // Missing attributes abort the whole history call rather than skipping this predecessor.
	      if (thisPredAttrs == null)
	        throw new CmsException("Cannot get attributes for predecessor");
	      String temp = "";
	      // Each part is trimmed and joined as name + version delimiter + version + ":" + type +
	      // ":" + instance. For example, "foo.c", delimiter "-", "3", "csrc", "1" gives
	      // "foo.c-3:csrc:1".
	      temp = (String)cu.callMethodByReflection( thisPredAttrs.get("name"), loader,"getValue", noParams);
	      temp = temp.trim();
	      String fourPartName = temp;
	      temp = getVersionDelim();
	      temp = temp.trim();
	      fourPartName += temp;
	      temp = (String)cu.callMethodByReflection( thisPredAttrs.get("version"), loader,"getValue", noParams);
	      temp = temp.trim();
	      fourPartName += temp;
	      temp = (String)cu.callMethodByReflection( thisPredAttrs.get("type"), loader,"getValue", noParams);
	      temp = temp.trim();
	      fourPartName += ":" + temp;
	      temp = (String)cu.callMethodByReflection( thisPredAttrs.get("instance"), loader,"getValue", noParams);
	      temp = temp.trim();
	      fourPartName += ":" + temp;
	      preds.add(fourPartName);
	    }
	    el.setPredecessor(preds);
      
	    //call current.getSuccessors
	    ArrayList<String> succs = new ArrayList<String>();
	    // Successors are handled the same way as predecessors and produce identically formatted
	    // four-part names.
	    List<?> successors = (List<?>)cu.callMethodByReflection(current, loader,"getSuccessors", noParams);
	    for (int j = 0; j < successors.size(); j++)
	    {
	      Object thisSucc = successors.get(j);
	      Map<?, ?> thisSuccAttrs = null;
		  try
		  {
			//getAttributes(ClientSessionContext context, Collection listOfAttributes)
			thisSuccAttrs = (Map<?, ?>)cu.callMethodByReflection(thisSucc, loader,"getAttributes",
					new Class[]{clientSessionContextClass, Collection.class},
					new Object[]{getClientSessionContext(), Arrays.asList(fourPartNameAttrs)});
		  }
		  catch (CmsException e)
		  {
			ConnectionPlugin.traceMessage("getHistoryInfo(): "+ e.getMessage(), this.getClass().getName());
			throw e;			
		  }
		  
	      if (thisSuccAttrs == null)
	       throw new CmsException("Cannot get attributes for successor");
	       String temp = "";
	       temp = (String)cu.callMethodByReflection( thisSuccAttrs.get("name"), loader,"getValue", noParams);
	       temp = temp.trim();
	       String fourPartName = temp;
	       temp = getVersionDelim();
	       temp = temp.trim();
	       fourPartName += temp;
	       temp = (String)cu.callMethodByReflection( thisSuccAttrs.get("version"), loader,"getValue", noParams);
	       temp = temp.trim();
	       fourPartName += temp;
	       temp = (String)cu.callMethodByReflection( thisSuccAttrs.get("type"), loader,"getValue", noParams);
	       temp = temp.trim();
	       fourPartName += ":" + temp;
	       temp = (String)cu.callMethodByReflection( thisSuccAttrs.get("instance"), loader,"getValue", noParams);
	       temp = temp.trim();
	       fourPartName += ":" + temp;
	       succs.add(fourPartName);
	    }
	    el.setSuccessor(succs);

	    // Every entry records the caller's connection name so results can be traced back to their
	    // connection.
	    el.connectionName = inConnectionName;
	    results.add(el);
       }

       return results;
	  
	}
	
	@Override
	@Deprecated
	public String[] objectQueryFormatted(String qString, String format) throws CmsException
	{
      ConnectionPlugin.traceMessage("objectQueryFormatted(): Query String-"+qString+", Format-"+format, this.getClass().getName());
      initializeController();

	  String[] results = null;
		
	  try
	  {
		 // VersionedObjectUtils versionedObjectUtils() 
		 Object voUtils = cu.callMethodByReflection(getCmRoot(), loader,"versionedObjectUtils", noParams);
		 // The formatted query result array is returned as given, which may be null, with no
		 // conversion here.
		 results = (String[]) cu.callMethodByReflection(voUtils, loader,"queryObjectsFormatted",
				 new Class[] {clientSessionContextClass, String.class, String.class},
				 new Object[] {getClientSessionContext(), qString, format});
	  }
	  catch (CmsException e)
	  {
			ConnectionPlugin.traceMessage("objectQueryFormatted(): "+ e.toString(), this.getClass().getName());
			throw e;
	  }

	  return results;
	}
	
     
	@Override
	public boolean isSupportForChangeRequestsPresent() throws CmsException
	{  
	   initializeController();
		
	   boolean isSupportForChangeRequestsPresent = false;
	   
	   try
	   {
		 //controller.isSupportForChangeRequestsPresent
	     isSupportForChangeRequestsPresent = ((Boolean)cu.callMethodByReflection(controller, loader,"isSupportForChangeRequestsPresent", noParams)).booleanValue();
	   }
	   catch (CmsException e)
	   {
		 ConnectionPlugin.traceMessage("isSupportForChangeRequestsPresent(): "+ e.toString(), this.getClass().getName());
		 throw e;
	   }

	   // On failure the exception is rethrown, so the false initialiser is never returned as a
	   // fallback.
	   return isSupportForChangeRequestsPresent;
    }

    /*Get Environment variables */
    static public Properties getEnvVars() throws IOException {
        // Runs a shell command that prints the environment and parses its standard output into
        // `Properties`.
        Process p = null;
        Properties envVars = new Properties();
        Runtime r = Runtime.getRuntime();
        // Windows lists variables with "cmd.exe /c set". Other systems use "env". Both print
        // NAME=value lines.
        if (Environment.isWindowsOS()) {
            p = r.exec("cmd.exe /c set");
        }
        else {
            p = r.exec("env");
        }
        BufferedReader br = new BufferedReader(
            new InputStreamReader(p.getInputStream()));
        try {
        String line;
        while ( (line = br.readLine()) != null) {
            // Splitting at the first '=' lets values contain '='. For example, "OPTS=a=b" gives
            // key "OPTS" and value "a=b".
            int idx = line.indexOf('=');
            // continuation lines of multi-line values carry no '='
            if (idx < 0) {
                continue;
            }
            String key = line.substring(0, idx);
            String value = line.substring(idx+1);
            // If a key appears twice, the later line overwrites the earlier value.
            envVars.setProperty(key, value);
        }
        } finally {
            // Closing the reader and destroying the process in `finally` releases both, even when
            // reading throws an `IOException`.
            br.close();
            p.destroy();
        }
		return envVars;
    }
}
