package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.ui.UIPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * Wizard that lists files for the user to select, optionally together
 * with the default task and a comments box.
 */

public class FileListWizard extends Wizard {
	public FileListWizardFirstPage pageOne; //The file list page.
	public IResource[] resset = null; /* resources to list */
	public String files = ""; /* all the selected file names,
							// in a single string */
	public Set<IResource> refreshresources = new HashSet<IResource>(1);
	/* IResources listed on the page */

	public String header = "Select Files";
	public String message = "Select Files.";
	public String comments = "";
	
	public boolean showcommentbox = true;
	public boolean showtaskbox = true;
	public ArrayList<String> tableitems = new ArrayList<String>();
	public String _connectionName = "";
	
	public FileListWizard(String connectionName)
	{
		_connectionName = connectionName;
	}
	
public boolean performFinish() {
		/*put the selected files and input from the user into local
		 * instances so widgets and pages may be disposed.*/
		TableItem[] table = pageOne.fileList.getItems();
		files = "";
		tableitems.clear();
		// get the checked files
		for (int i = 0; i < table.length; i++) {
			if (table[i].getChecked()) {
				files = files + "    \"" + table[i].getText() + "\"";
				tableitems.add("\"" + table[i].getText() + "\"");
			}
		}
		if (showtaskbox && files.length() > 0 )
		{
			if(pageOne.taskText.getText().indexOf("None") == 0)
			{
				if (MessageDialog.openQuestion(getShell(), "Synergy", "You do not have a default task. Do you want to set default task now?")) 
				{
					pageOne.browseTaskButton.setFocus();
					return false;
				}
			}
		}
		if(showcommentbox){
        	comments = pageOne.commentsText.getText();
		}
		
		return true;
	}
		
public void addPages() {
	setWindowTitle(header);
	setTitleBarColor(new RGB(150,200,50));
	ImageDescriptor descr = UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
	if (descr != null)
        pageOne = new FileListWizardFirstPage("Synergy",message, descr,_connectionName);
	else
        pageOne = new FileListWizardFirstPage("Synergy",message, null,_connectionName);
	pageOne.showcommentbox = showcommentbox;
	pageOne.showtask = showtaskbox;
	addPage(pageOne);
  }

  @Override
  public boolean performCancel() {
	  super.performCancel();
	  return true;
  }
}
