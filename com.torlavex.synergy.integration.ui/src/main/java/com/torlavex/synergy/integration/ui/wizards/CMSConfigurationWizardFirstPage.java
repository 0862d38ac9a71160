/*
 * Builds a wizard page where the user picks a registered connection, then one of that user's
 * working, prep or shared projects, then a version of that project. Choosing a connection runs a
 * project query through the connection's CMApi. The delimited result is parsed into CMSResource
 * records, which are grouped by project name in the wizard's phtbl map; fillVersionList then reads
 * that map for the selected project. setFields builds the widgets before createControl attaches
 * their layout, and both fill methods need those widgets to exist. Double-clicking a version
 * finishes the wizard, and the New Project button opens a nested wizard and then refreshes both
 * lists.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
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

public class CMSConfigurationWizardFirstPage extends WizardPage {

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
	/**
	 * Refreshed from CorePlugin.getDelimiter on each project query; a failure there stops the
	 * query before any parsing.
	 */
	public String _delim = "";
	/**
	 * Follows the combo's choice. The default "NONE" matches the first combo item, so that item is
	 * preselected when registered connections exist and no other name was given.
	 */
	public String _connectionName="NONE";
	
	Label connectionLabel;
	Label projectLabel;
	Label versionLabel;
	Label projectNameLable;
	
	List projectList;
	List versionList;
	Combo connectionCombo;
	
	Button createProjectButton;
	/**
	 * fillProjectList does nothing while this is null, and both fill methods rely on its phtbl map
	 * from project name to a set of CMSResource records.
	 */
	CMSConfigurationWizard wiz;
	int setdataresult = 0;
	
	public CMSConfigurationWizardFirstPage(String pageName){
		super(pageName);
	}
	public CMSConfigurationWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName){
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		_connectionName = connectionName;
	}
	/**
	 * setFields must run first, because it creates the widgets whose layout data is set below; the
	 * group becomes the page's control.
	 */
	public void createControl(Composite parent){
		
		Group group = createGroup(parent, "Synergy Projects");

		FormLayout myLayout = new FormLayout();

		group.setLayout(myLayout);
		
		setFields(group);

		FormData connectionLabelFD = new FormData();
		connectionLabelFD.left=new FormAttachment(0,5);
		connectionLabelFD.top=new FormAttachment(0,0);
		connectionLabel.setLayoutData(connectionLabelFD);

		FormData connectionComboFD = new FormData();
		// The combo starts 155 pixels from the left edge to clear its label and stretches to the
		// right edge.
		connectionComboFD.left=new FormAttachment(0,155);
		connectionComboFD.top=new FormAttachment(0,0);
		connectionComboFD.right=new FormAttachment(100,0);
		connectionComboFD.width = 200;
		connectionCombo.setLayoutData(connectionComboFD);

		FormData projectlabelFD = new FormData();
		projectlabelFD.left=new FormAttachment(0,5);
		projectlabelFD.top=new FormAttachment(0,30);
		projectLabel.setLayoutData(projectlabelFD);

		FormData projectlistFD = new FormData();
		projectlistFD.left=new FormAttachment(0,5);
		// The two lists split the group at its midpoint: the project list ends 5 px left of it and
		// the version list starts 15 px right of it. Both stop 30 px above the bottom, leaving
		// room for the button anchored in the bottom-right corner.
		projectlistFD.right=new FormAttachment(50,-5);
		projectlistFD.top=new FormAttachment(0,55);
		projectlistFD.bottom=new FormAttachment(100,-30);
		projectlistFD.width = 177;
		projectlistFD.height = 155;
		projectList.setLayoutData(projectlistFD);

		FormData versionlabelFD = new FormData();
		versionlabelFD.left=new FormAttachment(50,15);
		versionlabelFD.top=new FormAttachment(0,30);
		versionLabel.setLayoutData(versionlabelFD);

		FormData versionlistFD = new FormData();
		versionlistFD.left=new FormAttachment(50,15);
		versionlistFD.right=new FormAttachment(100,0);
		versionlistFD.top=new FormAttachment(0,55);
		versionlistFD.bottom=new FormAttachment(100,-30);
		versionlistFD.width = 177;
		versionlistFD.height = 155;
		versionList.setLayoutData(versionlistFD);

		FormData createProjectButtonFD = new FormData();
		createProjectButtonFD.bottom=new FormAttachment(100,-1);
		createProjectButtonFD.right=new FormAttachment(100,0);
		createProjectButton.setLayoutData(createProjectButtonFD);		
		
		setControl(group);
	}
	void setFields(Composite group){		
		
		// Both label colours are created without a device and are freed by the dispose listener
		// added to the group below.
		final Color  clr2=new Color  (null, new RGB ( 0, 0, 220));
		
		connectionLabel = new Label(group, SWT.SINGLE);
		connectionLabel.setText("Connection Name:");
		
		connectionLabel.setForeground(clr2); 
		
		connectionCombo = new Combo(group, SWT.READ_ONLY);
		connectionCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				Combo combo = (Combo) e.widget;
		    	String str = combo.getItem(combo.getSelectionIndex());	    	
		    	_connectionName = str;

				// A missing data entry means "NONE" was picked, since no connection is stored
				// under the lowercase key "none". The lists are still refreshed, which leaves both
				// of them empty.
				String key=str.toLowerCase();					
				CMSRegisteredConnectionNew con=(CMSRegisteredConnectionNew)connectionCombo.getData(key);
				if(con == null){
					UIPlugin.reportMessage("No Synergy Connection is selected.", Message.INFORMATION);
				}			
		    	fillProjectList(_connectionName);
		    	fillVersionList(_connectionName);	
			}
		});
				
	    // insert registered connections ------------
	    addRegisteredConnections(this.connectionCombo);
		// ------------------------------------------
	    
		projectLabel = new Label(group, SWT.SINGLE);
		projectLabel.setText("Working Projects:");
		
		projectLabel.setForeground(clr2); 
		
		final Color  clr1=new Color  (null, new RGB ( 0, 0, 220));
		versionLabel = new Label(group, SWT.SINGLE);
		versionLabel.setText("Project Versions:");
		versionLabel.setForeground(clr1); 
		// SWT colours are not released with their widgets, so they are freed here when the group
		// is disposed.
		group.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				clr1.dispose();
				clr2.dispose();
			}
		});
		
		projectList = new List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		projectList.addSelectionListener(new SelectionAdapter(){
		
			public void widgetSelected(SelectionEvent e){
				// Selecting a project only rebuilds the version list from cached phtbl data; no
				// new query runs.
				fillVersionList(_connectionName);
			}
		});
		
		versionList = new List(group, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		versionList.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){				
				// Double-clicking a version acts as Finish, and the dialog closes only when
				// performFinish returns true.
				boolean result = ((CMSConfigurationWizard) getWizard()).performFinish();
				if(result){
					((CMSConfigurationWizard) getWizard()).getShell().close();
				}
			}
		});
		
		createProjectButton = new Button(group, SWT.PUSH | SWT.CENTER | SWT.SINGLE);
		createProjectButton.setText("New Project");
		
		createProjectButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {					
					    // Index 0 is the "NONE" item and -1 means nothing is selected; in both
					    // cases the new-project wizard is not opened.
					    if(connectionCombo.getSelectionIndex()<=0){
					    	UIPlugin.showMessage("Select a Synergy Connection.", Message.INFORMATION);
					    	return;
					    }
					    createProject(_connectionName);					    
					}
		        });    
			}
		});
		
		// Fills both lists once at build time for the preselected connection.
		fillProjectList(_connectionName);
		fillVersionList(_connectionName);	
	}

	/**
	 * Clears the wizard's htbl and phtbl caches and the project list, then queries projects owned
	 * by the connection's user and rebuilds phtbl and the list. A failed connection lookup, API
	 * lookup, query or delimiter fetch returns with them left empty.
	 */
	void fillProjectList(String connectionName) {

		if(wiz == null){
			return;
		}
		wiz.htbl.clear();	
		wiz.phtbl.clear();
		
		// reset fields
		projectList.removeAll();
		
		if(connectionCombo == null){
			return;
		}
		String key=connectionName.toLowerCase();
		CMSRegisteredConnectionNew con=(CMSRegisteredConnectionNew)connectionCombo.getData(key);
		if(con == null){			
			return;
		}
		
		// Only the user's own projects in working, prep or shared status are requested.
		String qString = "owner='"+con.userName + "' and (status='working' or status = 'prep' or status='shared')";

		// Each record comes back as @@@@, then ten fields separated by ~~~~, then $$$$; the parser
		// below depends on exactly this field order.
		String qFormat = "@@@@%name~~~~%version~~~~%status~~~~%instance~~~~%type~~~~%owner~~~~%create_time~~~~%modify_time~~~~%task~~~~%release$$$$";
		String str = "";
		CMApi api = null;
		try{
			api = UIPlugin.getCCMObject(_connectionName);					
		} catch(CmsException e){
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		} 
		
		try{			
			String[] results = api.projectQuery(connectionName, qString, qFormat);
			str = CMUtil.combineArray(results);
		} catch(Exception e){
			UIPlugin.traceMessage("Error during project query", this.getClass().getName());
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
		// An empty or one-character result is treated as no projects.
		if(str.length() <= 1){
			UIPlugin.traceMessage("There is no working project", this.getClass().getName());
			UIPlugin.reportMessage("There is no working project", Message.INFORMATION);
			return;
		}
				
		HashSet<CMSResource> pSet = new HashSet<CMSResource>();
		String oldproject = "";

		try{
			_delim = CorePlugin.getDelimiter(connectionName);
		} catch (CmsException ex) {
			UIPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			return;
		} catch (BlankPasswordException ex) {
			UIPlugin.logMessage(ex.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			return;
		}
		// Takes one record per pass. For
		// "@@@@p~~~~1~~~~working~~~~1~~~~project~~~~u1~~~~c~~~~m~~~~t~~~~r$$$$", the text before
		// $$$$ is kept and everything up to @@@@ is dropped. Nine ~~~~ cuts then yield name "p",
		// version "1" and the rest in order, leaving "r" as the release. The loop stops when no
		// $$$$ remains or when $$$$ is the first character.
		while (str.length() > 1) {
			int ind = str.indexOf("$$$$");
			if (ind <= 0) {
				break;
			}
			CMSResource resource = new CMSResource();
			String strLine = str.substring(0, ind);
			str = str.substring(ind + 4);

			ind = strLine.indexOf("@@@@");
			strLine = strLine.substring(ind + 4);
			strLine.trim();

			ind = strLine.indexOf("~~~~");
			resource.name = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);
			_name = resource.name;

			ind = strLine.indexOf("~~~~");
			resource.version = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.status = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.instance = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.type = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.owner = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.dateCreated = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.dateModified = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			ind = strLine.indexOf("~~~~");
			resource.task = strLine.substring(0, ind);
			strLine = strLine.substring(ind + 4);

			resource.release = strLine.trim();
			strLine = "";

			// Each record is tagged with the page's current connection name.
			resource.connectionName = _connectionName;
			
			pSet.add(resource);

			// Grouping expects records with the same name to arrive next to each other. A name
			// equal to the previous record's joins that name's phtbl set. A different name gets a
			// new list entry and a new set, which replaces any earlier set stored under that name.
			if (resource.name.compareTo(oldproject) != 0) {
				projectList.add(resource.name);		
				// project hash
				HashSet<CMSResource> s1 = new HashSet<CMSResource>();
				s1.add(resource);
				wiz.phtbl.put(resource.name, s1);
			} 
			else{
				HashSet<CMSResource> s1 = wiz.phtbl.get(resource.name);
				s1.add(resource);
				wiz.phtbl.remove(resource.name);
				wiz.phtbl.put(resource.name, s1);
			}

			oldproject = resource.name;
		}

		// Preselects the first project so fillVersionList has versions to show.
		projectList.select(0);
		
	}
	
	/**
	 * Rebuilds the version list from the cached phtbl set of the selected project without
	 * querying, so fillProjectList must already have run for the same connection.
	 */
	void fillVersionList(String connectionName) {
		
		// reset fields
		versionList.removeAll();
		
		int index = projectList.getSelectionIndex();
		if(index < 0){
			return;
		}
		
		if(connectionCombo == null){
			return;
		}
				
    	String projectName = projectList.getItem(projectList.getSelectionIndex());
		String key=connectionName.toLowerCase();
		CMSRegisteredConnectionNew con=(CMSRegisteredConnectionNew)connectionCombo.getData(key);
		if(con == null){			
			UIPlugin.showMessage("No Synergy Connection is selected.", Message.INFORMATION);
			return;
		}
		
		HashSet s = (HashSet)wiz.phtbl.get(projectName);
		if(s == null){
			return;
		}
		
		// list versions
		Iterator itr = s.iterator();
		CMSResource resource;

		// Versions appear in HashSet iteration order, not in query order.
		while (itr.hasNext()) {
			resource = (CMSResource) itr.next();
			versionList.add(resource.version);
		}
		
		// select the first version
		versionList.select(0);
	}
	/**
	 * Opens the new-project wizard with the connection locked. It is seeded with the name from
	 * this wizard's getProjectName, which is read before the dialog opens.
	 */
	private void createProject(String connectionName){
		_connectionName = connectionName;
		final CMSConfigurationWizard pwiz = (CMSConfigurationWizard) getWizard();
		if(pwiz == null){
			return;
		}
	    final String curproject = pwiz.getProjectName();	    
		CMSNewProjectWizard lwiz = new CMSNewProjectWizard(_connectionName, curproject);
		lwiz.canChangeConnection = false;
		
		CMSWizardDialog dialog = new CMSWizardDialog(getShell(), lwiz, "Create");
		int ret = dialog.open();
		// Only a return code of 0 leads on to refreshing the lists.
		if(ret != 0) {
			// cancelled
			return;
		}
				
		// After creation, queries the projects again, reselects curproject if it now appears, and
		// then lists its versions.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {	
				fillProjectList(_connectionName);				
				int ind = projectList.indexOf(curproject);
				if(ind >= 0){
					projectList.select(ind);
				}
				fillVersionList(_connectionName);
			}
		});
		
		
	}
	
    /**
     * Adds "NONE" at index 0, then one item per registered connection, storing each connection as
     * combo data under its lowercased name for the lookups in the fill methods. It then selects
     * the item exactly equal to _connectionName (case-sensitive); with no registered connections
     * or no match, nothing is selected.
     */
    private void addRegisteredConnections(Combo combo){
    	
    	int len = CorePlugin.getDefault().getConnectionMap().size();
    	
    	connectionCombo.add("NONE");
	    connectionCombo.setData("NONE", null);
	    int focus=0;
    	if(len > 0){
			Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
			CMSRegisteredConnectionNew conn;
		    while(it.hasNext()){
			    conn=(CMSRegisteredConnectionNew) it.next();
			    connectionCombo.add(conn.connectionName);
			    String key=conn.connectionName.toLowerCase();
			    connectionCombo.setData(key,conn);
		    }
		    
		    focus = connectionCombo.indexOf(_connectionName);
		    if(focus < 0){
			    return;
		    }
		    connectionCombo.select(focus);
    	}

    }
	private Group createGroup(Composite parent, String text){
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		return group;
	}

}
