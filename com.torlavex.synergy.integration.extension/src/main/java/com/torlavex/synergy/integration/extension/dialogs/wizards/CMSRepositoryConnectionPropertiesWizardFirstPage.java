/*
 * Builds the single page of the connection-properties wizard and checks whether it may finish.
 * createControl makes a FormLayout group, lets setFields create the labels, text fields and
 * buttons, and fills them through initializeFields before placing each row. The modify listeners
 * call setPageIsComplete, which enables Finish only when every required field is filled and the
 * install path holds lib/ccmjava.jar. The wizard reads the text widgets and the Save check box
 * directly when it finishes, and it sets isClientTrusted before the controls are created.
 */
package com.torlavex.synergy.integration.extension.dialogs.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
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

public class CMSRepositoryConnectionPropertiesWizardFirstPage extends WizardPage{


	public String connectionName="";
	public String userName="";
	public String password="";
	public String synergyInstallPath="";
	public String databasePath="";
	public String engineHost="";
	
	
	Label connectionNameLabel;
	Label userNameLabel;
	Label passwordLabel;
	Label synergyInstallPathLabel;
	Label databasePathLabel;
	Label engineHostLabel;
	Label clientHomeLabel;
	Label clientDatabaseLabel;
	
	Text connectionNameText;
	Text userNameText;
	Text passwordText;
	Button savePasswordCheck;
	Text synergyInstallPathText;
	Button browseSynergyInstallPathButton;
	Text databasePathText;
	Text engineHostText;
	
	/**
	 * When true, initializeFields puts the OS login in the user field, empties and disables the
	 * password, and disables Save; setPageIsComplete then accepts an empty password.
	 */
	public boolean isClientTrusted=false;
	
	
	/**
	 * Set in setFields from getWizard.
	 */
	CMSRepositoryConnectionPropertiesWizard wiz;
    /**
     * Source of the initial field values; when it is null, initializeFields leaves every field
     * empty.
     */
    CMSRegisteredConnectionNew connection;
    
	/**
	 * The page starts complete, so Finish is enabled before any edit.
	 */
	public CMSRepositoryConnectionPropertiesWizardFirstPage(String pageName,CMSRegisteredConnectionNew con) {
		super(pageName);
		connection=con;
		setPageComplete(true);
	}

	public CMSRepositoryConnectionPropertiesWizardFirstPage(
			String pageName, 
			String title,
			ImageDescriptor titleImage,
			CMSRegisteredConnectionNew con) {
		// The pageName argument becomes the page title and the title argument becomes its
		// description.
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		connection=con;
		 // Set the complete property to true
		setPageComplete(true);

	}

	void setFields(Composite group){
		
		 // The cast requires the page to belong to a CMSRepositoryConnectionPropertiesWizard,
		 // otherwise it throws ClassCastException.
		 wiz=(CMSRepositoryConnectionPropertiesWizard)getWizard();
		
		// Six separate Color objects are created for the labels, and the dispose listener on the
		// group frees all of them together.
		Color clr1 = new Color(null, new RGB (0,0,220));
		//Connection Name
		connectionNameLabel=new Label(group, SWT.SINGLE);
		connectionNameLabel.setText("Connection Name:");
		connectionNameLabel.setForeground(clr1);
		// Has no modify listener; initializeFields disables this field, so the name cannot be
		// edited.
		connectionNameText=new Text(group, SWT.SINGLE|SWT.BORDER|SWT.WRAP);
		connectionNameText.setFocus();
		
		//User Name
		Color clr2 = new Color(null, new RGB (0,0,220));
		userNameLabel=new Label(group, SWT.SINGLE);
		userNameLabel.setText("User Name:");
		userNameLabel.setForeground(clr2);
		userNameText=new Text(group, SWT.SINGLE|SWT.BORDER|SWT.WRAP);
		userNameText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						setPageIsComplete();
					}
				}
		);
		
		// Password
		Color clr3 = new Color(null, new RGB (0,0,220));
		passwordLabel=new Label(group, SWT.SINGLE);
		passwordLabel.setText("Password:");
		passwordLabel.setForeground(clr3);
		passwordText=new Text(group, SWT.SINGLE|SWT.BORDER|SWT.WRAP);
		passwordText.setEchoChar('*');
		passwordText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						setPageIsComplete();
					}
				}
		);
		
		// save password Check Box
		
		savePasswordCheck=new Button(group, SWT.CHECK);
		savePasswordCheck.setText("Save");

		
		//Path
		Color clr4 = new Color(null, new RGB (0,0,220));
		synergyInstallPathLabel=new Label(group, SWT.SINGLE);
		synergyInstallPathLabel.setText("Synergy Install Path:");
		synergyInstallPathLabel.setForeground(clr4);
		synergyInstallPathText=new Text(group, SWT.SINGLE|SWT.BORDER|SWT.WRAP);
		synergyInstallPathText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						setPageIsComplete();
					}
				}
		);
		// Browse button
		browseSynergyInstallPathButton=new Button(group, SWT.PUSH | SWT.SINGLE | SWT.CENTER);
		browseSynergyInstallPathButton.setText("Browse");
		browseSynergyInstallPathButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The returned path is ignored, because the method writes it into the text
						// field itself, which fires that field's modify listener.
						BusyIndicator.showWhile(null, new Runnable() {
							public void run() {
								getSynergyInstallPath();
							}
						});
					}
					}
				);		
		// Database Path
		Color clr5 = new Color(null, new RGB (0,0,220));
		databasePathLabel=new Label(group, SWT.SINGLE);
		databasePathLabel.setText("Database Path:");
		databasePathLabel.setForeground(clr5);
		databasePathText=new Text(group, SWT.SINGLE|SWT.BORDER|SWT.WRAP);
		databasePathText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						setPageIsComplete();
					}
				}
		);
		
		// Server
		Color clr6 = new Color(null, new RGB (0,0,220));
		engineHostLabel=new Label(group, SWT.SINGLE);
		engineHostLabel.setText("Server:");
		engineHostLabel.setForeground(clr6);
		// Held in a final array so the anonymous dispose listener can capture them.
		final Color[] colors = {clr1, clr2, clr3, clr4, clr5, clr6};
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (int i = 0; i < colors.length; i++)
					colors[i].dispose();
			}
		});
		engineHostText=new Text(group, SWT.SINGLE|SWT.BORDER|SWT.WRAP);
		engineHostText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						setPageIsComplete();
					}
				}
		);
		
	}
	
	public void createControl(Composite parent) {
		
		
		Group g1 = createGroup(parent,"Synergy Connection");
		FormLayout myLayout1 = new FormLayout();
		g1.setLayout(myLayout1);
		
		setFields(g1);
		
		
		// Text fields start at 155+offset, which is 130 by default and 155 on Linux, and rows are
		// 30 pixels apart, or 35 on Linux. The password label's top is 8+60=68 by default and
		// 8+70=78 on Linux. The match on CorePlugin.os is case-sensitive.
		int offset=-25;
		int toffset=0;
		int toffsetcoef=30;
		if(CorePlugin.os.indexOf("Linux")>=0){
			offset=0;
			toffsetcoef=35;
		}
			
		
		// Runs after setFields because the widgets must exist. Each setText fires the modify
		// listeners, so the completion state is worked out from the loaded values.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				initializeFields();
			}
		});
		
		// Connection Name Label
		
		FormData connectionNameLabelFD = new FormData();
		connectionNameLabelFD.left = new FormAttachment(0,5);
		connectionNameLabelFD.top = new FormAttachment(0,8);
		connectionNameLabel.setLayoutData(connectionNameLabelFD);
		
		// Connection Name Text
		
		FormData connectionNameTextFD = new FormData();
		// The right edge stops 68 pixels from the group's right side, leaving room for Save and
		// Browse, which are attached 5 pixels from that side.
		connectionNameTextFD .left = new FormAttachment(0,155+offset);
		connectionNameTextFD.right = new FormAttachment(100,-68);
		connectionNameTextFD .top = new FormAttachment(0,5);
		connectionNameTextFD.width = 275;
		connectionNameText.setLayoutData(connectionNameTextFD);
		
		// User Name Label
		
		toffset=toffset+toffsetcoef;
		FormData userNameLabelFD = new FormData();
		userNameLabelFD.left = new FormAttachment(0,5);
		userNameLabelFD.top = new FormAttachment(0,8+toffset);
		userNameLabel.setLayoutData(userNameLabelFD);
		
		// User Name Text
		
		FormData userNameTextFD = new FormData();
		userNameTextFD .left = new FormAttachment(0,155+offset);
		userNameTextFD .right = new FormAttachment(100,-68);
		userNameTextFD .top = new FormAttachment(0,5+toffset);
		userNameTextFD .width = 275;
		userNameText.setLayoutData(userNameTextFD);
		
		// Password Label
		
		toffset=toffset+toffsetcoef;
		FormData passwordLabelFD = new FormData();
		passwordLabelFD.left = new FormAttachment(0,5);
		passwordLabelFD.top = new FormAttachment(0,8+toffset);
		passwordLabel.setLayoutData(passwordLabelFD);
		
		// Password Text
		
		FormData passwordTextFD = new FormData();
		passwordTextFD .left = new FormAttachment(0,155+offset);
		passwordTextFD.right = new FormAttachment(100,-68);
		passwordTextFD .top = new FormAttachment(0,5+toffset);
		passwordTextFD.width = 275;
		passwordText.setLayoutData(passwordTextFD);
		
		// Save Password Checkbox
		
		FormData savePasswordCheckFD =new FormData();
		savePasswordCheckFD .right = new FormAttachment(100,-5);
		savePasswordCheckFD .top = new FormAttachment(0,8+toffset);
		savePasswordCheck.setLayoutData(savePasswordCheckFD);
		
		
		// synergy Install Path Label
		toffset=toffset+toffsetcoef;
		FormData synergyInstallPathLabelFD = new FormData();
		synergyInstallPathLabelFD .left = new FormAttachment(0,5);
		synergyInstallPathLabelFD.top = new FormAttachment(0,8+toffset);
		synergyInstallPathLabel.setLayoutData(synergyInstallPathLabelFD);
		
		
		// synergy Install Path Text
		
		FormData synergyInstallPathTextFD = new FormData();
		synergyInstallPathTextFD.left = new FormAttachment(0,155+offset);
		synergyInstallPathTextFD.right = new FormAttachment(100,-68);
		synergyInstallPathTextFD.top = new FormAttachment(0,5+toffset);
		synergyInstallPathTextFD.width = 275;
		synergyInstallPathText.setLayoutData(synergyInstallPathTextFD);
		
		// Browse Synergy Install Path Button
		
		FormData browseSynergyInstallPathLabelFD =new FormData();
		browseSynergyInstallPathLabelFD .right = new FormAttachment(100,-5);
		browseSynergyInstallPathLabelFD .top = new FormAttachment(0,5+toffset);
		browseSynergyInstallPathButton.setLayoutData(browseSynergyInstallPathLabelFD);
		
		// database Path Label
		toffset=toffset+toffsetcoef;
		FormData databasePathLabelFD = new FormData();
		databasePathLabelFD.left = new FormAttachment(0,5);
		databasePathLabelFD.top = new FormAttachment(0,8+toffset);
		databasePathLabel.setLayoutData(databasePathLabelFD);
		
		
		// database Path Text
		
		FormData databasePathTextFD = new FormData();
		databasePathTextFD.left = new FormAttachment(0,155+offset);
		databasePathTextFD.right = new FormAttachment(100,-68);
		databasePathTextFD.top = new FormAttachment(0,5+toffset);
		databasePathTextFD.width = 275;
		databasePathText.setLayoutData(databasePathTextFD);
		 
		// Server Label
		toffset=toffset+toffsetcoef;
		FormData engineHostLabelFD = new FormData();
		engineHostLabelFD.left = new FormAttachment(0,5);
		engineHostLabelFD.top = new FormAttachment(0,8+toffset);
		engineHostLabel.setLayoutData(engineHostLabelFD);
		
		
		// Server Text
		
		FormData engineHostTextFD = new FormData();
		engineHostTextFD.left = new FormAttachment(0,155+offset);
		engineHostTextFD.right = new FormAttachment(100,-68);
		engineHostTextFD.top = new FormAttachment(0,5+toffset);
		engineHostTextFD.width = 275;
		engineHostText.setLayoutData(engineHostTextFD);
		toffset=toffsetcoef;

		
		// WizardPage needs its control set here, or the page cannot be shown.
		setControl(g1);

	}//end of createControl()
	
	public void initializeFields(){
		if (connection == null)
			return;
		
		connectionNameText.setText(connection.connectionName);
		connectionNameText.setEnabled(false);
		
		userNameText.setText(connection.userName);
		// The password is filled in and Save checked only if the connection stored its password.
		if (connection.savePassword)
		{
			passwordText.setText(connection.password);
			savePasswordCheck.setSelection(true);
		}
		synergyInstallPathText.setText(connection.synergyInstallPath);
		databasePathText.setText(connection.databasePath);
		engineHostText.setText(connection.engineHost);
		
		// For a variable-based server, the typed variable text replaces the resolved host, so
		// finishing again resolves it anew.
		if(connection.dynamicEngineConfig){
			engineHostText.setText(connection.dynamicEngineHost);
		}
		
		if(isClientTrusted==true){

			String systemUserName = System.getProperty("user.name");
			userNameText.setText(systemUserName);
			userNameText.setEnabled(false);
			passwordText.setText("");
			passwordText.setEnabled(false);

			savePasswordCheck.setEnabled(false);
			
		}
			
	}
	

	/**
	 * Returns the directory path
	 */
	public String getSynergyInstallPath()
	{
		String path="";
		// open returns null when the dialog is cancelled; the method then returns "" and leaves
		// the text field unchanged.
		DirectoryDialog dlg = new DirectoryDialog(getShell(),SWT.OPEN);
		path=dlg.open();
		if (path==null)
			return "";
		synergyInstallPathText.setText(path);
		return path;
	}
		
	/**
	* Helper method for creating a new group of controls given a parent
	* control.
	*
	* @param parent the composite widget to parent the group
	* @param text unused
	* @return composite the new group
	*/

	private Group createGroup(Composite parent, String text)
	{
		Group group = new Group(parent,SWT.NONE);
		return group;
	}
	/**
	* Marks the page complete when all fields are filled in and the
	* install path contains lib/ccmjava.jar
	*/
	private void setPageIsComplete(){
		// Starts incomplete and becomes complete only on the one passing path. For example, a
		// trusted client with an empty password and an install path such as /opt/ccm that contains
		// lib/ccmjava.jar is complete.
		setPageComplete(false);
		
		String connectionName=connectionNameText.getText();
		String userName=userNameText.getText();
		String password=passwordText.getText();
		
		String databasePath=databasePathText.getText();
		String engineHost=engineHostText.getText();
		
		String val=synergyInstallPathText.getText();
		
		
		// The password may be empty only when isClientTrusted is true; every other field must be
		// non-empty.
		if (connectionName.length()>0 && userName.length()>0 && (password.length()>0 || isClientTrusted) && databasePath.length()>0 && engineHost.length()>0 && val.length()>0)
		{
			File synergyPathFile=new File(val);
			if (synergyPathFile.exists()){
				// Path.append builds "<path>/lib/ccmjava.jar", and the page is complete only if
				// that file exists.
				Path synergyPath=new Path(val);
				synergyPath=(Path)synergyPath.append("lib");
				synergyPath=(Path)synergyPath.append("ccmjava.jar");
				File synergyJar=new File(synergyPath.toString());
				if (synergyJar.exists()){
					setPageComplete(true);
					return;
				}
			}
		}
		
		setPageComplete(false);
		
	}

	
}
