/*
 * Collects a reconcile choice from one page: which files to include, the update direction, whether
 * to ignore uncontrolled files, and whether to recurse. resset must be set before the page builds
 * its controls, because the page lists those resources.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.ui.UIPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ReconcileOptionWizard extends Wizard  {
	public ReconcileOptionWizardFirstPage pageOne; 
	public IResource[]resset=null;
	public String files = "";
	public Set<IResource> refreshresources = new HashSet<IResource>(1);
	public String header="Select Files";
	public String  message="Select Files.";
	public boolean watodb = true;
	public boolean ignoreUncontrolled = false;
	public boolean recursive = false;
	public ArrayList<String> tableitems=new ArrayList<String>();
	
    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. Collects the checked files and the selected options.
     */
	public boolean performFinish(){
		// Each checked row is appended to files as a quoted, space-padded path and also added to
		// tableitems. For example, a checked "/w/a.c" adds `    "/w/a.c"`. Repeated calls keep
		// appending.
		Table fileList = pageOne.fileList;
        TableItem table[] = fileList.getItems();
        for ( int i= 0;i< table.length; i ++) {
		   if ( table[i].getChecked() == true) { 	
               files = files+"    \""+table[i].getText()+"\"";
               tableitems.add("\""+table[i].getText()+"\"");
           }	
        }
		watodb = pageOne.watodbRadio.getSelection();
		ignoreUncontrolled = pageOne.ignoreUncontrolled.getSelection();
		recursive = pageOne.recursive.getSelection();
	    return true;		
	}

	public void addPages() {
	    setWindowTitle(header);
	    setTitleBarColor(new RGB(150,200,50));
	    // When the image is missing, the page is built without one.
	    ImageDescriptor wizardImage=UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");
	    if (wizardImage != null) {
	       pageOne = new ReconcileOptionWizardFirstPage("Synergy", message, wizardImage);	
	    } else {
	       pageOne = new ReconcileOptionWizardFirstPage("Synergy", message, null);
	    } 
		addPage(pageOne);
		setForcePreviousAndNextButtons(true);
	}
	@Override
	public boolean performCancel() {
	    super.performCancel();
	    // Cancelling always succeeds.
	    return true;
	} 
}
