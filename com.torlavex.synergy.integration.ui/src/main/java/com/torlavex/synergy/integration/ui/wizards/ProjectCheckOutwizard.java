/*
 * Runs a one-page wizard that checks out a new version of a chosen project over a named
 * connection, then opens the resulting projects or, in import mode, records them in importproject.
 * addPages must run first, because performFinish reads every input from pageOne's controls.
 * performFinish checks those inputs on the calling thread and stores them in fields. It then hands
 * a runnable to a ProgressMonitorDialog. The runnable can check the new version against the
 * subproject hierarchy, calls checkOutProject, and opens or records each project. checkOutProject,
 * the runnable and performFinish share that field state, and the runnable reports its outcome only
 * through ret and checkoutresult.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;

public class ProjectCheckOutwizard extends Wizard {
    private ProjectCheckOutWizardFirstPage pageOne;
    /**
     * In import mode the loop in the runnable assigns each checked-out project here in turn, so
     * after a subproject checkout it holds the last element of newProjectList.
     */
    public CMSResource importproject = null;
    /**
     * When true, the runnable stores projects in importproject instead of opening them in the
     * workspace.
     */
    public boolean importprojectmode = false;
    public boolean buildmaneger = false;
    /**
     * Both constructors set this to 1; addPages creates and adds the first page only for that
     * value.
     */
    private int pageFlg = 0;
    public Hashtable htbl = new Hashtable();
    /**
     * Maps a project name to a set of resources; checkOutProject looks up selectedProject here and
     * needs a non-empty set.
     */
    public Hashtable<String, HashSet<CMSResource>> phtbl = new Hashtable<String, HashSet<CMSResource>>();
    CMSResource wrkprj = null;
    boolean bresult = false;
    String strpersist = "";
    String cocommand = "";
    List<CMSResource> newProjectList = null;
    String newProjectStr = "";
    String newVersion = "";
    String newRelease = "";
    String projectPurpose = "";
    String selectedVersion = "";
    String selectedProject = "";
    String selectedProjectInstance = "";
    /**
     * Set by performFinish from the subprojects checkbox; it selects both the hierarchy version
     * check and the subproject flag passed to the checkout.
     */
    private boolean coSubprojs = false;
    /**
     * True means checkOutProject passes null as the work area; false means it passes newWorkArea,
     * which holds the page's text field value.
     */
    private boolean useDefaultWA = true;
    private String newWorkArea = "";
    ArrayList createdProjects = null;
    String _connectionName = "";
    /**
     * Filled from CorePlugin.getDelimiter for the current connection and placed between name and
     * version in every project spec, e.g. "core" + "~" + "1.0".
     */
    String delim = "";

    /**
     * Keeps the connection name, which addPages passes on to the first page.
     */
    public ProjectCheckOutwizard(String connectionName) {
        pageFlg = 1;
        _connectionName = connectionName;
    }

    /**
     * Takes the connection name from the given resource and keeps the resource in selectionWrkPrj.
     */
    public ProjectCheckOutwizard(CMSResource wrk) {
        pageFlg = 1;
        _connectionName = wrk.connectionName;
        selectionWrkPrj = wrk;
    }

    public CMSResource selectionWrkPrj = null;
    String _delim = "";
    /**
     * Outcome of the progress runnable: performFinish sets it to true just before the run, and
     * every failure path inside the runnable sets it back to false.
     */
    boolean ret = false;

    /**
     * Resource returned by the checkout; null or a blank name means the checkout failed, and both
     * the runnable and performFinish test it that way.
     */
    CMSResource checkoutresult = null;

    /**
     * Obtained in performFinish for the selected connection before the runnable starts, and used
     * by both checkOutProject and the runnable's queries.
     */
    CMApi api = null;

    /**
     * Query layout with "~~~~" between fields and each record enclosed by "@@@@" and "$$$$".
     */
    String qFormat = "@@@@%name~~~~%version~~~~%status~~~~%instance~~~~%type~~~~%owner~~~~%create_time~~~~%modify_time~~~~%task~~~~%release$$$$";

    /**
     * Builds the spec name + delim + version + ":project:" + instance from fields that
     * performFinish set, and asks api to check it out. For project "core", delimiter "~", version
     * "1.0" and instance "1", the spec is "core~1.0:project:1". It returns the new resource, or
     * null after reporting the cause, and it reports errors instead of throwing them.
     */
    private CMSResource checkOutProject(final String connectionName,
            IProgressMonitor monitor) {
        CMSResource cmsresource = null;
        // The set for the selected name must not be empty. The instance used is the one
        // selected and validated in performFinish.
        HashSet<CMSResource> s = this.phtbl.get(selectedProject);
        CMSResource[] ary = s.toArray(new CMSResource[s.size()]);
        // An empty set ends the call before any server request, and the caller sees the null
        // result as a failed checkout.
        if (ary.length < 1) {
            UIPlugin.reportMessage(
                    "Cannot identify project to check out.",
                    Message.ERROR);
            return cmsresource;
        }
        CMSResource st = ary[0];
        // The instance comes from the project resource that performFinish checked, not from the
        // phtbl entry.
        String _instance = selectedProjectInstance;
        if (_instance.length() < 1) {
            UIPlugin.reportMessage(
                    "Cannot identify project instance to check out.",
                    Message.ERROR);
            return cmsresource;
        }
        // The delimiter is read again for the connection argument, so the spec uses the separator
        // of the connection actually being checked out against.
        try {
            delim = CorePlugin.getDelimiter(connectionName);
        } catch (CmsException e) {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.",
                    Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
                    Message.ERROR);
            return cmsresource;
        } catch (BlankPasswordException e) {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.",
                    Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
                    Message.ERROR);
            return cmsresource;
        }
        // The release choice containing "Use Current Value" is sent as an empty string; any other
        // value, such as "2.1", is passed unchanged.
        String tempRelease = "";
        if (newRelease.indexOf("Use Current Value") >= 0) {
            tempRelease = "";
        } else {
            tempRelease = newRelease;
        }
        // Removes any parenthesised suffix from the purpose, e.g. "Integration Testing (visible)"
        // becomes "Integration Testing" after substring and trim.
        if (projectPurpose.indexOf("(") >= 0) {
            projectPurpose = projectPurpose.substring(0, projectPurpose
                    .indexOf("("));
            projectPurpose = projectPurpose.trim();
        }
        try {
            // The two calls differ only in the work-area argument: null in the default case,
            // otherwise the path the user typed.
            if (this.useDefaultWA) {
                cmsresource = this.api.checkoutProject(connectionName,
                        selectedProject + delim + selectedVersion
                                + ":project:" + _instance, projectPurpose,
                        tempRelease, "Checked Out From Eclipse", newVersion,
                        coSubprojs, null, monitor);
            } else {
                cmsresource = this.api.checkoutProject(connectionName,
                        selectedProject + delim + selectedVersion
                                + ":project:" + _instance, projectPurpose,
                        tempRelease, "Checked Out From Eclipse", newVersion,
                        coSubprojs, newWorkArea, monitor);
            }
        } catch (CmsException e) {
            String strmsg = "Error in checking out project. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.",
                    Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
                    Message.ERROR);
        } catch (BlankPasswordException e) {
            String strmsg = "Error in checking out project. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.",
                    Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
                    Message.ERROR);
        }
        return cmsresource;
    }

    /**
     * Returns false, which keeps the wizard open, at the first failed check. The order of checks
     * is: connection, delimiter, selected project, its instance, a non-empty and unused version,
     * the API object, purpose and release. Only after all of them pass does it run the checkout in
     * a progress dialog and return ret.
     */
    public boolean performFinish() {
        bresult = false;
        coSubprojs = false;
        if (pageOne.checkoutSubprojects.getSelection()) {
            coSubprojs = true;
        }
        if (pageOne.useDefaultWorkArea.getSelection()) {
            useDefaultWA = true;
            newWorkArea = "";
        } else {
            useDefaultWA = false;
            newWorkArea = pageOne.workAreaText.getText();
        }
        _connectionName = pageOne.connectionCombo.getText();
        // The combo stores each connection object under its lower-cased name, so lookup uses the
        // lower-cased display text.
        String key = _connectionName.toLowerCase();
        CMSRegisteredConnectionNew con = null;
        con = (CMSRegisteredConnectionNew) pageOne.connectionCombo.getData(key);
        if (con == null) {
            UIPlugin.reportMessage("No Synergy Connection is selected.",
                    Message.WARNING);
            UIPlugin.showMessage("No Synergy Connection is selected.", Message.WARNING);
            return false;
        }
        try {
            delim = CorePlugin.getDelimiter(_connectionName);
        } catch (CmsException e) {
            UIPlugin.reportMessage("Cannot get delimiter. " + e.toString(),
                    Message.ERROR);
            UIPlugin.logMessage("Cannot get delimiter. " + e.toString(),
                    UIPlugin.getDefault().getClass().getName(),
                    Message.ERROR);
            return false;
        } catch (BlankPasswordException e) {
            UIPlugin.reportMessage("Cannot get delimiter. " + e.toString(),
                    Message.ERROR);
            UIPlugin.logMessage("Cannot get delimiter. " + e.toString(),
                    UIPlugin.getDefault().getClass().getName(),
                    Message.ERROR);
            return false;
        }
        selectedProject = "";
        // A selection index of -1 means no selection, which leaves selectedProject empty and
        // triggers the warning below.
        if (pageOne.projectList.getSelectionIndex() >= 0) {
            selectedProject = pageOne.projectList.getItem(pageOne.projectList
                    .getSelectionIndex());
        }
        if (selectedProject.length() <= 0) {
            UIPlugin.showMessage("No Project is selected for Check out.",
                    Message.WARNING);
            pageOne.scopeCombo.setFocus();
            return false;
        }
        // Each project list item carries its resource as data keyed by the item text; that
        // resource supplies the instance used in the project spec.
        CMSResource selectedcls = (CMSResource) pageOne.projectList
                .getData(selectedProject);
        String selectedInstance = selectedcls.instance;
        if (selectedInstance.length() <= 0) {
            UIPlugin
                    .showMessage(
                            "No valid Project is selected for Check out. Wrong project instance.",
                            Message.WARNING);
            pageOne.scopeCombo.setFocus();
            return false;
        }

        selectedProjectInstance = selectedInstance;

        // With no version selected, selectedVersion stays empty and the spec has nothing between
        // the delimiter and ":project:".
        selectedVersion = "";
        if (pageOne.versionList.getSelectionIndex() >= 0) {
            selectedVersion = pageOne.versionList.getItem(pageOne.versionList
                    .getSelectionIndex());
        }

        newVersion = pageOne.versionText.getText();
        if (newVersion.length() <= 0) {
            UIPlugin.showMessage(
                    "No Version is specified for Project Check out.",
                    Message.WARNING);
            pageOne.versionText.setFocus();
            return false;
        }
        // pageOne.curVersions holds each existing version as "@@@@" + version + "@@@" + local_to +
        // "$$$$". That way "2.0" matches only "@@@@2.0@@@" and not "@@@@2.0.1@@@".
        if (pageOne.curVersions.indexOf("@@@@" + newVersion + "@@@") >= 0) {
            UIPlugin
                    .showMessage(
                            "The Project version - \""
                                    + selectedProject
                                    + delim
                                    + newVersion
                                    + "\" already exists.\nSpecify a different version to check out or use 'Open Project' wizard to open this project.",
                            Message.WARNING);
            return false;
        }
        // The API object is fetched here on the calling thread so the runnable can use it without
        // looking it up again.
        api = null;
        try {
            api = UIPlugin.getCCMObject(_connectionName);
        } catch (CmsException e) {
            UIPlugin.logMessage(e.toString(), UIPlugin.getDefault()
                    .getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return false;
        }

        // The shown purpose text is saved as the session's last used purpose, but the value sent
        // to the checkout is the data stored under that text in the combo.
        projectPurpose = pageOne.purposeCombo.getText();
        UIPlugin.sessiondata.lastUsedPurpose = projectPurpose;
        projectPurpose = pageOne.purposeCombo.getData(projectPurpose)
                .toString();
        projectPurpose = projectPurpose.trim();

        // Only a blank release is rejected here; the "Use Current Value" choice passes and is
        // mapped to an empty string in checkOutProject.
        newRelease = pageOne.releaseCombo.getText();
        newRelease = newRelease.trim();
        if (newRelease.length() <= 0) {
            UIPlugin.showMessage("Blank release value specified.",
                    Message.WARNING);
            UIPlugin.reportMessage("Blank release value specified.",
                    Message.WARNING);
            return false;
        }

        // ret starts as true, and the runnable can only clear it, so a run that ends without
        // reaching a failure path leaves it set.
        ret = true;
        newProjectStr = selectedProject;
        UIPlugin.traceMessage(
                "Executing to check out project " + cocommand,
                this.getClass().getName());
        // Reads the fields set above and the captured locals selectedcls and selectedInstance,
        // which are effectively final. It writes its outcome back only through ret,
        // checkoutresult, newProjectList and importproject.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                String[] results = null;
                String nameclause = "";
                String versions = "";
                // Starting work units: one for setup, two for the subproject queries, and the rest
                // for checkout and opening.
                int totalwork = 6;
                UIPlugin.reportMessage("Check Out Project "
                        + selectedcls.name + delim + selectedcls.version,
                        Message.INFORMATION);
                String lcommand = "";
                String format = "";
                if (coSubprojs) {
                    monitor.beginTask("Check Out Project "
                            + selectedcls.name + delim + selectedcls.version
                            + " and subprojects.", totalwork);
                } else {
                    monitor.beginTask("Check Out Project "
                            + selectedcls.name + delim + selectedcls.version,
                            totalwork);
                }
                monitor.worked(1);
                // For a subproject checkout, first lists the hierarchy member names of the source
                // project, so that the new version can be checked against every project that will
                // be copied.
                if (coSubprojs) {
                    lcommand = " hierarchy_project_members('"
                            + selectedProject
                            + delim
                            + selectedVersion
                            + ":project:"
                            + selectedInstance
                            + "', none) ";

                    format = " %name ";
                    monitor.subTask("Checking existing subprojects...");
                    UIPlugin.reportMessage("Checking existing subprojects...",
                            Message.INFORMATION);

                    try {
                        results = api.projectQuery(
                                _connectionName, lcommand, format);
                    } catch (CmsException e) {
                        UIPlugin.traceMessage("Error during project query",
                                this.getClass().getName());
                        UIPlugin.logMessage("Unable to retrieving sub projects. "
                                + e.toString(), this.getClass()
                                .getName(), Message.ERROR);
                        UIPlugin.reportMessage(
                                "Unable to retrieving sub projects. "
                                        + e.toString(), Message.ERROR);
                        ret = false;
                        return;
                    } catch (BlankPasswordException e) {
                        UIPlugin.traceMessage("Error during project query",
                                this.getClass().getName());
                        UIPlugin.logMessage("Unable to retrieving sub projects. "
                                + e.toString(), this.getClass()
                                .getName(), Message.ERROR);
                        UIPlugin.reportMessage(
                                "Unable to retrieving sub projects. "
                                        + e.toString(), Message.ERROR);
                        ret = false;
                        return;
                    }

                    monitor.worked(1);
                    // An empty or null member list is treated as an error, because even the source
                    // project itself is expected in the hierarchy.
                    if (results == null || results.length < 1) {
                        UIPlugin
                                .reportMessage(
                                        "Unable to retrieving sub projects. See log for details.",
                                        Message.ERROR);
                        UIPlugin
                                .showMessage(
                                        "Unable to retrieving sub projects. See log for details.",
                                        Message.ERROR);
                        ret = false;
                        return;
                    }
                    // Builds an OR clause over the member names. For results "a" and "b" the query
                    // is " type='project' and ( name='a' or name='b')", and it asks for each
                    // matching project's version.
                    lcommand = " type='project' and (";
                    format = " %version ";
                    nameclause = "";
                    int i;
                    for (i = 0; i < results.length; i++) {
                        String name = results[i];
                        name = name.trim();
                        if (nameclause.length() > 0) {
                            nameclause += " or name='" + name + "'";
                        } else {
                            nameclause += " name='" + name + "'";
                        }
                    }

                    lcommand += nameclause + ")";
                    System.out.println(lcommand);
                    results = null;
                    monitor.subTask("Checking existing versions...");
                    UIPlugin.reportMessage("Checking existing versions...",
                            Message.INFORMATION);

                    try {
                        results = api.projectQuery(
                                _connectionName, lcommand, format);
                    } catch (CmsException e) {
                        UIPlugin.traceMessage("Error during project query",
                                this.getClass().getName());
                        UIPlugin.logMessage("Unable to retrieving sub projects. "
                                + e.toString(), this.getClass()
                                .getName(), Message.ERROR);
                        UIPlugin.reportMessage(
                                "Unable to retrieving sub projects. "
                                        + e.toString(), Message.ERROR);
                        ret = false;
                        return;
                    } catch (BlankPasswordException e) {
                        UIPlugin.traceMessage("Error during project query",
                                this.getClass().getName());
                        UIPlugin.logMessage("Unable to retrieving sub projects. "
                                + e.toString(), this.getClass()
                                .getName(), Message.ERROR);
                        UIPlugin.reportMessage(
                                "Unable to retrieving sub projects. "
                                        + e.toString(), Message.ERROR);
                        ret = false;
                        return;
                    }

                    monitor.worked(1);
                    if (results == null || results.length < 1) {
                        UIPlugin
                                .reportMessage(
                                        "Unable to retrieving sub projects. See log for details. ",
                                        Message.ERROR);
                        ret = false;
                        return;
                    }

                    // Wraps each version as "@@v@@", so for versions 1.0 and 2.0 the string is
                    // "@@1.0@@@@2.0@@". A new version "2.0" then matches only whole entries, not a
                    // prefix such as "2.0.1".
                    versions = "";
                    for (i = 0; i < results.length; i++) {
                        String version = results[i];
                        version = version.trim();
                        versions += "@@" + version + "@@";
                    }

                    // The checkout is refused if any project in the hierarchy already has the new
                    // version, not just the top project.
                    if (versions.indexOf("@@" + newVersion + "@@") >= 0) {
                        UIPlugin
                                .reportMessage(
                                        "The version specified for Project Check out is already in use. Specify another version.",
                                        Message.WARNING);
                        UIPlugin
                                .showMessage(
                                        "The version specified for Project Check out is already in use. Specify another version.",
                                        Message.WARNING);
                        ret = false;
                        return;
                    }
                } else {
                    // Adds the two units that the skipped subproject queries would have reported,
                    // so progress stays the same on both paths.
                    monitor.worked(2);
                }
                UIPlugin.reportMessage("Checking out project "
                        + selectedcls.name + delim + selectedcls.version
                        + " and its subprojects.", Message.INFORMATION);
                // Restarts the task label with 100 units for the checkout phase, and the same
                // monitor is passed into checkOutProject.
                monitor.beginTask("Check Out Project " + selectedcls.name
                        + delim + selectedcls.version, 100);
                monitor.subTask("Checking out project, please wait...");
                checkoutresult = checkOutProject(_connectionName, monitor);
                monitor.done();
                // The same null-or-blank test is repeated by performFinish after the dialog
                // closes, because these failure paths end the runnable normally and do not throw.
                if (checkoutresult == null || checkoutresult.name.length() <= 0) {
                    UIPlugin.reportMessage(
                            "Check Out failed. See log for details. ",
                            Message.ERROR);
                    ret = false;
                    return;
                }

                if (coSubprojs) {
                    UIPlugin.reportMessage("Project " + selectedcls.name
                            + delim + selectedcls.version
                            + " and its subprojects Checked out.", Message.INFORMATION);
                } else {
                    UIPlugin.reportMessage("Project " + selectedcls.name
                            + delim + selectedcls.version
                            + " Checked out.", Message.INFORMATION);
                }
                monitor.beginTask("Check Out Project " + selectedcls.name
                        + delim + selectedcls.version, 100);
                if (coSubprojs) {
                    monitor.subTask("Getting checked out subprojects.");
                    // The full name uses the type actually returned by the checkout, rather than
                    // the literal "project" used when the checkout request is built.
                    String newProjectfpname = checkoutresult.name + delim
                            + checkoutresult.version + ":"
                            + checkoutresult.type + ":"
                            + checkoutresult.instance;
                    try {
                        newProjectList = api
                                .getProjectHierarchy(_connectionName,
                                        newProjectfpname);
                    } catch (CmsException e) {
                        UIPlugin.reportMessage("Cannot get subproject list for "
                                + checkoutresult.name + " " + e.toString(),
                                Message.ERROR);
                        UIPlugin
                                .traceMessage("Cannot get subproject list for "
                                        + checkoutresult.name + " "
                                        + e.toString(), this.getClass()
                                        .getName());
                        UIPlugin
                                .logMessage("Cannot get subproject list for "
                                        + checkoutresult.name + " "
                                        + e.toString(), this.getClass()
                                        .getName(), Message.ERROR);
                        ret = false;
                        return;
                    } catch (BlankPasswordException e) {
                        UIPlugin.reportMessage("Cannot get subproject list for "
                                + checkoutresult.name + " " + e.toString(),
                                Message.ERROR);
                        UIPlugin
                                .traceMessage("Cannot get subproject list for "
                                        + checkoutresult.name + " "
                                        + e.toString(), this.getClass()
                                        .getName());
                        UIPlugin
                                .logMessage("Cannot get subproject list for "
                                        + checkoutresult.name + " "
                                        + e.toString(), this.getClass()
                                        .getName(), Message.ERROR);
                        ret = false;
                        return;
                    }
                    monitor.subTask("Opening the checked out subprojects.");
                } else {
                    monitor.subTask("Opening the checked out project.");
                    // In the single-project case the result is wrapped in a one-element list, so
                    // one loop below handles both cases.
                    newProjectList = new ArrayList();
                    newProjectList.add(checkoutresult);
                }
                if (newProjectList.size() <= 0) {
                    UIPlugin.reportMessage("No projects were checked out. ",
                            Message.WARNING);
                    ret = false;
                    return;
                }
                // For more than one project the total grows by three units per project, e.g. four
                // projects give 6 + 12 = 18, and the task is restarted with that total.
                if (newProjectList.size() > 1) {
                    totalwork += (3 * newProjectList.size());
                    monitor.beginTask("Check Out Project "
                            + selectedcls.name + delim
                            + selectedcls.version, totalwork);

                }
                int i;
                // A project that fails to open is reported and skipped with continue, so ret stays
                // true and the other projects are still opened.
                for (i = 0; i < newProjectList.size(); i++) {
                    CMSResource thisproject = newProjectList.get(i);
                    if (importprojectmode) {
                        importproject = thisproject;
                    } else {
                        try {
                            UIPlugin.reportMessage("Opening project "
                                    + thisproject.name + delim
                                    + thisproject.version, Message.INFORMATION);
                            UIPlugin.getDefault().openProject(thisproject,
                                    monitor);
                        } catch (CmsException e) {
                            UIPlugin.reportMessage("Unable to open project "
                                    + thisproject.name + " " + e.toString(),
                                    Message.ERROR);
                            UIPlugin.logMessage("Unable to open project "
                                    + thisproject.name + " " + e.toString(),
                                    this.getClass().getName(), Message.ERROR);
                            continue;
                        }
                    }
                    monitor.worked(1);
                }
            }
        };
        // The runnable runs forked and cannot be cancelled. Any unchecked exception thrown inside
        // it arrives here wrapped in InvocationTargetException, and performFinish then returns
        // false.
        try {
            (new ProgressMonitorDialog(getShell())).run(true, false, runnable);
        } catch (InterruptedException ex) {
            UIPlugin.reportMessage("Cannot check out project " + newProjectStr
                    + ex.toString(), Message.ERROR);
            UIPlugin.traceMessage("Cannot check out project " + newProjectStr
                    + ex.toString(), this.getClass().getName());
            UIPlugin.logMessage("Cannot check out project " + newProjectStr
                    + ex.toString(), this.getClass().getName(), Message.ERROR);
            return false;
        } catch (InvocationTargetException ex) {
            UIPlugin.reportMessage("Cannot check out project " + newProjectStr
                    + ex.toString(), Message.ERROR);
            UIPlugin.traceMessage("Cannot check out project " + newProjectStr
                    + ex.toString(), this.getClass().getName());
            UIPlugin.logMessage("Cannot check out project " + newProjectStr
                    + ex.toString(), this.getClass().getName(), Message.ERROR);
            return false;
        }

        // checkoutresult is checked again because the runnable returns normally even when the
        // checkout fails.
        if (checkoutresult == null || checkoutresult.name.length() <= 0) {
            UIPlugin.reportMessage(
                    "Error occurred while checking out the project.",
                    Message.ERROR);
            UIPlugin.traceMessage(
                    "Error occurred while checking out the project.",
                    this.getClass().getName());
            UIPlugin.logMessage(
                    "Error occurred while checking out the project.",
                    this.getClass().getName(), Message.ERROR);
            return false;
        }
        return ret;
    }

    /**
     * Sets the window title, a title bar colour and an optional image; when the image cannot be
     * loaded, the page is built with null instead.
     */
    public void addPages() {
        setWindowTitle("Check Out Synergy Project");
        setTitleBarColor(new RGB(150, 200, 50));
        ImageDescriptor wizardImage = UIPlugin.getDefault()
                .getImageDescriptor("images/splash.jpg");
        if (pageFlg == 1) {
            if (wizardImage != null) {
                pageOne = new ProjectCheckOutWizardFirstPage("Synergy",
                        "Select the project and project version\n"
                                + "you want to check out.", wizardImage,
                        _connectionName);
            } else {
                pageOne = new ProjectCheckOutWizardFirstPage("Synergy",
                        "Select the project and project version\n"
                                + "you want to check out.", null,
                        _connectionName);
            }

            addPage(pageOne);
        }
        // With false, JFace shows the Back and Next buttons only when the wizard has more than one
        // page.
        setForcePreviousAndNextButtons(false);
    }

    @Override
    public boolean performCancel() {
        // The dialog disposes the wizard when it closes. Returning true lets the dialog
        // close.
        super.performCancel();
        return true;
    }
}
