/*
 * Query page for Synergy repositories where the user picks a query instead of typing one. The
 * Select Query button opens SelectQueryWizard in a CMSWizardDialog and copies the chosen query's
 * name and query string into two read-only text fields. Both fields' modify listeners recompute
 * completeness, which requires both fields to be non-empty. When the page is applied, the summary
 * becomes the title plus the repository URL, and the query string is stored as the query's URL.
 */
package com.torlavex.synergy.integration.mylyn.ui.wizard;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.wizards.SelectQueryWizard;

import org.eclipse.jface.window.Window;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUiImages;
import org.eclipse.mylyn.tasks.ui.wizards.AbstractRepositoryQueryPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * SynergyCustomQueryWizardPage implementation.
 */
public class SynergyCustomQueryWizardPage extends AbstractRepositoryQueryPage {

	private static final String TITLE = "New Synergy Query";
	private static final String DESCRIPTION = "Query Description";

	private Text queryTitle;
	private Text queryValue;
    Button selectQueryButton;  
	
	/**
	 * Captured once in the constructor; applyTo appends it to the summary.
	 */
	private String repositoryUrl = "";

	public SynergyCustomQueryWizardPage(TaskRepository repository,
			IRepositoryQuery query) {
		// The query may be null, as it is when the one-argument constructor is used.
		super(TITLE, repository, query);
		repositoryUrl = repository.getRepositoryUrl();
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		setImageDescriptor(TasksUiImages.BANNER_REPOSITORY);
	}

	public SynergyCustomQueryWizardPage(TaskRepository repository) {
		this(repository, null);
	}

	@Override
	public void applyTo(IRepositoryQuery query) {
		// For example, title "Open tasks" on repository URL "conn1" gives the summary "Open tasks
		// - conn1".
		query.setSummary(queryTitle.getText() + " - " + repositoryUrl );
		// The Synergy query string is kept in the query's URL slot.
		query.setUrl(queryValue.getText());
	}

	@Override
	public String getQueryTitle() {
		return queryTitle.getText();
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout compositeLayout = new GridLayout(2, false);
		composite.setLayout(compositeLayout);
		setControl(composite);

		// SWT fires modify events for programmatic setText as well, so filling the fields from the
		// selection dialog updates completeness.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				SynergyCustomQueryWizardPage.this
				.setPageComplete(isPageComplete());
			}
		};	
		

		Label queryTitleLabel = new Label(composite, SWT.NONE);
		queryTitleLabel.setText("Query Title");

		queryTitle = new Text(composite, SWT.BORDER);
		queryTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		queryTitle.addModifyListener(modifyListener);
		// Read-only, so the only way to fill this field is the selection dialog; the query string
		// field below is treated the same way.
		queryTitle.setEditable(false);

		Label queryUrlLabel = new Label(composite, SWT.NONE);
		queryUrlLabel.setText("Query String");

		queryValue = new Text(composite, SWT.BORDER) ;
		GridData gd_queryText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_queryText.widthHint = 300;
		queryValue.setLayoutData(gd_queryText);
		queryValue.addModifyListener(modifyListener);
		queryValue.setEditable(false);
		

		selectQueryButton = new Button(composite, SWT.NONE);
		GridData gd_queryButton = new GridData(SWT.FILL, SWT.CENTER, true, false);
        selectQueryButton.setLayoutData(gd_queryButton);
		selectQueryButton.setText("Select Query");	
		selectQueryButton.setFocus();
        
        selectQueryButton.addSelectionListener(new SelectionAdapter() {
      	  public void widgetSelected(SelectionEvent event) { 
			     // Shows a busy cursor while the dialog runs; with a null display, BusyIndicator
			     // uses the current thread's display.
			     BusyIndicator.showWhile(null, new Runnable() {
			            public void run() {
			            	openSelectQueryDialog();
			            }
			          });	 
      	      }
        });
        
		
	}

	/**
	 * There is only one page, so moving to a next page is never offered.
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Override super class behaviour since we don't have a second page
		return false;
	}
	
	/**
	 * Check that both title and query string have data. 
	 * If not then disable the OK button.
	 */
	public boolean isPageComplete() {
		// Both fields must be non-empty; for example, a selected name with an empty query string
		// leaves the page incomplete.
		if ((queryTitle.getText() != null) &&
				(queryTitle.getText().length() > 0) &&
				(queryValue.getText() != null) &&
				(queryValue.getText().length() > 0) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Open instance of SelectQueryWizard.
	 */
	private void openSelectQueryDialog() {
		SelectQueryWizard wiz = new SelectQueryWizard(getTaskRepository().getRepositoryLabel());
		// The wizard is registered in UIPlugin's shared slot before it opens, so other code can
		// reach it while the dialog is showing.
		UIPlugin.setSelectQueryWizardInstance(wiz);
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Select");
		int returnCode = dialog.open();
		if (returnCode == Window.OK ) {
			String queryName = wiz.pageOne.getQueryName();
			String queryString = wiz.pageOne.getQueryString();	
			// An empty query name on OK leaves both fields as they were.
			if ( queryName.length() == 0 )
				return;	
			
			queryTitle.setText(queryName);
			queryName = queryName + " - " + getTaskRepository().getRepositoryLabel();
			queryValue.setText(queryString);		
		}					
	}	
}
