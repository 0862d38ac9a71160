/*
 * Implements the shared CCMDCObject operations against a client API that is reached only by
 * reflection through a separate class loader, with every call routed through the ConnectionUtils
 * helper. Most operations follow one path: call initializeControllerBPE(), turn a four-part name,
 * task number, cvid or work-area path into a client object, reject a null result with a
 * CmsException, then invoke a method on the controller object. The shared state is the controller,
 * the loader and the Class fields, which supply parameter types for reflective lookups. Each
 * operation traces its input, traces and rethrows any CmsException, and traces its return.
 * shutdown() logs the session off and clears the controller.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract base that builds the reflective calls; lookups such as identify, getTask,
 * getClientSessionContext and getVersionDelim are taken from the CCMDCObject contract or from
 * subclasses. Only the final clearing of controller in shutdown() is synchronized.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {
  /**
   * Empty attributes set
   */
  protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();
  /**
   *  Names of 4 parts
   */
  protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList(new String[] { "name", //$NON-NLS-1$
      "version", // $NON-NLS-1$
      "cvtype", // $NON-NLS-1$
      "subsystem" }); //$NON-NLS-1$

  /**
   * Controller object, called by reflection
   */
  protected Object controller;

  /**
   * ID of the registered task listener
   */
  protected Object id;

  /**
   * Name of connection which this object is assoceited with
   */
  protected String connectionName = ""; //$NON-NLS-1$
  /**
   * Our classloader
   */
  protected final ClassLoader loader;
  /**
   * Connection utils
   */
  protected final ConnectionUtils cu;
  /**
   * Empty parameters pass to methods
   */
  protected final Object[] noParams = new Object[0];

  /**
   * Project class
   */
  protected Class<?> projectClass;
  /**
   * Message listener class
   */
  protected Class<?> messageListenerClass;
  /**
   * Progress listener class
   */
  protected Class<?> progressListenerClass;
  /**
   * Versioned object class
   */
  protected Class<?> versionedObjectClass;
  /**
   * Controlled object class
   */
  protected Class<?> controlledObjectClass;
  /**
   * Client session context class
   */
  protected Class<?> clientSessionContextClass;
  /**
   * Type and ignore evaluator class
   */
  protected Class<?> typeAndIgnoreEvaluatorClass;

  /**
   * Resolves the four-part name to a controlled object and hands it to the controller's
   * showHistory, looked up with versionedObjectClass as the declared parameter type.
   */
  @Override
  public void showObjectHistoryFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): four part name-" + fourpartname, //$NON-NLS-1$
        getClass().getName());
    // Runs before any controller call so that controller and the session are ready; it may throw
    // BlankPasswordException, which this method passes on untraced.
    initializeControllerBPE();
    Object obj = null;
    String[] attrsToGet = new String[1];
    attrsToGet[0] = "name"; //$NON-NLS-1$
    try {
      // A null result is turned into a CmsException so that the reflective call below never
      // receives a null argument.
      obj = getControlledObjectFromFourPartName(fourpartname);
      // If we got nothing back, throw an error
      if (obj == null) {
        ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():Internal error. Null VersionedObject.", //$NON-NLS-1$
            getClass().getName());
        throw new CmsException("Internal error. Null VersionedObject.");//$NON-NLS-1$
      }
      cu.callMethodByReflection(controller, loader, "showHistory", new Class[] { versionedObjectClass }, //$NON-NLS-1$
          new Object[] { obj });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): " + e, getClass().getName()); //$NON-NLS-1$
      // Rethrown unchanged after tracing, so callers see the same exception the lookup or the
      // reflective call produced.
      throw e;
    }
    ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): Returns-", getClass().getName()); //$NON-NLS-1$
  }

  /**
   * inConnectionName is not read here; only the four-part name selects the object.
   */
  @Override
  public void showProjectConflicts(String inConnectionName, String fourpartname) throws CmsException,
      BlankPasswordException {
    initializeControllerBPE();
    Object tmp = null;

    try {
      tmp = getControlledObjectFromFourPartName(fourpartname);
      if (tmp == null) {
        ConnectionPlugin.traceMessage(
            "showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null ControlledObjectWithAttributes object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      Object theProject = null;
      theProject = tmp;
      // The resolved object is passed as the project, matched against projectClass, together with
      // a false boolean flag.
      cu.callMethodByReflection(controller, loader, "detectMembershipConflicts", new Class[] { //$NON-NLS-1$
          projectClass, boolean.class }, new Object[] { theProject, Boolean.valueOf(false) });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }
  }

  /**
   * Same path as showObjectHistoryFromFourPartName, but the null case is reported with a different
   * message and the trace uses e.getMessage() rather than the whole exception.
   */
  @Override
  public void showProjectHistory(String fourPartName) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showProjectHistory(): FP Name-" + fourPartName, getClass().getName()); //$NON-NLS-1$
    initializeControllerBPE();
    Object tmp = null;
    try {
      tmp = getControlledObjectFromFourPartName(fourPartName);
      if (tmp == null) {
        ConnectionPlugin.traceMessage(
            "showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null ControlledObjectWithAttributes object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      Object theProject = null;
      theProject = tmp;
      cu.callMethodByReflection(controller, loader, "showHistory", new Class[] { versionedObjectClass }, //$NON-NLS-1$
          new Object[] { theProject });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }
    ConnectionPlugin.traceMessage("showProjectHistory() Returns-", getClass().getName()); //$NON-NLS-1$
  }

  /**
   * Opens the controller's properties view for the object named by the four-part name, looking up
   * showProperties by controlledObjectClass.
   */
  @Override
  public void showPropertiesDialogFromFourPartName(String fourPartName) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): FP Name-" + fourPartName, getClass() //$NON-NLS-1$
        .getName());
    initializeControllerBPE();
    Object tmp = null;
    Object theProject = null;
    try {
      tmp = getControlledObjectFromFourPartName(fourPartName);
      if (tmp == null) {
        ConnectionPlugin.traceMessage(
            "showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null ControlledObjectWithAttributes object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      theProject = tmp;
      cu.callMethodByReflection(controller, loader, "showProperties", new Class[] { controlledObjectClass }, //$NON-NLS-1$
          new Object[] { theProject });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }

    ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Returns-", getClass().getName()); //$NON-NLS-1$
  }

  /**
   * Work-area path variant: the path is first resolved through the versioned-file utilities into a
   * location object, and the controlled object is then read from that location.
   */
  @Override
  public void showPropertiesDialogFromWaPath(String waPath) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): WA Path-" + waPath, getClass().getName()); //$NON-NLS-1$
    initializeControllerBPE();
    Object loc = null;
    Object obj = null;
    String[] attrsToGet = new String[1];
    attrsToGet[0] = "name"; //$NON-NLS-1$

    try {
      // Only the "name" attribute is requested, and getObjectsFromWorkAreaPathNoSync is matched by
      // the session context, String and Collection parameter types.
      loc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync", //$NON-NLS-1$
          new Class[] { clientSessionContextClass, String.class, Collection.class }, new Object[] {
              getClientSessionContext(), waPath, Arrays.asList(attrsToGet) });
      if (loc == null) {
        ConnectionPlugin.traceMessage(
            "showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null VersionedObjectLocation object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }

      // getControlledObject is called with the shared empty argument array, so a method taking no
      // parameters is expected.
      obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); //$NON-NLS-1$

      if (obj == null) {
        ConnectionPlugin.traceMessage(
            "showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null VersionedObject object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }

      // Uses the helper form that takes only the argument, unlike the other showProperties calls,
      // which pass controlledObjectClass explicitly as the parameter type.
      cu.callMethodByReflection(controller, loader, "showProperties", obj); //$NON-NLS-1$

    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }

    ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Returns-", getClass().getName()); //$NON-NLS-1$
  }

  @Override
  public void showSynergyCm() throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showSynergyCm(): ", getClass().getName()); //$NON-NLS-1$
    initializeControllerBPE();
    try {
      // showMainWindow takes no arguments, and no object lookup is needed first.
      cu.callMethodByReflection(controller, loader, "showMainWindow", noParams); //$NON-NLS-1$
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showSynergyCm(): " + e, getClass().getName()); //$NON-NLS-1$
      throw e;
    }
    ConnectionPlugin.traceMessage("showSynergyCm(): Returns-", getClass().getName()); //$NON-NLS-1$
  }

  @Override
  public void showTaskProperties(String taskNum) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showTaskProperties(): Task Number-" + taskNum, getClass().getName()); //$NON-NLS-1$
    initializeControllerBPE();
    try {
      // getTask is asked for no attributes because only the object itself is handed to
      // showProperties; unlike the other paths, no null check is made here.
      Object theTask = getTask(taskNum, NO_ATTRIBUTES);
      cu.callMethodByReflection(controller, loader, "showProperties", new Class[] { controlledObjectClass }, //$NON-NLS-1$
          new Object[] { theTask });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }
    ConnectionPlugin.traceMessage("showTaskProperties():  Returns-", getClass().getName()); //$NON-NLS-1$
  }

  /**
   * The cvid must be a decimal integer string, e.g. "1234" becomes the int 1234; a non-numeric
   * value makes Integer.parseInt throw NumberFormatException, which the CmsException handler does
   * not catch.
   */
  @Override
  public void showTaskPropertiesFromCvid(String cvid) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid(): Task Number-" + cvid, getClass().getName()); //$NON-NLS-1$
    initializeControllerBPE();
    try {
      // identify is called with a null attribute collection and matched by the parameter types
      // session context, int and Collection.
      Object theTask = cu.callMethodByReflection(getControlledObjectUtils(), loader, "identify", //$NON-NLS-1$
          new Class[] { clientSessionContextClass, int.class, Collection.class }, new Object[] {
              getClientSessionContext(), Integer.valueOf(Integer.parseInt(cvid)), null });
      if (theTask == null) {
        ConnectionPlugin.traceMessage(
            "showTaskPropertiesfromCvid(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null ControlledObjectWithAttributes object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      cu.callMethodByReflection(controller, loader, "showProperties", new Class[] { controlledObjectClass }, //$NON-NLS-1$
          new Object[] { theTask });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }
    ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid():  Returns-", getClass().getName()); //$NON-NLS-1$
  }

  /**
   * Returns the formatted results of a query for objects associated with the task; an array of
   * length zero means no matches, and null means the query call returned null.
   */
  @Override
  @Deprecated
  public String[] showTaskRelatedObjects(String taskNum, String format) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Tak num-" + taskNum + ", Format-" + format, getClass() //$NON-NLS-1$ //$NON-NLS-2$
        .getName());

    // Both arguments are checked up front because the task number drives getTask and the format
    // string is passed straight into the query.
    if (taskNum == null || format == null) {
      ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters", getClass() //$NON-NLS-1$
          .getName());
      String msg = "Invalid parameteres passed. Null parameters"; //$NON-NLS-1$
      throw new CmsException(msg);
    }
    // This call sits outside the try, so a CmsException from getTask propagates without the
    // method's trace.
    Object current = getTask(taskNum, CCMDCObjectLatest.NO_ATTRIBUTES);
    Map<?, ?> taskAttrs = null;
    try {
      // The four attribute names are requested in one call; the result maps each name to an
      // attribute object whose value is read below through getValue.
      taskAttrs = (Map<?, ?>) cu.callMethodByReflection(current, loader, "getAttributes", //$NON-NLS-1$
          new Class[] { clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(),
              FOUR_PART_ATTR_NAMES });

      if (taskAttrs == null) {
        ConnectionPlugin.traceMessage(
            "showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot get objects associated with task. Null Attribute objects"; //$NON-NLS-1$
        throw new CmsException(msg);
      }

    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }

    // A missing attribute leaves its segment empty rather than failing, so the four-part name is
    // still built, e.g. with no subsystem it ends in a trailing ":".
    String name = "";
    if (taskAttrs.get("name") != null) {//$NON-NLS-1$
      name = (String) cu.callMethodByReflection(taskAttrs.get("name"), loader, "getValue", noParams);//$NON-NLS-1$//$NON-NLS-2$
    }
    String version = "";
    if (taskAttrs.get("version") != null) {//$NON-NLS-1$
      version = (String) cu.callMethodByReflection(taskAttrs.get("version"), loader, "getValue", noParams);//$NON-NLS-1$//$NON-NLS-2$
    }

    String type = "";
    if (taskAttrs.get("cvtype") != null) {//$NON-NLS-1$
      type = (String) cu.callMethodByReflection(taskAttrs.get("cvtype"), loader, "getValue", noParams);//$NON-NLS-1$//$NON-NLS-2$
    }

    String instance = "";
    if (taskAttrs.get("subsystem") != null) {//$NON-NLS-1$
      instance = (String) cu.callMethodByReflection(taskAttrs.get("subsystem"), loader, "getValue", noParams);//$NON-NLS-1$//$NON-NLS-2$
    }
    String fourPartName = "";

    try {
      // Segments are joined as name, version delimiter, version, then ":" type ":" subsystem; with
      // name "t1", version "3", cvtype "task", subsystem "base" and a delimiter of "-", this gives
      // "t1-3:task:base".
      fourPartName = name + getVersionDelim() + version + ":" + type + ":" + instance; //$NON-NLS-1$ //$NON-NLS-2$
    } catch (BlankPasswordException e) {
      ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", getClass().getName()); //$NON-NLS-1$
      throw e;
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", getClass().getName()); //$NON-NLS-1$
      throw e;
    }

    // The four-part name is wrapped in the query function, e.g.
    // is_associated_cv_of('t1-3:task:base'); it is inserted with no escaping.
    String qString = "is_associated_cv_of('" + fourPartName + "')"; //$NON-NLS-1$ //$NON-NLS-2$
    Collection<?> results;
    try {
      // queryFormatted receives the caller's format string unchanged, so the shape of each
      // returned entry is set entirely by that format.
      results = (Collection<?>) cu.callMethodByReflection(getControlledObjectUtils(), loader, "queryFormatted", //$NON-NLS-1$
          new Class[] { clientSessionContextClass, String.class, String.class }, new Object[] {
              getClientSessionContext(), qString, format });
      if (results == null) {
        return null;
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }

    // Each entry is cast to String, so the array has exactly results.size() slots and keeps the
    // collection's iteration order; a non-String entry would raise ClassCastException.
    String[] retval = new String[results.size()];
    int i = 0;
    for (Object entry : results) {
      retval[i++] = (String) entry;
    }

    ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-" + Arrays.toString(retval), getClass().getName()); //$NON-NLS-1$
    return retval;
  }

  /**
   * Unlike the other operations, this does not call initializeControllerBPE() and declares only
   * CmsException.
   */
  @Override
  public String showWA(String fourPartName) throws CmsException {
    ConnectionPlugin.traceMessage("showWA(): Fp Name-" + fourPartName, getClass().getName()); //$NON-NLS-1$
    String waPath;
    try {
      // The project is looked up with the four standard attributes, and its root directory with an
      // empty attribute set.
      Object theProject = identify(fourPartName, FOUR_PART_ATTR_NAMES);
      if (theProject == null) {
        ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObject object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot perform the operation. Null ControlledObject object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      Object rootDir = this.getRootDirectory(theProject, Collections.<String> emptySet());
      if (rootDir == null) {
        ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Directory object.", //$NON-NLS-1$
            getClass().getName());
        throw new CmsException("Cannot perform the operation. Null Directory object.");//$NON-NLS-1$
      }
      // getWorkAreaPath is asked for the root directory's path within this project, matched by the
      // session context and projectClass parameter types.
      waPath = (String) cu.callMethodByReflection(rootDir, loader, "getWorkAreaPath", //$NON-NLS-1$
          new Class[] { clientSessionContextClass, projectClass }, new Object[] { getClientSessionContext(),
              theProject });
      // The parent of the root directory's path is returned, e.g. "/ws/wa/proj" becomes "/ws/wa";
      // a path with no parent segment yields null, and a null path makes the File constructor
      // throw NullPointerException.
      waPath = new File(waPath).getParent();
    } catch (CmsException ex) {
      ConnectionPlugin.traceMessage("showWA(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw ex;
    }

    ConnectionPlugin.traceMessage("showWA(): Returns-" + waPath, getClass().getName()); //$NON-NLS-1$
    return waPath;
  }

  /**
   * Perform cleanup including shutting down this connection
   */
  @Override
  public void shutdown() {
    // With no controller there is nothing to log off, so only the field reset below runs.
    if (controller != null) {
      if (id != null) {
        try {
          // The task listener is removed only when an id was recorded, and any failure is ignored
          // so that shutdown always proceeds.
          removeTaskListener(id);
        } catch (CmsException ex) {
          // nothing to do no-one cares ;-)
        }
      }

      ConnectionPlugin.traceMessage("Login off: Connection- " + connectionName, getClass().getName());//$NON-NLS-1$ 

      // logoff for login
      try {
        // prepareForExit runs on the controller before the static logOff on the entry-point class,
        // and both sit in one try, so a failure in the first skips the second.
        cu.callMethodByReflection(controller, loader, "prepareForExit", noParams); //$NON-NLS-1$
        // release login, which essentially is logoff
        cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.ObjectApiEntryPoint", loader, "logOff", //$NON-NLS-1$ //$NON-NLS-2$
            new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
      } catch (CmsException ignored) {
        // don't care - no-one cares we're going...
      }

    }
    // The controller is cleared even when logoff failed, so calling shutdown() a second time skips
    // the logoff block.
    synchronized (this) {
      controller = null;
    }
  }

  /**
   * Runs a work-area conflicts command for the project with progress and messages reported to the
   * monitor, and removes both listeners again whether or not the command succeeds.
   */
  @Override
  public void sync(String fourPartName, IProgressMonitor monitor) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("sync(): FP Name-" + fourPartName, getClass().getName()); //$NON-NLS-1$
    initializeControllerBPE();
    Object objWithAttrs = null;
    Object proj = null;
    Object waConfCmd = null;
    // Both listeners are created before the lookup, so they exist for registration and removal on
    // every path.
    Object messageListener = createMessageListener(monitor);
    CMSProgressListener plistener = new CMSProgressListener(monitor);
    // The proxy is defined in the client loader so that it implements the client's progress
    // listener type; calls on it are dispatched to CMSProgressListener, which wraps the monitor.
    Object plistenerProxy = Proxy.newProxyInstance(loader, new Class<?>[] { progressListenerClass },
        plistener);

    try {
      objWithAttrs = this.identify(fourPartName, FOUR_PART_ATTR_NAMES);
      if (objWithAttrs == null) {
        ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null ControlledObjectWithAttributes object", //$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot sync project. Null ControlledObjectWithAttributes  object"; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      proj = objWithAttrs;
      // The command is obtained from the project with the session context and a type-and-ignore
      // evaluator, matched by those two parameter types.
      waConfCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", //$NON-NLS-1$
          new Class[] { clientSessionContextClass, typeAndIgnoreEvaluatorClass }, new Object[] {
              getClientSessionContext(), getTypeAndIgnoreEvaluator() });
      if (waConfCmd == null) {
        ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object",//$NON-NLS-1$
            getClass().getName());
        String msg = "Cannot sync project. Null GetWorkAreaConflictsCmd  object"; //$NON-NLS-1$
        throw new CmsException(msg);
      }
      // Missing-file and uncontrolled-file checks and subprojects are all switched off, so the
      // command covers this project only; they must be set before execute().
      cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", // $NON-NLS-1$
          new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });
      cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", // $NON-NLS-1$
          new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

      cu.callMethodByReflection(waConfCmd, loader, "setIncludeSubprojects", // $NON-NLS-1$
          new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

      // Listeners are added before execute() so that its messages and progress reach the monitor.
      cu.callMethodByReflection(waConfCmd, loader, "addMessageListener", // $NON-NLS-1$
          new Class[] { messageListenerClass }, new Object[] { messageListener });
      cu.callMethodByReflection(waConfCmd, loader, "addProgressListener", // $NON-NLS-1$
          new Class[] { progressListenerClass }, new Object[] { plistenerProxy });
      // execute() runs synchronously from this code's point of view; listener removal follows only
      // after it returns.
      cu.callMethodByReflection(waConfCmd, loader, "execute", noParams); // $NON-NLS-1$
      // Each listener is removed on success only when it is non-null and its toString() is
      // non-null.
      if (messageListener != null && messageListener.toString() != null) {
        cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", // $NON-NLS-1$
            new Class[] { messageListenerClass }, new Object[] { messageListener });
      }
      if (plistenerProxy != null && plistenerProxy.toString() != null) {
        cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", // $NON-NLS-1$
            new Class[] { progressListenerClass }, new Object[] { plistenerProxy });
      }
    } catch (CmsException e) {
      // On failure both listeners are removed only if the command was created, since before that
      // nothing was registered; a CmsException from this removal propagates in place of the
      // original.
      if (waConfCmd != null) {
        cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", // $NON-NLS-1$
            new Class[] { messageListenerClass }, new Object[] { messageListener });
        cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", // $NON-NLS-1$
            new Class[] { progressListenerClass }, new Object[] { plistenerProxy });
      }
      ConnectionPlugin.traceMessage("sync(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
      throw e;
    }

    ConnectionPlugin.traceMessage("sync(): Returns-", getClass().getName()); //$NON-NLS-1$
  }

  /**
   * Resolves the project and asks the controller to sync it; failures in resolution and in the
   * sync are traced separately.
   */
  @Override
  public void syncWorkArea(String fpName) throws CmsException, BlankPasswordException {

    initializeControllerBPE();
    Object theProject = null;
    Object pobj = null;
    try {
      // A null object is turned into a CmsException here, so theProject is always non-null when
      // the sync call runs.
      pobj = getControlledObjectFromFourPartName(fpName);
      if (pobj == null) {
        ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.", //$NON-NLS-1$
            getClass().getName());
        String msg = "Failed to get object from project fp name. Null ObjectWithAttributes object."; //$NON-NLS-1$
        throw new CmsException(msg);
      }
    } catch (CmsException ex) {
      ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + ex, getClass().getName()); //$NON-NLS-1$
      throw ex;
    }
    theProject = pobj;
    // sync is looked up with projectClass as its single parameter type.
    try {
      cu.callMethodByReflection(controller, loader, "sync", //$NON-NLS-1$
          new Class[] { projectClass }, new Object[] { theProject });
    } catch (CmsException e) {
      // When the failure message contains " is not available for class ", the same sync call is
      // made exactly once more, and its failure is rethrown; any other failure is rethrown at
      // once.
      if (e.getMessage().contains(" is not available for class ")) {
        try {
          cu.callMethodByReflection(controller, loader, "sync", //$NON-NLS-1$
              new Class[] { projectClass }, new Object[] { theProject });
        } catch (CmsException e2) {
          ConnectionPlugin.traceMessage("reconcileUDB(): " + e2.getMessage(), getClass().getName()); //$NON-NLS-1$
          throw e2;
        }
      } else {
        ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
        throw e;
      }
    }
  }
}
