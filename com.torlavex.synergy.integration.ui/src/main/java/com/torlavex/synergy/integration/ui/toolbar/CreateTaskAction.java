/*
 * Toolbar action that creates a task through CreateTaskWizard. run stops with an information
 * dialog while working offline; CreateTask then requires a default connection, opens the wizard in
 * a CMSWizardDialog and, on OK, refreshes the task view for the connection the wizard ends with.
 * isEnabled mirrors the offline flag and selectionChanged attaches the help context. The class
 * extends JFace Action as well as acting as a workbench window delegate, so its isEnabled
 * overrides Action's.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * 
 * Implements Create Task Operation
 * 
 *  
 */
public class CreateTaskAction extends Action implements IWorkbenchWindowActionDelegate {
    IWorkbenchWindow activeWindow = null;
    String result = "";

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        activeWindow = window;

    }

    /**
     * 
     * Gets executed on action
     */
    public void run(IAction action) {
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        if (prefdata.WORKOFFLINE) {
            MessageDialog
                    .openInformation(
                            (UIPlugin.getDefault()
                                    .getShell()),
                            "Synergy",
                            "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
            return;
        }
        CreateTask();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
                .getHelpSystem();
        helpSystem
                .setHelp(action,
                        "com.torlavex.synergy.integration.helpplugin.taskbar_create");
    }

    /**
     * 
     * @return enablement of operation
     */
    public boolean isEnabled() {
        // Enabled exactly when not working offline; no connection check happens here, that is left
        // to CreateTask.
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        if (prefdata.WORKOFFLINE)
            return false;
        return true;
    }

    /**
     * Opens the create task wizard for the default connection and refreshes
     * the task view afterwards.
     */
    private void CreateTask() {

        String connectionName = CorePlugin.getDefaultConnection();

        // A null name or the literal "NONE" counts as no default connection; compareTo is
        // case-sensitive, so "none" is treated as a real name.
        if (connectionName == null || connectionName.compareTo("NONE") == 0) {

            // syncExec runs the error dialog on the UI thread and waits for it to close, so the
            // method returns only after the user has dismissed it.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    MessageDialog
                            .openError(
                                    (UIPlugin
                                            .getDefault()
                                            .getShell()),
                                    "Synergy",
                                    "You must specify a default connection before performing this operation.");
                }
            });
            return;
        }
        CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
        wiz.isDefault = false;
        wiz.taskProperty = false;
        wiz.canChangeConnection = true;
        CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
                .getShell(), wiz, "Create");
        if (dialog.open() == Window.OK) {

            // After OK the task view is refreshed for the wizard's _connectionName, not for the
            // default read above.
            connectionName = wiz._connectionName;
            CMSTaskView view = UIPlugin
                    .getTaskViewInstance();
            // The refresh is skipped when getTaskViewInstance returns no view.
            if (view != null) {
                view.refreshConnection(connectionName);
            }
        }
    }
}
