/*
 * Builds the first page of a project check-out wizard. On it the user picks a registered
 * connection, a scope, a project and one of its versions, plus a release, purpose, default task,
 * proposed new version and work area. setFields creates the widgets, wires their listeners and
 * fills them once, and createControl then lays them out in a FormLayout. Each fill method looks up
 * the chosen connection in combo data, queries a CMApi object obtained through UIPlugin and
 * rewrites one widget, so a connection change refills scope, projects, versions, releases,
 * purposes and task in turn. The page shares state with ProjectCheckOutwizard: it writes the
 * project-to-versions map phtbl and reads importproject, importprojectmode, buildmaneger and
 * selectionWrkPrj.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Widgets are package-visible fields that stay null until setFields runs, so every fill method
 * assumes createControl has already been called.
 */
public class ProjectCheckOutWizardFirstPage extends WizardPage  {
       /**
        * Overwritten with each record's name while fillProjectList parses, so after a query it
        * holds the last parsed project name.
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
        * Set from CorePlugin.getDelimiter during fillProjectList; a failed lookup keeps the
        * previous value.
        */
       public String _delim = "";
	   /**
	    * "NONE" matches the placeholder item in connectionCombo, whose data is null, so fill
	    * methods given this name clear their widgets. The constructor sets the value and the
	    * connection listener replaces it with the selected item's text.
	    */
	   public String _connectionName = "NONE";
	   /**
	    * Refreshed from the connection's userName by several fill methods; used in the
	    * working-projects filter, in the owner clause of the version query and as the base of the
	    * proposed version.
	    */
	   public String _userName = "";
	   
	   
//  for project checkout wizard we should display "working","shared","prep", "static" Projects
       public String curVersions = "";
       /**
        * Keeps what was typed into workAreaText while the default work area checkbox is ticked, so
        * unticking it can restore the text.
        */
       String tempworkarea = "";
      
       /**
        * Ends inside an open quote: fillProjectList appends the user name and the closing quote,
        * so user bob gives "(status='working' ) and owner ='bob'".
        */
       String workingProjectsFilter =  "(status='working' ) and owner ='";

       /**
        * When an import project is set, fillProjectList replaces this filter and the prep and
        * static filters with versions that also pin the project name; the replaced text stays in
        * the field for later queries on this page.
        */
       String sharedProjectsFilter =  "(status='shared' or status='visible')";

       String prepProjectsFilter =  "status='prep'";

       String staticProjectsFilter =  "status='integrate' or  status='released' or status='test' or status='sqa'";

       /**
        * Each record opens with "@@@@", closes with "$$$$" and carries ten fields separated by
        * "~~~~", in this order: name, version, status, instance, type, owner, create time, modify
        * time, task, release. The parsing loop in fillProjectList reads the fields by position, so
        * changing the order here means changing it there as well.
        */
       String qFormat = "@@@@%name~~~~%version~~~~%status~~~~%instance~~~~%type~~~~%owner~~~~%create_time~~~~%modify_time~~~~%task~~~~%release$$$$";
       Label connectionLabel;
       Label projectLabel;
       Label versionLabel;
       Label projectNameLable;
       Label releaseLabel;
       Label taskLabel;
       Label newVersionLabel;
       Label scopeLabel;
       Label purposeLabel;
       List projectList;
       List versionList;
       Combo releaseCombo;
       Combo connectionCombo;
       Text taskText;
       Text versionText;
       Button browseTaskButton;
       Combo scopeCombo;
       Combo purposeCombo;
       Button checkoutSubprojects;
       
    
      Button useDefaultWorkArea;
      Label workAreaLabel;
      Text workAreaText;
      Button browseWorkAreaButton;
      /**
       * Purpose to preselect when the page is first filled; the constructor copies it from
       * UIPlugin.sessiondata.
       */
      String lastUsedPurpose = null;

       /**
        * When true, setVersionText leaves the proposed version empty and skips the query.
        */
       private boolean subproject = false;
       /**
        * Reassigned from getWizard() by most methods before use; the listeners created in
        * setFields read whatever value was last stored.
        */
       ProjectCheckOutwizard wiz; 
       int setdataresult = 0;
       /**
        * Every purpose the connection knows, rebuilt by getAllPurposes and used when a release is
        * "<void>" or the server returns no purpose list for it.
        */
       ArrayList<String> allPurposes = new ArrayList<>();
       /**
        * Purpose lists cached by release tag; an entry is fetched from the server once and reused
        * whenever the same release is chosen again while the page lives.
        */
       Hashtable<String, ArrayList<String>> releasePurposes = new Hashtable<>();



       public ProjectCheckOutWizardFirstPage(String pageName,String title, ImageDescriptor titleImage,String connectionName) {
         super(pageName, title, titleImage);
         setDescription(title);
         setTitle(pageName);
	     this._connectionName = connectionName;
	     // Copying the remembered purpose here lets setFields pass it to fillPurposeInfo, so the
	     // purpose used in an earlier check-out is preselected if it is still offered.
	     lastUsedPurpose = UIPlugin.sessiondata.lastUsedPurpose;
       }




       /**
        * setFields must run before the layout code, because it creates every widget these FormData
        * objects attach to. Top rows sit at fixed offsets from the top edge (0, 30, 63 and 90
        * pixels), bottom rows at negative offsets from the bottom edge, and the two columns split
        * at the 50% line.
        */
       public void createControl(Composite parent) {
            Group projectGroup= createGroup(parent,"Synergy Projects"); 

            FormLayout myLayout = new FormLayout();
            myLayout.marginWidth = 3;
            myLayout.marginHeight = 15;
            projectGroup.setLayout(myLayout); 
            setFields(projectGroup); 
            FormData connectionLabelFD = new FormData();
            connectionLabelFD.left = new FormAttachment(0, 5);
            connectionLabelFD.top = new FormAttachment(0, 0);
            connectionLabel.setLayoutData(connectionLabelFD);

            FormData connectionComboFD = new FormData();
            connectionComboFD.left = new FormAttachment(0, 150);
            connectionComboFD.right = new FormAttachment(100, 0);
            connectionComboFD.top = new FormAttachment(0, 0);
            connectionComboFD.width = 200;
            connectionCombo.setLayoutData(connectionComboFD);

            FormData scopelabelFD = new FormData();
            scopelabelFD.left = new FormAttachment(0, 5);
            scopelabelFD.top = new FormAttachment(0, 33);
            scopeLabel.setLayoutData(scopelabelFD);

            // The scope combo spans from 75 px to 5 px left of the centre line; the new-version
            // label and text start 10 px and 100 px right of it.
            FormData scopeComboFD = new FormData();
            scopeComboFD.left = new FormAttachment(0, 75);
            scopeComboFD.right = new FormAttachment(50, -5);
            scopeComboFD.top = new FormAttachment(0, 30);
            scopeComboFD.width = 145;
            scopeCombo.setLayoutData(scopeComboFD);


            FormData newVersionlabelFD = new FormData();
            newVersionlabelFD.left = new FormAttachment(50,10);
            newVersionlabelFD.top = new FormAttachment(0, 33);
            newVersionLabel.setLayoutData(newVersionlabelFD);

            FormData versionTextFD = new FormData();
            versionTextFD.left = new FormAttachment(50, 100);
            versionTextFD.right = new FormAttachment(100, 0);
            versionTextFD.top = new FormAttachment(0, 30);
            versionTextFD.width = 120;
            versionText.setLayoutData(versionTextFD);
            
            FormData projectlabelFD = new FormData();
            projectlabelFD.left = new FormAttachment(0, 5);
            projectlabelFD.top = new FormAttachment(0, 63);
            projectLabel.setLayoutData(projectlabelFD);

            FormData projectlistFD = new FormData();
            projectlistFD.left = new FormAttachment(0, 5);
            projectlistFD.right = new FormAttachment(50, -5);
            projectlistFD.top = new FormAttachment(0, 90);
            // Anchored 150 px above the bottom, the project and version lists take up any extra
            // height while the bottom rows keep their space.
            projectlistFD.bottom = new FormAttachment(100, -150);
            projectlistFD.width = 125;
            projectlistFD.height = 100;
            projectList.setLayoutData(projectlistFD);
            
            FormData versionlabelFD = new FormData();
            versionlabelFD.left = new FormAttachment(50, 10);
            versionlabelFD.top = new FormAttachment(0, 63);
            versionLabel.setLayoutData(versionlabelFD);
            
            FormData versionlistFD = new FormData();
            versionlistFD.left = new FormAttachment(50, 10);
            versionlistFD.right = new FormAttachment(100, 0);
            versionlistFD.top = new FormAttachment(0, 90);
            versionlistFD.bottom = new FormAttachment(100, -150);
            versionlistFD.width = 125;
            versionlistFD.height = 100;
            versionList.setLayoutData(versionlistFD);

      		// Bottom rows stack upward from the group's bottom edge: task at 0, work area at -30,
      		// default-work-area checkbox at -63, release and purpose at -90, subprojects checkbox
      		// at -125.
      		FormData checkoutSubprojectsFD = new FormData();
      		checkoutSubprojectsFD.left = new FormAttachment(0,5); 
      		checkoutSubprojectsFD.bottom = new FormAttachment(100, -125);
      		checkoutSubprojects.setLayoutData(checkoutSubprojectsFD);

            FormData releaselabelFD = new FormData();
            releaselabelFD.left = new FormAttachment(0,5);                
            releaselabelFD.bottom = new FormAttachment(100, -93);
            releaseLabel.setLayoutData(releaselabelFD);
            
            FormData releaseComboFD = new FormData();
            releaseComboFD.left = new FormAttachment(0, 90);
            releaseComboFD.right = new FormAttachment(50, -5);
            releaseComboFD.bottom = new FormAttachment(100, -90);
            releaseComboFD.width = 121;
            releaseCombo.setLayoutData(releaseComboFD);


            FormData purposelabelFD = new FormData();
            purposelabelFD.left = new FormAttachment(50,10);                
            purposelabelFD.bottom = new FormAttachment(100, -93);
            purposeLabel.setLayoutData(purposelabelFD);

            FormData purposeComboFD = new FormData();
            purposeComboFD.left = new FormAttachment(50,90);
            purposeComboFD.right = new FormAttachment(100, 0);
            purposeComboFD.bottom = new FormAttachment(100, -90);
            purposeComboFD.width = 130;
            purposeCombo.setLayoutData(purposeComboFD);
            

	        FormData useDefaultWorkAreaFD = new FormData();
	        useDefaultWorkAreaFD.left = new FormAttachment(0,5); 
	        useDefaultWorkAreaFD.bottom = new FormAttachment(100, -63);
	        useDefaultWorkArea.setLayoutData(useDefaultWorkAreaFD);
	
	
	        FormData workAreaLabelFD = new FormData();
	        workAreaLabelFD.left = new FormAttachment(0,5); 
	        workAreaLabelFD.bottom = new FormAttachment(100, -33);
	        workAreaLabel.setLayoutData(workAreaLabelFD);
	
	        FormData workAreaTextFD = new FormData();
	        workAreaTextFD.left = new FormAttachment(0,90); 
	        workAreaTextFD.bottom = new FormAttachment(100, -30);
	        workAreaTextFD.right = new FormAttachment(100, -80);
	        workAreaText.setLayoutData(workAreaTextFD);
		
	
	        FormData browseWorkAreaButtonFD = new FormData();
	        browseWorkAreaButtonFD.bottom = new FormAttachment(100, -30);
	        browseWorkAreaButtonFD.right = new FormAttachment(100, 0);
	        browseWorkAreaButton.setLayoutData(browseWorkAreaButtonFD); 

	        FormData tasklabelFD = new FormData();
            tasklabelFD.left = new FormAttachment(0, 5);
            tasklabelFD.bottom = new FormAttachment(100, -3);
            taskLabel.setLayoutData(tasklabelFD);

            FormData taskTextFD = new FormData();
            taskTextFD.left = new FormAttachment(0, 90);
            taskTextFD.bottom = new FormAttachment(100, 0);
            taskTextFD.right = new FormAttachment(100, -100);
            taskText.setLayoutData(taskTextFD);


            FormData browseButtonFD = new FormData();
            browseButtonFD.bottom = new FormAttachment(100, 0);
            browseButtonFD.right = new FormAttachment(100, 0);
            browseTaskButton.setLayoutData(browseButtonFD);
            // Hands the group to the wizard framework as this page's control.
            setControl(projectGroup); 
       }

     


       /**
        * SWT.NULL is style 0, which gives a plain group with the given caption.
        */
       private Group createGroup(Composite parent, String text) {
            Group group = new Group(parent, SWT.NULL);
            group.setText(text);
            return group;
       }

       /**
        * Fills the connectionCombo field with "NONE" first, then one item per registered
        * connection from CorePlugin's connection map. Each connection object is stored as combo
        * data under its lower-cased name, the same key the fill methods build by lower-casing.
        */
       private void addRegisteredConnections(Combo combo) {
   		
   	     int len = CorePlugin.getDefault().getConnectionMap().size();
   	     connectionCombo.add("NONE");
   	     // The placeholder gets null data, and lookups use lower-cased keys, so choosing "NONE"
   	     // yields no connection object.
   	     connectionCombo.setData("NONE",null);
   	     int focus=0;
   	     if(len > 0)
   	     {
   	    	
           Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
           while(it.hasNext())
           {
          	 CMSRegisteredConnectionNew conn = (CMSRegisteredConnectionNew)it.next();
          	 connectionCombo.add(conn.connectionName);
          	 String key = conn.connectionName.toLowerCase();
          	 connectionCombo.setData(key,conn);
           }
           
           // indexOf matches the exact text, so the constructor's connection is preselected only
           // when it matches a registered name including case; otherwise nothing is selected. With
           // an empty map only "NONE" is listed and nothing is selected.
           focus = connectionCombo.indexOf(_connectionName);
           if(focus >= 0)
        	   connectionCombo.select(focus);
           
   	     }
      }
   	    
       void fillScopeInfo(String connectionName) {
    	 
     	  // Offers four scopes in a fixed order (working, prep, shared, static), and setFields
     	  // relies on that order when it maps a project status to index 0 to 3. Without a
     	  // connection object the combo is emptied.
     	  if(connectionCombo == null) return;
     	  String key = connectionName.toLowerCase(); 
     	  CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
     	  if(con != null)
     	  {
     		
     		scopeCombo.removeAll(); 
     		_userName = con.userName;
     		wiz = (ProjectCheckOutwizard) getWizard();
     	
  		    // Both label variants contain "Working Projects", the substring fillProjectList looks
  		    // for.
  		    if(_userName.length() > 0)
     	    scopeCombo.add("All " + _userName+"'s "+"Working Projects");
     		else
     		scopeCombo.add("All Working Projects");
     		scopeCombo.add("All Prep Projects");
     		scopeCombo.add("All Shared Projects");
     		scopeCombo.add("All Static Projects"); 
     		
     		// Import mode starts on the static scope at index 3; otherwise the working scope is
     		// chosen.
     		if(wiz.importprojectmode)
      			scopeCombo.select(3);
            else
            	scopeCombo.select(0);
     	  }
     	  else
     	  {
     		  scopeCombo.removeAll(); 
     	
     	  }
    	
       }

       /**
        * Rebuilds releaseCombo as a "Use Current Value" item followed by the server's releases; an
        * unknown connection empties it.
        */
       void fillReleaseInfo(String connectionName) {
    	     //get releases from db
           if(connectionCombo == null) return;
           String key = connectionName.toLowerCase();
           CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
           if(con == null)
           {
        	   releaseCombo.removeAll();
        	   return;
           }
        	// If the API object can't be obtained, the combo keeps its previous items.
        	CMApi api = null; 
        	try {
    			api = UIPlugin.getCCMObject(_connectionName)  ;
    		} catch (CmsException e) {
    			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
    			UIPlugin.reportMessage(e.toString(), Message.ERROR);
    			return;
    		}
    		_userName = con.userName;
           // Starts empty, so a failed query falls through to the length check below, which
           // returns and leaves the old items in place.
           String [] releases = new String[0];
           try {
         	     releases = api.getReleases(_connectionName);
         	} catch (CmsException e) {
         		String strmsg = "Error getting release values from database. ";
         		UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
         		UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
         		UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
         		
         	}catch (BlankPasswordException e) {
         		String strmsg = "Error getting release values from database. ";
         		UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
         		UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
         		UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
         	}
      
       	   if(releases.length <=0)
       		    return;
       	   releaseCombo.removeAll();
       	 
           // Item 0 is the sentinel; the server's releases follow it, empty entries skipped.
           releaseCombo.add("Use Current Value");
           // An import project's release, if any, is the one to select among the server's
           // releases.
           wiz = (ProjectCheckOutwizard) getWizard();
           String rname = "";
           if(wiz.importproject != null)
           { 	  	  
     				rname = wiz.importproject.release;		
           }
           for(int i=0;i<releases.length;i++)
           {
    	          String temp = releases[i];
    	          // The emptiness check runs before trimming, so only zero-length entries are
    	          // skipped. Example: for releases "" and "2.0 ", the first is dropped and "2.0"
    	          // becomes item 1; an import project with release "2.0" then selects item 1.
    	          if(temp.length() > 0 )
    	          {
    	        	  temp = temp.trim();
    	              releaseCombo.add(temp);
    	              if(rname.compareTo(temp) == 0)
    	            	  releaseCombo.select(releaseCombo.getItemCount() - 1);
    	          }
           }      
           // Without an import project the sentinel is selected. With one, the sentinel is chosen
           // only when its release is empty; otherwise the match made in the loop stands, or
           // nothing is selected if none matched.
           if(wiz.importproject == null)
        	   releaseCombo.select(0);
           else
           {
        	   if(rname.length() <= 0)
        	         releaseCombo.select(0); 
           }  
           
        }
  
  

        
        /**
         * Refills the purposes, then overrides the selection with the lastUsedPurpose field when
         * that purpose is in the new list.
         */
        void fillPurposeInfo(String connectionName,String usePurpose) {
        	fillPurposeInfo(connectionName);
        	int x = purposeCombo.indexOf(lastUsedPurpose);
        	if(x >= 0)
        		purposeCombo.select(x);
        }
        
        

        
        /**
         * The selected purpose text is saved before the combo is cleared, so fillPurposes can
         * reselect it if the new list still contains it.
         */
        void fillPurposeInfo(String connectionName) {
        	String currentValue = null;
        	int cursel = purposeCombo.getSelectionIndex();
        	if(cursel >= 0)
        		currentValue = purposeCombo.getItem(purposeCombo.getSelectionIndex());
        	purposeCombo.removeAll();
            String key = connectionName.toLowerCase();
            String releaseTag = releaseCombo.getText();
            // Each early return from here on leaves the purpose combo empty, because it was
            // cleared above.
            if(releaseTag == null ) return;
            if(connectionCombo == null) return;
            CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
            if(con == null) return;
            // "Use Current Value" stands for the release of the selected project, read from the
            // CMSResource stored as list data. With no project selected, the sentinel text itself
            // is used as the tag.
            if(releaseTag.compareTo("Use Current Value") == 0)
            {
              int ind = projectList.getSelectionIndex();
              if(ind >= 0)
              {
               String curproject= projectList.getItem(ind);
               // fillProjectList stores the first record of each project-name run as the item's
               // data.
               CMSResource selectedcls = (CMSResource)projectList.getData(curproject);
               releaseTag = selectedcls.release;	
              }
            }     
            CMApi api = null;
    		try {
    			api = UIPlugin.getCCMObject(_connectionName)  ;
    		} catch (CmsException e) {
    			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
    			UIPlugin.reportMessage(e.toString(), Message.ERROR);
    			return;
    		}
            // A "<void>" release maps to the connection's full purpose list.
            if(releaseTag.compareTo("<void>") == 0)
            {
                   getAllPurposes(connectionName);
                   fillPurposes(allPurposes,null);
                   return;
            }   
            else
            {
            	 ArrayList<String> rlist = releasePurposes.get(releaseTag);
            	 // On a cache miss the list is fetched. A failure is reported and leaves the combo
            	 // empty, a null list falls back to all purposes, and otherwise each item's
            	 // toString is cached under the tag.
            	 if(rlist == null)
            	 {
              		java.util.List list = null;
              		try {
        	   		   list = api.getPurposesforRelease(connectionName, releaseTag);
        	   		} catch (CmsException e) {
        	   			String strmsg = "Cannot retrieve purpose list for release " + releaseTag;
                   	    UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
                   	    UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
                   	    UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
        	   			return;
        	   		}catch (BlankPasswordException e) {
           	   			String strmsg = "Cannot retrieve purpose list for release " + releaseTag;
           	   			UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
           	   			UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
           	   			UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
           	   			return;
           	   		}
        	   		if(list == null)
        	   		{
        	   			getAllPurposes(connectionName);
        	   			fillPurposes(allPurposes,null);
        	   			return;   
        	   		}	
                    rlist = new ArrayList<>();
        	   		for(int i=0;i<list.size();i++)
        	   		{
        	   		   String pstr = list.get(i).toString();
        	   		   rlist.add(pstr);
        	   		}
        	   		releasePurposes.put(releaseTag, rlist);
        	   }
                fillPurposes(rlist,currentValue);
            }
       }


        /**
         * Fetches every valid purpose for the connection into allPurposes. On failure it returns
         * before clearing, so allPurposes keeps whatever an earlier call loaded (empty at first),
         * and fillPurposes shows that.
         */
        private void getAllPurposes(String connectionName) {
    	   java.util.List list = null;
    	   
    	   CMApi api = null;
    	   try {
 			api = UIPlugin.getCCMObject(_connectionName)  ;
 		} catch (CmsException e) {
 			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
 			UIPlugin.reportMessage(e.toString(), Message.ERROR);
 			return;
 		}
    	   try {
    	  		   list = api.getValidPurposes(connectionName);
    	   } catch (CmsException e) {
    	  	    String strmsg = "Cannot retrieve purpose list: ";
    	   	    UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
    	   	    UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
    	   	    UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
    	   		return;
    	   	}catch (BlankPasswordException e) {
	   			String strmsg = "Cannot retrieve purpose list: ";
	   			UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
	   			UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
	   			UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
	   			return;
	   		}
    	   // rebuild the list so repeated calls do not duplicate entries
    	   allPurposes.clear();
    	   for(int i=0;i<list.size();i++)
    	   {
    		   String pstr = list.get(i).toString();
    		   allPurposes.add(pstr);
    	   }
    	   
       }
       
       /**
        * Refills purposeCombo from plist and picks the selection. An exact match of selectedValue
        * wins, the last one if the value is repeated; failing that, the last purpose starting with
        * "Insulated Development"; failing that, index 0. Example: ["A", "Insulated Development",
        * "B"] with selectedValue "C" selects index 1.
        */
       private void fillPurposes(ArrayList plist,String selectedValue) {
    
    	     purposeCombo.removeAll();
    	     int sel = 0;
    	     int insulatedIndex = 0;
    	     boolean found = false;
    	  	 for(int i=0;i<plist.size();i++)
       		 {
      		    String purpose = plist.get(i).toString();
       		    purposeCombo.add(purpose);
       		    purposeCombo.setData(purpose,purpose);
       		    if(selectedValue != null)
       		    {
       		    	if(purpose.compareTo(selectedValue) == 0)
       		    	{
       		    		sel = i;
       		    		found = true;
       		    	}
       		    }
           		if(purpose.startsWith("Insulated Development"))	    
       		    	insulatedIndex = i;
      		}
    	  	
    	  	// With an empty list the index stays 0, and SWT ignores an out-of-range select, so
    	  	// nothing is selected.
    	  	if(!found)
    	  		sel = insulatedIndex;
            wiz = (ProjectCheckOutwizard) getWizard();
            // When importing with the wizard's buildmaneger flag set, "Integration Testing"
            // overrides the rule above if it is offered.
            if(wiz.importproject != null && wiz.buildmaneger)
            {
            	int indx = purposeCombo.indexOf("Integration Testing");
            	if(indx >= 0)
            		purposeCombo.select(indx);
            	else
            		purposeCombo.select(sel);
            }   
            else
            	purposeCombo.select(sel);
       }
       

       //show the default task of the connection
       private void fillTaskInfo(String connectionName) {

    	   // Looks up the connection by _connectionName and asks the API for the default task of
    	   // the argument; callers pass _connectionName, so both name the same connection. The
    	   // text is blank without a connection, and "NONE" when the task can't be fetched or none
    	   // is set.
    	   if(connectionCombo != null)
    	   {
    	      String key = _connectionName.toLowerCase();
    	      CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
    	      if(con == null) 
    	      {
    	    		 taskText.setText("");
    	    		 return;	 
    	      }
    	      _userName = con.userName;
    	      CMApi api = null;
      			try {
      				api = UIPlugin.getCCMObject(_connectionName)  ;
      			} catch (CmsException e) {
      				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
      				UIPlugin.reportMessage(e.toString(), Message.ERROR);
      				return;
      			}       
      		String dtask="";
      		try {          	  
      			dtask = api.getDefaultTask(connectionName) ;
      		} catch (CmsException e) {
      			taskText.setText("NONE");
      			String strmsg = "Cannot get delimiter. ";
      			UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
      			UIPlugin.reportMessage(strmsg+"Cannot get default task.",Message.INFORMATION);
      			return;
      		}catch (BlankPasswordException e) {
      			taskText.setText("NONE");
      			String strmsg = "Cannot get delimiter. ";
      			UIPlugin.reportMessage(strmsg+"Cannot get default task.",Message.INFORMATION);
      			return;
      		}
      		if(dtask == null)
      		   taskText.setText("NONE");
      		else
      		   taskText.setText(dtask); 
  		  }		
    	  
       }
    
      
        /**
         * Opens the task selection wizard in a dialog. Nothing is read back here; the Select Task
         * button handler runs fillTaskInfo afterwards to show the connection's current default
         * task.
         */
        private void browseTask(String connectionName) { 

        	SelectTaskWizard wizard = new SelectTaskWizard(connectionName);
        	CMSWizardDialog dialog = 
        		new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard, "Select");
        	dialog.open();
        }

       //fill projectList based on scope
        void fillProjectList(String connectionName) {

        	// Builds a query filter from the scope text, runs it, and parses the records into
        	// projectList and wiz.phtbl. An unknown connection clears the list; unrecognised scope
        	// text, for example an empty combo, returns with nothing changed.
        	if(connectionCombo == null) return;
      	    String key = connectionName.toLowerCase(); 
      	    CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
      	    if(con == null)
      	    {
      		   projectList.removeAll();
      		   return;
      	    }
      	    
      	    _userName = con.userName; 
            wiz = (ProjectCheckOutwizard) getWizard();
            String command="";
            String text = scopeCombo.getText();
            if(text.indexOf("Working Projects") >= 0)
            {
                command = workingProjectsFilter + _userName + "'";
            }
            else if(text.indexOf("All Prep Projects") >= 0)
            {
                // With an import project the filter also pins the name, for example name='proj'
                // and status='prep'.
                if(wiz.importproject != null)
                 prepProjectsFilter =  "name='" + wiz.importproject.name + "' and status='prep'";
                command = prepProjectsFilter;
            }
            else if(text.indexOf("All Shared Projects") >= 0)
            {
                if(wiz.importproject != null)
               	 sharedProjectsFilter =  "name='" + wiz.importproject.name + "' and (status='shared' or status='visible')";
                command = sharedProjectsFilter;
            }
            else if(text.indexOf("All Static Projects") >= 0)
            {
                if(wiz.importproject != null)
                  staticProjectsFilter =  "name='" + wiz.importproject.name + "' and (status='integrate' or  status='released' or status='test' or status='sqa')";
                command = staticProjectsFilter;
            }
            else 
            {
              // eror occured. Text for current selection is not valid
              return;	
            }
            
            CMApi api = null;
  			try {
  				api = UIPlugin.getCCMObject(_connectionName)  ;
  			} catch (CmsException e) {
  				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
  				UIPlugin.reportMessage(e.toString(), Message.ERROR);
  				return;
  			}          
            // Cleared only after the API object is obtained; a query failure after this point
            // leaves the list empty.
            projectList.removeAll();
            try {
         	       String []  results  = api.projectQuery(connectionName, command, qFormat);
         	        text = CMUtil.combineArray(results);
         	} catch (CmsException e) {
         		String strmsg = "Error during project query. "+command;
         		UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
         		UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
         		UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
         		return;
         	}catch (BlankPasswordException e) {
         		String strmsg = "Error during project query. "+command;
         		UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
         		UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
         		UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
         		return;
         	}
         		
       	    // An empty or one-character result leaves the list empty and phtbl untouched.
       	    if(text.length() <= 1) return;
       	    HashSet<CMSResource> pSet = new HashSet<>();

  		    String oldproject = "";
  		    // A delimiter failure is reported, but parsing still goes ahead.
  		    try {
  		    	_delim = CorePlugin.getDelimiter(connectionName);
				
			} catch (CmsException e) {
				String strmsg = "Cannot get delimiter. ";
		   	    UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
		   	    UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
		   	    UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
	
			}catch (BlankPasswordException e) {
				String strmsg = "Cannot get delimiter. ";
		   	    UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
		   	    UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
		   	    UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
	
			}			
       	    while(text.length() > 1)
       	    {
     	         // Each pass cuts one record off the front of text, up to "$$$$". ind <= 0 means
     	         // either no terminator remains or the text starts with one, and it ends the loop.
     	         int ind = text.indexOf("$$$$");
     	         if(ind <=0)
     	           break;
    	         CMSResource cls = new CMSResource();
    	         String strLine = text.substring(0,ind);
    	         text = text.substring(ind+4);
    	         ind = strLine.indexOf("@@@@");
    	         // Drops everything up to and including the "@@@@" opener.
    	         strLine = strLine.substring(ind+4);
    	    
    	         strLine.trim();
    	         //first event is name
    	         ind = strLine.indexOf("~~~~");
    	         cls.name = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         _name = cls.name;
    	         ind = strLine.indexOf("~~~~");
    	         //second event is version
    	         cls.version = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");
    	         //third event is status
    	         cls.status = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");
    	         //fourth event is instance
    	         cls.instance = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");
    	         //fifth event is type
    	         cls.type = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");
    	         //sixth event is owner
    	         cls.owner = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");
    	         //seventh event is create_time
    	         cls.dateCreated = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");
    	         //eight event is modify_time
    	         cls.dateModified = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	         ind = strLine.indexOf("~~~~");

    	         cls.task = strLine.substring(0,ind);
    	         strLine = strLine.substring(ind+4);
    	        
    	         // Release is the last field, so it has no trailing separator and takes the
    	         // remainder.
    	         cls.release = strLine.trim();
                 strLine = "";
                 cls.connectionName = connectionName;
        	     pSet.add(cls);
        	     // Grouping compares only with the previous record. Consecutive records with the
        	     // same name go into one set, while a name that reappears later is added to the
        	     // list again and its phtbl set starts over.
        	     if(cls.name.compareTo(oldproject) != 0)
        	     {   
        		    projectList.add(cls.name);
        		    projectList.setData(cls.name, cls);
 			        HashSet<CMSResource> s1  = new HashSet<>();
 			        s1.add(cls);
                    // put replaces any set for this name left by an earlier query on this wizard.
                    wiz.phtbl.put(cls.name,s1);	
        	     }
        	     else
        	     {
        		    HashSet<CMSResource> s1  = wiz.phtbl.get(cls.name);
        		    s1.add(cls);
        		    wiz.phtbl.remove(cls.name);
        		    wiz.phtbl.put(cls.name,s1);	
        	     }	
        	     oldproject = cls.name;	
            }
            UIPlugin.traceMessage("Project list populated, now populate version list",this.getClass().getName());
            // Selects the first project so fillVersionList has a selection; on an empty list the
            // call does nothing.
            projectList.select(0);
           
         }


         //fill versionList

        void fillVersionList(String connectionName) {
        	
        	  // Lists the versions that fillProjectList stored in wiz.phtbl for the selected
        	  // project. Without a selection or a connection, the list is cleared.
        	  int index = projectList.getSelectionIndex();
        	  if(index < 0 || connectionCombo == null)
        	  {
        		  versionList.removeAll();
        		  return;
        	  }
        	 String key = connectionName.toLowerCase();
     	     CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
      	     if(con == null)
      	     {
      		    versionList.removeAll();
      		    return;
      	     }

           String projectName = projectList.getItem(projectList.getSelectionIndex());
           versionList.removeAll();
           HashSet versions = (HashSet) wiz.phtbl.get(projectName);
           if(versions == null) return;
           // HashSet iteration doesn't follow query order, so versions appear in hash order, and
           // index 0, which gets selected, isn't necessarily the first one returned.
           Iterator itr = versions.iterator();
           while(itr.hasNext())
           {
        	   CMSResource cls = (CMSResource)itr.next();
               versionList.add(cls.version);
           }
           versionList.select(0);
        }
 
 
       //set proposed version text
       private void setVersionText( String connectionName) {
    	   // Proposes a version name not yet used among this user's versions of the selected
    	   // project. It is left empty when no project is selected, there is no connection, or
    	   // subproject is true.
    	   int index = projectList.getSelectionIndex();
    	   if(index < 0 || connectionCombo == null)
       	   {
    		  versionText.setText("");
       		  return;
       	   }
    	   
    	   String key = _connectionName.toLowerCase();
     	   CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
     	   if(con == null)
     	   {
    	    	versionText.setText("");
    		    return;
     	    }
     	   _userName = con.userName;
     
    	   
           String seedver;
           if(subproject)
           	  { versionText.setText("");
                return;
               }   
            CMApi api = null;
  			try {
  				api = UIPlugin.getCCMObject(_connectionName)  ;
  			} catch (CmsException e) {
  				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
  				UIPlugin.reportMessage(e.toString(), Message.ERROR);
  				return;
  			}          
  			String dcmdelim = "";
  		    String dbid = "";
  		    // If either call fails, the dbid/delimiter condition below is false and the base falls
  		    // back to the plain user name.
  		    try {
  		    	
  		    	dcmdelim = api.getDCMDelim(connectionName);
  		    	dbid = api.getDBID(connectionName);
          	  
  		    } catch (CmsException e) {
  		    	String strmsg = "Error in getting database ID for " + connectionName;
  		    	UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
  		    	UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
  		    	UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);
       		} catch (BlankPasswordException e) {
       			String strmsg = "Error in getting database ID for " + connectionName;
  		    	UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
  		    	UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
  		    	UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);				
      		}  			
           // Only versions owned by the current user are queried.
           String command = "name = '"+projectList.getItem(projectList.getSelectionIndex())+"' and  owner='"+ _userName+"'";
           
           // Each record holds version and local_to separated by "@@@", inside "@@@@" and "$$$$".
           String lqFormat = "@@@@%version@@@%local_to$$$$";
	       String queryResult = "";
           try {
        	   String [] results = api.projectQuery(connectionName, command, lqFormat) ;
        	   queryResult = CMUtil.combineArray(results);
        	} catch (CmsException e) {
        		String strmsg = "Error in project query " + command;
  		    	UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
  		    	UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
  		    	UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);			
        	}catch (BlankPasswordException e) {
        		String strmsg = "Error in project query " + command;
  		    	UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
  		    	UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
  		    	UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),Message.ERROR);			
        	}
           String ver = _userName;
           // The base is the plain user name if some returned version is local to this database
           // id; otherwise it is dbid, delimiter and user name joined, provided both dbid and
           // delimiter are known.
           if(dcmdelim.length() > 0 && dbid.length() > 0)
               { 
                 if(queryResult.indexOf("@@@" + dbid + "$$$$") > 0)	   	 
                   ver = _userName;
                 else
                   ver = dbid+dcmdelim+_userName;	
               }   
               seedver = ver;  
               curVersions = queryResult;
               boolean found = true;
               int seed = 1;
               // Appends 1, 2, ... to the base until "@@@@" plus the candidate is absent. Example:
               // base bob with existing bob and bob1 finds both and proposes bob2. The test is a
               // prefix match, so an existing bob12 also marks bob1 as taken. On an empty result
               // the base is used as is.
               while(found)
               {
                 if(queryResult.indexOf("@@@@" + ver) < 0)  	 
                   found = false;
                 else	 
                 {
                   ver = seedver;
                   ver += seed;
                   seed++;
                 }  
               }           
             versionText.setText(ver);         
         }
        



        /**
         * Creates the widgets, attaches their listeners, then fills the page once. Listeners refer
         * to widgets created further down, which is possible because they can only fire after this
         * method returns.
         */
        void setFields(Composite group) {
            wiz = (ProjectCheckOutwizard) getWizard();
            Color scopeColor= new Color( null,new RGB(0,0,220)) ;
        	scopeLabel = new Label(group, SWT.SINGLE);
        	scopeLabel.setText("Scope:");
        	scopeLabel.setForeground(scopeColor);
        	
            connectionLabel = new Label(group, SWT.SINGLE);
            connectionLabel.setText("Connection Name:");
            connectionLabel.setForeground(scopeColor);
            
            connectionCombo = new Combo(group, SWT.READ_ONLY);
            // Filled before scopeCombo exists; addRegisteredConnections only touches
            // connectionCombo.
            addRegisteredConnections(connectionCombo);
            connectionCombo.addSelectionListener(new SelectionAdapter() {

                     public void widgetSelected(SelectionEvent e) {
                          Combo lst = (Combo)e.widget;
                          String str = lst.getItem(lst.getSelectionIndex());
                          _connectionName = str;
                          String key = str.toLowerCase(); 
                          CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
                          if(con == null)
                          {
                        	  UIPlugin.reportMessage("No Synergy Connection is selected.",Message.INFORMATION);
                          }  
                          // Order matters: scope comes before projects because the filter reads
                          // the scope text, projects before versions and the proposed version, and
                          // releases before purposes because the purpose lookup reads the release
                          // text. For "NONE" the message is shown and each fill clears its own
                          // widget.
                          fillScopeInfo(_connectionName);
                          fillProjectList(_connectionName);
                          fillVersionList(_connectionName);
                          setVersionText( _connectionName);
                          fillReleaseInfo(_connectionName);
                          fillPurposeInfo(_connectionName);
                          fillTaskInfo(_connectionName);
                          System.out.println("Selected connection " + _connectionName);
                     }
             });            

            scopeCombo = new Combo(group, SWT.READ_ONLY);
            scopeCombo.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {
                     // A scope change reruns the chain from the project list onward; the scope
                     // items themselves stay.
                     fillProjectList(_connectionName);
                     fillVersionList(_connectionName);
                     setVersionText( _connectionName);
                     fillReleaseInfo(_connectionName);
                     fillPurposeInfo(_connectionName);
                }
            	
            });
            
            
            Color purposeColor= new Color( null,new RGB(0,0,220)) ;
        	purposeLabel = new Label(group, SWT.SINGLE);
        	purposeLabel.setText("Purpose:");
        	purposeLabel.setForeground(purposeColor);    	
            
            purposeCombo = new Combo(group, SWT.READ_ONLY);
            purposeCombo.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {
                     Combo lst = (Combo)e.widget;
                     String str = lst.getItem(lst.getSelectionIndex());
                     System.out.println("Selected item: " + str);
                 }
             });            
            
            Color projectColor= new Color( null,new RGB(0,0,220)) ;
        	projectLabel = new Label(group, SWT.SINGLE);
        	projectLabel.setText("Projects:");
        	projectLabel.setForeground(projectColor);
        	
            Color versionColor= new Color( null,new RGB(0,0,220)) ;
            versionLabel = new Label(group, SWT.SINGLE);
            versionLabel.setText("Project Versions:");
            versionLabel.setForeground(versionColor);
        	
        	projectList = new List(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
        	projectList.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e){       		
        		      fillVersionList(_connectionName);
        		      setVersionText(_connectionName);
        		      fillReleaseInfo(_connectionName);
        		      fillPurposeInfo(_connectionName);
        	       }
        	});
            
         	versionList = new List(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
        	versionList.addSelectionListener(new SelectionAdapter() {
        		// Picking a version resets the release to "Use Current Value" unless an import
        		// project is set, so purposes follow the project's own release.
        		public void widgetSelected(SelectionEvent e){       		
        			if(wiz.importproject == null)
        			  releaseCombo.select(0);
        			fillPurposeInfo(_connectionName);
        			}
        	});
        	
         	// A double-click finishes the wizard directly, and closes its shell only when
         	// performFinish returns true.
         	versionList.addMouseListener(new MouseAdapter() {
        		public void mouseDoubleClick(MouseEvent e) {
        			
        			boolean conf = ((ProjectCheckOutwizard)
            	    			getWizard()).performFinish();
            	
            	          
            			if (conf) {
            		    	((ProjectCheckOutwizard)
                   	    			getWizard()).getShell().close();
                   	            
            			}
            			
        			
        		}
        	 });

            Color releaseColor= new Color( null,new RGB(0,0,220)) ;
        	releaseLabel = new Label(group, SWT.SINGLE);
        	releaseLabel.setText("Release:");
        	releaseLabel.setForeground(releaseColor);
        	
            Color taskColor= new Color( null,new RGB(0,0,220)) ;
        	taskLabel = new Label(group, SWT.SINGLE);
        	taskLabel.setText("Default Task:");
        	taskLabel.setForeground(taskColor);
        	
            Color newVersionColor= new Color( null,new RGB(0,0,220)) ;
        	newVersionLabel = new Label(group, SWT.SINGLE);
        	newVersionLabel.setText("New Version:");
        	newVersionLabel.setForeground(newVersionColor);
        	
        	versionText = new Text(group, SWT.BORDER | SWT.SINGLE);
            
        	releaseCombo = new Combo(group, SWT.READ_ONLY);
        	releaseCombo.addSelectionListener(new SelectionAdapter() {
                //This method will be called when selection is changed
                // Should populate purpose list using selected release
               
                public void widgetSelected(SelectionEvent e) {
                     fillPurposeInfo(_connectionName);
                 }
            	
            });            
            
        	taskText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
        	
        	browseTaskButton = new Button(group, SWT.PUSH | SWT.CENTER | SWT.SINGLE);
        	browseTaskButton.setText("Select Task");
        	browseTaskButton.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			// BusyIndicator with a null display uses the current thread's display; the
        			// busy cursor covers both the dialog and the task refresh.
        			BusyIndicator.showWhile(null, new Runnable() {
        				public void run() {
        					browseTask(_connectionName);
        					fillTaskInfo(_connectionName);
        				}
        			});
        		}
        	});
        	
        	checkoutSubprojects = new Button(group, SWT.CHECK);
        	checkoutSubprojects.setText("Also Check Out Subprojects");
        	checkoutSubprojects.setForeground(newVersionColor );
        	// Subproject check-out is disabled in import mode, and further down also whenever an
        	// import project is set.
        	if(wiz.importprojectmode)
        	   checkoutSubprojects.setEnabled(false);
                    
         
	        
            Color useDefaultColor= new Color( null,new RGB(0,0,220)) ;
	        useDefaultWorkArea = new Button(group, SWT.CHECK);
	        useDefaultWorkArea.setText("Use Default Work Area");
	        useDefaultWorkArea.setForeground(useDefaultColor);
	        // Starts ticked, which matches the disabled text field and button set up below, the
	        // same state enableWorkAreaOption(true) produces.
	        useDefaultWorkArea.setSelection(true);
	        useDefaultWorkArea.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	enableWorkAreaOption(useDefaultWorkArea.getSelection());
	            }
	        });

            Color workAreaColor= new Color( null,new RGB(0,0,220)) ;
	        workAreaLabel = new Label(group, SWT.SINGLE);
	        workAreaLabel.setText("Work Area:");
	        workAreaLabel.setForeground(workAreaColor);	        
            // Disposed together when the group is disposed. checkoutSubprojects reuses
            // newVersionColor, which is in this array, so it is covered too.
            final Color[] colors = { scopeColor, purposeColor, projectColor, versionColor, releaseColor,
                    taskColor, newVersionColor, useDefaultColor, workAreaColor };
            group.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    for (int i = 0; i < colors.length; i++) {
                        colors[i].dispose();
                    }
                }
            });
	        workAreaText = new Text(group, SWT.BORDER | SWT.SINGLE);
	        workAreaText.setEnabled(false);
	        
	        browseWorkAreaButton = new Button(group, SWT.PUSH | SWT.CENTER | SWT.SINGLE);
	        browseWorkAreaButton.setText("Browse");
	        browseWorkAreaButton.setEnabled(false);
	        browseWorkAreaButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	browseWorkArea();
	            } 
	        });
                  
        	wiz = (ProjectCheckOutwizard) getWizard();
        	if(wiz.importproject != null)
        	 checkoutSubprojects.setEnabled(false);
        	
            // Scope items must exist before the preselection indices below; fillScopeInfo also
            // picks a default that the preselection may override.
            fillScopeInfo(_connectionName);
        	ProjectCheckOutwizard wizard = (ProjectCheckOutwizard) getWizard();
        	if(wizard != null && wizard.selectionWrkPrj != null)
        	{ // preselect the scope, project and version of the selected project
               // The status maps onto the scope order of fillScopeInfo: working is 0, prep 1,
               // shared or visible 2, and any other status 3.
               if(wizard.selectionWrkPrj.status.compareTo("working") == 0)
            	    scopeCombo.select(0);
               else if(wizard.selectionWrkPrj.status.compareTo("prep") == 0)
            	        scopeCombo.select(1);
                    else if(wizard.selectionWrkPrj.status.compareTo("shared") == 0 || wizard.selectionWrkPrj.status.compareTo("visible") == 0 )
        	                scopeCombo.select(2);
                    else 
        	                scopeCombo.select(3);
  
               fillProjectList(_connectionName);
               // If the selected project's name isn't in the query result, fillProjectList's
               // default of the first project remains, and the version list isn't filled in this
               // branch.
               int ind = projectList.indexOf(wizard.selectionWrkPrj.name);
               if(ind >= 0)
               {
                   projectList.select(ind);
                   projectList.showSelection();
                   fillVersionList(_connectionName); 
                   // Preselects the wizard's version only if it is among those listed; otherwise
                   // fillVersionList's choice of index 0 stays.
                   int inv = versionList.indexOf(wizard.selectionWrkPrj.version);
                   if(inv >= 0)
                      versionList.select(inv);
               }            
        	}
        	else
        	{
               fillProjectList(_connectionName);

 
               fillVersionList(_connectionName);
        	}
            // Remaining widgets are filled after project and version are set, because the proposed
            // version and the "Use Current Value" release depend on the selected project.
            setVersionText(_connectionName);
            fillReleaseInfo(_connectionName);	
            fillPurposeInfo(_connectionName,lastUsedPurpose);	
            fillTaskInfo(_connectionName);	 
             
    		
            projectList.setFocus();

        }

    	/**
    	 * DirectoryDialog returns null on cancel, in which case the work area text keeps its
    	 * value.
    	 */
    	private void browseWorkArea() {
    		DirectoryDialog dd = new DirectoryDialog(
    				UIPlugin.getDefault().getShell(),
    				SWT.OPEN);
    			String path = dd.open();
    			if (path != null)
    				workAreaText.setText(path);
    		}
    
    	/**
    	 * Ticking the default box stashes and clears the custom path and disables editing;
    	 * unticking enables editing and restores the path. Example: type "/ws" and tick, the path
    	 * is stored and the field empties; untick, and "/ws" comes back.
    	 */
    	private void enableWorkAreaOption(boolean enabled) {
    	    	if (enabled) {
    	    		tempworkarea = workAreaText.getText();
    	    		workAreaText.setText("");
    	    		workAreaText.setEnabled(false);
    	    		browseWorkAreaButton.setEnabled(false);
    	    	} else {
    	    		browseWorkAreaButton.setEnabled(true);
    	    		workAreaText.setEnabled(true);
    	    		workAreaText.setText(tempworkarea);
    	        }
    	}

}
