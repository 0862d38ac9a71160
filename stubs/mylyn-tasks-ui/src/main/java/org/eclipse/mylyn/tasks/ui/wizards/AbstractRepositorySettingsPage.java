/*
 * Stand-in for Mylyn's tasks.ui (part of the Eclipse host; no registry serves it): a repository
 * settings page with the server, label, user and password fields, then the connector's own controls.
 * It offers none of the anonymous, encoding, time zone, proxy or validation options.
 */
package org.eclipse.mylyn.tasks.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractRepositorySettingsPage extends WizardPage implements ITaskRepositoryPage {

	protected Combo serverUrlCombo;

	protected StringFieldEditor repositoryLabelEditor;

	protected StringFieldEditor repositoryUserNameEditor;

	protected StringFieldEditor repositoryPasswordEditor;

	/** The repository being edited, null for a new one. */
	protected TaskRepository repository;

	protected Composite compositeContainer;

	public AbstractRepositorySettingsPage(String title, String description, TaskRepository taskRepository) {
		super(title);
		setTitle(title);
		setDescription(description);
		repository = taskRepository;
	}

	public void createControl(Composite parent) {
		compositeContainer = new Composite(parent, SWT.NONE);
		new Label(compositeContainer, SWT.NONE).setText("Server:");
		serverUrlCombo = new Combo(compositeContainer, SWT.DROP_DOWN);
		serverUrlCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		serverUrlCombo.addModifyListener(e -> {
			if (getContainer() != null && getContainer().getCurrentPage() != null) {
				getContainer().updateButtons();
			}
		});
		repositoryLabelEditor = new StringFieldEditor("label", "Label:", compositeContainer);
		repositoryUserNameEditor = new StringFieldEditor("user", "User ID:", compositeContainer);
		repositoryPasswordEditor = new StringFieldEditor("password", "Password:", compositeContainer);
		repositoryPasswordEditor.getTextControl(compositeContainer).setEchoChar('*');
		if (repository != null) {
			serverUrlCombo.setText(repository.getRepositoryUrl());
			repositoryLabelEditor.setStringValue(repository.getRepositoryLabel());
		}
		createAdditionalControls(compositeContainer);
		setControl(compositeContainer);
	}

	protected abstract void createAdditionalControls(Composite parent);

	protected abstract boolean isValidUrl(String url);

	public abstract String getConnectorKind();

	public String getRepositoryUrl() {
		return serverUrlCombo.getText();
	}

	public void applyTo(TaskRepository repository) {
		repository.setRepositoryLabel(repositoryLabelEditor.getStringValue());
	}

	/** This stand-in runs no validation step, so no validator is asked for. */
	protected Validator getValidator(TaskRepository repository) {
		return null;
	}

	/** The options below are not offered by this stand-in; the calls are accepted and change nothing. */
	public void setNeedsAnonymousLogin(boolean needsAnonymousLogin) {
	}

	public void setNeedsEncoding(boolean needsEncoding) {
	}

	public void setNeedsTimeZone(boolean needsTimeZone) {
	}

	public void setNeedsProxy(boolean needsProxy) {
	}

	public void setNeedsValidation(boolean needsValidation) {
	}

	/** Checks the settings against the repository; throws on failure. */
	public abstract class Validator {

		public abstract void run(IProgressMonitor monitor) throws CoreException;
	}
}
