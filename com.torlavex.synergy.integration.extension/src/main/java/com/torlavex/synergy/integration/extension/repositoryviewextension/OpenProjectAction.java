/*
 * Opens the Synergy projects selected in the repository view as workspace projects. run copies
 * each selected project node that is in working state into a CMSResource list and warns about any
 * project node that is not. It then runs a progress dialog that may reorder the list and opens
 * each entry through the UI plugin. The plugin's resource change listener is removed before the
 * selection is processed and added back after the dialog ends. The ret field is shared between run
 * and its runnable, and isEnabled allows the action only when every selected node is a project.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSProject;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * OpenProjectAction
 */
public class OpenProjectAction implements ICMSRepositoryAction {
    /**
     * Creates a new OpenProjectAction
     */
    public OpenProjectAction() {
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getLabel
     */
    public String getLabel(String labelText) {
        return labelText;
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getToolTips
     */
    public String getToolTips(String tooltip) {
        return tooltip;
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getImageDescriptor
     */
    public ImageDescriptor getImageDescriptor(String imagename) {
        // A non-empty name is resolved through the extension plugin; an empty name means no icon
        // and returns null.
        if (imagename.length() > 0) {
            return (ExtensionPlugin.getDefault().getImageDescriptor(imagename));
        }
        return (null);
    }
    /**
     * Shared by run and the progress runnable. run resets it to true, and failures in run set it
     * false. isEnabled keeps its own local result.
     */
    boolean ret = true;

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#run
     */
    public void run(CMSRepositoryAction action) {

        // Reset on every call, so a failure recorded by an earlier run does not carry over.
        ret = true;

        // Get CMSRepositoryView
        CMSRepositoryView myview = action.getRepositoryView();
        if (myview == null) {
            // These early returns come before the listener is removed, so the listener stays in
            // place on these paths.
            UIPlugin.logMessage("Null Repository view. ", getClass().getName(), Message.ERROR);
            return;
        }

        CMSViewModel model = myview.getModel();
        if (model == null) {
            UIPlugin.logMessage("Model is null.", getClass().getName(), Message.ERROR);

            return;
        }

        CMSRepositoryViewer viewer = action.getRepositoryViewer();
        if (viewer == null) {

            UIPlugin.logMessage("Viewer is null.", getClass().getName(), Message.ERROR);
            return;
        }

        /*
         * Suspend resource change handling while projects are opened
         */

        UIPlugin.getDefault().removeResourceChangeListener();

        // More than one item may be selected; the selection is read after the listener has been
        // removed.
        TreeItem[] sellist = viewer.getTree().getSelection();

        // Get selected items
        CMSViewModel target;

        // Final so the progress runnable can read it; it holds only the project nodes that passed
        // the working-state check.
        final java.util.ArrayList<CMSResource> projectList = new java.util.ArrayList<CMSResource>();
        int i;
        for (i = 0; i < sellist.length; i++) {
            target = (CMSViewModel) sellist[i].getData();

            // 140: project node
            if (target.getType() == ICMSElement.PROJECT) {
                // Connection, name, version, instance, type, status and owner are copied from the
                // tree node.
                CMSResource cmsresource = new CMSResource();
                cmsresource.connectionName = target.getConnectionName();
                cmsresource.name = target.getProjectName();
                cmsresource.version = target.getProjectVersion();
                cmsresource.instance = target.getProjectInstance();
                cmsresource.type = target.getTypeString();
                cmsresource.status = target.getStatus();
                // For projects in working state this owner is replaced below by the owner from the
                // project element.
                cmsresource.owner = target.getOwner();

                String status = target.getStatus();
                // The node element is cast to CMSProject; a null element takes the warning branch,
                // so that project is not opened.
                CMSProject project = (CMSProject) target.getNodeElement();
                if (project != null && project.isWorkingState(status)) {
                    cmsresource.owner = project.getOwner();
                    cmsresource.task = project.getAssociatedTasks();
                    cmsresource.release = project.getRelease();
                    projectList.add(cmsresource);
                } else {
                    // The same text goes to the report, the message display and the trace, and the
                    // loop moves on to the next selected item.
                    UIPlugin.reportMessage("Cannot open project " + cmsresource.name + " with version " + cmsresource.version + ". The project is not in working state. ", Message.WARNING);
                    UIPlugin.showMessage("Cannot open project " + cmsresource.name + " with version " + cmsresource.version + ". The project is not in working state. ", Message.WARNING);
                    UIPlugin.traceMessage("Cannot open project " + cmsresource.name + " with version " + cmsresource.version + ". The project is not in working state. ", getClass().getName());
                }

            }

        }

        // Runs inside the progress dialog. A failed reorder or delimiter lookup sets ret to false
        // and ends the whole runnable, while a failed open skips only that project.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                // The work total is three units per project plus one; two projects give 3 * 2 + 1
                // = 7.
                monitor.beginTask("Open Project", 3 * projectList.size() + 1);
                CMSResource cmsresource;
                // This first unit is counted before any reordering or opening starts.
                monitor.worked(1);
                int totalprojects = projectList.size();
                /*
                 * Reorder projects and open them
                 */
                if ((totalprojects > 1) && (UIPlugin.preferencenew.ENABLEOPENPROJECTORDER)) {
                    monitor.setTaskName("Reordering projects to open");
                    try {
                        // Reordering happens only when there are at least two projects and the
                        // preference is on; if it fails, no project is opened.
                        UIPlugin.getDefault().reOrderProjectList(projectList, monitor);
                    } catch (CmsException e) {
                        UIPlugin.reportMessage(e.toString(), Message.ERROR);
                        UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
                        ret = false;
                        return;
                    }

                }

                for (int i = 0; i < projectList.size(); i++) {
                    // After a cancel, each remaining iteration only sets the task name, so the
                    // projects not yet opened are left unopened.
                    if (monitor.isCanceled()) {
                        monitor.setTaskName("Cancelling...");
                    } else {
                        /*
                         * Open project
                         */

                        cmsresource = projectList.get(i);
                        // A null entry in the list is skipped and counts no work.
                        if (cmsresource == null) {
                            continue;
                        }
                        String delim = "";
                        try {
                            // The delimiter is only used to join name and version in the messages
                            // below, but a failed lookup still ends the runnable for all remaining
                            // projects.
                            delim = CorePlugin.getDelimiter(cmsresource.connectionName);
                        } catch (CmsException e) {
                            UIPlugin.reportMessage(e.toString(), Message.ERROR);
                            ret = false;
                            return;
                        } catch (BlankPasswordException e) {
                            UIPlugin.reportMessage(e.toString(), Message.ERROR);
                            ret = false;
                            return;
                        }

                        monitor.subTask("Opening Project " + cmsresource.name + delim + cmsresource.version);
                        UIPlugin.reportMessage("Opening Project " + cmsresource.name + delim + cmsresource.version, Message.INFORMATION);

                        monitor.setTaskName("Opening Project " + cmsresource.name);

                        monitor.subTask("Creating project " + cmsresource.name);

                        try {
                            // The progress monitor is passed on to openProject; if that project
                            // fails, the error is reported and the loop goes on with the next
                            // entry without setting ret.
                            UIPlugin.getDefault().openProject(cmsresource, monitor);
                        } catch (CmsException ex) {
                            UIPlugin.reportMessage(ex.toString(), Message.ERROR);
                            continue;
                        }

                        // One unit is counted for each project that opened without an exception.
                        monitor.worked(1);

                    }

                }

                // A last unit is counted and the task is closed; the reorder and delimiter failure
                // paths return before this point.
                monitor.worked(1);
                monitor.done();

            }
        };
        try {
            // With fork true the runnable runs outside the UI thread, and with cancelable true the
            // dialog offers a Cancel button that sets the monitor's cancel flag.
            new ProgressMonitorDialog(ExtensionPlugin.getDefault().getShell()).run(true, true, runnable);
        } catch (InterruptedException ex) {
            UIPlugin.traceMessage(ex.toString(), getClass().getName());
            UIPlugin.reportMessage("Cannot Map workspace project and Synergy project. See log for details.", Message.ERROR);
            UIPlugin.logMessage(ex.toString(), getClass().getName(), Message.ERROR);
            ret = false;

        } catch (InvocationTargetException ex) {
            UIPlugin.traceMessage(ex.toString(), getClass().getName());
            UIPlugin.reportMessage("Cannot Map workspace project and Synergy project. See log for details.", Message.ERROR);
            UIPlugin.logMessage(ex.toString(), getClass().getName(), Message.ERROR);
            // After either exception the code falls through, so the resource change listener below
            // is added back on these paths too.
            ret = false;
        }

        /*
         * Resume resource change handling
         */
        UIPlugin.getDefault().addResourceChangeListener();
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#isEnabled
     */
    public boolean isEnabled(CMSRepositoryAction action) {

        // Local result so that isEnabled returns true unless a non-project node is found.
        boolean ret = true;

        // Get CMSRepositoryView
        CMSRepositoryView myview = action.getRepositoryView();
        // Each missing piece (view, model or viewer) disables the action.
        if (myview == null) {
            return false;
        }

        CMSViewModel model = myview.getModel();
        if (model == null) {
            return false;
        }

        CMSRepositoryViewer viewer = action.getRepositoryViewer();
        if (viewer == null) {
            return false;
        }

        TreeItem[] sellist = viewer.getTree().getSelection();

        // Get selected items
        CMSViewModel target;

        int i;
        // One non-project node among the selected items is enough to return false; with nothing
        // selected, the loop never runs and the result stays true.
        for (i = 0; i < sellist.length; i++) {
            target = (CMSViewModel) sellist[i].getData();
            if (target.getType() != ICMSElement.PROJECT) {
                ret = false;
                break;
            }

        }
        return ret;

    }

}
