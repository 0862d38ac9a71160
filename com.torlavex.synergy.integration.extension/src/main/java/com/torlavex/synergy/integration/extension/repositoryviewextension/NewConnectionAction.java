/*
 * Opens the connection wizard from the repository view so the user can define a new repository
 * connection. run needs a view with a model; it builds the wizard around that view and shows it in
 * a dialog titled "Connect" on the extension plugin's shell. The action is enabled whatever the
 * selection.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionWizard;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * NewConnectionAction
 */
public class NewConnectionAction implements ICMSRepositoryAction {
    /**
     * Creates a new NewConnectionAction
     */
    public NewConnectionAction() {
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
        // An empty image name gives no icon (null); otherwise the plugin resolves the named image.
        if (imagename.length() > 0) {
            return (ExtensionPlugin.getDefault().getImageDescriptor(imagename));
        }
        return (null);
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#run
     */
    public void run(CMSRepositoryAction action) {
        // Get CMSRepositoryView
        CMSRepositoryView myview = action.getRepositoryView();
        if (myview == null) {
            return;
        }

        // The model is only checked to exist; it is not passed to the wizard.
        CMSViewModel model = myview.getModel();
        if (model == null) {
            return;
        }

        // The wizard gets the repository view itself, so it can reach the view that the new
        // connection belongs to.
        CMSRepositoryConnectionWizard wizard = new CMSRepositoryConnectionWizard(myview);
        CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(), wizard, "Connect");
        dialog.open();
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#isEnabled
     */
    public boolean isEnabled(CMSRepositoryAction action) {

        // Always enabled; the action does not look at the view or the selection.
        return true;

    }

}
