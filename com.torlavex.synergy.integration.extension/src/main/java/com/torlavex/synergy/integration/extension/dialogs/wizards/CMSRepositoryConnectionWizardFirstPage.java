/*
 * Builds the wizard page that collects a Synergy connection's name, user, password, database path
 * and server, and enables Next only once the needed fields are filled. The install-path page calls
 * setSynergyPath, which asks CMApi whether the client is trusted and stores the answer in
 * isClientTrusted. createControl creates the widgets through setFields, fills them through
 * initializeFields, and then positions them with FormData. This order matters because each text
 * field's modify listener runs setPageIsComplete, which reads all five text widgets. For a trusted
 * client, the user name comes from the system, the password controls are disabled, and no password
 * is needed for completion.
 */
package com.torlavex.synergy.integration.extension.dialogs.wizards;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CMSRepositoryConnectionWizardFirstPage extends WizardPage 
{
	public String clientHome			= "";//$NON-NLS-1$
	public String clientDatabase 		= "";//$NON-NLS-1$
	Label connectionNameLabel 			= null;
	Label userNameLabel 				= null;	
	Label passwordLabel 				= null;
	Label databasePathLabel 			= null;	
	Label engineHostLabel 				= null;
	Text connectionNameText 			= null;
	Text userNameText 					= null;	
	Text passwordText 					= null;
	Button savePasswordCheck			= null;
	Text databasePathText 				= null;	
	Text engineHostText 				= null;
	/**
	 * Assigned from getWizard in setFields and again in initializeFields; the cast requires the
	 * page to belong to a CMSRepositoryConnectionWizard, whose givenDatabaseName seeds the
	 * database field.
	 */
	CMSRepositoryConnectionWizard wiz 	= null;
	public boolean dynamicEngineConfig	= false;
	String dynamicEngineHost 			= "";//$NON-NLS-1$
	/**
	 * Decides whether a password is required and whether the user and password controls are
	 * locked; it stays false if the trust query throws before ever succeeding.
	 */
	public boolean isClientTrusted	 	= false;
	/**
	 * Last install path passed to setSynergyPath; it is stored as given, with no checking in this
	 * class.
	 */
	public String synergyPath;
	
	/**
	 * CMSRepositoryConnectionWizardFirstPage Constructor
	 */
	public CMSRepositoryConnectionWizardFirstPage(String pageName)
	{
		super(pageName);
		// Starts incomplete so Next stays disabled until setPageIsComplete approves the field
		// values.
		setPageComplete(false);
	}

	/**
	 * CMSRepositoryConnectionWizardFirstPage Constructor
	 */
	public CMSRepositoryConnectionWizardFirstPage(String pageName, String title, ImageDescriptor titleImage) 
	{
		super(pageName, title, titleImage);
		
		// The arguments are swapped on purpose: the title argument becomes the description line,
		// and the page name becomes the visible title.
		setDescription(title);
		setTitle(pageName);
		setPageComplete(false);
	}
         
	public void setSynergyPath(String path)
	{
		synergyPath = path;
		
		// Runs each time a path is passed in, so the most recent path decides whether the client
		// counts as trusted.
		CMApi api = CorePlugin.getCCMObject();
		try {
			isClientTrusted = api.isClientTrusted(synergyPath);					
		} catch (CmsException e) {
			// On failure the error is only logged and isClientTrusted keeps its previous value, so
			// a client found trusted for an earlier path stays trusted.
			UIPlugin.logMessage("Synergy", e.toString(), Message.ERROR);		
		}
	}
	

	/**
	 * Set the fields for this page
	 */
	void setFields(Composite group)
	{
		// Widgets are created here in display order, but nothing is positioned; createControl
		// attaches the FormData afterwards.
		wiz = (CMSRepositoryConnectionWizard)getWizard();
		
		// Connection Name
		final Color connectionNameColor = new Color(null,new RGB(0,0,220));	
		connectionNameLabel = new Label(group, SWT.SINGLE);
		connectionNameLabel.setText("Connection Name:");//$NON-NLS-1$
		connectionNameLabel.setForeground(connectionNameColor);
		
		connectionNameText = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		connectionNameText.setFocus();
		// Any edit re-evaluates completion across all five fields, not only this one.
		connectionNameText.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	setPageIsComplete();
		    }
		});
		
		// User Name
		final Color userNameColor = new Color(null,new RGB(0,0,220));	
		userNameLabel = new Label(group, SWT.SINGLE);
		userNameLabel.setText("User Name:");//$NON-NLS-1$	
		userNameLabel.setForeground(userNameColor);
		
		userNameText = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		userNameText.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	setPageIsComplete();
		    }
		});
		
		// Password
		final Color passwordColor = new Color(null,new RGB(0,0,220));	
		passwordLabel = new Label(group, SWT.SINGLE);
		passwordLabel.setText("Password:");//$NON-NLS-1$
		passwordLabel.setForeground(passwordColor);
		
		passwordText = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		// Only the display is masked; getText still returns the plain password that
		// setPageIsComplete checks.
		passwordText.setEchoChar('*');
		passwordText.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	setPageIsComplete();
		    }
		});
		
		savePasswordCheck = new Button(group, SWT.CHECK);
		savePasswordCheck.setText("Save");//$NON-NLS-1$
		
		// Database Path
		final Color databasePathColor = new Color(null,new RGB(0,0,220));	
		databasePathLabel = new Label(group, SWT.SINGLE);
		databasePathLabel.setText("Database Path:");//$NON-NLS-1$
		databasePathLabel.setForeground(databasePathColor);
		
		databasePathText = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		databasePathText.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	setPageIsComplete();
		    }
		});
		
		// Engine Host
		final Color engineHostColor = new Color(null,new RGB(0,0,220));	
		engineHostLabel = new Label(group, SWT.SINGLE);	
		engineHostLabel.setText("Server:");//$NON-NLS-1$
		engineHostLabel.setForeground(engineHostColor);
		// The listener is registered on the group rather than on each label, so the colors live
		// until the whole group is disposed.
		group.addDisposeListener(new DisposeListener() {
		    public void widgetDisposed(DisposeEvent e) {
		    	connectionNameColor.dispose();
		    	userNameColor.dispose();
		    	passwordColor.dispose();
		    	databasePathColor.dispose();
		    	engineHostColor.dispose();
		    }
		});
        
		engineHostText = new Text(group, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		engineHostText.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	setPageIsComplete();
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
		Group group = createGroup(parent, "Synergy Connection");//$NON-NLS-1$
		
		// Create FormLayout
        FormLayout layout = new FormLayout();
        group.setLayout(layout);
        
        // Must come before initializeFields and before any setLayoutData call, since both
        // dereference the widget fields that setFields assigns.
        setFields(group);
        
        // Display for Linux is a little different. Adjust col spacing for this.
        int offset =-25;
        int toffset=0;
        int toffsetcoef=30;
        // Worked values: off Linux the text boxes start at x=130 and rows step by 30 pixels; on
        // Linux they start at x=155 and rows step by 35.
        if (CorePlugin.os.indexOf("Linux")>=0)  {offset =0;toffsetcoef=35;} //$NON-NLS-1$
       
        // showWhile runs the Runnable synchronously with a busy cursor; the setText calls inside
        // it fire the modify listeners, so completion is already recomputed when it returns.
        BusyIndicator.showWhile(null, new Runnable() {
    		public void run() {
    			initializeFields();
        	}
    	});
        
     // Connection Name
        FormData connectionNameLabelFD = new FormData();
        connectionNameLabelFD.left = new FormAttachment(0,5);
        connectionNameLabelFD.top = new FormAttachment(0, 8);
        connectionNameLabel.setLayoutData(connectionNameLabelFD); 
        
        FormData connectionNameTextFD = new FormData();
        connectionNameTextFD.left = new FormAttachment(0,155+offset);
        // Text boxes stop 68 pixels from the group's right edge, which leaves room for the Save
        // check box that sits 5 pixels from that edge on the password row.
        connectionNameTextFD.right = new FormAttachment(100,-68);
        connectionNameTextFD.top = new FormAttachment(0, 5);
        connectionNameTextFD.width = 275;
        connectionNameText.setLayoutData(connectionNameTextFD); 
	        
       // User Name
        toffset+=toffsetcoef;
        FormData userNameLabelFD = new FormData();
        userNameLabelFD.left = new FormAttachment(0,5);
        // Each label sits 3 pixels below its text box; with a step of 30, the text tops are 5, 35,
        // 65, 95 and 125, and the label tops are 8, 38, 68, 98 and 128.
        userNameLabelFD.top = new FormAttachment(0, 8+toffset);
        userNameLabel.setLayoutData(userNameLabelFD); 

	    FormData userNameTextFD = new FormData();
	    userNameTextFD.left = new FormAttachment(0,155+offset);
	    userNameTextFD.right = new FormAttachment(100,-68);
	    userNameTextFD.top = new FormAttachment(0, 5+toffset);
	    userNameTextFD.width = 275;
	    userNameText.setLayoutData(userNameTextFD); 
	        
	   // Password    
	    toffset+=toffsetcoef;
	    FormData passwordLabelFD = new FormData();
	    passwordLabelFD.left = new FormAttachment(0,5);
	    passwordLabelFD.top = new FormAttachment(0, 8+toffset);
	    passwordLabel.setLayoutData(passwordLabelFD); 

	    FormData passwordTextFD = new FormData();
	    passwordTextFD.left = new FormAttachment(0,155+offset);
	    passwordTextFD.right = new FormAttachment(100,-68);
	    passwordTextFD.top = new FormAttachment(0, 5+toffset);
	    passwordTextFD.width = 275;
	    passwordText.setLayoutData(passwordTextFD); 
	    
	    FormData savePasswordCheckFD = new FormData();
	    savePasswordCheckFD.right = new FormAttachment(100,-5);
	    savePasswordCheckFD.top = new FormAttachment(0, 8+toffset);
	    savePasswordCheck.setLayoutData(savePasswordCheckFD); 
	        
	    // Database Connection
	    toffset+=toffsetcoef;
	    FormData databasePathLabelFD = new FormData();
	    databasePathLabelFD.left = new FormAttachment(0,5);
	    databasePathLabelFD.top = new FormAttachment(0, 8+toffset);
	    databasePathLabel.setLayoutData(databasePathLabelFD); 

	    FormData databasePathTextFD = new FormData();
	    databasePathTextFD.left = new FormAttachment(0,155+offset);
	    databasePathTextFD.right = new FormAttachment(100,-68);
	    databasePathTextFD.top = new FormAttachment(0, 5+toffset);
	    databasePathTextFD.width = 275;
	    databasePathText.setLayoutData(databasePathTextFD); 
	    
	    // Engine Host
	    toffset+=toffsetcoef;
	    FormData engineHostLabelFD = new FormData();
	    engineHostLabelFD.left = new FormAttachment(0,5);
	    engineHostLabelFD.top = new FormAttachment(0, 8+toffset);
	    engineHostLabel.setLayoutData(engineHostLabelFD); 
	       
	    FormData engineHostTextFD = new FormData();
	    engineHostTextFD.left = new FormAttachment(0,155+offset);
	    engineHostTextFD.right = new FormAttachment(100,-68);
	    engineHostTextFD.top = new FormAttachment(0, 5+toffset);
	    engineHostTextFD.width = 275;
	    engineHostText.setLayoutData(engineHostTextFD); 
	      
	    toffset=toffsetcoef;
	    
		// Required to avoid an error in the system
		setControl(group);	        
	}//createControl

	public void initializeFields()
	{
		wiz = (CMSRepositoryConnectionWizard)getWizard();
		
		// Leaves every field untouched when no wizard has been attached yet.
		if (wiz == null)
			return;		
		
		// If a database was given when the wizard was initialized, display it.
		if (wiz.givenDatabaseName.length() > 0)
		{
			// givenDatabaseName must be non-null for the length check above; an empty name leaves
			// the field blank.
			databasePathText.setText(wiz.givenDatabaseName);
		}
		
		// If trusted client, prefill user name field and disable, disable password field
		if (isClientTrusted) {			
			// The name is taken from the JVM's user.name property instead of being typed, and the
			// field is locked so it cannot be changed.
			String systemUserName = System.getProperty("user.name"); //$NON-NLS-1$
			userNameText.setText(systemUserName);
			userNameText.setEnabled(false);

			// Clearing the text fires setPageIsComplete, which no longer requires a password once
			// isClientTrusted is true.
			passwordText.setText("");//$NON-NLS-1$
			passwordText.setEnabled(false);
			savePasswordCheck.setEnabled(false);	
		}
		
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
	 * values are given for all fields
	 */
	private void setPageIsComplete()
	{
		String connectionName 	= connectionNameText.getText();
		String userName 		= userNameText.getText();
		String password 		= passwordText.getText();
		String databasePath 	= databasePathText.getText();
		String engineHost 		= engineHostText.getText();

		// The four text values are trimmed, so whitespace alone counts as empty, but the password
		// is not, so a single space satisfies it. Example: an untrusted client with all four
		// fields filled and an empty password gives false; the same input with a trusted client
		// gives true.
		if (connectionName.trim().length() > 0 &&
				userName.trim().length() > 0 &&
				databasePath.trim().length() > 0 &&
				engineHost.trim().length() > 0 &&
				((!isClientTrusted && password.length() > 0) || (isClientTrusted))) {
			
			setPageComplete(true);
		}
		else
			setPageComplete(false);	
	}
}
