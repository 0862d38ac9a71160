/*
 * Collects the resources the user ticks on a file-list page, plus an optional comment, and returns
 * them in the public resset list. Callers fill resset and set the header, message and show flags
 * before the dialog builds the page, because addPages copies the flags and the page reads resset
 * to build its rows. performFinish then replaces the contents of resset with the checked
 * resources.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.ui.UIPlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

public class SelectResourceWizard extends Wizard 
{
	public SelectResourceWizardFirstPage pageOne;
	public ArrayList<IResource> resset = new ArrayList<IResource>();
	public String files="";
	public String header="Select Files";
	public String message="Select Files.";
	public String comments="";
	public boolean showcommentbox=true;
	public boolean showtaskbox=true;
	public String connectionName="";
  
    public SelectResourceWizard(String connection)
    {
    	super();
    	connectionName=connection;
  }

    /**
     * The wizard is done when the user has hit the finish button.
     */
    public boolean performFinish() 
    {    
    	// resset is reused: it is cleared here and refilled from rows that are checked and carry a
    	// resource.
    	resset.clear();
		TableItem [] table = pageOne.fileList.getItems();   		
   		for (int i = 0; i < table.length; i++)
   		{
   			if (table[i].getChecked())
   			{
   				IResource  res = ( IResource ) table[i].getData();
   				if ( res != null )
   				{   					
   					resset.add(res);
   				}
   			}
   		}		

		if (showtaskbox && resset.size()>0)
		{
			// The page writes "None" when the default task cannot be read. If the user agrees to
			// set one now, focus moves to the Select button and returning false keeps the wizard
			// open; answering no finishes normally.
			if ((pageOne.taskText.getText().indexOf("None")==0))
			{
				boolean result = MessageDialog.openQuestion(getShell(), "Synergy","You do not have a default task. Do you want to set default task now?");
				if (result)
				{
					pageOne.browseTaskButton.setFocus();
					return false;
				}					
			}
		}

		if (showcommentbox)
		{
			// comments is assigned only when the page created its comments box.
			comments = pageOne.commentsText.getText();
		}
		return true;     
    }


    /**
     * Adds wizard pages to this wizard.
     */
    public void addPages() 
    { 
		setWindowTitle(header);
		
		//Set the color to be used in the titlebar                  
		setTitleBarColor(new RGB(150,200,50));
		ImageDescriptor wizardImage =  UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
		if (wizardImage != null )
		{
			pageOne = new SelectResourceWizardFirstPage("Synergy", message, wizardImage, connectionName);			
		}
		else
		{
			pageOne = new SelectResourceWizardFirstPage("Synergy", message, null, connectionName);			
		}
		// The flags are copied here so the page knows which widgets to create when its controls
		// are built.
		pageOne.showcommentbox=showcommentbox;
		pageOne.showtask=showtaskbox;
		
        addPage(pageOne);	 
		setForcePreviousAndNextButtons(false);
    }

    public boolean performCancel() 
    {	    
	    super.performCancel();
	    return true;
    }		
}
