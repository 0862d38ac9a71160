/*
 * Lets the user pick a registered Synergy connection, lists that user's open projects from a
 * server query, and lists the versions of the selected project. Choosing a connection reruns both
 * fills, while choosing a project only rereads cached versions. fillProjectList parses the query
 * text into CMSResource records and groups them by name in the wizard's phtbl map, which
 * fillVersionList then reads. setFields must create every widget before createControl lays them
 * out. Double-clicking a version asks the wizard to finish.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class ProjectOpenWizardFirstPage extends WizardPage {
	/**
	 * fillProjectList sets this to the name of the last record it parses.
	 */
	public String _name = "";
	public String _version = "";
	public String _status = "";
	public String _instance = "";
	public String _type = "";
	public String _owner = "";
	public String _date = "";
	public String _task = "";
	public String _release = "";
	public String _delim = "";
	/**
	 * The default "NONE" matches the placeholder entry that addRegisteredConnections always puts
	 * first in the combo. A combo selection replaces it, and fill methods use it in lower case as
	 * the combo data key.
	 */
	public String _connectionName = "NONE";
    public String _userName = "";
	Label connectionLabel;
	Label projectLabel;
	Label versionLabel;
	Label projectNameLable;

	Combo connectionCombo;
    List projectList;
    List versionList;
    int setdataresult = 0;
    Button openSubprojects;

    /**
     * Constructor for ProjectOpenWizardFirstPage.
     * 
     * @param pageName
     */
    public ProjectOpenWizardFirstPage(String pageName) {
        super(pageName);
    }

    /**
     * Constructor for ProjectOpenWizardFirstPage.
     * 
     * @param pageName
     * @param title
     * @param titleImage
     * @param connectionName
     */
    public ProjectOpenWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName) {
        super(pageName, title, titleImage);
        // The description shows title and the title area shows pageName.
        this.setDescription(title);
        this.setTitle(pageName);
        _connectionName = connectionName;
    }
    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
		// setFields must run before the FormData blocks below, since they attach layout data to
		// the widgets it creates.
		Group group = createGroup(parent, "Synergy Projects");
		group.setSize(500, 130*2);
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		group.setLayout(myLayout);
		setFields(group);

		FormData connectionLabelFD  = new FormData();
		connectionLabelFD.left 		= new FormAttachment(0,5);
		connectionLabelFD.top 		= new FormAttachment(0,0);
        connectionLabel.setLayoutData(connectionLabelFD);
                
		FormData connectionComboFD  = new FormData();
		// The 150-pixel left offset leaves room for the connection label on the same row.
		connectionComboFD.left 		= new FormAttachment(0,150);
		connectionComboFD.top 		= new FormAttachment(0,0);
        connectionComboFD.right 		= new FormAttachment(100,0);
        connectionComboFD.width 	= 200;
        connectionCombo.setLayoutData(connectionComboFD);
        
		FormData projectlabelFD  = new FormData();
		projectlabelFD.left 		= new FormAttachment(0,5);
		projectlabelFD.top 		= new FormAttachment(0,33);
        projectLabel.setLayoutData(projectlabelFD);
                
		FormData	projectlistFD  = new FormData();
		projectlistFD.left 			= new FormAttachment(0,5);
		// Both lists meet at the 50% line: the project list ends 5 pixels left of it and the
		// version list starts 15 pixels right of it.
		projectlistFD.right 		= new FormAttachment(50,-5);
		projectlistFD.top 			= new FormAttachment(0,60);
		// The 33-pixel bottom gap keeps the lists clear of the subprojects check box attached at
		// the bottom edge.
		projectlistFD.bottom 			= new FormAttachment(100,-33);
		projectlistFD.width 			= 175;
		projectlistFD.height 		= 125;
        projectList.setLayoutData(projectlistFD);

		FormData	versionlabelFD  = new FormData();
		versionlabelFD.left 		= new FormAttachment(50,15);
		versionlabelFD.top 			= new FormAttachment(0,33);
        versionLabel.setLayoutData(versionlabelFD);

		FormData versionlistFD  = new FormData();
		versionlistFD.left 		= new FormAttachment(50,15);
		versionlistFD.bottom 		= new FormAttachment(100,-33);
		versionlistFD.right 		= new FormAttachment(100,0);
		versionlistFD.top 			= new FormAttachment(0,60);
        versionlistFD.width 		= 175;
        versionlistFD.height 		= 125;
        versionList.setLayoutData(versionlistFD);
        
		FormData openSubprojectsFD  = new FormData();
		openSubprojectsFD.left = new FormAttachment(0,5);
		openSubprojectsFD.bottom = new FormAttachment(100,0);
        openSubprojects.setLayoutData(openSubprojectsFD);
        
        
        setControl(group);	
    }

    void setFields(Composite group) {
        // Both colours are made on the default display and disposed together by the group's
        // dispose listener.
        final Color labelColor = new Color(null, new RGB(0, 0, 220));

        projectLabel = new Label(group, SWT.SINGLE);
        projectLabel.setText("Working Projects:");
        projectLabel.setForeground(labelColor);

        connectionLabel = new Label(group, SWT.SINGLE);
        connectionLabel.setText("Connection Name:");
        connectionLabel.setForeground(labelColor);


        final Color versionColor = new Color(null, new RGB(0, 0, 220));
        group.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                labelColor.dispose();
                versionColor.dispose();
            }
        });
        versionLabel = new Label(group, SWT.SINGLE);
        versionLabel.setText("Project Versions:");
        versionLabel.setForeground(versionColor);

        openSubprojects = new Button(group, SWT.CHECK);
        openSubprojects.setText("Also Open Subprojects");
        openSubprojects.setForeground(versionColor);

        connectionCombo = new Combo(group, SWT.READ_ONLY);
	    // The combo must be filled before the final fills at the end of this method, which look up
	    // connection data stored on it.
	    addRegisteredConnections(connectionCombo);

		connectionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.widget;
				// The combo is read-only, so a selection event carries a valid index.
				String name = combo.getItem(combo.getSelectionIndex()); 
				_connectionName = name;
                String key = name.toLowerCase(); 
                
                CMSRegisteredConnectionNew con= (CMSRegisteredConnectionNew)connectionCombo.getData(key);
				// The "NONE" entry has no stored connection and so lands here, but both fills
				// still run so that they clear the lists.
				if( con == null ) {
					UIPlugin.reportMessage("No Synergy Connection is selected.", Message.INFORMATION );
				} 

                fillProjectList(_connectionName);
                fillVersionList(_connectionName);
		    }
		});
          
        projectList = new List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL );
		projectList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	            // Only the cached phtbl entry is reread, so picking a project sends no server
	            // query.
	            fillVersionList(_connectionName);
		    }
		});

        versionList = new List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		versionList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {  
                // The shell closes only if finishing succeeds, which leaves the page open on
                // failure.
                if ( ((ProjectOpenWizard)getWizard()).performFinish() ) { 
                     ((ProjectOpenWizard)getWizard()).getShell().close();
                }
			}
		});
        
	    // The first fill uses the connection name given to the constructor, which
	    // addRegisteredConnections already selected in the combo.
	    fillProjectList(_connectionName);
	    fillVersionList(_connectionName);
    }

    /**
     * Queries the connection's user for projects in working, prep, shared or visible status, then
     * fills the list and phtbl. It clears the list on every path that gets past the wizard check.
     */
    void fillProjectList(String connectionName) {
        ProjectOpenWizard wiz = (ProjectOpenWizard)this.getWizard();
		if( wiz == null ) {
			UIPlugin.reportMessage("Error, Cannot access the project open wizard", Message.INFORMATION);
			return;
		}           
        projectList.removeAll();
        
        if ( connectionCombo == null ) { 
            return;
        }

        // Connection data is stored under lower-case names, so lookups must lower-case too.
        String key = connectionName.toLowerCase(); 
        
        CMSRegisteredConnectionNew con= (CMSRegisteredConnectionNew)connectionCombo.getData(key);

		if( con == null ) {
            projectList.removeAll();
			return;
		}           
        String user = con.userName;
		CMApi api   = null;

        String command = "owner='"+user+"' and (status='working' or status = 'prep' or status='shared' or status='visible')";
        
		// Each record gives ten fields in a fixed order, name through release, and the parser
		// below reads them positionally.
		String qFormat = "@@@@%name~~~~%version~~~~%status~~~~%instance~~~~%type~~~~%owner~~~~%create_time~~~~%modify_time~~~~%task~~~~%release$$$$";

		String projects = "";
		try {
			api = UIPlugin.getCCMObject(_connectionName);
		} catch( CmsException ce ) {
			UIPlugin.logMessage(ce.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(ce.toString(), Message.ERROR);
			return;
		} 
    	try {
    		String[] results = api.projectQuery(connectionName, command, qFormat);
            projects = CMUtil.combineArray(results); 
    	} catch(CmsException ce) {
            String message = ("Error in running project query "+command);
            UIPlugin.traceMessage(message+ce.toString(), this.getClass().getName());
            UIPlugin.reportMessage(message+"See log for details.", Message.ERROR);
            UIPlugin.logMessage(message+ce.toString(), this.getClass().getName(), Message.ERROR);
        } catch ( BlankPasswordException e) {
            String message = ("Error in running project query "+command);
            UIPlugin.traceMessage(message+e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(message+"See log for details.", Message.ERROR);
            UIPlugin.logMessage(message+e.toString(), this.getClass().getName(), Message.ERROR);
        }

		// A result of zero or one character counts as no projects.
		if( projects.length() <= 1) {
            MessageDialog.openInformation(null, "Synergy", "You have no working projects, please check out a project first."); 
            return;
        }
		HashSet<CMSResource>pSet = new HashSet<CMSResource>();
		
		String oldproject="";

		// Each record is "@@@@" + fields separated by "~~~~" + "$$$$"
		while (projects.length() > 1 ) {  
			// For example, "@@@@p~~~~1~~~~working~~~~…~~~~r1$$$$" yields a line up to "$$$$", and
			// the remaining text moves past those four characters. A missing "$$$$", or one at
			// position 0, ends parsing.
			int index = projects.indexOf("$$$$");
			if( index <= 0) {
				break;
			}
            CMSResource project = new CMSResource();
			String line = projects.substring(0, index);
			projects = projects.substring(index+4);

			
            // Drops the "@@@@" record prefix and anything before it.
            index = line.indexOf("@@@@");
			line = line.substring(index+4);
			
			line.trim();
			
			index = line.indexOf("~~~~");
			// Each field is the text before the next "~~~~", so every record must carry all ten
			// fields.
			project.name = line.substring(0, index);
			line = line.substring(index+4);
			_name = project.name;
			
			index = line.indexOf("~~~~");
			project.version = line.substring(0, index);
			line = line.substring(index+4);
			
			index = line.indexOf("~~~~");
			project.status = line.substring(0, index);
			line = line.substring(index+4);
			
			index = line.indexOf("~~~~");
			project.instance = line.substring(0, index);
			line = line.substring(index+4);
			
			index = line.indexOf("~~~~");
			project.type = line.substring(0, index);
			line = line.substring(index+4);
			
			index = line.indexOf("~~~~");
			project.owner = line.substring(0, index);
			line = line.substring(index+4);
			

			index = line.indexOf("~~~~");
			project.dateCreated = line.substring(0, index);
			line = line.substring(index+4);
			
            index = line.indexOf("~~~~");
            project.dateModified = line.substring(0, index);
            line = line.substring(index+4);

            index = line.indexOf("~~~~");
			project.task = line.substring(0, index);
			line = line.substring(index+4);

			// Release is whatever follows the ninth separator.
			project.release = line.trim();
			line="";
			project.connectionName = _connectionName;
			pSet.add(project);
            
			// Records merge under one list entry only when they arrive one after another with the
			// same name. A new name adds a list entry and starts a fresh version set in phtbl.
			if ( project.name.compareTo(oldproject) != 0 ){
			    projectList.add(project.name);
			
                HashSet<CMSResource> versions = new HashSet<CMSResource>();
                versions.add(project);
                
			    wiz.phtbl.put(project.name, versions);

			} else {
	              HashSet<CMSResource> versions = wiz.phtbl.get(project.name);

	              versions.add(project);

			      wiz.phtbl.remove(project.name);
                  wiz.phtbl.put(project.name, versions);	
			}
			oldproject=project.name;
		}
        // Selecting the first project lets the following fillVersionList call find a selection.
        projectList.select(0);
    }

    /**
     * Shows the version strings that phtbl holds for the selected project. It returns with the
     * list left empty when there is no wizard, no selection, no connection data or no cached
     * entry.
     */
    void fillVersionList(String connectionName) {
		ProjectOpenWizard wiz = (ProjectOpenWizard)this.getWizard();
		if( wiz == null ) {
			UIPlugin.reportMessage("Error, Cannot access the project open wizard", Message.INFORMATION);
			return;
		}           
        versionList.removeAll();
		
        int index = projectList.getSelectionIndex();
        if( index < 0 ||connectionCombo == null ) {
        	return;
        }
        
		String projectName = projectList.getItem(projectList.getSelectionIndex());
		
        String key = connectionName.toLowerCase(); 
        
		CMSRegisteredConnectionNew con= (CMSRegisteredConnectionNew)connectionCombo.getData(key);

		if( con == null ) {
			UIPlugin.reportMessage("No Synergy Connection is slected.", Message.INFORMATION);
			return;
		}           
		
		HashSet versions = wiz.phtbl.get(projectName);
		if (versions == null) return;

		
		// The set is a HashSet, so versions appear in no defined order and the preselected first
		// row is arbitrary.
		Iterator itr = versions.iterator();
		while (itr.hasNext()) {
			CMSResource version = (CMSResource)itr.next();
		    versionList.add(version.version);
		}
		versionList.select(0);
    }

	/**
	 * Adds "NONE" and then each connection from the core plugin's map. Each connection is stored
	 * as combo data under its lower-cased name.
	 */
	private void addRegisteredConnections(Combo combo) {
        int len = CorePlugin.getDefault().getConnectionMap().size();
	    connectionCombo.add("NONE");
	    connectionCombo.setData("NONE", null);
	    int focus = 0;
		if( len > 0 ) {	
	        Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
			while( it.hasNext() ) {
				CMSRegisteredConnectionNew conn = (CMSRegisteredConnectionNew)it.next();
			    
				connectionCombo.add(conn.connectionName);
				
                String key = conn.connectionName.toLowerCase(); 
				connectionCombo.setData(key, conn);
			}
		    // The constructor's connection name is preselected only if it matches a registered
		    // name exactly. Otherwise, or with an empty map, nothing is selected.
		    focus = connectionCombo.indexOf(_connectionName);
		    if( focus >= 0) {
		        connectionCombo.select(focus);
		    }   
		}	
	}

    private Group createGroup(Composite parent, String text) {
        Group g = new Group(parent, SWT.NONE);
        g.setText(text);
        return g;
    }
}
