/*
 * Toolbar action that opens the task selection wizard. run stops with an information dialog while
 * working offline; otherwise SelectTask builds SelectTaskWizard for the default connection and
 * opens it in a CMSWizardDialog titled "Select". selectionChanged attaches the help context to the
 * action on each selection change.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.SelectTaskWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Implements Task Select operation
 * 
 *  
 */
public class SelectTaskAction implements IWorkbenchWindowActionDelegate {
    IWorkbenchWindow activeWindow = null;
    String result = "";

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        activeWindow = window;
    }

    /**
     * Gets executed on selection
     */
    public void run(IAction action) {
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        // The offline flag is read from the shared preferences at each click, so toggling Work
        // Offline applies at once.
        if (prefdata.WORKOFFLINE) {
            MessageDialog
                    .openInformation(
                            (UIPlugin.getDefault()
                                    .getShell()),
                            "Synergy",
                            "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
            return;
        }
        SelectTask();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
                .getHelpSystem();
        helpSystem
                .setHelp(action,
                        "com.torlavex.synergy.integration.helpplugin.taskbar_selecttask");
    }

    /**
     * Opens the select task wizard for the default connection.
     */
    private void SelectTask() {
        // Read anew at each run and passed to the wizard as returned, so a changed default
        // connection applies on the next click.
        String connectionName = CorePlugin.getDefaultConnection();

        SelectTaskWizard wiz = new SelectTaskWizard(connectionName);
        CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
                .getShell(), wiz, "Select");
        // The dialog's return code isn't used; no view is refreshed here after the wizard closes.
        dialog.open();

    }
}
