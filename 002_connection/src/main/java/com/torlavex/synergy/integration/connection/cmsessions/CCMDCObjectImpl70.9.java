package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Talks to the CM client only through reflection. Every client object is held as a plain Object,
 * and every call goes through cu with the connection class loader, so method names and parameter
 * types must match the client classes exactly.
 */
public class CCMDCObjectImpl70 implements CCMDCObject
{

    //Controller
    Object controller = null;

    //Connection class loader
    private final ClassLoader loader;

    //Utility object
    private final ConnectionUtils cu;
    /**
     * Shared empty argument array for reflective calls that take no parameters.
     */
    private final Object[] noParams = new Object[]{};
    /**
     * Listener proxies are built to implement this interface, so the client code can call back
     * into CMSMessageListener and CMSProgressMessageListener.
     */
    private Class<?> messageListenerClass;
    private Class<?> directoryClass;

    /**
     * Returns one row per task assigned to the session user. Each row holds attribute strings in
     * the order of attrsToGet. If the query returns null, the result is an empty list rather than
     * null.
     */
    public ArrayList doAssignedTaskQuery(String[] attrsToGet) throws CmsException,
            BlankPasswordException
    {
        ConnectionPlugin.traceMessage(
                "doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
                getClass().getName());

        ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();

        // Logs in lazily on first use. Login failures propagate unchanged to the caller.
        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        String uName = null;
        try
        {
            uName = (String) cu.callMethodByReflection(getClientSessionContext(), loader,
                    "getUsername", noParams);
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(),
                    getClass().getName());
            throw e;
        }
        // For user "jdoe" this gives: status='task_assigned' and resolver='jdoe'.
        String queryString = "status='task_assigned' and resolver='" + uName + "'";

        Object tf = null;
        try
        {
            tf = cu.callMethodByReflection(getCmRootImpl(), loader,
                    "taskUtils", noParams);
            if (tf == null)
            {
                ConnectionPlugin.traceMessage(
                        "doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
                        getClass().getName());
                throw new CmsException("Cannot query. Null TaskUtils object.");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(),
                    getClass().getName());
            throw e;
        }

        List queryResults = null;

        try
        {
            // The attribute names are passed as a Collection, so only these attributes are fetched
            // and cached on each result.
            queryResults = (List) cu.callMethodByReflection(
                    tf,
                    loader,
                    "queryTasks",
                    new Class[] {
                            getClientSessionContext().getClass(), java.lang.String.class,
                            java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), queryString, Arrays.asList(attrsToGet)
                    });
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
                    getClass().getName());
            throw e;
        }

        if (queryResults == null)
        {
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",
                    getClass().getName());
            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",
                    getClass().getName());
            return out;
        }

        for (int i = 0; i < queryResults.size(); i++)
        {
            Object obj = queryResults.get(i);

            // A single null entry aborts the whole query instead of being skipped.
            if (obj == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
                                getClass().getName());
                throw new CmsException(
                        "Error in quering tasks. Null ObjectWithAttributes object.");
            }

            Map attrs = (Map) cu.callMethodByReflection(obj, loader,
                    "getCachedAttributes", noParams);
            // A task whose cached attribute map is null produces no row at all.
            if (attrs != null)
            {
                ArrayList<String> attrlist = new ArrayList<String>();
                for (int j = 0; j < attrsToGet.length; j++)
                {
                    Object attr = attrs.get(attrsToGet[j]);
                    String value = "";

                    // A missing attribute still adds an empty string, so later values keep their
                    // position.
                    if (attr == null)
                    {
                        attrlist.add(value);
                    }
                    else
                    {

                        String str = (String) cu.callMethodByReflection(attr, loader,
                                "getBaseType", noParams);
                        if (str != null && str.length() > 0)
                        {
                            // Time values use SimpleDateFormat's default pattern and locale. A
                            // null date becomes an empty string.
                            if ((str.compareTo("time")) == 0)
                            {
                                Date dt = (Date) cu.callMethodByReflection(attr, loader,
                                        "getValue", noParams);
                                SimpleDateFormat fmt = new SimpleDateFormat();
                                if (dt != null)
                                {
                                    value = fmt.format(dt);
                                }
                                else
                                {
                                    value = "";
                                }
                            }
                            else
                            {
                                // Other base types use the attribute object's toString, not
                                // getValue.
                                value = attr.toString();
                            }
                            attrlist.add(value);
                        }
                    }
                }

                out.add(attrlist);
            }
        }
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(),
                getClass().getName());
        return out;
    }

    /**
     * Lists the members of a directory in the project named by projectFPName. Returns one row per
     * member, with values in the order of resultAttrs. Returns null when the directory or the
     * member list cannot be found, not an empty list.
     */
    public ArrayList doDirCmd(String objectPath, String projectFPName, String[] resultAttrs)
            throws BlankPasswordException, CmsException
    {

        ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath + ", Project FP Name-"
                + projectFPName + ", Attributes-" + resultAttrs.toString(), getClass().getName());

        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        List lst = null;
        // Get the project
        Object theProject = null;

        Object theDir = null;

        Object pobj = null;
        try
        {
            pobj = getControlledObjectFromFourPartName(projectFPName);
            if (pobj == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
                                getClass().getName());
                throw new CmsException(
                        "Failed to get object from project fp name. Null ObjectWithAttributes object.");
            }
        }
        catch (BlankPasswordException e)
        {
            ConnectionPlugin.traceMessage(
                    "doDirCmd(): Failed to get object from project fp name." + e.toString(),
                    getClass().getName());
            throw e;
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage(
                    "doDirCmd(): Failed to get object from project fp name." + e.toString(),
                    getClass().getName());
            throw e;
        }
        theProject = pobj;

        if (theProject == null)
        {
            ConnectionPlugin.traceMessage(
                    "doDirCmd(): Failed to get Project object. Null Project object.",
                    getClass().getName());
            throw new CmsException(
                    "Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
        }

        String[] attrList = new String[] { "name", "version", "type", "instance" };

        Object vLoc = null;
        // A path containing '@' is resolved relative to the project. Only the text before the
        // first '@' is used, so "dir/sub@x" looks up "dir/sub".
        if (objectPath.indexOf('@') != -1)
        {
            int pos = objectPath.indexOf('@');
            String dirPath = objectPath.substring(0, pos);

            try
            {
                theDir = getDirFromRelativePath(theProject, dirPath, null);

                if (theDir == null)
                {
                    // An unknown directory yields null, not an exception.
                    return null;
                }

                lst = (List) cu.callMethodByReflection(
                        theProject,
                        loader,
                        "getMembers",
                        new Class[] {
                                getClientSessionContext().getClass(), directoryClass,
                                java.util.Collection.class
                        }, new Object[] {
                                getClientSessionContext(), theDir, Arrays.asList(resultAttrs)
                        });
            }
            catch (CmsException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
                        getClass().getName());
                throw e;
            }
            catch (java.lang.NullPointerException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(), getClass().getName());
                throw new CmsException("doDirCmd(): " + e.toString());
            }
        }
        else
        {
            try
            {
                // A path without '@' is treated as a work-area path and resolved with the NoSync
                // variant.
                Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
                        "versionedFileUtils", noParams);
                // Only name, version, type and instance are requested for the resolved location.
                // resultAttrs is applied later, to the members.
                vLoc = cu.callMethodByReflection(
                        vfu,
                        loader,
                        "getObjectsFromWorkAreaPathNoSync",
                        new Class[] {
                                getClientSessionContext().getClass(), objectPath.getClass(),
                                java.util.Collection.class
                        }, new Object[] {
                                getClientSessionContext(), objectPath, Arrays.asList(attrList)
                        });

                theDir = cu.callMethodByReflection(vLoc, loader,
                        "getControlledObject", noParams);

                if (theDir == null)
                {
                    return null;
                }
                lst = (List) cu.callMethodByReflection(
                        theProject,
                        loader,
                        "getMembers",
                        new Class[] {
                                getClientSessionContext().getClass(), directoryClass,
                                java.util.Collection.class
                        }, new Object[] {
                                getClientSessionContext(), theDir, Arrays.asList(resultAttrs)
                        });
            }
            catch (CmsException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
                        getClass().getName());
                throw e;
            }
            catch (java.lang.NullPointerException e)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(), getClass().getName());
                throw new CmsException("doDirCmd(): " + e.toString());
            }
        }

        // A null member list is reported as null, the same as a missing directory.
        if (lst == null)
        {
            ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + lst,
                    getClass().getName());
            return null;
        }

        ArrayList<ArrayList<String>> objattrlist = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < lst.size(); i++)
        {
            Object obj = lst.get(i);
            Map attrResults = (Map) cu.callMethodByReflection(obj, loader,
                    "getCachedAttributes", noParams);
            ArrayList<String> attrlist = new ArrayList<String>();
            for (int k = 0; k < resultAttrs.length; k++)
            {
                // With no attribute map, every column gets an empty string, so the row still has
                // resultAttrs.length entries.
                if (attrResults == null)
                {
                    attrlist.add(k, "");
                }
                else
                {

                    Object curAttr = attrResults.get(resultAttrs[k]);
                    if (curAttr == null)
                    {
                        attrlist.add(k, "");
                    }
                    else
                    {
                        String str = (String) cu.callMethodByReflection(curAttr, loader,
                                "getBaseType", noParams);
                        // Handles the "time" datatype by formatting the date value.
                        if (str.compareTo("time") == 0)
                        {
                            Date dt = (Date) cu.callMethodByReflection(curAttr, loader,
                                    "getValue", noParams);
                            SimpleDateFormat fmt = new SimpleDateFormat();
                            String attrval = "";
                            if (dt != null)
                            {
                                attrval = fmt.format(dt);
                            }
                            attrlist.add(k, attrval);
                        }
                        else
                        {

                            // take the attribute value as it is
                            String attrval = (String) cu.callMethodByReflection(curAttr, loader,
                                    "getValue", noParams);
                            // Non-time values are cast from getValue to String here, whereas
                            // doAssignedTaskQuery uses toString.
                            attrlist.add(k, attrval);
                        }
                    }
                }
            }
            // Rows keep the order in which getMembers returned the members.
            objattrlist.add(i, attrlist);
        }
        ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + objattrlist.toString(),
                getClass().getName());
        return objattrlist;
    }

    /**
     * Updates only the directory that contains the work-area path in cmd, without recursing, and
     * reports messages and progress to monitor.
     */
    public void doReconfigure(String cmd, IProgressMonitor monitor) throws BlankPasswordException,
            CmsException
    {

        // The proxies are created before login. Both are built in the connection class loader, so
        // the client classes can see the interface they implement.
        CMSMessageListener theListener = new CMSMessageListener();
        Object listener = Proxy.newProxyInstance(loader, new Class[] { messageListenerClass },
                theListener);

        CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
        Object plistenerProxy = Proxy.newProxyInstance(loader,
                new Class[] { messageListenerClass }, plistener);

        ConnectionPlugin.traceMessage("doReconfigure(): Command-" + cmd, getClass().getName());

        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }

        }

        String[] attrList = new String[] { "name" };
        Object vfu = null;
        try
        {
            vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
                    "versionedFileUtils", noParams);

            if (vfu == null)
            {
                ConnectionPlugin.traceMessage("doReconfigure(): Null VersionedFileUtils object",
                        getClass().getName());
                throw new CmsException("Null VersionedFileUtils object");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure():" + e.getMessage(), getClass().getName());
            throw e;
        }

        Object vLoc = null;
        try
        {
            // Unlike doDirCmd, this uses the variant without NoSync.
            vLoc = cu.callMethodByReflection(
                    vfu,
                    loader,
                    "getObjectsFromWorkAreaPath",
                    new Class[] {
                            getClientSessionContext().getClass(), cmd.getClass(),
                            java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), cmd, Arrays.asList(attrList)
                    });
            if (vLoc == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "doReconfigure(): Null VersionedObjectLocation object",
                                getClass().getName());
                throw new CmsException("Null VersionedObjectLocation object");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        // The update command comes from the project that owns the resolved location.
        Object proj = cu.callMethodByReflection(vLoc, loader,
                "getProject", noParams);

        Object uCmd = null;
        try
        {
            // This single-argument overload passes the session context as the only parameter.
            uCmd = cu.callMethodByReflection(proj, loader,
                    "getProjectUpdateMembersCmd", getClientSessionContext());
            if (uCmd == null)
            {
                ConnectionPlugin.traceMessage(
                        "doReconfigure(): Null Project.UpdateMembersCmd object",
                        getClass().getName());
                throw new CmsException("Null Project.UpdateMembersCmd object");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        // With recurse off, only the owning directory set below is updated, not its
        // subdirectories.
        cu.callMethodByReflection(uCmd, loader, "setRecurse",
                new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

        try
        {
            Object directoryEntry = cu.callMethodByReflection(vLoc, loader,
                    "getDirectoryEntry", noParams);

            // The attribute collection is null here, so no attributes are requested for the owning
            // directory.
            Object dir = cu.callMethodByReflection(
                    directoryEntry,
                    loader,
                    "getOwner",
                    new Class[] {
                            getClientSessionContext().getClass(), java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), null
                    });

            cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);

            // Both listeners are attached before execute, so messages and progress sent during the
            // run reach them.
            cu.callMethodByReflection(uCmd, loader, "addMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { listener });

            cu.callMethodByReflection(uCmd, loader,
                    "addProgressMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { plistenerProxy });

            cu.callMethodByReflection(uCmd, loader, "execute", noParams);
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("doReconfigure(): Returns-", getClass().getName());
    }

    /**
     * Updates a whole project, recursively, identified by its four-part name, and reports messages
     * and progress to monitor.
     */
    public void reconfigureProject(String fourPartName, IProgressMonitor monitor)
            throws BlankPasswordException, CmsException
    {

        CMSMessageListener listener = new CMSMessageListener();
        Object listenerProxy = Proxy.newProxyInstance(loader,
                new Class[] { messageListenerClass }, listener);

        CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
        Object plistenerProxy = Proxy.newProxyInstance(loader,
                new Class[] { messageListenerClass }, plistener);

        ConnectionPlugin.traceMessage("reconfigureProject(): Four Part Name-" + fourPartName,
                getClass().getName());

        // log into the session if the controller is null
        if (controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        String[] queryAttrs = new String[] { "name" };

        // The four-part name is split into its parts before the client is asked to identify the
        // object.
        String name = getName(fourPartName);
        String version = getVersion(fourPartName);
        String type = getCVType(fourPartName);
        String instance = getInstance(fourPartName);

        Object fac = null;
        try
        {
            fac = cu.callMethodByReflection(getCmRootImpl(), loader,
                    "controlledObjectUtils", noParams);
            if (fac == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t",
                                getClass().getName());
                throw new CmsException(
                        "Cannot reconfigure project. Null ControlledObjectUtils object.");
            }
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        Object objWithAttrs = null;
        try
        {
            // The first parameter type is the superclass of the session context's class, not the
            // class itself as in the other calls, so the lookup matches identify's declared
            // signature. The arguments are passed as name, type, version, instance, which is not
            // the order in which they were split out above.
            objWithAttrs = cu.callMethodByReflection(
                    fac,
                    loader,
                    "identify",
                    new Class[] {
                            getClientSessionContext().getClass().getSuperclass(),
                            java.lang.String.class, java.lang.String.class,
                            java.lang.String.class, java.lang.String.class,
                            java.util.Collection.class
                    }, new Object[] {
                            getClientSessionContext(), name, type, version, instance,
                            Arrays.asList(queryAttrs)
                    });

            if (objWithAttrs == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t",
                                getClass().getName());
                throw new CmsException(
                        "Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
            }

        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        // The identified object is used directly as the project.
        Object theProject = objWithAttrs;
        // reconfigure Project
        Object uCmd = null;
        try
        {
            uCmd = cu.callMethodByReflection(theProject, loader,
                    "getProjectUpdateMembersCmd", getClientSessionContext());
            if (uCmd == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t",
                                getClass().getName());
                throw new CmsException(
                        "Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
            }
            // With recurse on, subprojects are updated as well, unlike doReconfigure.
            cu.callMethodByReflection(uCmd, loader, "setRecurse",
                    new Class[] { boolean.class }, new Object[] { Boolean.valueOf(true) });

            cu.callMethodByReflection(uCmd, loader, "addMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { listenerProxy });

            cu.callMethodByReflection(uCmd, loader,
                    "addProgressMessageListener",
                    new Class[] { messageListenerClass }, new Object[] { plistenerProxy });

            cu.callMethodByReflection(uCmd, loader, "execute", noParams);
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), getClass()
                    .getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("reconfigureProject(): Returns-", getClass().getName());
    }

}
