/*
 * A query page for Synergy repositories that has no controls and no effect: createControl and
 * applyTo do nothing, and the title is null. SynergyRepositoryUi builds its query wizard from
 * SynergyCustomQueryWizardPage instead.
 */
package com.torlavex.synergy.integration.mylyn.ui.wizard;

import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositoryQueryPage;
import org.eclipse.swt.widgets.Composite;

/**
 * SynergyQueryWizardPage implementation.
 */
public class SynergyQueryWizardPage extends AbstractRepositoryQueryPage {

	private static final String TITLE = "New Synergy Query";
	private static final String DESCRIPTION = "Add search filters to define query.";

	public SynergyQueryWizardPage(TaskRepository repository,
			IRepositoryQuery query) {
		// The query argument is not passed to the base class, unlike in
		// SynergyCustomQueryWizardPage.
		super(TITLE, repository);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
	}

	public SynergyQueryWizardPage(TaskRepository repository) {
		this(repository, null);
	}

	@Override
	public void applyTo(IRepositoryQuery arg0) {
		
	}

	@Override
	public void createControl(Composite arg0) {
		
	}

	@Override
	public String getQueryTitle() {
		return null;
	}

	
}
