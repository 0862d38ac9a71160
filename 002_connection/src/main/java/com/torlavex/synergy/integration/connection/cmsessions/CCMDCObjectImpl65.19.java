package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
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
 * Adapter that drives the CM session objects only through reflection, using the session's class
 * loader. Every public operation logs in first when no controller is held yet.
 */
public class CCMDCObjectImpl65
implements CCMDCObject {
	/**
	 * A null controller means no login has happened yet; each operation checks it and calls
	 * login() before doing anything else.
	 */
	Object controller = null;
	Object sessionContext = null;
	/**
	 * Only one listener identifier is kept; each addTaskListener call overwrites it, and
	 * removeTaskListener passes this field to the controller.
	 */
	Object id = null;

	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = {};
	private Class<?> projectClass;
	private Class<?> taskEventListenerClass;


	public String getDBID() throws CmsException,BlankPasswordException {

		ConnectionPlugin.traceMessage("getDBID(): ",getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}
		


		Object dbutil= null;
		String dbid = "";		
		try {			
			dbutil = cu.callMethodByReflection(this.getCmRootImpl(), loader, "dcmUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object",getClass().getName());
				throw new CmsException ("Cannot perform the operation. Null DcmDatabaseUtils object");
			}
			dbid = (String) cu.callMethodByReflection(dbutil, loader, "getLocalDcmDatabaseId", this.sessionContext);
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("getDBID(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		
			ConnectionPlugin.traceMessage("getDBID(): Returns-"+dbid,getClass().getName());
			
			// A missing database id is reported as an empty string, never as null.
			if (dbid == null)
				return "";
			else
				return dbid;
	}	
	
	private Object addTaskListener (CMDevClientTaskListener listener) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("addTaskListener(): Listener-"+listener.toString(),getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		
		try {
			// The proxy implements both the listener interface loaded from the session's class
			// loader and Remote. Every call on it goes to the given listener as the invocation
			// handler.
			Object listenerProxy = Proxy.newProxyInstance(loader,
					new Class[]{taskEventListenerClass, Remote.class},
					listener);

			// Port 0 lets the RMI runtime pick the port. The exported stub is what the controller
			// receives, so events reach the listener as remote calls.
			Remote stubclass = UnicastRemoteObject.exportObject ((Remote) listenerProxy, 0);
			
			this.id = cu.callMethodByReflection(controller, loader, "addTaskEventListener",
					new Class[]{taskEventListenerClass},new Object[]{stubclass});
			
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("addTaskListener(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		catch(Throwable t) {
			t.printStackTrace();
			throw(new CmsException(t.getMessage()));
		}
		
			ConnectionPlugin.traceMessage("addTaskListener(): Returns-"+this.id.toString(),getClass().getName());
		
			return this.id;
	}
	

	/**
	 * Unregisters using the identifier stored in this.id, so it removes whichever listener was
	 * registered most recently.
	 */
	private void removeTaskListener (Object inID) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-"+this.id.toString(),getClass().getName());

		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		
		try {
			cu.callMethodByReflection(controller, loader, "removeTaskEventListener",this.id);
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("removeTaskListener(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		
			ConnectionPlugin.traceMessage("removeTaskListener(): Returns-",getClass().getName());
			
	}	

	
	public void showProjectConflicts(String inConnectionName,String fourpartname) throws CmsException,BlankPasswordException {
		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		Object tmp = null;
		try {	
			tmp = getControlledObjectFromFourPartName(fourpartname);
			if (tmp == null) {
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException ("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			
			Object theProject = null; 

			theProject = cu.callMethodByReflection(tmp, loader, "getControlledObject", noParams);
			
			// An object that resolves to no project is ignored without error, and no conflict
			// detection runs.
			if (theProject == null) 
				return;

			cu.callMethodByReflection(this.controller, loader, "detectMembershipConflicts",
					new Class[]{projectClass, boolean.class},
					new Object[]{theProject,Boolean.valueOf(false)});
			
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showProjectHistory(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
	}

	/**
	 * Returns one row per predecessor of the object. Each row holds one string per entry of
	 * attrList, in the same order. Attributes the predecessor lacks become "".
	 */
	public ArrayList getPredecessors(String inConnectionName,String fourpartname,String[] attrList) throws CmsException, BlankPasswordException{
		
		if (this.controller == null) 
		{
			try 
			{
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		Object obj = null;

		 try 
		 {
			 obj = getControlledObjectFromFourPartName(fourpartname);
			if (obj == null)
			{
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name. Null ObjectWithAttributes object.",getClass().getName());
				throw(new CmsException ("Failed to get object from fp name. Null ObjectWithAttributes object."));
			}

		}
		 catch (BlankPasswordException e) 
		{
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name."+e.toString(),getClass().getName());
			throw(e);
		}
		 catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from fp name."+e.toString(),getClass().getName());
			throw(e);
		}

		 

		Object vo = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
	
		
		List results = null;
		
		try {
			
			results = (List) cu.callMethodByReflection(vo, loader, "getPredecessors",
					new Class[]{this.sessionContext.getClass(),Collection.class},
					new Object[]{this.sessionContext,Arrays.asList(attrList)});	
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(),getClass().getName());
			throw(e);
		}
		

		
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		
		for (int j=0;j<results.size();j++)
		{
			Object curObj = results.get(j);

			//building from stored attribute values

			Map attributes = (Map) cu.callMethodByReflection(curObj, loader, "getAttributes", noParams);		
			Object myAttribute = null;

			ArrayList<String> attr = new ArrayList<String>();
			for (int i=0;i<attrList.length;i++)
			{
				myAttribute = attributes.get(attrList[i]);
				String value = "";

				if(myAttribute != null)
				{
					String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
					// Time attributes are formatted with the default SimpleDateFormat pattern, and
					// a null date gives "". Boolean attributes become "TRUE" only for the exact
					// value "true", and "FALSE" for anything else.
					if(str.compareTo("time") == 0)
					{
						Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();

						if(dt != null)
							value = fmt.format(dt);
						else
							value = "";
					}
					else if(str.compareTo("boolean") == 0)
					{
						String str2 = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);

						if(str2.compareTo("true") == 0)
							value = "TRUE";
						else
							value = "FALSE";
					}
					else 
					{
						value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
					}

				}
				
				attr.add(value);
				
			}
			list.add(attr);
		}
		return list;

		
		
	}

	/**
	 * Builds one CMSHistoryResource per history entry for the object at the given work-area path.
	 * The list comes back in the reverse of the order returned by getHistory.
	 */
	public ArrayList getHistoryInfo(String inConnectionName,String path,IResource res) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getHistoryInfo(): ",getClass().getName());

		if (this.controller == null) 
		{
			try 
			{
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

		ArrayList<CMSHistoryResource>results = new ArrayList<CMSHistoryResource>();


		// The ten attributes requested for the object and for its history. The fields filled below
		// read them by these exact names.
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

		
		
		// Only these four attributes are fetched for related tasks and versions. They are all that
		// a four-part name needs.
		String[] fourPartNameAttrs = new String[4];
		fourPartNameAttrs[0] = "name";
		fourPartNameAttrs[1] = "version";
		fourPartNameAttrs[2] = "type";
		fourPartNameAttrs[3] = "instance";

		List theHistory = null;

		
		try {

			Object vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader, "versionedFileUtils", noParams);
			Object vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
					new Class[]{this.sessionContext.getClass(),String.class,Collection.class},
					new Object[]{this.sessionContext,path,Arrays.asList(attrList)});
			Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			theHistory = (List) cu.callMethodByReflection(obj, loader, "getHistory",
					new Class[]{this.sessionContext.getClass(),Collection.class},
					new Object[]{this.sessionContext,Arrays.asList(attrList)});
			
			
		}
		catch(CmsException e) 
		{
			ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
			throw(e);
		}

		// walk the history from the last entry to the first

		for (int i=theHistory.size()-1; i>=0;i--)
		{
			Object current = theHistory.get(i);
			Object histObj = cu.callMethodByReflection(current, loader, "getHistoryObjectWithAttributes", noParams);
			Map attrs = (Map) cu.callMethodByReflection(histObj, loader, "getAttributes", noParams);

			CMSHistoryResource el = new CMSHistoryResource(res);

			if (attrs != null)
			{
				if (attrs.get("name") != null) 
					el.name = (String) cu.callMethodByReflection(attrs.get("name"), loader, "getValue", noParams); 
				if (attrs.get("version") != null) 
					el.version = (String) cu.callMethodByReflection(attrs.get("version"),loader,"getValue",noParams);
				if (attrs.get("instance") != null) 
					el.instance = (String) cu.callMethodByReflection(attrs.get("instance"),loader,"getValue",noParams);
				if (attrs.get("status") != null) 
					el.status = (String) cu.callMethodByReflection(attrs.get("status"), loader, "getValue",noParams);
				if (attrs.get("owner") != null) 
					el.owner = (String) cu.callMethodByReflection(attrs.get("owner"), loader, "getValue",noParams);
				if (attrs.get("release") != null) 
					el.release = (String) cu.callMethodByReflection(attrs.get("release"), loader, "getValue",noParams);
				// Dates use SimpleDateFormat's default pattern for the default locale. A null
				// value is stored as "".
				if (attrs.get("create_time") != null) {
					Date createTime = (Date) cu.callMethodByReflection(attrs.get("create_time"), loader, "getValue",noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";

					if(createTime != null)
						value = fmt.format(createTime);

					el.dateCreated = value;
				}
				if (attrs.get("modify_time") != null)	{
					Date modifyTime = (Date)cu.callMethodByReflection(attrs.get("modify_time"),loader,"getValue",noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					String value = "";
					if (modifyTime != null) {
						value = fmt.format(modifyTime);
					}
					el.dateModified = value;
				}
				el.type = (String) cu.callMethodByReflection(attrs.get("type"), loader, "getValue",noParams); 
				if (attrs.get("comment") != null) 
					el.comment = (String) cu.callMethodByReflection(attrs.get("comment"), loader, "getValue",noParams);
			}

			Object thisVersion = cu.callMethodByReflection(histObj, loader, "getControlledObject", noParams); 
			List assocTasks = null;

			try {
				assocTasks = (List) cu.callMethodByReflection(thisVersion, loader, "getTasks",
						new Class[]{this.sessionContext.getClass(), Collection.class},
						new Object[]{this.sessionContext, Arrays.asList(fourPartNameAttrs)});
			}
			catch(CmsException e) {
				ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
				throw(e);
			}

			// Task ids are joined with ", " and no trailing separator, e.g. ids "12" and "15" give
			// "12, 15". A null task list leaves el.task unset, while an empty list sets it to "".
			if (assocTasks != null) {
				String assocTasksStr = "";
				int j = 0;
				for (j = 0; j < assocTasks.size(); j++) {
					Object thisObj = assocTasks.get(j);
					Object thisTask = cu.callMethodByReflection(thisObj, loader, "getControlledObject", noParams);
					String thisTaskStr = "";
					try {
						thisTaskStr = (String) cu.callMethodByReflection(thisTask, loader, "getTaskId",this.sessionContext);
					}
					catch(CmsException e) {
						ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
						throw(e);
					}

					if (j == assocTasks.size() - 1)
						assocTasksStr += thisTaskStr;
					else
						assocTasksStr += thisTaskStr + ", ";
				}
				el.task = assocTasksStr;
			}

			// grab each of the predecessors

			String temp = "";
			String fourPartName = "";

			ArrayList<String>preds = new ArrayList<String>();
			List predecessors = (List) cu.callMethodByReflection(current, loader, "getPredecessors", noParams);

			for (int j = 0; j<predecessors.size();j++) {
				
				Object thisPred = predecessors.get(j);
				Map thisPredAttrs = null;

				try {
					// The declared parameter type here is the superclass of the session context's
					// class, not the class itself as in the other calls.
					thisPredAttrs = (Map) cu.callMethodByReflection(thisPred, loader, "getAttributes",
							new Class[]{this.sessionContext.getClass().getSuperclass(),Collection.class},
							new Object[]{this.sessionContext,Arrays.asList(fourPartNameAttrs)});
				}
				catch(CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
					throw(e);
				}

				
				// A predecessor without attributes aborts the whole history call instead of being
				// skipped.
				if (thisPredAttrs == null) {
					throw(new CmsException("Cannot get attributes for predecessor"));
				} else {
					// Assembles name + trimmed version delimiter + version + ":" + type + ":" +
					// instance. For example, "foo.c", "-", "2", "csrc" and "1" give
					// "foo.c-2:csrc:1". Each part is trimmed.
					temp = "";

					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("name"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName = temp;

					temp = this.getVersionDelim();
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("version"), loader, "getValue", noParams);
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("type"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName += ":" + temp;
		
					temp = (String) cu.callMethodByReflection(thisPredAttrs.get("instance"), loader, "getValue", noParams);
					temp = temp.trim();
					fourPartName += ":" + temp;

					preds.add(fourPartName);
					
				}
			}

			el.setPredecessor(preds);

			// grab each of the successors
			ArrayList<String> succs = new ArrayList<String>();
			List successors = (List) cu.callMethodByReflection(current, loader, "getSuccessors", noParams);

			for (int j = 0;j<successors.size();j++) {
				Object thisSucc = successors.get(j);

				Map thisSuccAttrs = null;
				try {
					thisSuccAttrs = (Map) cu.callMethodByReflection(thisSucc, loader, "getAttributes",
							new Class[]{this.sessionContext.getClass().getSuperclass(),Collection.class},
							new Object[]{this.sessionContext,Arrays.asList(fourPartNameAttrs)});
				}
				catch(CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): "+e.getMessage(),getClass().getName());
					throw(e);
				}

				// Same rule as for predecessors: one successor without attributes fails the whole
				// call.
				if (thisSuccAttrs == null) {
					throw(new CmsException("Cannot get attributes for successor"));
				} else {
					temp = ""; 
					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("name"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName = temp;

					temp = this.getVersionDelim();
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("version"), loader, "getValue", noParams);
					temp = temp.trim();
					fourPartName += temp;

					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("type"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName += ":" + temp;

		
					temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("instance"), loader, "getValue", noParams); 
					temp = temp.trim();
					fourPartName += ":" + temp;

					succs.add(fourPartName);
				}
			}
			el.setSuccessor(succs);

			el.connectionName = inConnectionName;
            		   
			results.add(el);
		}
		
		
		return results;
	
	}

	/**
	 * Runs the query through the versioned-object utilities and returns the formatted rows as the
	 * server produced them.
	 */
	public String[] objectQueryFormatted(String qString, String format) throws CmsException,BlankPasswordException {
		String[] results = null;
		ConnectionPlugin.traceMessage("objectQueryFormatted(): Query String-"+qString+", Format-"+format,getClass().getName());
		
		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}


		try 
		{	
			Object voUtils = cu.callMethodByReflection(this.getCmRootImpl(), loader, "versionedObjectUtils", noParams);
			
			results = (String[]) cu.callMethodByReflection(voUtils, loader, "queryObjectsFormatted",
					this.sessionContext,qString,format);
		}
		catch(CmsException e) 
		{
			ConnectionPlugin.traceMessage("objectQueryFormatted(): "+e.toString(),getClass().getName());
			throw(e);
		}
		
		
		
		return results;
	}




	/**
	 * Asks the controller whether change request support is present, logging in first when needed.
	 */
	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException 
	{
		if (this.controller == null) {
			try {
				this.login();
			}
			catch(CmsException e)
			{
				throw(e);
			}
			catch(BlankPasswordException e)
			{
				throw(e);
			}
		}

				
		try 
		{	
			
			return (Boolean) cu.callMethodByReflection(this.controller, loader, "isSupportForChangeRequestsPresent", noParams);
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("isSupportForChangeRequestsPresent(): "+e.toString(),getClass().getName());
			throw(e);
		}
	}
	

	/**
	 * Reads the process environment by running the platform's listing command ("cmd.exe /c set" on
	 * Windows, "env" elsewhere) and parsing KEY=VALUE lines.
	 */
	public static Properties getEnvVars() throws Throwable {

	        Process p = null;

	        Properties envVars = new Properties();

	        Runtime r = Runtime.getRuntime();

	        String OS = System.getProperty("os.name").toLowerCase();

	        if (OS.indexOf("windows") > -1) {

	            p = r.exec("cmd.exe /c set");

	        } else {

	            p = r.exec("env");

	        }

	        BufferedReader br = new BufferedReader(

	                new InputStreamReader(p.getInputStream()));

	        String line;

	        while ((line = br.readLine()) != null) {

	            // Splits at the first '=' only, so "A=x=y" yields key "A" and value "x=y".
	            int idx = line.indexOf('=');

	            // continuation lines of multi-line values have no '='
	            if (idx < 0) {
	                continue;
	            }

	            String key = line.substring(0, idx);

	            String value = line.substring(idx + 1);

	            envVars.setProperty(key, value);

	        }

	        return envVars;

}
}
