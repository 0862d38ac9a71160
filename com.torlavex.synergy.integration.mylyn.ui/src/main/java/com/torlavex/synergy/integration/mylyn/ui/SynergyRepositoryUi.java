/*
 * Supplies the Mylyn task UI with the Synergy connector's wizards and settings page, all tied to
 * the connector kind "synergy". New-task requests go to NewSynergyTaskWizard. Query creation and
 * editing use a generic RepositoryQueryWizard holding a single SynergyCustomQueryWizardPage.
 * Repository setup uses SynergyRepositorySettingsPage.
 */
package com.torlavex.synergy.integration.mylyn.ui;

import com.torlavex.synergy.integration.mylyn.ui.wizard.NewSynergyTaskWizard;
import com.torlavex.synergy.integration.mylyn.ui.wizard.SynergyCustomQueryWizardPage;
import com.torlavex.synergy.integration.mylyn.ui.wizard.SynergyRepositorySettingsPage;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.AbstractRepositoryConnectorUi;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositorySettingsPage;
import org.eclipse.mylyn.tasks.ui.wizards.RepositoryQueryWizard;

/**
 * SynergyRepositoryUi implementation.
 */
public class SynergyRepositoryUi extends AbstractRepositoryConnectorUi {

	public SynergyRepositoryUi() {
		super();
	}

	@Override
	public IWizard getNewTaskWizard(TaskRepository taskRepository, ITaskMapping selection) {
		return new NewSynergyTaskWizard(taskRepository, selection);
	}

	@Override
	public IWizard getQueryWizard(TaskRepository repository, IRepositoryQuery queryToEdit) {
		// The generic Mylyn query wizard supplies the surrounding dialog; the Synergy page added
		// next does all the query-specific work.
		RepositoryQueryWizard wizard = new RepositoryQueryWizard(repository);
		// queryToEdit is handed to the page so that an existing query can be opened here as well
		// as a new one.
		wizard.addPage(new SynergyCustomQueryWizardPage(repository, queryToEdit));
		return wizard;
	}

	@Override
	public AbstractRepositorySettingsPage getSettingsPage(TaskRepository taskRepository) {
		return new SynergyRepositorySettingsPage(taskRepository);
	}
	
	@Override
	public boolean hasSearchPage() {
		// Advertises a search page for this connector to the Mylyn UI.
		return true;
	}

	@Override
	public String getConnectorKind() {
		// Must match the literal "synergy" that the plugin uses to look up the connector and that
		// the editor page factory, activity listener and migrator compare against.
		return "synergy";
	}
}
