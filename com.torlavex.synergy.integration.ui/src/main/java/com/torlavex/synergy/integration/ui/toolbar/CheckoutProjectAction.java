/*
 * Toolbar action that opens the project check-out wizard. run stops with an information dialog
 * while working offline; otherwise it builds ProjectCheckOutwizard for the default connection and
 * opens it in a CMSWizardDialog titled "Check Out". selectionChanged only attaches the help
 * context id to the action.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.ProjectCheckOutwizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Action implementation for CheckOutProject icon
 * 
 *  
 */
public class CheckoutProjectAction implements IWorkbenchWindowActionDelegate {
    IWorkbenchWindow activeWindow = null;
    String result = "";

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        activeWindow = window;
    }

    /**
     * Opens the CheckOutProject wizard dialog
     */
    public void run(IAction action) {
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        // The offline flag is read from the shared preference object at each run, so toggling Work
        // Offline applies to the next click.
        if (prefdata.WORKOFFLINE) {
            MessageDialog
                    .openInformation(
                            (UIPlugin.getDefault()
                                    .getShell()),
                            "Synergy",
                            "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
            return;
        }

        CheckoutProject();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Runs on each selection change and sets the same help id each time.
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
                .getHelpSystem();
        helpSystem
                .setHelp(action,
                        "com.torlavex.synergy.integration.helpplugin.taskbar_projectcheckout");
    }

    /**
     * create and open CheckOutProject wizard dialog
     *  
     */
    private void CheckoutProject() {
        // The default connection is read anew on each run, so a changed default applies next time.
        ProjectCheckOutwizard wizard = new ProjectCheckOutwizard(CorePlugin.getDefaultConnection());

        CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard,
                "Check Out");
        // The return code isn't checked: nothing is refreshed afterwards, whether the wizard is
        // finished or cancelled.
        dialog.open();

    }
}
