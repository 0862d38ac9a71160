package com.torlavex.synergy.integration.mylyn.ui.wizard;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositorySettingsPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Repository settings page that lets the user pick one of the registered Synergy connections.
 */
public class SynergyRepositorySettingsPage extends AbstractRepositorySettingsPage {

    private static final String TITLE = "Synergy Repository Settings";

    private static final String DESCRIPTION = "Synergy Repository";

    /** Placeholder shown in the combo while no connection is selected. */
    private static final String DEFAULT = "<select repository...>";

    /**
     * Instantiates a new synergy repository settings page.
     * 
     * @param taskRepository the task repository
     */
    public SynergyRepositorySettingsPage(TaskRepository taskRepository) {
        super(TITLE, DESCRIPTION, taskRepository);
        // Only the choice of a registered connection is asked for, so the anonymous login,
        // encoding, time zone, proxy and validation sections are turned off.
        this.setNeedsAnonymousLogin(false);
        this.setNeedsEncoding(false);
        this.setNeedsTimeZone(false);
        this.setNeedsProxy(false);
        this.setNeedsValidation(false);

    }

    @Override
    protected void createAdditionalControls(Composite parent) {
        // we want these values to be disabled
        repositoryLabelEditor.setEnabled(false, compositeContainer);
        repositoryPasswordEditor.setEnabled(false, compositeContainer);
        repositoryUserNameEditor.setEnabled(false, compositeContainer);
        // get the new set of registered connections
        Map<String, CMSRegisteredConnectionNew> map = CorePlugin.getDefault().getConnectionMap();
        // A null or empty connection map leaves the combo with no entries, so only the placeholder
        // can show.
        if (map != null) {
            int len = map.size();
            if (len > 0) {
                // populate the list of available registered reps
                for (CMSRegisteredConnectionNew connection : map.values()) {
                    String connectionName = connection.connectionName;
                    serverUrlCombo.add(connectionName);
                }
            }
        }
        // if the rep is not selected, set the default message.
        if (serverUrlCombo.getText() == null || serverUrlCombo.getText().length() < 1) {
            serverUrlCombo.setText(DEFAULT);
        }
        serverUrlCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // after the combo box is modified, update the label
                // with the selected rep.
                String text = serverUrlCombo.getText();
                // The label always follows the chosen connection name, since the user cannot edit
                // it.
                repositoryLabelEditor.setStringValue(text);
            }
        });
    }

    @Override
    public boolean isPageComplete() {

        // make sure that the rep is selected.
        if (serverUrlCombo.getText().compareTo(DEFAULT) == 0) {
            setErrorMessage("Please select a Synergy connection.");
            return false;
        }
        return true;

    }

    @Override
    protected boolean isValidUrl(String name) {
        if (name == null || name.trim().length() <= 0) {
            return false;
        }
        // check if the user selected a valid rep
        for (int i = 0; i < serverUrlCombo.getItemCount(); i++) {
            if (name.compareTo(serverUrlCombo.getItem(i)) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Validator getValidator(TaskRepository taskRepository) {
        return new SynergyValidator(taskRepository);
    }

    @Override
    public String getConnectorKind() {
        return "synergy";
    }

    private class SynergyValidator extends Validator {
        private String connectionName = "";

        public SynergyValidator(TaskRepository repository) {
            // The label is read once, when the validator is built.
            connectionName = repository.getRepositoryLabel();
        }

        @Override
        public void run(IProgressMonitor arg0) throws CoreException {
            CMApi api;
            try {
                api = UIPlugin.getCCMObject(connectionName);
                if (api == null) {
                    UIPlugin.reportMessage("Unable to access Synergy API", Message.ERROR);
                }
            } catch (CmsException e) {
                // A CmsException is reported, not rethrown, so validation does not fail on it.
                String message = e.toString();
                UIPlugin.reportMessage(message, Message.ERROR);
            }
        }
    }
}
