/*
 * Shows the wizard page where the user picks the Synergy installation directory, either by typing
 * it or through a directory dialog, and holds the connection-details page that follows. Every
 * change to the path text runs setPageIsComplete, which accepts the path only when the directory
 * exists and contains lib/ccmjava.jar. When the path is accepted, the page becomes complete and
 * passes the path to the next page's setSynergyPath, so the trust check there runs on each valid
 * edit. getNextPage returns that same page every time, after attaching it to this page's wizard.
 */
package com.torlavex.synergy.integration.extension.dialogs.wizards;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CMSRepositoryConnectionWizardSynergyPathPage extends WizardPage 
{
	Label synergyInstallPathLabel 		= null;
	Text synergyInstallPathText 		= null;
	Button browseSynergyInstallPathButton= null;
	/**
	 * Created only by the three-argument constructor and returned by getNextPage as the next page.
	 */
	CMSRepositoryConnectionWizardFirstPage pageOne;
	
	/**
	 * CMSRepositoryConnectionWizardSynergyPathPage Constructor
	 */
	public CMSRepositoryConnectionWizardSynergyPathPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * CMSRepositoryConnectionWizardSynergyPathPage Constructor
	 */
	public CMSRepositoryConnectionWizardSynergyPathPage(String pageName, String title, ImageDescriptor titleImage) 
	{
		super(pageName, title, titleImage);
		
		setDescription(title);
		setTitle(pageName);
		setImageDescriptor(titleImage);
		// If the splash image is found, it becomes the next page's title image; otherwise that
		// page gets none.
		ImageDescriptor wizardImage 			= UIPlugin.getDefault().getImageDescriptor("images/splash.jpg");	 //$NON-NLS-1$
		if (wizardImage != null)
			pageOne = new CMSRepositoryConnectionWizardFirstPage("Synergy", "Creates and validates a new Synergy Connection", wizardImage);//$NON-NLS-1$ //$NON-NLS-2$
		else
			pageOne = new CMSRepositoryConnectionWizardFirstPage("Synergy", "Creates and validates a new Synergy Connection", null);	 //$NON-NLS-1$ //$NON-NLS-2$	
	}

	/**
	 * Set the fields for this page
	 */
	void setFields(Composite group)
	{	
		// Synergy Install Path
		final Color synergyInstallPathColor = new Color(null,new RGB(0,0,220));	
		synergyInstallPathLabel = new Label(group, SWT.SINGLE);
		synergyInstallPathLabel.setText("Synergy Install Path:");//$NON-NLS-1$
		synergyInstallPathLabel.setForeground(synergyInstallPathColor);
		// Disposal is tied to the label, so the color is freed together with the widget it colors.
		synergyInstallPathLabel.addDisposeListener(new DisposeListener() {
		    public void widgetDisposed(DisposeEvent e) {
		    	synergyInstallPathColor.dispose();
		    }
		});
		
		synergyInstallPathText = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		synergyInstallPathText.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	setPageIsComplete();
		    }
		});

		browseSynergyInstallPathButton = new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		browseSynergyInstallPathButton.setText("Browse");//$NON-NLS-1$
		browseSynergyInstallPathButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) 
		    {
		    	// The directory dialog runs synchronously inside showWhile, with a busy cursor
		    	// shown meanwhile.
		    	BusyIndicator.showWhile(null, new Runnable() {
		    		public void run() {
		    			setSynergyInstallPath();
		        	}
		    	});
		    }
		});
	}//setFields
	
	/**
	 * Create the display page
	 */
	public void createControl(Composite parent) 
	{
		setPageComplete(false);
		// Create the Connection Group
		Group group = createGroup(parent, "Synergy Connection");	//$NON-NLS-1$	
		
		// Create FormLayout
        FormLayout layout = new FormLayout();
        group.setLayout(layout);
        
        setFields(group);
        // offers the install path that the connection plug-in's etc/ccm.server.properties names
        synergyInstallPathText.setText(CorePlugin.getDefault().getSynergyCMInstallPath());
        
        // Display for Linux is a little different. Adjust col spacing for this.
        int offset =-25;
        int	toffset=0;
        int toffsetcoef=30;
        // The text box starts at x=130, or x=155 on Linux; with a single row, toffset is still 0
        // when the positions are computed.
        if (CorePlugin.os.indexOf("Linux")>=0)  {offset =0;toffsetcoef=35;} //$NON-NLS-1$
       
	   // Synergy Install Path    
	    FormData synergyInstallPathLabelFD = new FormData();
	    synergyInstallPathLabelFD.left = new FormAttachment(0,5);
	    synergyInstallPathLabelFD.top = new FormAttachment(0, 8+toffset);
	    synergyInstallPathLabel.setLayoutData(synergyInstallPathLabelFD); 
	     
	    FormData synergyInstallPathTextFD = new FormData();
	    synergyInstallPathTextFD.left = new FormAttachment(0,155+offset);
	    synergyInstallPathTextFD.right = new FormAttachment(100,-68);
	    synergyInstallPathTextFD.top = new FormAttachment(0, 5+toffset);
	    synergyInstallPathTextFD.width = 275;
	    synergyInstallPathText.setLayoutData(synergyInstallPathTextFD); 
	    
	    FormData browseSynergyInstallPathLabelFD = new FormData();
	    browseSynergyInstallPathLabelFD.right = new FormAttachment(100,-5);
	    browseSynergyInstallPathLabelFD.top = new FormAttachment(0, 5+toffset);
	    browseSynergyInstallPathButton.setLayoutData(browseSynergyInstallPathLabelFD); 

		toffset+=toffsetcoef;
		// Required to avoid an error in the system
		setControl(group);	        
	}//createControl
	
	public String setSynergyInstallPath()
	{
		// open blocks until the user picks a directory or cancels, and returns null on cancel.
		DirectoryDialog dlg = new DirectoryDialog (getShell(), SWT.OPEN);
		String selectedPath = dlg.open ();
		// On cancel the text and the completion state stay as they were, and an empty string is
		// returned.
		if (selectedPath == null)
			return "";//$NON-NLS-1$
		else
			synergyInstallPathText.setText(selectedPath);

		// setText already ran this check through the modify listener, so this call runs it a
		// second time.
		setPageIsComplete();
		return selectedPath;		
	}
	
	/**
	 * Create Group
	 */
	private Group createGroup(Composite parent, String text) 
	{		
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		return group;
	}
	
	/**
	 * Allows the user to move to the next page only when 
	 * the Synergy install path contains lib/ccmjava.jar
	 */
	private void setPageIsComplete()
	{
		String val 				= synergyInstallPathText.getText();
		
		// If Synergy Install Path is empty or invalid, disable Next
		if (val.length() > 0) {
			File synergyPathFile = new File(val);
			
			if (synergyPathFile.exists()) {
				Path synergyPath = new Path(val);
				synergyPath = (Path)synergyPath.append("lib");//$NON-NLS-1$
				synergyPath = (Path)synergyPath.append("ccmjava.jar");//$NON-NLS-1$
				File synergyJar= new File(synergyPath.toString());
				
				if (synergyJar.exists()) {
					setPageComplete(true);	
					
					// Synergy Install Path is valid so, pass value to CMSRepositoryConnectionWizardFirstPage
					CMSRepositoryConnectionWizardFirstPage nextPage =  
						(CMSRepositoryConnectionWizardFirstPage) getNextPage();
					
					nextPage.setSynergyPath(val);
					return;
					}
			}
		}
		// Reached for empty text, a missing directory or a missing jar; the next page keeps
		// whatever path it received last.
		setPageComplete(false);	
	}
	
	public IWizardPage getNextPage()
	{
		// Attaching the wizard on each call gives pageOne the wizard that its setFields and
		// initializeFields read through getWizard.
		pageOne.setWizard(getWizard());		
		return pageOne;
	}
}
