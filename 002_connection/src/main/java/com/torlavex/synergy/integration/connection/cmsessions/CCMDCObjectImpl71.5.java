package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Every call into the server API goes through cu.callMethodByReflection using classes from loader.
 * The Class fields below give the parameter types needed to pick the right overload of query,
 * relateTask, setFixedTask, removeFixedTask and canBeFixed.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {
  Object controller = null;
  private final ClassLoader loader;
  private final ConnectionUtils cu ;
  private final Object[] noParams	=	new Object[0];
  private Class<?> taskClass;
  private Class<?> queryClass;
  private Class<?> relationshipTypeClass;
  private Class<?> clientSessionContextClass;

  public void removeFixTask(String connectionName, String fixTaskID,
      String taskInstance) throws CmsException, BlankPasswordException {
    // A null controller is treated as not logged in. Login failures are passed on unchanged to the
    // caller.
    if (controller == null) {
      try {
        login();
      } catch (CmsException e) {
        throw e;
      } catch (BlankPasswordException e) {
        throw e;
      }
    }
    String queryString = "";
    ArrayList<String> attrList = new ArrayList<String>();
    String dcmdelim = getDcmDelimiter();
    // A delimiter at index 0 counts as no delimiter (delimIndex > 0), so the whole ID is then
    // matched as a task number. The substring after delimIndex+1 skips exactly one character, so
    // this split assumes a one-character delimiter.
    int delimIndex = fixTaskID.indexOf(dcmdelim);
    if (delimIndex > 0) {
      String dbIdFixTask = fixTaskID.substring(0, delimIndex);
      String fixTaskNumber = fixTaskID.substring((delimIndex+1), fixTaskID.length());
      // With a delimiter of '#', the ID db1#42 gives: task_number='42' and created_in='db1'.
      queryString = "task_number=" + quoteQueryValue(fixTaskNumber) + " and created_in="
          + quoteQueryValue(dbIdFixTask);
    } else {
      // Without a database prefix, tasks with this number from any database may come back. The
      // loop below then picks among them by instance.
      queryString = "task_number=" + quoteQueryValue(fixTaskID);
    }
    attrList.clear();
    // The loops below read only the instance attribute of each row. The other two attribute names
    // are requested but not read here.
    attrList.add("displayname");
    attrList.add("instance");
    attrList.add("task_number");
    Object task = null;
    Object cmRootImpl = getCmRootImpl();
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams); 
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrList}); 

      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
          Object taskattrs = tasklist.get(i);
          // Null rows and rows without attributes are traced and skipped rather than failing the
          // whole lookup. An empty or null result list throws CmsException instead.
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "removeFixTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
          Map outattrlist = (Map)cu.callMethodByReflection(taskattrs,loader, "getCachedAttributes",noParams);

          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
              Object instanceAttr = outattrlist.get("instance");
              taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,"getValue",noParams);
            }
            // The instance name probtrac accepts the first row that has attributes, whatever its
            // instance. Otherwise the row's instance attribute must equal taskInstance exactly. A
            // row without that attribute compares as "", so it matches only an empty taskInstance.
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin
                    .traceMessage("removeFixTask(): Cannot retrieve task object.", getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "removeFixTask(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }

      Object fixTask = task;
      // This detaches the fix relationship from the side of the fixing task.
      cu.callMethodByReflection(fixTask,loader,"removeFixedTask",
          new Class[] {clientSessionContextClass},
          new Object[] { getClientSessionContext()});

    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("removeFixTask(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }
 }

  /**
   * Returns false, with nothing changed, when the server says the task to be fixed cannot be
   * fixed. Returns true after setFixedTask succeeds. Each ID may carry a database prefix, parsed
   * as in removeFixTask.
   */
  public boolean assignTaskToFix(String connectionName, String fixTaskID,
      String taskToBeFixedID, String taskInstance) throws CmsException, BlankPasswordException {

    if (controller == null) {
      try {
        login();
      } catch (CmsException e) {
        throw e;
      } catch (BlankPasswordException e) {
        throw e;
      }
    }
    String dcmdelim = getDcmDelimiter();
    ArrayList<String> attrList = new ArrayList<String>();
    Object task = null;
    // The task to be fixed is looked up first. Its canBeFixed check must pass before the fix task
    // is even queried.
    int delimIndex = taskToBeFixedID.indexOf(dcmdelim);
    String queryString = "";
    if (delimIndex > 0) {
      String dbIdTaskToBeFixed = taskToBeFixedID.substring(0, delimIndex);
      String taskToBeFixedNumber = taskToBeFixedID.substring((delimIndex+1), taskToBeFixedID.length());
      queryString = "task_number=" + quoteQueryValue(taskToBeFixedNumber) + " and created_in="
          + quoteQueryValue(dbIdTaskToBeFixed);
    } else {
      queryString = "task_number=" + quoteQueryValue(taskToBeFixedID);
    }
    attrList.clear();
    attrList.add("displayname");
    attrList.add("instance");
    attrList.add("task_number");
    Object cmRootImpl = getCmRootImpl();
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams);
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrList}); 
	
      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
          Object taskattrs = tasklist.get(i);
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
          Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,loader,"getCachedAttributes",noParams); 
	
          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
	      Object instanceAttr = outattrlist.get("instance");
	      taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,"getValue",noParams);
            }
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin.traceMessage(
                    "assignTaskToFix(): Cannot retrieve task object.", getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }

    Object taskToBeFixed = task;
    boolean taskCanBeFixed = true;
    try {
    	// The cast unboxes the reflective result to boolean.
    	taskCanBeFixed = (Boolean)cu.callMethodByReflection(taskToBeFixed,loader,"canBeFixed",
    			new Class[] {clientSessionContextClass},
    		    new Object[] { getClientSessionContext()});
    	
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }

    if (!taskCanBeFixed) {
      return false;
    }

    // queryString and attrList are reused from the first lookup. Only the query string changes, so
    // the same three attributes are requested again.
    delimIndex = fixTaskID.indexOf(dcmdelim);
    if (delimIndex > 0) {
      String dbIdFixTask = fixTaskID.substring(0, delimIndex);
      String fixTaskNumber = fixTaskID.substring((delimIndex+1), fixTaskID.length());
      queryString = "task_number=" + quoteQueryValue(fixTaskNumber) + " and created_in="
          + quoteQueryValue(dbIdFixTask);
    } else {
      queryString = "task_number=" + quoteQueryValue(fixTaskID);
    }
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams);
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      // The query is rebuilt from cmRootImpl rather than reusing the earlier query object.
      // setQueryString is applied to a fresh query.
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrList}); 
      

      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
	  Object taskattrs = tasklist.get(i);
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
	  Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,loader,"getCachedAttributes",noParams); 

          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
	      Object instanceAttr = outattrlist.get("instance");

	      taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,"getValue",noParams);
            }
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin.traceMessage(
                    "assignTaskToFix(): Cannot retrieve task object.", getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }

    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), getClass()
          .getName());
      throw e;
    }

    // task now holds the fix task. taskToBeFixed still holds the first lookup's result, so the two
    // roles must not be swapped.
    Object fixTask = task;
    try {
    	// The relationship is set on the fix task, with the task being fixed as its argument.
    	cu.callMethodByReflection(fixTask,loader,"setFixedTask",
    			new Class[] {clientSessionContextClass, taskClass},
		    new Object[] { getClientSessionContext(), taskToBeFixed});
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot Cannot assign task to be fixed." + e.toString(),
          getClass().getName());
      throw e;
    }
    return true;
  }

  /**
   * Returns a description of the relationship created, or "" when no relationship was made. The
   * incoming problemsynopsis appears only in the trace line. It is then cleared and refilled from
   * the change request's problem_synopsis attribute.
   */
  public String relateTaskAndCR(String taskNumber, String taskInstance,
      String crNumber, String crInstance, String problemsynopsis) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("relateTaskAndCR(): Task number-" + taskNumber + ", Task Instance-" + taskInstance
        + ", CR Number-" + crNumber + ". CR Instance-" + crInstance + ", Problem Synopsis-" + problemsynopsis,
        getClass().getName());
    String out = "";
    problemsynopsis = "";
    if (controller == null) {
      try {
        login();
      } catch (CmsException e) {
        throw e;
      } catch (BlankPasswordException e) {
        throw e;
      }
    }
    // A change request number carries no database prefix here. Instead, rows are told apart by
    // their created_in attribute against crInstance.
    String queryString = "problem_number=" + quoteQueryValue(crNumber);
    ArrayList<String> attrlist = new ArrayList<String>();
    attrlist.add("displayname");
    attrlist.add("created_in");
    attrlist.add("problem_number");
    attrlist.add("problem_synopsis");
    Object crattrs = null;
    Object cmRootImpl = getCmRootImpl();
    Object cr = null;
    try {
      Object crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
      List colist = (List) cu.callMethodByReflection(crf,loader,
	  "queryObjects",
	  new Class[] {clientSessionContextClass, String.class, Collection.class},
	  new Object[] {getClientSessionContext(), queryString, attrlist});

      if (colist != null && colist.size() > 0) {
        for (int i = 0; i < colist.size(); i++) {
          crattrs = colist.get(i);
          if (crattrs == null) {
            ConnectionPlugin.traceMessage(
                "relateTaskAndCR(): Unable to get queried change request objects. Continuing.", getClass().getName());
            continue;
          }
          Map outattrlist = (Map) cu.callMethodByReflection(crattrs,loader,"getCachedAttributes",noParams);  
          if (outattrlist != null && outattrlist.size() > 0) {
            String crcreatedin = "";
            if (outattrlist.get("created_in") != null) {
              Object created_inAttr = outattrlist.get("created_in");
	      
	      crcreatedin = (String)cu.callMethodByReflection(created_inAttr,loader,	"getValue",noParams);
            }
            // Unlike the task match, the change request's instance is read from created_in, not
            // from an instance attribute. probtrac again accepts the first row that has
            // attributes.
            if (crInstance.compareTo("probtrac") == 0
                || crInstance.compareTo(crcreatedin) == 0) {
              cr = crattrs;
              // This assumes problem_synopsis was returned for the row, since it is requested in
              // attrlist above.
              Object synopsisAttr = outattrlist.get("problem_synopsis");
	      problemsynopsis = (String)cu.callMethodByReflection(synopsisAttr,loader,	"getValue",noParams);
              if (cr == null) {
                ConnectionPlugin.traceMessage(
                    "relateTaskAndCR(): Cannot identify Change Request object. Possibly invalid Change Request ID.",
                    getClass().getName());
                throw new CmsException("Cannot identify Change Request object. Possibly invalid Change Request ID.");
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "relateTaskAndCR(): Unable to get queried change request attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin.traceMessage(
            "relateTaskAndCR(): Unable to query change request details. ",
            getClass().getName());
        throw new CmsException("Unable to get change request details.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Failed to relate CR and Task. " + e.toString(),
          getClass().getName());
      throw e;
    }

    // The task number is quoted whole, with no database-prefix split as in the fix-task methods.
    // The choice among tasks rests on taskInstance alone.
    queryString = "task_number=" + quoteQueryValue(taskNumber);
    // attrlist is reused from the change request query, so it must be cleared before the task
    // attributes are added.
    attrlist.clear();
    attrlist.add("displayname");
    attrlist.add("instance");
    attrlist.add("task_number");
    Object task = null;
    try {
      Object qu = cu.callMethodByReflection(cmRootImpl,loader,"queryUtils",noParams); 
      Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader,"controlledObjectUtils",noParams);
      Object query = cu.callMethodByReflection(qu,loader,"getControlledObjectQuery",noParams);
      cu.callMethodByReflection(query,loader,"setQueryString",queryString);
      List tasklist = (List)cu.callMethodByReflection(cobjUtils,loader,
	  "query",
	  new Class[] {clientSessionContextClass, queryClass, Collection.class},
	  new Object[] {getClientSessionContext(), query, attrlist});

      if (tasklist != null && tasklist.size() > 0) {
        for (int i = 0; i < tasklist.size(); i++) {
          Object taskattrs = tasklist.get(i);
          if (taskattrs == null) {
            ConnectionPlugin
                .traceMessage(
                    "relateTaskAndCR(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
                    getClass().getName());
            continue;
          }
          Map outattrlist = (Map)cu.callMethodByReflection(taskattrs,loader,"getCachedAttributes",noParams);
          if (outattrlist != null && outattrlist.size() > 0) {
            String taskinstance = "";
            if (outattrlist.get("instance") != null) {
              Object instanceAttr = outattrlist.get("instance");

	      taskinstance = (String)cu.callMethodByReflection(instanceAttr,loader,	"getValue",noParams);
            }
            if (taskInstance.compareTo("probtrac") == 0
                || taskInstance.compareTo(taskinstance) == 0) {
              task = taskattrs;
              if (task == null) {
                ConnectionPlugin.traceMessage(
                    "relateTaskAndCR(): Cannot retrieve task object.",
                    
                    getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
              }
              // cr stays null when no change request row matched. The loop then only traces and
              // breaks, and out stays "".
              if (cr != null) {

        	// ASSOCIATED_TASK is a static constant of the relationship type class
        	Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
				
	      	cu.callMethodByReflection(cr,loader,"relateTask",
	      			new Class[] {clientSessionContextClass, taskClass, relationshipTypeClass},
	      			new Object[] {getClientSessionContext(), task, f.get(relationshipTypeClass)});
	      	
				out = "Created associated_task relationship from Change Request '" + crNumber
				+ "' to task '" + taskNumber + "'";
				
				ConnectionPlugin.traceMessage("relateTaskAndCR(): "+out, getClass().getName());

              } else {
                ConnectionPlugin.traceMessage(
                    "relateTaskAndCR(): Cannot relate task and object. Null change request. ", getClass().getName());
              }
              break;
            } else
              continue;
          } else {
            ConnectionPlugin.traceMessage(
                "relateTaskAndCR(): Cannot retrieve task attributes. Continuing.",
                getClass().getName());
            continue;
          }
        }
      } else {
        ConnectionPlugin
            .traceMessage(
                "relateTaskAndCR(): Cannot retrieve Task object. Possibly invalid Task ID.",
                getClass().getName());
        throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage(
          "relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), getClass()
              .getName());
      throw e;
    } catch (SecurityException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), getClass().getName());
      throw new CmsException(e.getMessage(), e);
    } catch (NoSuchFieldException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), 
          getClass().getName()); 
      throw new CmsException(e.getMessage(), e);
    } catch (IllegalArgumentException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), 
          getClass().getName()); 
      throw new CmsException(e.getMessage(), e);
    } catch (IllegalAccessException e) {
      ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request."+e.toString(), 
          getClass().getName()); 
      throw new CmsException(e.getMessage(), e);
    }

    ConnectionPlugin.traceMessage("relateTaskAndCR(): Returns-" + out, getClass().getName());
    return out;

  }

  /**
   * A value is rejected if it holds a single quote, because it is wrapped in single quotes and the
   * quote would end the literal early. Example: 42 becomes '42', while O'Neil throws CmsException.
   */
  private String quoteQueryValue(String value) throws CmsException {
    if (value != null && value.indexOf('\'') >= 0) {
      throw new CmsException("Invalid value in query: " + value);
    }
    return "'" + value + "'";
  }
}
