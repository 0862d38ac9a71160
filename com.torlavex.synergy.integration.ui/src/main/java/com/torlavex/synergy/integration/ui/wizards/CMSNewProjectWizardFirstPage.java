/*
 * Builds the first page of a new-project wizard: a two-column form for connection, project name,
 * version, release, purpose, platform, description and default task, with the choice lists loaded
 * from the server through CMApi. createControl runs setFields before attaching layout data, and
 * setFields fills the connection combo before setData calls fillData. That order matters because
 * fillReleaseList and fillPlatformList look the chosen connection up in that combo's data under
 * its lowercase name. fillData loads releases, then purposes for the selected release, then
 * platforms, then the default task, and stops at the first list that fails. Releases and platforms
 * are cached in plugin-wide maps keyed by uppercase connection name, purposes are cached on the
 * page per connection and release, and last-used values from session data pick each initial
 * selection.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The owning wizard is cast to CMSNewProjectWizard in fillData and addRegisteredConnections, and
 * both stop quietly when getWizard() still returns null.
 */
public class CMSNewProjectWizardFirstPage extends WizardPage
{
	Label connectionLabel;
	   Combo connectionCombo;
	   Label    projectNameLabel;
	   Text     projectNameText;
	   Label    projectVersionLabel;
	   Text     projectVersionText;
	   Label    releaseLabel;
	   Combo    releaseCombo;
	   Label    purposeLabel;
	   Combo    purposeCombo;
	   Label    platformLabel;
	   Combo    platformCombo;
	   Label    descriptionLabel;
	   Text     descriptionText;
	   /**
	    * Connection that every fill and task call works against; set by the constructor and
	    * replaced whenever the user picks another entry in the connection combo.
	    */
	   String   _connectionName = "";
	   Label    defTaskLabel;
	   Text     defTaskText;
	   Button   changeDefTaskButton;

	   public String name = "";
	   public String version = "";
	   /**
	    * Preferred selections: each fill method selects the matching entry when it is present and
	    * otherwise falls back to its own default.
	    */
	   public String lastUsedRelease = "";
	   public String lastUsedPurpose = "";
	   public String lastUsedPlatform = "";
	   public String description = "";

	   /**
	    * Holds every valid purpose fetched by getAllPurposes; shown only when the server gives no
	    * per-user purpose list for a release, and kept as it was when that fetch fails.
	    */
	   ArrayList<String> allPurposes = new ArrayList<String>();
	   /**
	    * Maps an uppercase connection name, a newline and the release text to the purposes fetched
	    * for that pair; filled and read by fillPurposeList.
	    */
	   Hashtable<String, ArrayList<String>> releasePurposes = new Hashtable<String, ArrayList<String>>();

	   public CMSNewProjectWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName)
	   {
	      super(pageName, title, titleImage);
	      // The pageName goes to setTitle and the title to setDescription, so the title argument
	      // shows as the page's description line.
	      setDescription(title);
	      setTitle(pageName);
	      this._connectionName = connectionName;

	      //Session data should contain the proper values for these.
	      lastUsedRelease = UIPlugin.sessiondata.lastUsedRelease;
	      lastUsedPlatform = UIPlugin.sessiondata.lastUsedPlatform;
	      lastUsedPurpose = UIPlugin.sessiondata.lastUsedPurpose;

	   }

	   void setFields(Composite group)
	   {
	      // label in blue
	      final Color labelColor = new Color(null, new RGB(0 ,0, 220));
	      // The color is allocated by hand, so it is released when the group is disposed; all
	      // labels below share this one instance.
	      group.addDisposeListener(new DisposeListener() {
	          public void widgetDisposed(DisposeEvent e) {
	             labelColor.dispose();
	          }
	      });

	      connectionLabel = new Label(group, SWT.SINGLE);
	      connectionLabel.setText("Connection Name:");
	      connectionLabel.setForeground(labelColor);
	      connectionCombo = new Combo(group, SWT.READ_ONLY);
	      // Must run before setData at the end of this method, since fillReleaseList and
	      // fillPlatformList find the connection object in this combo's data.
	      this.addRegisteredConnections(connectionCombo);
	      connectionCombo.addSelectionListener(new SelectionAdapter(){
	          public void widgetSelected(SelectionEvent e){

	            // Switching connection reloads every list and the default task for the new name.
	            _connectionName = connectionCombo.getText();
	            fillData(_connectionName);
	          }
	      });

	      projectNameLabel = new Label(group, SWT.SINGLE);
	      projectNameLabel.setText("Project Name:");
	      projectNameLabel.setForeground(labelColor);
	      projectNameText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);

	      projectVersionLabel = new Label(group, SWT.SINGLE);
	      projectVersionLabel.setText("Project Version:");
	      projectVersionLabel.setForeground(labelColor);
	      projectVersionText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);

	      releaseLabel = new Label(group, SWT.SINGLE);
	      releaseLabel.setText("Release:");
	      releaseLabel.setForeground(labelColor);
	      releaseCombo = new Combo(group, SWT.READ_ONLY);
	      releaseCombo.addSelectionListener(new SelectionAdapter(){
	         public void widgetSelected(SelectionEvent e){
	            // A new release only changes the purposes, so releases and platforms are not
	            // reloaded; the purpose list is refilled only while that combo is enabled.
	            if (purposeCombo.getEnabled() == true)
	            {
	              fillPurposeList(_connectionName);
	            }
	         }
	      });

	      purposeLabel = new Label(group, SWT.SINGLE);
	      purposeLabel.setText("Purpose:");
	      purposeLabel.setForeground(labelColor);
	      purposeCombo = new Combo(group, SWT.READ_ONLY);

	      platformLabel = new Label(group, SWT.SINGLE);
	      platformLabel.setText("Platform:");
	      platformLabel.setForeground(labelColor);
	      platformCombo = new Combo(group, SWT.READ_ONLY);

	      descriptionLabel = new Label(group, SWT.SINGLE);
	      descriptionLabel.setText("Description:");
	      descriptionLabel.setForeground(labelColor);
	      descriptionText = new Text(group, SWT.BORDER | SWT.MULTI | SWT.WRAP);

	      defTaskLabel = new Label(group, SWT.SINGLE);
	      defTaskLabel.setText("Default Task:");
	      defTaskLabel.setForeground(labelColor);
	      defTaskText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);

	      changeDefTaskButton = new Button(group, SWT.CENTER | SWT.PUSH | SWT.SINGLE);
	      changeDefTaskButton.setText("Change Task");
	      changeDefTaskButton.addSelectionListener(
	           new SelectionAdapter () {
	              public void widgetSelected(SelectionEvent event) {
	                 // With a null display BusyIndicator uses the current one and runs the dialog
	                 // synchronously on the UI thread under a busy cursor.
	                 BusyIndicator.showWhile((Display)null, new Runnable() {
	                   public void run() {
	                       changeDefTask(_connectionName);
	                   }
	                 });

	              }
	           }
	        );

	        // First load of all lists for the connection given to the constructor; it runs after
	        // every widget exists because fillData touches them all.
	        BusyIndicator.showWhile((Display)null, new Runnable() {
	          public void run() {
	             setData();
	          }
	        });
	   }

	   /**
	    * Show the change task dialog.
	    *
	    * @param inConnectionName The name of the connection to use
	    */
	   void changeDefTask(String inConnectionName)
	   {

	      SelectTaskWizard wiz =
	         new SelectTaskWizard(inConnectionName);

	      CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Select");
	      // Whatever the dialog's outcome, the task field is then re-read from the server rather
	      // than taken from the wizard, so it shows what the server now reports.
	      dialog.open();

	      // Refresh field with user selected task.
	      fillTaskInfo(inConnectionName);

	   }

	   /**
	    * Read the user's default task and write it to the display.
	    *
	    * @param inConnectionName The name of the connection to use
	    */
	   void fillTaskInfo(String inConnectionName)
	   {
	     // Starting value only; every failure path returns before the field is written, so on
	     // error the field keeps its previous text.
	     String taskName = "NONE";
	     String strmsg = "";
	     CMApi api = null;

	     try {
	            api = UIPlugin.getCCMObject(inConnectionName);
	         }catch(CmsException e){
	            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	            UIPlugin.reportMessage(e.toString(), Message.ERROR);
	            return;
	      }


	     try{
	           taskName = api.getDefaultTask(inConnectionName);
	       } catch(CmsException e){
	           strmsg = "Error during get default task. " + e.toString();
	           UIPlugin.traceMessage(strmsg, this.getClass().getName());
	           UIPlugin.reportMessage("Error during get default task. See error log for more details. See log for details.", Message.ERROR);
	           UIPlugin.logMessage("Error during get default task."+e.toString(), this.getClass().getName(), Message.ERROR);
	           return;
	       } catch(BlankPasswordException e){
	           strmsg = "Error during get default task. " + e.toString();
	           UIPlugin.traceMessage(strmsg, this.getClass().getName());
	           UIPlugin.reportMessage("Error during get default task. See error log for more details. See log for details.", Message.ERROR);
	           UIPlugin.logMessage("Error during get default task."+e.toString(), this.getClass().getName(), Message.ERROR);
	           return;
	       }

	       // Trimmed so padding in the server's reply does not show in the field.
	       taskName = taskName.trim();
	       defTaskText.setText(taskName);
	   }


	   @Override
	   public void createControl(Composite parent)
	   {
	      Group group = createGroup(parent, "Synergy Tasks");

	      // Every control below is placed by fixed pixel offsets and the 50% line, which splits
	      // the form into two columns.
	      FormLayout myLayout= new FormLayout();
	      myLayout.marginWidth = 3;
	      myLayout.marginHeight = 3;
	      group.setLayout(myLayout);

	      // Widgets must exist before their layout data is set below, so setFields runs first; it
	      // also triggers the first data load.
	      this.setFields(group);

	      FormData formData = new FormData();
	      formData.left = new FormAttachment(0, 5);
	      // In each row labels sit 3 pixels lower than their field (3 against 0, 33 against 30, 63
	      // against 60) so the label text lines up with the field's content.
	      formData.top = new FormAttachment(0, 3);
	      connectionLabel.setLayoutData(formData);

	      formData = new FormData();
	      // Left-column fields start at 120 pixels and stop 5 pixels before the middle; in a
	      // 600-pixel-wide form that is 120 to 295.
	      formData.left = new FormAttachment(0, 120);
	      formData.right = new FormAttachment(50, -5);
	      formData.top = new FormAttachment(0, 0);
	      formData.width  = 45;
	      connectionCombo.setLayoutData(formData);

	      /*Col 2 */
	      formData = new FormData();
	      formData.left = new FormAttachment(50, 15);
	      formData.top = new FormAttachment(0, 3);
	      releaseLabel.setLayoutData(formData);

	      formData = new FormData();
	      // Right column: labels at the middle plus 15, fields from the middle plus 100 to the
	      // right edge; in the same 600-pixel example the fields span 400 to 600.
	      formData.left = new FormAttachment(50, 100);
	      formData.right = new FormAttachment(100, 0);
	      formData.top = new FormAttachment(0, 0);
	      formData.width  = 175;
	      releaseCombo.setLayoutData(formData);


	      /*Row 2 */
	      /*Name */
	      formData = new FormData();
	      formData.left = new FormAttachment(0, 5);
	      formData.top = new FormAttachment(0, 33);
	      projectNameLabel.setLayoutData(formData);

	      formData = new FormData();
	      formData.left = new FormAttachment(0, 120);
	      formData.right = new FormAttachment(50, -5);
	      formData.top = new FormAttachment(0, 30);
	      formData.width  = 45;
	      projectNameText.setLayoutData(formData);

	      /*Col 2 */
	      formData = new FormData();
	      formData.left = new FormAttachment(50, 15);
	      formData.top = new FormAttachment(0, 33);
	      purposeLabel.setLayoutData(formData);

	      formData = new FormData();
	      formData.left = new FormAttachment(50, 100);
	      formData.right = new FormAttachment(100, 0);
	      formData.top = new FormAttachment(0, 30);
	      formData.width  = 175;
	      purposeCombo.setLayoutData(formData);

	      /*Row 3 */
	      /*Version */
	      formData = new FormData();
	      formData.left = new FormAttachment(0, 5);
	      formData.top = new FormAttachment(0, 63);
	      projectVersionLabel.setLayoutData(formData);

	      formData = new FormData();
	      formData.left = new FormAttachment(0, 120);
	      formData.right = new FormAttachment(50, -5);
	      formData.top = new FormAttachment(0, 60);
	      formData.width  = 45;
	      projectVersionText.setLayoutData(formData);

	      /*Col 2*/
	      formData = new FormData();
	      formData.left = new FormAttachment(50, 15);
	      formData.top = new FormAttachment(0, 60);
	      platformLabel.setLayoutData(formData);

	      formData = new FormData();
	      formData.left = new FormAttachment(50, 100);
	      formData.right = new FormAttachment(100, 0);
	      formData.top = new FormAttachment(0, 60);
	      formData.width  = 175;
	      platformCombo.setLayoutData(formData);

	      /*Row 5*/
	      formData = new FormData();
	      formData.left = new FormAttachment(0, 5);
	      formData.top = new FormAttachment(0, 93);
	      descriptionLabel.setLayoutData(formData);

	      formData = new FormData();
	      formData.left = new FormAttachment(0, 5);
	      formData.right = new FormAttachment(100, 0);
	      formData.height = 90;
	      formData.width = 150;
	      // The description box is attached both 115 pixels from the top and 40 pixels from the
	      // bottom, so it stretches with the page height; the width and height hints only feed the
	      // preferred size.
	      formData.top = new FormAttachment(0, 115);
	      formData.bottom = new FormAttachment(100, -40);
	      descriptionText.setLayoutData(formData);

	      /*Row 6*/
	      formData = new FormData();
	      formData.left = new FormAttachment(0, 5);
	      // The task row is anchored to the bottom edge, so it stays below the stretching
	      // description box at any page height.
	      formData.bottom = new FormAttachment(100, -5);
	      defTaskLabel.setLayoutData(formData);

	      formData = new FormData();
	      formData.left = new FormAttachment(0, 120);
	      // The task text stops 100 pixels from the right, leaving room for the 80-pixel button
	      // pinned 5 pixels from the right edge.
	      formData.right = new FormAttachment(100, -100);
	      formData.bottom = new FormAttachment(100, -2);
	      formData.width  = 200;
	      defTaskText.setLayoutData(formData);

	      formData = new FormData();
	      formData.bottom = new FormAttachment(100, 0);
	      formData.right = new FormAttachment(100, -5);
	      formData.width  = 80;
	      changeDefTaskButton.setLayoutData(formData);

	      // The group, not the parent, becomes the page's control.
	      setControl(group);
	   }

	   /**
	    * Wraps fillData for the busy-indicator call in setFields; it returns 0 whatever fillData
	    * reports.
	    */
	   int setData()
	   {
	      this.fillData(_connectionName);

	      return 0;

	   }

	   /**
	    * Returns false when no wizard is attached yet or a list fails to load; the later lists and
	    * the task field are then left as they were.
	    */
	   boolean fillData(String connectionName)
	   {
	      CMSNewProjectWizard wiz = (CMSNewProjectWizard) getWizard();

	      if (wiz == null)
	         return false;

	      // The name comes from the wizard and the version is reset to 1 on every call, so
	      // changing connection overwrites any edits to these two fields.
	      this.projectNameText.setText(wiz.projectName);
	      this.projectVersionText.setText("1");

	      // Purposes are fetched for the release selected here, so releases must be filled first.
	      if (this.fillReleaseList(connectionName) == false)
	         return false;

	      if (this.fillPurposeList(connectionName) == false)
	         return false;

	      if (this.fillPlatformList(connectionName) == false)
	         return false;

	      //Fill task information with the connection user's default task.
	      this.fillTaskInfo(connectionName);

	      // fillTaskInfo reports its own errors and returns nothing, so a failed task lookup still
	      // yields true.
	      return true;

	   }

	   boolean fillReleaseList(String connectionName)
	   {
	        // Combo data is stored under lowercase names, while the release cache uses uppercase
	        // ones; selecting NONE finds no entry, so the release list is emptied and fillData
	        // stops here.
	        String key = connectionName.toLowerCase();
	        CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
	        if(con == null)
	        {
	            releaseCombo.removeAll();
	            return false;
	        }

	        key = connectionName.toUpperCase();
	        String[] releases = new String[0];
	        // A list stored earlier under this uppercase key in the plugin's map is reused and
	        // saves the server call.
	        releases = UIPlugin.getDefault().getTaskReleaseMap().get(key);
	        CMApi api = null;
	        try {
	             // The API object is obtained before the cache check, so a failure here returns
	             // false even when releases are already cached.
	             api = UIPlugin.getCCMObject(connectionName);
	          }catch(CmsException e){
	             UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	             UIPlugin.reportMessage(e.toString(), Message.ERROR);
	             return false;
	        }

	      if(releases == null)
	      {
	         try{
	               releases = api.getReleases(connectionName);
	            }catch(CmsException e){
	                 String strmsg = "Error getting release values from database. ";
	                 UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	                 UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	                 UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	                 return false;
	            }catch(BlankPasswordException e){
	                 String strmsg = "Error getting release values from database. ";
	                 UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	                 UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	                 UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	                 return false;
	            }

	         // An empty reply returns false without caching and without clearing the combo, so the
	         // previous releases stay on screen.
	         if(releases.length <= 0)
	            return false;

	         //Place the releases by connection name in the hash for reuse later.
	        UIPlugin.getDefault().getTaskReleaseMap().put(key, releases);
	      }
	        
	             releaseCombo.removeAll();
	             releaseCombo.select(0);
	             for(int i=0; i<releases.length;i++)
	                {
	                  String temp = releases[i];
	                  // Empty entries are skipped before trimming, so an entry of only spaces is
	                  // still added as an empty item; for example {"", " R1 "} yields the single
	                  // item R1.
	                  if(temp.length() <= 0)
	                     continue;
	                  temp = temp.trim();
	                  releaseCombo.add(temp);
	                }

	             // Preselect the last used release, else the first one; fillPurposeList then reads
	             // whichever is selected.
	             int index = releaseCombo.indexOf(lastUsedRelease);
	             if(index >=0)
	                releaseCombo.select(index);
	             else
	                releaseCombo.select(0);

	             return true;

	   }

	   boolean fillPurposeList(String connectionName)
	   {
	      // Cleared first, so each failure return below leaves the purpose combo empty.
	      this.purposeCombo.removeAll();

	      String releaseTag = releaseCombo.getText();
	      if(releaseTag == null)
	        return false;

	     CMApi api = null;
	     try {
	           api = UIPlugin.getCCMObject(connectionName);
	        }catch(CmsException e){
	           UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	           UIPlugin.reportMessage(e.toString(), Message.ERROR);
	           return false;
	     }

	      // This cache is keyed by connection and release text and lives only as long as this page. A
	      // release already looked up for a connection is not fetched again.
	      String purposeKey = connectionName.toUpperCase() + "\n" + releaseTag;
	      // A hit skips the server call and goes straight to fillPurposes.
	      ArrayList rlist = releasePurposes.get(purposeKey);

	      if(rlist == null)
	      {
	        List list = null;

	        try{
	              list = api.getPurposesforReleaseForUser(connectionName, releaseTag);

	          } catch(CmsException e){
	              String strmsg = "Cannot retrieve purpose list.  ";
	              UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	              UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	              UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	              return false;
	            }catch(BlankPasswordException e){
	              String strmsg = "Cannot retrieve purpose list. ";
	              UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	              UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	              UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	              return false;
	          }

	        // With no per-user purposes, every valid purpose is shown instead but not cached. The
	        // true result lets fillData go on to the platform list and the default task.
	        if(list == null)
	        {
	            // If getAllPurposes fails it keeps allPurposes as it was, so the combo then shows
	            // the earlier full list or nothing.
	            getAllPurposes(connectionName);
	            fillPurposes(this.allPurposes);
	            return true;
	        }

	        rlist = new ArrayList<String>();

	        for(int i=0; i<list.size(); i++)
	        {
	           // Items are kept by their toString text, which fillPurposes uses as both the combo
	           // label and its data.
	           String pstr = list.get(i).toString();
	           rlist.add(pstr);
	        }

	        //Place the users purposes by release in the hash for reuse later.
	           releasePurposes.put(purposeKey, rlist);
	        }

	        fillPurposes(rlist);

	      return true;
	   }

	   boolean fillPlatformList(String connectionName)
	   {
	        // Same lowercase combo-data check as fillReleaseList; without a registered connection
	        // the platform list is emptied.
	        String key = connectionName.toLowerCase();
	        CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
	        if(con == null)
	        {
	            platformCombo.removeAll();
	            return false;
	        }
	        
	        CMApi api = null;
	        try {
	             // Obtained before the cache check, as in fillReleaseList, so a failure here
	             // returns false even when platforms are cached.
	             api = UIPlugin.getCCMObject(connectionName);
	          }catch(CmsException e){
	             UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	             UIPlugin.reportMessage(e.toString(), Message.ERROR);
	             return false;
	        }

	        key = connectionName.toUpperCase();
	        String[] platforms = new String[0];
	        // Platform lists are shared through the plugin's map under the uppercase connection
	        // name.
	        platforms = UIPlugin.getDefault().getTaskPlatformMap().get(key);
	        if(platforms == null)
	        {
	          try{
	               platforms = api.getTaskPlatformList(connectionName);
	             }catch(CmsException e){
	                 String strmsg = "Error getting platform values from database.  ";
	                 UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	                 UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	                 UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	                 return false;
	             }catch(BlankPasswordException e){
	                 String strmsg = "Error getting platform values from database. ";
	                 UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	                 UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	                 UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	                 return false;
	             }
	            // An empty platform reply returns false uncached and leaves the old platform items
	            // in the combo.
	            if(platforms.length <= 0)
	                return false;

	            //Place the platforms by connection name in the hash for reuse later.
	          UIPlugin.getDefault().getTaskPlatformMap().put(key, platforms);
	       }
	        
	        platformCombo.removeAll();
	          //Add the "Any" label at top of list of task platforms.
	            platformCombo.add("Any");
	            for(int i=0; i<platforms.length;i++)
	            {
	               String temp = platforms[i];
	               if(temp.length() <= 0)
	                  continue;

	               temp = temp.trim();
	               platformCombo.add(temp);

	            }

	            // Index 0 is always Any, so an unknown last-used platform selects Any; for example
	            // platforms {"P1"} with last used "" gives the items Any, P1 and selects Any.
	            int index = platformCombo.indexOf(lastUsedPlatform);
	            if(index >=0)
	               platformCombo.select(index);
	            else
	               platformCombo.select(0);

	       return true;
	   }
	   
	   private void addRegisteredConnections(Combo combo)
	     {
	         // NONE is always the first item, at index 0; its data key is uppercase NONE, which
	         // the lowercase lookups in the fill methods never match.
	         this.connectionCombo.add("NONE");
	         this.connectionCombo.setData("NONE", null);
	         
	         String key = _connectionName.toUpperCase();
	         // Connection map keys are uppercase names, while this combo's data uses lowercase
	         // ones.
	         CMSRegisteredConnectionNew conn = CorePlugin.getDefault().getConnectionMap().get(key);
	       // An unknown connection other than NONE leaves just the NONE item with nothing
	       // selected.
	       if(conn == null && _connectionName.compareTo("NONE") != 0)
	       {
	         UIPlugin.reportMessage("The connection " + _connectionName + " is not valid.", Message.WARNING);
	         return;
	       }
	       
	       // Before the page is in a wizard, only NONE is offered.
	       CMSNewProjectWizard wiz = (CMSNewProjectWizard) getWizard();
	        if (wiz == null) 
	           return;

	        // When the wizard fixes the connection, only that one is added after NONE, selected at
	        // index 1, and the combo is disabled so the user cannot switch.
	        if(wiz.canChangeConnection == false)
	        {
	            this.connectionCombo.add(_connectionName);
	            key = _connectionName.toLowerCase();
	            this.connectionCombo.setData(key, conn);
	            
	            this.connectionCombo.select(1);
	            this.connectionCombo.setEnabled(false);
	            return;
	        }
	        
	        int focus = 0;
	       int len = CorePlugin.getDefault().getConnectionMap().size();
	       
	         if(len <= 0) {
	            return;
	        }  else {
	           
	           // Every registered connection is added in map iteration order, with its object
	           // stored under the lowercase name for the fill methods to find.
	           Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();  
	           while(it.hasNext())
	            {
	                conn = (CMSRegisteredConnectionNew)it.next();
	                this.connectionCombo.add(conn.connectionName);
	                key = conn.connectionName.toLowerCase();
	                connectionCombo.setData(key, conn);
	            }
	            // If the starting name is not among them nothing is selected; a starting name of
	            // NONE selects index 0.
	            focus = this.connectionCombo.indexOf(_connectionName);
	            if(focus >= 0)
	               this.connectionCombo.select(focus);
	          }
	    }
	   
	   /**
	    * Replaces allPurposes with every valid purpose for the connection; any failure is reported
	    * and leaves the previous contents untouched.
	    */
	   private void getAllPurposes(String connectionName)
	   {
	        List list = null;
	        CMApi api = null;
	        try {
	              api = UIPlugin.getCCMObject(connectionName);
	           }catch(CmsException e){
	              UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	              UIPlugin.reportMessage(e.toString(), Message.ERROR);
	              return;
	        }

	        try{
	              list = api.getValidPurposes(connectionName);
	           }catch(CmsException e){
	              String strmsg = "Cannot retrieve purpose list. ";
	              UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	              UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	              UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	              return;
	           }catch(BlankPasswordException e){
	              String strmsg = "Cannot retrieve purpose list. ";
	              UIPlugin.traceMessage(strmsg+e.toString(), this.getClass().getName());
	              UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
	              UIPlugin.logMessage(strmsg+e.toString(), this.getClass().getName(),Message.ERROR);
	              return;
	           }

	        this.allPurposes.clear();
	        for(int i=0; i<list.size(); i++)
	        {
	           String pstr = list.get(i).toString();
	           this.allPurposes.add(pstr);
	        }
	   }

	   /**
	    * Rebuilds the purpose combo from the given list and picks the selection in three steps:
	    * the last used purpose, then Insulated Development, then the first item.
	    */
	   private void fillPurposes(ArrayList purposes)
	   {
	        this.purposeCombo.removeAll();
	        int sel = -1;
	        for(int i=0; i<purposes.size(); i++)
	        {
	           String str = purposes.get(i).toString();
	           this.purposeCombo.add(str);
	           purposeCombo.setData(str,str);
	           // Loop index equals combo index because every item is added in order with none
	           // skipped; if the last used purpose appears twice, the later index wins.
	           if(str.compareTo(this.lastUsedPurpose)==0)
	              sel = i;
	        }


	        // For example purposes {"A", "Insulated Development"} with last used "X" select index
	        // 1; with an empty list sel ends as 0.
	        if(sel  == -1)
	        {
	          sel = purposeCombo.indexOf("Insulated Development");
	          if(sel == -1)
	             sel = 0;
	        }
	        purposeCombo.select(sel);

	   }

	   /**
	    * Plain container for the page's fields; createControl gives it a FormLayout and makes it
	    * the page control.
	    */
	   private Group createGroup(Composite parent, String text)
	   {
	          return new Group(parent, SWT.NONE);
	   }
}
