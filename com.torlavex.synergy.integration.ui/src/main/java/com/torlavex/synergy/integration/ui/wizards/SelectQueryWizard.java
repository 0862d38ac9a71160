/*
 * Wraps one query-selection page in a wizard for a single connection name and hands back the
 * chosen query string after the dialog closes. The page is created in addPages, so getQueryString
 * and refreshPage only work once addPages has run.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.ui.UIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;

public class SelectQueryWizard extends Wizard 
{	
	public SelectQueryWizardFirstPage pageOne;
	public String _connectionName="";

	public SelectQueryWizard(String connectionName)
	{
		super();
		_connectionName=connectionName;
	}
	/**
     * The wizard is done when the user selects the finish button.
     */
    public boolean performFinish() 
    {     	
    	// Finishing depends only on the page's queryName being non-empty. The page sets that field
    	// on mouse-down over a selected row and also while it fills the table.
    	if ( pageOne.getQueryName().length() > 0 ) 
    		return true;
    	else
    		return false;        
    }

    /**
     * Adds wizard pages to this wizard.
     */
    public void addPages() 
    { 
		setWindowTitle("Select Query");

		//Set the color to be used in the titlebar                  
		setTitleBarColor(new RGB(150,200,50));
		ImageDescriptor wizardImage =  UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if (wizardImage != null )
		{
			pageOne = new SelectQueryWizardFirstPage("Synergy", "Select a query.", wizardImage, _connectionName);			
		}
		else
		{
			pageOne = new SelectQueryWizardFirstPage("Synergy", "Select a query.", null, _connectionName);			
		}
        addPage(pageOne);	 
		setForcePreviousAndNextButtons(false);
    }
    
    public String getQueryString()
    {
    	return pageOne.getQueryString();
    }
    
    /**
     * The base cancel handling runs, and cancelling always lets the dialog close.
     */
    public boolean performCancel() 
    {	    
	    super.performCancel();
	    return true;
    }
    
    public void refreshPage()
    {    	
    	// Re-reads the queries for the same connection the wizard was built with.
    	pageOne.fillQueriesTable(_connectionName);
    }
}
