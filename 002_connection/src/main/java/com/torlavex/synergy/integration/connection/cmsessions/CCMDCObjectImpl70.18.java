package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Drives the CM client API entirely through reflection on objects loaded by loader. A null
 * controller means no session has been opened yet.
 */
public class CCMDCObjectImpl70 implements CCMDCObject
{
  private final ConnectionUtils cu;
  private final ClassLoader loader;
  private final Object[] noParams = new Object[0];
  /**
   * Set by login(). Checked before every operation.
   */
  Object controller = null;
  /**
   * Listener identifier from the last addTaskListener call. It is null until then.
   */
  Object id = null;
  private Class<?> taskClass;
  private Class<?> versionedObjectClass;
  private Class<?> taskEventListenerClass;
  
  /**
   * Resolves a four-part name to its work area path. Returns "" when the object is not found or is
   * not used in any project.
   */
  public String getWAPathFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): FP Name-"+fourpartname, getClass().getName());
	  // Lazy login: every public operation logs in first while no controller exists, and passes
	  // login failures straight to the caller.
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }

	  String objectpath ="";
	  Object vObj = null;
	  List lst = null;
	  try{
	      vObj = getControlledObjectFromFourPartName(fourpartname);
	      if(vObj!=null){
	          ArrayList<String> list = new ArrayList<String>();
	          list.add("name");
	    	  // The parameter type comes from the runtime class of the session context, so the
	    	  // lookup depends on that exact class.
	    	  lst = (List)cu.callMethodByReflection(vObj, loader, "findUseInProjects", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), list});
	          // Only an object used in at least one project has a work area path. Otherwise the
	          // result is "".
	          if(lst!=null && lst.size()>=1){
	    		  objectpath = (String)cu.callMethodByReflection(vObj, loader, "getWorkAreaPath", getClientSessionContext());
	          } else {
	        	objectpath = "";
	          }
	      }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-"+objectpath, getClass().getName());
	  return objectpath;
  }

  /**
   * Resolves a four-part name and undoes its checkout at the work area path. If the object is used
   * in no project, it is deleted instead. The path is returned only in the undo case; otherwise
   * the result is "".
   */
  public String undoCheckoutFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): FP Name-"+fourpartname, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }

	  String objectpath ="";
	  Object vObj = null;
	  List lst = null;
	  try{
	      vObj = getControlledObjectFromFourPartName(fourpartname);
	      if(vObj!=null){
	          ArrayList<String> list = new ArrayList<String>();
	          list.add("name");
	    	  lst = (List)cu.callMethodByReflection(vObj, loader, "findUseInProjects", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), list});
	          if(lst!=null && lst.size()>=1){
	    		  objectpath = (String)cu.callMethodByReflection(vObj, loader, "getWorkAreaPath", getClientSessionContext());
			      // Requires at least two characters, so an empty or single-character path skips
			      // the undo.
			      if(objectpath!=null && objectpath.length()>1){
		    		  cu.callMethodByReflection(controller, loader, "undoCheckOut", new Class[]{String.class, taskClass}, new Object[]{objectpath, getCurrentTask()});
			      }
	          } else {
	    		  // An object used in no project has no work area path to undo at, so it is
	    		  // removed outright.
	    		  cu.callMethodByReflection(vObj, loader, "delete", getClientSessionContext());
	          }
	      }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): Returns-", getClass().getName());
	  return objectpath;
  }
	  
  public void undoCheckout(String path) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("undoCheckout(): Path-"+path, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  String[] objAttrs = new String[1];
	  objAttrs[0] = "name";
	  try{
	      cu.callMethodByReflection(controller, loader, "undoCheckOut", new Class[]{String.class, taskClass}, new Object[]{path, getCurrentTask()});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("undoCheckout(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("undoCheckout(): Returns-", getClass().getName());
  }
  
  /**
   * True only when the object at the path has at least one predecessor. A null predecessor list
   * counts as none. A null at any lookup stage raises CmsException instead of returning false.
   */
  public boolean hasPredecessor(String path) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("hasPredecessor(): Path-"+path, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  Object vfu = null;
	  Object vobj = null;
	  List cobattr = null;
	  Object vloc = null;
	  String[] stratr = new String[1];
	  stratr[0] = "name";
	  String[] attr = new String[1];
	  attr[0] = "name";
	  
	  try{
		  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu==null) {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
		  }
		  
		  // Uses the NoSync lookup, while useVersion uses getObjectsFromWorkAreaPath.
		  vloc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), path, Arrays.asList(stratr)});
		  if(vloc==null) {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
		  }
		  
		  vobj = cu.callMethodByReflection(vloc, loader, "getControlledObject", noParams);
		  if(vobj==null) {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObject object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObject object");
		  }
		  
		  cobattr = (List)cu.callMethodByReflection(vobj, loader, "getPredecessors", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), Arrays.asList(attr)});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("hasPredecessor(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  if(cobattr!=null){
		  if(cobattr.size()>0)
		  {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true", getClass().getName());
			  return true;
		  } else {
			  ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", getClass().getName());
			  return false;
		  }
	  } else {
		  ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", getClass().getName());
		  return false;
	  }
  }
  
  /**
   * Switches the path to its recommended version. Returns a message such as "Replacing src/a.c
   * with version 3". If no version is recommended, the lookup's own empty or null result is
   * returned unchanged.
   */
  public String useRecommended(String path) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("useRecommended(): Path-"+path, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  String str = "";

	  try{
		  str = getRecommendedVersion(path);
		  if(str!=null && str.length()>0)
		  {
			  // The version is applied before the message is built, so a failure here leaves no
			  // message.
			  useVersion(path, str);
			  str = ("Replacing " + path + " with version " + str);
		  } 
	  } catch(CmsException e){
		  throw e;
	  } catch(BlankPasswordException e){
		  throw e;
	  }
	  
	  ConnectionPlugin.traceMessage("useRecommended(): Returns-"+str, getClass().getName());
	  return str;
  }
  
  /**
   * Resolves the path to its location, then replaces the object within the project taken from that
   * location with the given version.
   */
  public void useVersion(String path, String version) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("useVersion(): Path-"+path+"' Version-"+version, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  Object vfu = null;
	  Object vObjLoc = null;
	  Object obj = null;
	  Object proj = null;
	  
	  
	  try{
		  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu==null) {
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedFileUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
		  }
		  
		  String[] objAttrs = new String[1];
		  objAttrs[0] = "name";
		  
		  vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), path, Arrays.asList(objAttrs)});
		  if(vObjLoc==null){
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObjectLocation object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
		  }
		  
		  obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
		  if(obj==null) {
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObject object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null VersionedObject object");
		  }
		  
		  proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
		  if(proj==null){
			  ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null Project object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null Project object");
		  }
	  
		  cu.callMethodByReflection(proj, loader, "useVersion", new Class[]{getClientSessionContext().getClass(), versionedObjectClass, String.class}, new Object[]{getClientSessionContext(), obj, version});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("useVersion(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  ConnectionPlugin.traceMessage("useVersion(): Returns-", getClass().getName());
  }
  
  /**
   * Identifies the project from the four parts of its name and sets its purpose, optionally on
   * subprojects too. Returns true on success; every failure is an exception.
   */
  public boolean modifyProjectPurpose(String newpurpose, String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("modifyProjectPurpose(): New Purpose-"+newpurpose+"' Project FP Name-"+projectFourPartName, getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	 
	  String name = "";
	  String version = "";
	  String type = "";
	  String instance= "";
	  Object gen = null;
	  Object obj = null;
	  Object cobj = null;
	  Object prj = null;
	  
	  try
	  {
		  name = getName(projectFourPartName);
		  version = getVersion(projectFourPartName);
		  type = getCVType(projectFourPartName);
		  instance = getInstance(projectFourPartName);
	  }
	  catch (BlankPasswordException e)
	  {
		  throw e;
	  } catch(CmsException e){
		  throw e;
	  }

	  try{
		  gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		  if (gen == null){
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object");
		  }
		  
		  // identify is looked up with the superclass of the session context's runtime class as
		  // its first parameter type, unlike the other calls here. Changing this changes which
		  // signature is sought. The null last argument means no extra attributes are requested.
		  obj = cu.callMethodByReflection(gen, loader, "identify", new Class[]{getClientSessionContext().getClass().getSuperclass(), String.class, String.class, String.class, String.class, Collection.class}, new Object[]{getClientSessionContext(), name, type, version, instance, null});
		  if(obj==null) {
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
		  }

		  cobj = obj;
		  if(cobj==null){
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObject object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null ControlledObject object");
		  }
		  
		  prj = cobj;
		  if(prj==null) {
			  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null Project object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null Project object");
		  }
	  
		  // The boolean is boxed for the reflective call, while the declared parameter type stays
		  // the primitive boolean.php
		  cu.callMethodByReflection(prj, loader, "setPurpose", new Class[]{getClientSessionContext().getClass(), String.class, boolean.class}, new Object[]{getClientSessionContext(), newpurpose, Boolean.valueOf(subprojects)});
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("modifyProjectPurpose(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true", getClass().getName());
	  return true;
  }
  
  /**
   * Returns the DCM delimiter, or "" when DCM is not configured or no delimiter is set.
   */
  public String getDcmDelimiter() throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("getDcmDelimiter(): ", getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  Object dbutil =null;
	  String dcmdelim = "";
	  
	  try{
		  dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "dcmUtils", noParams);
		  if(dbutil==null) {
			  ConnectionPlugin.traceMessage("getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
		  }
		  
		  // The reflective result is unboxed into a primitive boolean.
		  boolean dcmIsConfigured = (Boolean)cu.callMethodByReflection(dbutil, loader, "isDcmConfigured", getClientSessionContext());
		  if(dcmIsConfigured) {
			  dcmdelim = (String)cu.callMethodByReflection(dbutil, loader, "getDelimiter", getClientSessionContext());
		  }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("getDcmDelimiter(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  
	  if(dcmdelim==null) 
		  dcmdelim = "";
	  ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-"+dcmdelim, getClass().getName());
	  return dcmdelim;
  }
  
  /**
   * Runs the command with the user's home directory as the working directory. The result is
   * returned as the command produced it.
   */
  public String runCommand(String command) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("runCommand(): ", getClass().getName());
	  String result = "";
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  String curDir = System.getProperty("user.home");
	  
	  try{
		  Object dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
		  result = (String)cu.callMethodByReflection(dbutil, loader, "executeCommand", getClientSessionContext(), curDir, command);
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("runCommand(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("runCommand(): returns-"+result, getClass().getName());
	  return result;
  }
  
  /**
   * Returns the local DCM database id, or "" when DCM is not configured or no id is returned. The
   * trace may still show null, because the null-to-"" step runs after it.
   */
  public String getDBID() throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("getDBID(): ", getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  Object dbutil =null;
	  String dbid = "";
	  
	  try{
		  dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "dcmUtils", noParams);
		  if(dbutil==null) {
			  ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object", getClass().getName());
			  throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
		  }
		  
		  boolean dcmIsConfigured = (Boolean)cu.callMethodByReflection(dbutil, loader, "isDcmConfigured", getClientSessionContext());
		  if(dcmIsConfigured) {
			  Object dbInfo = cu.callMethodByReflection(dbutil, loader, "getLocalDcmDatabaseInformation", getClientSessionContext());
			  dbid = (String)cu.callMethodByReflection(dbInfo, loader, "getDatabaseId", noParams);
		  }
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("getDBID(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("getDBID(): Returns-"+dbid, getClass().getName());
	  if(dbid==null){
		  dbid = "";
	  }
	  return dbid;
  }
  
  private Object addTaskListener(CMDevClientTaskListener listener) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("addTaskListener(): Listener-"+listener.toString(), getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  try{
		  // The listener becomes a dynamic proxy implementing the client's task-listener interface
		  // plus Remote, so it can be exported over RMI. Proxy requires both interfaces to be
		  // visible from loader, which is why the plugin's loader is passed rather than this
		  // class's own.
		  Object listenerProxy = Proxy.newProxyInstance(loader,  new Class[] { taskEventListenerClass, Remote.class }, listener);
		  // Port 0 lets RMI pick any free port. The exported stub, not the proxy itself, is what
		  // gets registered with the controller.
		  Remote stubclass = UnicastRemoteObject.exportObject((Remote) listenerProxy, 0);
		  // The returned identifier is kept in the id field, replacing any earlier one.
		  // removeTaskListener reads that field.
		  id = cu.callMethodByReflection(controller, loader, "addTaskEventListener", new Class[]{taskEventListenerClass}, new Object[]{stubclass});
	  }
	  catch(CmsException e){
		  ConnectionPlugin.traceMessage("addTaskListener(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  catch(Throwable t){
		  t.printStackTrace();
		  throw new CmsException(t.getMessage());
	  }
	  ConnectionPlugin.traceMessage("addTaskListener(): Returns-"+id.toString(), getClass().getName());
	  return id;
  }
  
  /**
   * Unregisters the listener using the identifier stored in the id field.
   */
  private void removeTaskListener(Object inID) throws CmsException, BlankPasswordException {
	  ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-"+id.toString(), getClass().getName());
	  if(controller==null){
		  try
		  {
			  login();
		  } catch(CmsException e){
			  throw e;
		  } catch(BlankPasswordException e){
			  throw e;
		  }
	  }
	  
	  try{
		  cu.callMethodByReflection(controller, loader, "removeTaskEventListener", id);
	  }catch(CmsException e){
		  ConnectionPlugin.traceMessage("removeTaskListener(): "+e.getMessage(), getClass().getName());
		  throw e;
	  }
	  ConnectionPlugin.traceMessage("removeTaskListener(): Returns-", getClass().getName());
  }
  
}
