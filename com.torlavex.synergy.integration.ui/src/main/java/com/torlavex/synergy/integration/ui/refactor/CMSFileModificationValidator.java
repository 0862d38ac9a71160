/*
 * Checks Eclipse edits and saves of workspace files against their Synergy state, and makes the
 * file writable, checks it out, or refuses it. validateEdit runs over a set of files and
 * validateSave over one. Both take the offline path when WORKOFFLINE is set. Otherwise they offer
 * a work-area sync when the project's SYNC_FLAG is "TRUE", then call getStatus per file. getStatus
 * calls synchronizeResource to get fresh resource details, then either unlocks the file, refuses
 * it, or runs the check-out dialogs and check-out. Instance fields carry answers from UI-thread
 * runnables back to the calling thread, so one validator instance must not run two validations at
 * once.
 */
package com.torlavex.synergy.integration.ui.refactor;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class implements the validate edit action. If the file is not locally writable,
 * then the following is done.
 * <br> 1. Make it writable.
 *
 */
public class CMSFileModificationValidator implements IFileModificationValidator {

    /**
     * 0 means no default task yet, so the runnable keeps calling forceDefTask until it gets a
     * non-zero value; -1 records that forceDefTask threw and ends the check-out.
     */
    int _forcetask = 0;
    /**
     * Holds the check-out dialog answer: 0 for Yes, 1 for No. It stays -1 when USEAUTOCHECKOUT
     * skips the dialog, and any value other than 1 lets the check-out go ahead.
     */
    int returncode = -1;
    /**
     * Cleared at the start of each validate call; synchronizeResource sets it when the freshly
     * read version differs from the stored one.
     */
    boolean refreshOnReturn = false;
    /**
     * Files whose stored resource details synchronizeResource replaced during the current validate
     * call; cleared at the start of each call.
     */
    ArrayList<IFile> list = new ArrayList<IFile>();
    String oldversion = "";
    /**
     * Stays -1 outside getStatus; the successor-link check in getStatus clears the link state only
     * when this is 0.
     */
    int functionCall = -1; // 0 = validateEdit, 1 = validateSave
    /**
     * Set true on the UI thread when the user declines the release-mismatch question; reset before
     * each comparison.
     */
    boolean cancel = false;
    /**
     * One shared OK status, returned for every file that passes, so callers get the same instance
     * each time.
     */
    private static final Status OK = new Status(Status.OK, TeamPlugin.getTypeId(), 0, "OK", null);

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IFileModificationValidator#
     * validateEdit(org.eclipse.core.resources.IFile[], java.lang.Object)
     */
    public IStatus validateEdit(IFile[] files, Object context) {
        // Offline mode skips the sync prompt and the check-out for all files and only unlocks them
        // locally.
        if (UIPlugin.preferencenew.WORKOFFLINE) {
            return handleOfflineFunction(files);
        }
        // Resets the per-call state that synchronizeResource fills while getStatus runs.
        refreshOnReturn = false;
        list.clear();
        // Only an ERROR severity ends the loop early. A CANCEL from getStatus, such as a declined
        // check-out or a missing default task, is not ERROR, so later files are still checked and
        // the method can return OK.
        for (int i = 0; i < files.length; i++) {
            IFile file = files[i];
            UIPlugin.traceMessage("Validating edit for " + file.getLocation().toOSString(), this.getClass().getName());
            IProject project = file.getProject();
            // The flag is read from the file's project, so every file of a flagged project
            // triggers the question until the flag is cleared.
            boolean sync = checkSyncFlag(file);
            if (sync) {
                boolean answer = MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy",
                        "This project is out of sync with the Synergy database.\nWould" + " you like to perform a sync operation now?");
                // If the user says no, the flag stays "TRUE", the question comes back on the next
                // edit, and validation still goes on for this file.
                if (answer) {
                    CMSResource cmsresource;
                    try {
                        cmsresource = TeamPlugin.getProjectDetails(project);
                        // sync reports its own failures and returns normally, so the flag is set
                        // back to "FALSE" whenever getProjectDetails succeeds.
                        sync(cmsresource);
                        project.setPersistentProperty(TeamPlugin.SYNC_FLAG,"FALSE");
                    } catch (CmsException e) {
                        String str = "Error getting project details for file: " + file.getLocation().toOSString();
                        return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                    } catch (CoreException e) {
                        String str = "Error getting project details for file: " + file.getLocation().toOSString();
                        return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                    }
                }
            }
            // Marks this as an edit for getStatus, which clears a pending successor link only on
            // edits; reset to -1 right after.
            functionCall = 0;
            IStatus st = getStatus(file);
            functionCall = -1;
            if (st.getSeverity() == Status.ERROR) {
                return st;
            }
        }
        UIPlugin.traceMessage("Exiting validateEdit() normally.", UIPlugin.getDefault().getClass().getName());
        return OK;
    }

    /**
     * For each file, makes its project writable, sets the project's SYNC_FLAG to "TRUE" and clears
     * the project's stored details. The file itself is unlocked, flagged and cleared only when it
     * has non-empty stored details. The first CoreException returns ERROR, and files already
     * handled keep their changes.
     */
    private IStatus handleOfflineFunction(IFile[] files) {
        for (int i = 0; i < files.length; i++) {
            IFile file = files[i];
            try {
                IContainer project = file.getProject();
                String details = "";
                // The details are read before the project's details are cleared; this value
                // decides whether the file gets the same treatment.
                details = file.getPersistentProperty(TeamPlugin.RESOURCE_DETAILS);
                ResourceAttributes projAttrs = project.getResourceAttributes();
                projAttrs.setReadOnly(false);
                project.setResourceAttributes(projAttrs);
                // Setting this flag is what makes the online validate methods offer a sync later.
                project.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
                project.setPersistentProperty(TeamPlugin.RESOURCE_DETAILS, null);
                // A null or empty value means the file has no stored Synergy details, so its
                // read-only attribute is left unchanged.
                if (details != null && details.length() > 0) {
                    ResourceAttributes fileAttrs = file.getResourceAttributes();
                    fileAttrs.setReadOnly(false);
                    file.setResourceAttributes(fileAttrs);
                    file.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
                    file.setPersistentProperty(TeamPlugin.RESOURCE_DETAILS, null);
                }
            } catch (CoreException e) {
                String str = "Error setting modified flag for file: " + file.getLocation().toOSString();
                return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
            }
        }
        return OK;
    }

    /**
     * Single-file version of the offline handling for validateSave, with the same steps and the
     * same condition on the file's stored details.
     */
    private IStatus handleOfflineFunction(IFile file) {
        IContainer project = file.getProject();
        String details = "";
        try {
            details = file.getPersistentProperty(TeamPlugin.RESOURCE_DETAILS);
            ResourceAttributes projAttrs = project.getResourceAttributes();
            projAttrs.setReadOnly(false);
            project.setResourceAttributes(projAttrs);
            project.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
            project.setPersistentProperty(TeamPlugin.RESOURCE_DETAILS, null);
            if (details != null && details.length() > 0) {
                ResourceAttributes fileAttrs = file.getResourceAttributes();
                fileAttrs.setReadOnly(false);
                file.setResourceAttributes(fileAttrs);
                file.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
                file.setPersistentProperty(TeamPlugin.RESOURCE_DETAILS, null);
            }

        } catch (CoreException e) {
            String str = "Error setting modified flag for file: " + file.getLocation().toOSString();
            return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
        }
        return OK;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IFileModificationValidator#validateSave(org.eclipse.core.resources.IFile)
     */
    public IStatus validateSave(IFile file) {
        // Unlike validateEdit, the sync question here comes before refreshOnReturn and list are
        // reset.
        if (UIPlugin.preferencenew.WORKOFFLINE) {
            return handleOfflineFunction(file);
        }
        IProject project = file.getProject();
        UIPlugin.traceMessage("Validating save for " + file.getLocation().toOSString(), this.getClass().getName());
        boolean sync = checkSyncFlag(file);
        if (sync) {
            boolean answer = MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy",
                    "This project is out of sync with the Synergy database.\nWould" + " you like to perform a sync operation now?");
            if (answer) {
                CMSResource cmsresource;
                try {
                    cmsresource = TeamPlugin.getProjectDetails(project);
                    sync(cmsresource);
                    project.setPersistentProperty(TeamPlugin.SYNC_FLAG,"FALSE");
                } catch (CmsException e) {
                    String str = "Error getting project details for file: " + file.getLocation().toOSString();
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                } catch (CoreException e) {
                    String str = "Error getting project details for file: " + file.getLocation().toOSString();
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                }
            }
        }
        refreshOnReturn = false;
        list.clear();
        // 1 marks a save, so getStatus keeps any pending successor-link state whatever object is
        // stored.
        functionCall = 1;
        IStatus st = getStatus(file);
        functionCall = -1;
        if (st.getSeverity() == Status.ERROR) {
            return st;
        }
        UIPlugin.traceMessage("Exiting validateSave() normally.", UIPlugin.getDefault().getClass().getName());
        return OK;
    }

    /**
     * Decides whether the file may be changed. Ignored and linked files, and files in offline
     * mode, are unlocked at once. Files in a working state are unlocked unless they are visible
     * and owned by someone else. Other managed files go through confirmation, default-task and
     * release checks, then check-out. Files with no usable details are only made writable.
     */
    private IStatus getStatus(IFile file) {
        // Taken before any Synergy call so that the timestamp can be restored after the check-out.
        long modStamp = file.getLocalTimeStamp();
        try {
            // These three cases return OK without querying Synergy; a failure to change attributes
            // in any of them gives the shared ERROR below.
            if (TeamPlugin.isIgnored(file)) {
                ResourceAttributes fileAttrs = file.getResourceAttributes();
                fileAttrs.setReadOnly(false);
                file.setResourceAttributes(fileAttrs);
                return OK;
            }
            if (UIPlugin.preferencenew.WORKOFFLINE) {
                ResourceAttributes fileAttrs = file.getResourceAttributes();
                fileAttrs.setReadOnly(false);
                file.setResourceAttributes(fileAttrs);
                return OK;
            }
            if (file.isLinked()) {
                ResourceAttributes fileAttrs = file.getResourceAttributes();
                fileAttrs.setReadOnly(false);
                file.setResourceAttributes(fileAttrs);
                return OK;
            }
        } catch (CoreException e1) {
            String str = "Unable to make file " + file.getLocationURI().getPath() + " modifiable";
            return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
        }

        final String filename = file.getLocation().toOSString();
        CMSResource cmsresource = synchronizeResource(file);
        // A resource counts as managed only if it has a non-empty version or connection name.
        // Otherwise control falls through to the plain read-only clearing at the end.
        if (cmsresource != null && (cmsresource.version.length() >= 1 || cmsresource.connectionName.length() >= 1)) {
            String connectionName = cmsresource.connectionName;
            String owner = cmsresource.owner;
            final String user = CorePlugin.getUserName(connectionName);
            String status = cmsresource.status;
            // Returns at the first working state that equals the status. A status matching none of
            // them goes on to the check-out path.
            for (int k = 0, len = ICMSElement.WORKINGSTATES.length; k < len; k++) {
                if (status.compareTo(ICMSElement.WORKINGSTATES[k]) == 0) {
                    // This branch is reached only when "visible" is one of the working states.
                    // Example: with owner "bob" and current user "bob" the file is unlocked; with
                    // owner "ann" an ERROR naming "ann" is returned.
                    if (status.compareTo("visible") == 0) {
                        if (owner.compareTo(user) == 0) { // owned by the current user
                            ResourceAttributes fileAttrs = file.getResourceAttributes();
                            fileAttrs.setReadOnly(false);
                            try {
                                file.setResourceAttributes(fileAttrs);
                            } catch (CoreException e1) {
                                String str = "Unable to make file " + file.getLocationURI().getPath() + " modifiable";
                                return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                            }
                            return OK;
                        } else { // owned by another user
                            String str = "File " + file.getLocation().toOSString() + " is checked out by "
                                    + owner + ".";
                            UIPlugin.reportMessage(str, Message.ERROR);
                            return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                        }
                    } else { // Working
                        ResourceAttributes fileAttrs = file.getResourceAttributes();
                        fileAttrs.setReadOnly(false);
                        try {
                            file.setResourceAttributes(fileAttrs);
                        } catch (CoreException e1) {
                            String str = "Unable to make file " + file.getLocationURI().getPath() + " modifiable";
                            return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                        }
						return OK;
                    }
                }
            }
            // -----------------------------------------------------------------
            // Not in a working state: ask whether to check it out.
            // -----------------------------------------------------------------
            returncode = -1;
            // syncExec runs the dialog on the UI thread and blocks until it finishes, so
            // returncode is settled when it is read below.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    if (!UIPlugin.preferencenew.USEAUTOCHECKOUT) {
                        String[] strlist = { "Yes", "No" };
                        Path pt = new Path(filename);
                        String str = UIPlugin.getDisplayPath(pt, 4);
                        MessageDialog dlg = new MessageDialog(UIPlugin.getDefault().getShell(), "Check Out",
                                null, "Do you want to Check Out " + str + "?", MessageDialog.QUESTION, strlist, 0);
                        // open returns the pressed button's index, so index 0 ("Yes") maps to 0,
                        // and "No" or any other result maps to 1.
                        returncode = dlg.open() == 0 ? 0 : 1;
                    }
                }
            });
            // returncode is 0 for "Yes" and 1 for "No" or a dialog dismissed without a choice.
            if (returncode == 1) {
                String str = "Checkout operation cancelled by user. Cannot update file "
                        + file.getLocation().toOSString(); //$NON-NLS-1$
                UIPlugin.reportMessage(str, Message.INFORMATION);
                return new Status(IStatus.CANCEL, TeamPlugin.getTypeId(), IStatus.CANCEL, str, null);
            }

            // Reset so the loop in the runnable asks for a default task at least once.
            _forcetask = 0;
            final String thisconnectionname = connectionName;
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    // The loop repeats while forceDefTask returns 0. Any non-zero value other than
                    // -1 lets the check-out continue; an exception sets -1 and leaves the
                    // runnable.
                    while (_forcetask == 0) {
                        try {
                            _forcetask = UIPlugin.forceDefTask(thisconnectionname);
                        } catch (CmsException e) {
                            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
                            UIPlugin.reportMessage(e.toString(), Message.ERROR);
                            _forcetask = -1;
                            return;
                        }
                    }
                }
            });
            // Only -1 stops here, and it returns CANCEL rather than ERROR.
            if (_forcetask == -1) {
                String str = "You must have a default task to perform checkout operation.";
                UIPlugin.reportMessage(str, Message.INFORMATION);
                return new Status(IStatus.CANCEL, TeamPlugin.getTypeId(), IStatus.CANCEL, str, null);
            } else {
                CMApi api = null;
                // Only "release" is requested, so taskAttrs[0] below is read as the task's
                // release.
                ArrayList<String> attrList = new ArrayList<String>();
                String dcmdelim = "";
                String delim = "";
                attrList.add("release");
                String formatter = "@#@$@*@&";
                String delimiter = "\n";
                String queryString = "";
                String taskNumber = "";
                String taskID = "";
                IProject project = file.getProject();
                String dbId = "";
                String fpname = "";
                CMSResource projresource;
                String taskAttrs[];
                try {
                    api = UIPlugin.getCCMObject(connectionName);
                    dcmdelim = api.getDCMDelim(connectionName);
                    delim = CorePlugin.getDelimiter(connectionName);
                    String defTask = api.getDefaultTask(connectionName);
                    // The task ID is the trimmed default-task text up to its first colon.
                    defTask = defTask.trim();
                    int ind = defTask.indexOf(":");
                    taskID = defTask.substring(0, ind);
                    projresource = TeamPlugin.getProjectDetails(project);
                    int delimIndex = taskID.indexOf(dcmdelim);
                    // A DCM delimiter after the first character splits the ID into database and
                    // task number. Example: with delimiter "#", "db1#42" gives "task_number='42'
                    // and created_in='db1'". An ID without it, or starting with it, is queried by
                    // task number alone.
                    if (delimIndex > 0) {
                        dbId = taskID.substring(0, delimIndex);
                        taskNumber = taskID.substring(delimIndex + 1, taskID.length());
                        queryString = "task_number='" + taskNumber + "'" + " and created_in='" + dbId + "'";
                    } else {
                        queryString = "task_number='" + taskID + "'";
                    }
                    taskAttrs = api.taskQuery(connectionName, queryString, attrList, formatter, delimiter);
                } catch (CmsException e1) {
                    String str = e1.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                } catch (BlankPasswordException e1) {
                    String str = e1.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                }
                cancel = false;
                // The release comparison runs only when the task query returned a value; otherwise
                // a warning is shown and the check-out proceeds.
                if (taskAttrs != null && taskAttrs.length >= 1) {
                    // Project four-part name: name, delimiter, version, then ":project:" and
                    // instance. Example: "app", "~", "1.0", "1" gives "app~1.0:project:1".
                    fpname = projresource.name + delim + projresource.version + ":" + "project" + ":" + projresource.instance;
                    String attrNames[] = new String[] { "release" };
                    try {
                        api = UIPlugin.getCCMObject(connectionName);
                        attrNames = api.getObjectPropertiesFromFourPartName(projresource.connectionName, fpname, attrNames);
                    } catch (CmsException e) {
                        // Setting the release to null on failure makes the comparison below skip,
                        // so the check-out continues without the question.
                        attrNames[0] = null;
                        UIPlugin.reportMessage("Cannot retrieve object details. Check connection. See log for more details.", Message.ERROR);
                        UIPlugin.logMessage("Cannot retrieve object details. Check connection. " + e.toString(), this.getClass().getName(), Message.ERROR);
                    } catch (BlankPasswordException e) {
                        attrNames[0] = null;
                        UIPlugin.reportMessage("Cannot retrieve object details. Check connection. See log for more details.", Message.ERROR);
                        UIPlugin.logMessage("Cannot retrieve object details. Check connection. " + e.toString(), this.getClass().getName(), Message.ERROR);
                    }
                    String projectRelease = attrNames[0];
                    String taskRelease = taskAttrs[0];
                    // Asks only when both releases are known and differ; declining returns the
                    // shared CANCEL status.
                    if (projectRelease != null && projectRelease.compareTo(taskRelease) != 0) {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                if (!MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy",
                                        "Project release value is different than the task release value. Are you sure you want to proceed with checkout?")) {
                                    cancel = true;
                                }
								
                            }
                        });
                    }
                    if (cancel) {
                        return Status.CANCEL_STATUS;
                    }
                } else {
                    UIPlugin.reportMessageWithFocus("Unable to retrieve task release value.", Message.WARNING);
                }

                String pout = "";
                
                try {
                    // The reply is compared with "TRUE"; any other reply is treated as text about
                    // a parallel check-out and reported as such.
                    pout = api.getParallelOnCheckOut(connectionName, filename);
                } catch (CmsException e1) {
                    String str = e1.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                } catch (BlankPasswordException e1) {
                    String str = e1.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                }
                final String out = pout;
                // The pop-up is shown only when parallel notification is enabled, no successor
                // link is pending, and the reply is not "TRUE"; the log messages below do not
                // depend on the preference.
                if (UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT && !UIPlugin.getCreateSuccessorLink() && pout.compareTo("TRUE") != 0) {
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            UIPlugin.showMessage(out, Message.INFORMATION);
                        }
                    });
                }
                if (pout.compareTo("TRUE") != 0) {
                    UIPlugin.reportMessage("Checking out of " + filename + " results in parallel.", Message.INFORMATION);
                    UIPlugin.reportMessage(pout, Message.INFORMATION);
                }
                if (UIPlugin.getCreateSuccessorLink()) {
                    String currentfpname = "";
                    if (UIPlugin.getTempCurrent() != null) {
                        // Four-part names of the file's details and of the stored temporary
                        // current object, built the same way so they can be compared as strings.
                        currentfpname = cmsresource.name + delim + cmsresource.version + ":" + cmsresource.type + ":" + cmsresource.instance;
                        CMSResource tempres = UIPlugin.getTempCurrent();
                        String storedcurrentfpname = tempres.name + delim + tempres.version + ":" + tempres.type + ":" + tempres.instance;
                        // An edit (functionCall 0) of an object other than the one stored as the
                        // temporary current one clears the successor-link state and both
                        // temporaries, so the link block after the check-out does not run for it.
                        if (storedcurrentfpname.compareTo(currentfpname) != 0 && functionCall == 0) {
                            UIPlugin.setCreateSuccessorLink(false);
                            UIPlugin.setTempCurrent(null);
                            UIPlugin.setTempPredeseccor(null);
                        }
                    }
                }
                CMSResource newcmsresource = null;
                try {
                    UIPlugin.reportMessage("Checking out " + filename, Message.INFORMATION);
                    UIPlugin.traceMessage("Checking out " + filename, this.getClass().getName());
                    // Check-out runs only after every earlier question and lookup has passed; its
                    // result supplies the current side of a successor link.
                    newcmsresource = api.checkout(connectionName, filename, "");
                    // Restores the local timestamp read at the start of getStatus, so the
                    // check-out leaves it unchanged.
                    file.setLocalTimeStamp(modStamp);
                } catch (CmsException e1) {
                    String str = e1.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                } catch (BlankPasswordException e1) {
                    String str = e1.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
                } catch (CoreException e) {
                	String str = e.toString();
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
				}
                // Still set only if the earlier check did not clear it. The history view's current
                // resource gets the new details and is redrawn on the UI thread before the link is
                // made.
                if (UIPlugin.getCreateSuccessorLink()) {
                    // Get predecessor
                    CMSResource pcmsresource = UIPlugin.getTempPredeseccor();
                    final CMSResource finalresource = newcmsresource;
                    // refresh CMSResource on HistoryView
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            CMSHistoryView view = UIPlugin.getHistoryViewInstance();
                            if (view != null) {
                                IResource res = view.getCurrentResource();
                                if (res != null) {
                                    try {
                                        TeamPlugin.storeResourceDetails(res, finalresource);
                                        view.showHistory(res);
                                    } catch (CmsException e) {
                                        UIPlugin.reportMessage(e.toString(), Message.WARNING);
                                    }
                                }
                            }
                        }
                    });
                    // The link needs a stored predecessor; without one, only the flag and
                    // predecessor are cleared. The temporary current object is not cleared here.
                    if (pcmsresource != null) {
                        createSuccessorLink(connectionName, newcmsresource, pcmsresource);
                    }
                    UIPlugin.setCreateSuccessorLink(false);
                    UIPlugin.setTempPredeseccor(null);
                }
                // The array always holds one file. The refresh is queued with asyncExec, so it
                // runs on the UI thread after this method has returned.
                IResource[] resset = new IResource[] { file };
                if (resset.length > 0) {
                    final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
                        }
                    });
                }
                return OK;
            }
        }

        // Reached for files with no usable details, and for files whose details could not be read,
        // which are then only made writable.
        if (file.isReadOnly()) {
            ResourceAttributes fileAttrs = file.getResourceAttributes();
            fileAttrs.setReadOnly(false);
            try {
                file.setResourceAttributes(fileAttrs);
            } catch (CoreException e1) {
                String str = "Unable to make file " + file.getLocationURI().getPath() + " modifiable";
                return new Status(IStatus.ERROR, TeamPlugin.getTypeId(), IStatus.ERROR, str, null);
            }
        }
        return OK;
    }

    /**
     * Reads the stored details, refreshes the file from disk, and reads them again with the second
     * argument true. A null second read deletes the stored details and returns null, which
     * getStatus treats as unmanaged. A different version replaces the stored details and the file
     * is recorded in list. Example: stored "3", fresh "4" stores and returns the "4" details;
     * equal versions return the first read. Every failure returns null.
     */
    private CMSResource synchronizeResource(IFile file) {
        // Acquire cmsresource
        CMSResource cresource = null;
        oldversion = "";
        try {
            cresource = TeamPlugin.getResourceDetails(file);
        } catch (CmsException e) {
            UIPlugin.reportMessage("Cannot get file status. " + e.toString(), Message.ERROR);
            return null;
        }
        // Re-read the resource details after refreshing the file
        try {
            file.refreshLocal(IResource.DEPTH_INFINITE, null);
            CMSResource lcmsresource = TeamPlugin.getResourceDetails(file, true);
            if (lcmsresource == null) {
                TeamPlugin.deleteResourceDetails(file);
                return null;
            }
            // With nothing stored before, the fresh read is returned without storing it or
            // recording the file.
            if (cresource == null) {
            	return lcmsresource;
            } 
            if (lcmsresource.version.compareTo(cresource.version) != 0) {
                TeamPlugin.storeResourceDetails(file, lcmsresource);
                refreshOnReturn = true;
                list.add(file);
                cresource = lcmsresource;
            }
            return cresource;
        } catch (CoreException e) {
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return null;
        } catch (CmsException e) {
			// A CmsException from the second read returns null without a report, unlike the other
			// failures.
			return null;
		}
    }

    // -------------------------------------------------------------------------
    // createSuccessorLink(predecessor, current)
    // Creates successor-predecessor relationship between two objects that
    // have the same base name and type but different versions.
    // -------------------------------------------------------------------------
    void createSuccessorLink(String connectionName, CMSResource current, CMSResource predecessor) {
        // Only versions of the same name and type are linked, and an object is never linked to
        // itself. Failures from makeSuccessor are reported.
        if (current.name.compareTo(predecessor.name) == 0 && current.type.compareTo(predecessor.type) == 0
                && current.version.compareTo(predecessor.version) != 0) {
            // Four-part names for both objects, for example "foo.c~2:text:1" with delimiter "~".
            // makeSuccessor takes the current object first and the predecessor second.
            String curFPName = "";
            String predFPName = "";
            try {
                String delim = CorePlugin.getDelimiter(connectionName);
                curFPName = current.name + delim + current.version + ":" + current.type + ":" + current.instance;
                predFPName = predecessor.name + delim + predecessor.version + ":" + predecessor.type + ":"
                        + predecessor.instance;
                CMApi api = null;
                api = UIPlugin.getCCMObject(connectionName);
                api.makeSuccessor(connectionName, curFPName, predFPName);
            } catch (CmsException e) {
                UIPlugin.reportMessage(e.toString(), Message.ERROR);
            } catch (BlankPasswordException e) {
                UIPlugin.reportMessage(e.toString(), Message.ERROR);
			}
        }
    }
    
    /**
     * True only when the project's SYNC_FLAG is exactly "TRUE". A missing property, any other
     * value, or a CoreException gives false.
     */
    private boolean checkSyncFlag(IFile file) {
        boolean syncFlag = false;
        IContainer project = file.getProject();
        try {
            String details = project.getPersistentProperty(TeamPlugin.SYNC_FLAG);
            if (details == null) {
                return syncFlag;
            }
            if (details.compareTo("TRUE") == 0) {
                syncFlag = true;
            } else {
                syncFlag = false;
            }
            return syncFlag;
        } catch (CoreException e) {
            return syncFlag;
        }
    }

    /**
     * Builds the four-part name of the given project details and syncs that work area. Every
     * failure is traced, logged or reported here and ends the method without telling the caller,
     * so the caller cannot tell a failed sync from a successful one.
     */
    private void sync(CMSResource cmsresource) {
        String delim = "";
        try {
            delim = CorePlugin.getDelimiter(cmsresource.connectionName);
        } catch (CmsException e) {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
        } catch (BlankPasswordException e) {
        	String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
		}
        String fpName = cmsresource.name + delim + cmsresource.version + ":" + cmsresource.type + ":"
                + cmsresource.instance;
        CMApi api = null;
        try {
            api = UIPlugin.getCCMObject(cmsresource.connectionName);
            api.syncWorkArea(cmsresource.connectionName, fpName);
        } catch (CmsException e) {
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return;
        } catch (BlankPasswordException e) {
        	String strmsg = "Cannot sync work area. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
        }
    }
}
