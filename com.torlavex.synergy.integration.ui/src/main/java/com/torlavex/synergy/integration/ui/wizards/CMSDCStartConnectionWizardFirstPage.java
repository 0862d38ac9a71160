/*
 * Shows the settings of a supplied connection object as a column of labelled text boxes inside a
 * titled group, and lets the user type a password. createControl first builds the group and its
 * widgets through setFields, then fills them from the connection in initializeFields, then places
 * each row with FormData pixel offsets, and finally hands the group to the wizard with setControl.
 * The label and text fields are shared by these steps, so setFields must run before
 * initializeFields and before any layout data is set. The label colours are released when the
 * group is disposed.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** 
 * First page of the start connection wizard.
 * This page displays the details of the supplied Synergy connection.
 */

public class CMSDCStartConnectionWizardFirstPage extends WizardPage 
{
public String connectionName="";
public String userName="";
public String password="";
public String synergyInstallPath="";
public String databasePath="";
public String engineHost="";

public String clientHome="";
public String clientDatabase="";
	
    /**
     * Labels and text boxes are created in setFields and positioned in createControl; they stay
     * null until setFields has run.
     */
    Label connectionNameLabel;
    Label userNameLabel;
    Label passwordLabel;    
    Label synergyInstallPathLabel;
    Label databasePathLabel;    
    Label engineHostLabel;    
    
    Text connectionNameText;
    Text userNameText;
    Text passwordText;    
    Text synergyInstallPathText;
    Text databasePathText;    
    Text engineHostText;    
	
/**
 * Set from getWizard() in setFields; the cast throws ClassCastException if this page is added to a
 * wizard of another type.
 */
CMSDCStartConnectionWizard wiz;
/**
 * Source of the values shown in the text boxes; when null, initializeFields returns early and
 * every box stays empty.
 */
CMSRegisteredConnectionNew connection;
	
     /**
     * Constructor for CMSDCStartConnectionWizardFirstPage.
     */
    public CMSDCStartConnectionWizardFirstPage(String pageName, CMSRegisteredConnectionNew in_con) {
        super(pageName); //wizard created with a null title and description
		connection = in_con;
    }

    public CMSDCStartConnectionWizardFirstPage(String pageName,
            String title, ImageDescriptor titleImage,
            CMSRegisteredConnectionNew in_con ) 
		{
        // The title argument goes to WizardPage, but the next two lines swap it: the header then
        // shows pageName as the title and the title argument as the description.
        super(pageName, title, titleImage);
		this.setDescription(title);
		this.setTitle(pageName);
		connection = in_con;
    }

    /**
     * Creates one blue label and one single-line bordered text box per row, in the same order that
     * createControl lays them out.
     */
    void setFields(Composite group) {
        wiz = (CMSDCStartConnectionWizard)this.getWizard();
        
        // Each label gets its own Color object; colours hold native resources that garbage
        // collection does not release, so all six are freed by the dispose listener at the end of
        // this method.
        Color clr1 = new Color(null,new RGB(0,0,220));
        connectionNameLabel = new Label(group, SWT.SINGLE);
        connectionNameLabel.setText("Connection Name:");
		connectionNameLabel.setForeground(clr1);
		connectionNameText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		connectionNameText.setEditable(false);
        
        Color clr2 = new Color(null,new RGB(0,0,220));
        userNameLabel = new Label(group, SWT.SINGLE);
        userNameLabel.setText("User Name:");
		userNameLabel.setForeground(clr2);
		userNameText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		userNameText.setEditable(false);
        
        Color clr3 = new Color(null,new RGB(0,0,220));
        passwordLabel = new Label(group, SWT.SINGLE);
        passwordLabel.setText("Password:");
		passwordLabel.setForeground(clr3);
		passwordText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		// Asterisks hide the typed password. This box is the only one that stays editable in every
		// case, and it asks for the initial focus.
		passwordText.setEchoChar('*');
		passwordText.setFocus();

        Color clr4 = new Color(null,new RGB(0,0,220));
        synergyInstallPathLabel = new Label(group, SWT.SINGLE);
        synergyInstallPathLabel.setText("Synergy Install Path:");
		synergyInstallPathLabel.setForeground(clr4);
		// Left editable here; initializeFields makes it read-only once a connection is supplied,
		// so it can only be typed into when the connection is null.
		synergyInstallPathText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);

        Color clr5 = new Color(null,new RGB(0,0,220));
        databasePathLabel = new Label(group, SWT.SINGLE);
        databasePathLabel.setText("Database Path:");
		databasePathLabel.setForeground(clr5);
		databasePathText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);

        Color clr6 = new Color(null,new RGB(0,0,220));
        engineHostLabel = new Label(group, SWT.SINGLE);
        engineHostLabel.setText("Server:");
		engineHostLabel.setForeground(clr6);
		engineHostText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);

        // Any colour created above must also be added to this array, or it is never disposed.
        final Color[] colors = { clr1, clr2, clr3, clr4, clr5, clr6 };
        group.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                for (int i = 0; i < colors.length; i++) {
                    colors[i].dispose();
                }
            }
        });
        }

    /**
     * Order matters: the widgets must exist before initializeFields fills them and before layout
     * data is attached to them.
     */
    public void createControl(Composite parent) {
		Group g1 = createGroup (parent, "Synergy Connection");
		FormLayout myLayout1 = new FormLayout ();
		g1.setLayout (myLayout1);       

		setFields(g1);
		
                 // With a null display the runnable runs on this thread before showWhile returns,
                 // so the boxes already hold the connection's values when layout starts.
                 BusyIndicator.showWhile(null, new Runnable() {
                     public void run() {
                       	initializeFields();
	                    }
                  });	
	                     
		// offset moves the left edge of every text box and toffsetcoef is the vertical step
		// between rows. Example: off Linux, boxes start at 155 - 25 = 130 px with rows 30 px
		// apart; on Linux they start at 155 px with rows 35 px apart.
		int offset = -25;
		// 30 Pixels between the next row 		
		int toffsetcoef = 30;
                int toffset = 0;
        if (CorePlugin.os.indexOf("Linux")>=0){
            offset =0;
            toffsetcoef = 35;

        }
	//Connection Name:
        FormData connectionNameLabelFD = new FormData();
		// The first label is attached at 2% of the group height instead of a pixel offset, and 8
		// px from the left where the later labels use 5 px.
		connectionNameLabelFD.left = new FormAttachment(0, 8);
		connectionNameLabelFD.top = new FormAttachment(2, 0);
		connectionNameLabel.setLayoutData(connectionNameLabelFD);
        
        FormData connectionNameTextFD = new FormData();
		// Each text box starts at the shared left offset, stretches to the group's right edge, and
		// asks for a preferred width of 150.
		connectionNameTextFD.left = new FormAttachment(0, 155+offset);
		connectionNameTextFD.right = new FormAttachment(100, 0);
		connectionNameTextFD.top = new FormAttachment(0, 5);
		connectionNameTextFD.width = 150;
		connectionNameText.setLayoutData(connectionNameTextFD);
		
        //User Name:
		toffset += toffsetcoef;
        FormData userNameLabelFD = new FormData();
		userNameLabelFD.left = new FormAttachment(0, 5);
		// Labels sit 3 px below their text box so the text lines up. Example off Linux: this row
		// has toffset 30, so the label top is 38 and the box top is 35. The server row has toffset
		// 150, giving 158 and 155.
		userNameLabelFD.top = new FormAttachment(0, 8+toffset);
		userNameLabel.setLayoutData(userNameLabelFD);
		
        FormData userNameTextFD = new FormData();
		userNameTextFD.left = new FormAttachment(0, 155+offset);
		userNameTextFD.right = new FormAttachment(100, 0);
		userNameTextFD.top = new FormAttachment(0, 5+toffset);
		userNameTextFD.width = 150;
		userNameText.setLayoutData(userNameTextFD);		
		
        //Password:
		toffset += toffsetcoef;
        FormData passwordLabelFD = new FormData();
		passwordLabelFD.left = new FormAttachment(0, 5);
		passwordLabelFD.top = new FormAttachment(0, 8+toffset);
		passwordLabel.setLayoutData(passwordLabelFD);
		
        FormData passwordTextFD = new FormData();
		passwordTextFD.left = new FormAttachment(0, 155+offset);
		passwordTextFD.right = new FormAttachment(100, 0);
		passwordTextFD.top = new FormAttachment(0, 5+toffset);
		passwordTextFD.width = 150;
		passwordText.setLayoutData(passwordTextFD);		

        //Synergy Install Path:
		toffset += toffsetcoef;
       FormData synergyInstallPathLabelFD = new FormData();
		synergyInstallPathLabelFD.left = new FormAttachment(0, 5);
		synergyInstallPathLabelFD.top = new FormAttachment(0, 8+toffset);
		synergyInstallPathLabel.setLayoutData(synergyInstallPathLabelFD);
		
        FormData synergyInstallPathTextFD = new FormData();
		synergyInstallPathTextFD.left = new FormAttachment(0, 155+offset);
		synergyInstallPathTextFD.right = new FormAttachment(100, 0);
		synergyInstallPathTextFD.top = new FormAttachment(0, 5+toffset);
		synergyInstallPathTextFD.right = new FormAttachment(100, 0);
		synergyInstallPathTextFD.width = 150;
		synergyInstallPathText.setLayoutData(synergyInstallPathTextFD);		
		
           //Database Path:
		toffset += toffsetcoef;
        FormData databasePathLabelFD = new FormData();
		databasePathLabelFD.left = new FormAttachment(0, 5);
		databasePathLabelFD.top = new FormAttachment(0, 8+toffset);
		databasePathLabel.setLayoutData(databasePathLabelFD);
		
        FormData databasePathTextFD = new FormData();
		databasePathTextFD.left = new FormAttachment(0, 155+offset);
		databasePathTextFD.top = new FormAttachment(0, 5+toffset);
		databasePathTextFD.right = new FormAttachment(100, 0);
		databasePathTextFD.width = 150;
		databasePathText.setLayoutData(databasePathTextFD);
		// The database path is read-only whether or not a connection was supplied.
		databasePathText.setEditable(false);
    
        //Host name:
		toffset += toffsetcoef;
        FormData engineHostLabelFD = new FormData();
		engineHostLabelFD.left = new FormAttachment(0, 5);
		engineHostLabelFD.top = new FormAttachment(0, 8+toffset);
		engineHostLabel.setLayoutData(engineHostLabelFD);
		
        FormData engineHostTextFD = new FormData();
		engineHostTextFD.left = new FormAttachment(0, 155+offset);
		engineHostTextFD.top = new FormAttachment(0, 5+toffset);
		engineHostTextFD.right = new FormAttachment(100, 0);
		engineHostTextFD.width = 150;
		engineHostText.setLayoutData(engineHostTextFD);
		engineHostText.setEditable(false);		
		toffset += toffsetcoef;
        
		// WizardPage needs a control set in createControl; without it the wizard cannot show the
		// page.
		setControl(g1);

    }
	
	/**
	 * Copies six values from the connection into the boxes. Each value must be non-null, because
	 * SWT Text.setText rejects null with an IllegalArgumentException.
	 */
	private void initializeFields() { 

		if (connection == null ) return;
    	
		//Get the info on the supplied connection
		connectionNameText.setText(connection.connectionName);
		// The box is already non-editable, and disabling it also greys it out.
		connectionNameText.setEnabled(false);

		userNameText.setText(connection.userName);
		passwordText.setText(connection.password);

		synergyInstallPathText.setText(connection.synergyInstallPath);
		synergyInstallPathText.setEditable(false);

		databasePathText.setText(connection.databasePath);
		engineHostText.setText(connection.engineHost);
      
    }
       
    /**
     * Returns an empty titled group; the caller sets its layout.
     */
    private Group createGroup ( Composite parent,String text ) {
	   Group group = new Group ( parent, SWT.NONE ) ;
	   group.setText ( text ) ;
	   return group;
    }         		
}
