/*
 * Repository settings page where a Synergy task repository is defined by picking one of the
 * connections already registered with CorePlugin, rather than by typing a server URL. The URL
 * combo is filled with the registered connection names and starts with a placeholder, and choosing
 * an entry copies it into the disabled label field. The page is complete only once the placeholder
 * is replaced. A URL is valid only if it equals one of the combo items. The validator checks that
 * an API object can be obtained for the repository label.
 */
package com.torlavex.synergy.integration.mylyn.ui.wizard;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositorySettingsPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * SynergyRepositorySettingsPage implementation.
 */
public class SynergyRepositorySettingsPage extends AbstractRepositorySettingsPage {

	private static final String TITLE = "Synergy Repository Settings";
	private static final String DESCRIPTION = "Synergy Repository";	
	/**
	 * Shown when the combo starts out empty; isPageComplete compares against this exact text.
	 */
	private static final String DEFAULT = "<select repository...>";	
	
	public SynergyRepositorySettingsPage(TaskRepository taskRepository) {
		super(TITLE, DESCRIPTION, taskRepository);
		
		// Settings come from the chosen registered connection, so the standard anonymous,
		// encoding, time zone, proxy and validation options are not offered.
		setNeedsAnonymousLogin(false);
		setNeedsEncoding(false);
		setNeedsTimeZone(false);
		setNeedsProxy(false);
		setNeedsValidation(false);
	}

	/**
	 * Verify a Synergy connection has been selected.
	 */
	@Override
	public boolean isPageComplete() {
		// Only the exact placeholder text fails; any other text, including an empty string,
		// passes.
		if (serverUrlCombo.getText().compareTo(DEFAULT) == 0 ) {
			setErrorMessage("Please select a Synergy connection.");
			return false;
		}
		else
			return true;
	}

	@Override
	protected boolean isValidUrl(String name) {
		boolean result = false;
		
		// Null or blank names are rejected. Otherwise an exact, case-sensitive match with a combo
		// item is required, so "conn1" is valid only if "conn1" was listed.
		if (name != null && name.trim().length() > 0) {
			for (int n = 0; n < serverUrlCombo.getItemCount(); ++n)
			{
				if (name.compareTo(serverUrlCombo.getItem(n)) == 0 )
				{
					result = true;
					break;
				}
			}			
		}
		return result;
	}

	/**
	 * Create additional controls that executes when creating a 
	 * new Synergy repository using the wizard. 
	 * 
	 * This fills the combo with the registered connections and adds a
	 * listener that copies the selected connection name into the repository label.
	 * 
	 */
	@Override
	protected void createAdditionalControls(Composite parent) {

		// disable editors since these values are inherited from the selected connection
		repositoryLabelEditor.setEnabled(false, compositeContainer);
		repositoryPasswordEditor.setEnabled(false, compositeContainer);
		repositoryUserNameEditor.setEnabled(false, compositeContainer);
		
		// Each map value is cast to CMSRegisteredConnectionNew and contributes its connectionName
		// as a combo item, in the order the map's values iterate.
		HashMap connectionMap = CorePlugin.getDefault().getConnectionMap();
		if ( connectionMap != null ) {
			int len = connectionMap.size();
			if ( len > 0 ) {
				Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
				while (it.hasNext()) {
					CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew)it.next();
					String connectionName = connection.connectionName;	
					serverUrlCombo.add(connectionName);					
				}
			}	
		}

		// The placeholder is set only when the combo text is empty, so a repository that already
		// has a URL keeps it.
		if ( (serverUrlCombo.getText()==null) || (serverUrlCombo.getText().length() < 1) )
			 serverUrlCombo.setText(DEFAULT);

		serverUrlCombo.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent event) {
		    	  // Keeps the disabled label field equal to the chosen connection, because the
		    	  // validator reads the repository label.
		    	  repositoryLabelEditor.setStringValue(serverUrlCombo.getText());
		    }
		});

	}

	@Override
	protected Validator getValidator(TaskRepository taskRepository) {
		return new SynergyValidator(taskRepository);
	}

	/**
	 * Validator created by the base page; it tries to obtain the API object for the repository
	 * label captured at construction.
	 */
	private class SynergyValidator extends Validator {

		private String connectionName = "";

		public SynergyValidator(TaskRepository repository) {
			// The qualified super call is needed because Validator is an inner class of the base
			// page and needs an enclosing instance.
			SynergyRepositorySettingsPage.this.super();
			connectionName = repository.getRepositoryLabel();
		}


		@Override
		public void run(IProgressMonitor monitor) throws CoreException {
			
			// Problems are reported through UIPlugin messages, and no CoreException is thrown in
			// either case.
			try {
				// getCCMObject will attempt to open a connection
				CMApi api = UIPlugin.getCCMObject(this.connectionName);
				if (api == null) {
					UIPlugin.reportMessage("Unable to access Synergy API", Message.ERROR);
				}			
			} catch (CmsException e) {
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
			}		
		}
	}
	
	@Override
	public String getConnectorKind() {
		return "synergy";
	}
}
