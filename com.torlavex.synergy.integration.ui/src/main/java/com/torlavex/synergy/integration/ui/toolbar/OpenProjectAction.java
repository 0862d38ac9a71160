/*
 * Toolbar action that opens the project-open wizard for the default connection. run shows an
 * information dialog and stops while working offline. Otherwise it detaches the workspace resource
 * change listener, opens ProjectOpenWizard in a CMSWizardDialog titled "Open", and reattaches the
 * listener once the dialog returns. selectionChanged attaches the help context id to the action.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.ProjectOpenWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Action Implementation for Project Open
 * 
 *  
 */
public class OpenProjectAction implements IWorkbenchWindowActionDelegate {
    IWorkbenchWindow activeWindow = null;
    String result = "";

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        activeWindow = window;
    }

    /**
     * Opens the OpenProject wizard dialog
     */
    public void run(IAction action) {
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        // Checked before the listener is touched, so the offline path never removes it.
        if (prefdata.WORKOFFLINE) {
            MessageDialog
                    .openInformation(
                            (UIPlugin.getDefault()
                                    .getShell()),
                            "Synergy",
                            "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
            return;
        }
        // The order matters: removal comes before the wizard and re-adding after OpenProject
        // returns, so the listener is detached for exactly the time the modal wizard is open.
        UIPlugin.getDefault().removeResourceChangeListener();
        OpenProject();
        UIPlugin.getDefault().addResourceChangeListener();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
                .getHelpSystem();
        helpSystem
                .setHelp(action,
                        "com.torlavex.synergy.integration.helpplugin.taskbar_projectopen");
    }

    /**
     * create and open OpenProjectDialog
     *  
     */
    private void OpenProject() {
        // Read anew on each run, so a changed default connection applies on the next click.
        String connectionName = CorePlugin.getDefaultConnection();
        ProjectOpenWizard wizard = new ProjectOpenWizard(connectionName);
        CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard,
                "Open");
        // The dialog's return code is ignored; the listener is reattached whether the wizard
        // finished or was cancelled.
        dialog.open();

    }
}
