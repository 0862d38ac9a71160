/*
 * Toolbar action that opens the complete-task wizard for the default connection. run first stops
 * with an information dialog when working offline, then saves dirty editors through
 * UIPlugin.saveDirtyFiles and opens CompleteTaskWizard in a CMSWizardDialog titled "Complete".
 * isEnabled reports the same offline flag, and selectionChanged attaches the help context to the
 * action.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.CompleteTaskWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * 
 * Implements the Task Complete operation
 * 
 *  
 */
public class CheckinTaskAction implements IWorkbenchWindowActionDelegate {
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
        // The offline flag is read from the shared preference object on each run, so toggling Work
        // Offline takes effect on the next click.
        if (prefdata.WORKOFFLINE) {
            MessageDialog
                    .openInformation(
                            (UIPlugin.getDefault()
                                    .getShell()),
                            "Synergy",
                            "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
            return;
        }
        // Unsaved editor changes are written out before the wizard is created and opened.
        UIPlugin.saveDirtyFiles("");
        CompleteTask();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Called on every selection change; it registers the same help context id each time.
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
                .getHelpSystem();
        helpSystem.setHelp(action,
                "com.torlavex.synergy.integration.helpplugin.taskbar_complete");
    }

    /**
     * 
     * @return Returns enablement of operation
     */
    public boolean isEnabled() {
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        if (prefdata.WORKOFFLINE)
            return false;
        return true;
    }

    /**
     * Opens the complete task wizard.
     * 
     * @return always an empty string
     */
    private String CompleteTask() {
        String connectionName = CorePlugin.getDefaultConnection();
        CompleteTaskWizard wiz = new CompleteTaskWizard(connectionName);
        CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
                .getShell(), wiz, "Complete");
        // connectionName is replaced by the wizard's choice only when the dialog ends with OK and
        // the wizard has set ret; the return value stays the empty string either way.
        if (dialog.open() == Window.OK) {
            if (wiz.ret) {
                connectionName = wiz._connectionName;
            }
        }
        return "";
    }
}
