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
import java.util.Iterator;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides a page for the Complete Synergy Task Wizard
 */
 
public class CompleteTaskWizardFirstPage extends WizardPage 
{
	Label connectionLabel;
	Combo connectionCombo;
	Label defTaskLabel;
	Text defTaskText;
	Label actualEffortLabel;
	public Text actualEffortText;
	Label associatedObjectsLabel;
	List associatedObjectsList;
	Label commentLabel;
	
	public Text commentText;
	Label releaseLabel;
	Text releaseText;
	Button changeDefTaskButton;
	boolean canBrowseConnection = true;
	boolean _isdef = true;
	ArrayList   _list = null;
	String		_connectionName = "";
	public String		taskNum = "NONE";
	public String		taskId = "";

	/**
	 * Browsing is allowed and the label reads "Default Task:". The page title is set to pageName
	 * and the description to title.
	 */
	public CompleteTaskWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName) 
	{
		super(pageName, title, titleImage);
		this.setDescription(title);
		this.setTitle(pageName);
		_connectionName = connectionName;
	}
	
	public CompleteTaskWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName, boolean canBrowse) 
	{
		super(pageName, title, titleImage);
		this.setDescription(title);
		this.setTitle(pageName);
		_connectionName = connectionName;
		canBrowseConnection = canBrowse;
	}
	
		/**
		 * isdef false labels the field "Task:" instead of "Default Task:".
		 */
		public CompleteTaskWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String connectionName, boolean canBrowse, boolean isdef) 
	{
		super(pageName, title, titleImage);
		this.setDescription(title);
		this.setTitle(pageName);
		_connectionName = connectionName;
		canBrowseConnection = canBrowse;
		_isdef = isdef;
	}
	
	void setFields(Composite group)
	{
		final Color clr0 = new Color(null, new RGB(0, 0, 220));
		group.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				clr0.dispose();
			}
		});
		connectionLabel = new Label(group, SWT.SINGLE);
		connectionLabel.setText("Connection Name:");
		connectionLabel.setForeground(clr0);
		defTaskLabel = new Label(group, SWT.SINGLE);
		if(_isdef)
			defTaskLabel.setText("Default Task:");
		else
			defTaskLabel.setText("Task:");
		defTaskLabel.setForeground(clr0);
		associatedObjectsLabel = new Label(group, SWT.SINGLE);
		associatedObjectsLabel.setText("Associated Objects:");
		associatedObjectsLabel.setForeground(clr0);
		commentLabel = new Label(group, SWT.SINGLE);
		commentLabel.setText("Description:");
		commentLabel.setForeground(clr0);
		
		connectionCombo = new Combo(group, SWT.READ_ONLY);
		addRegisteredConnections(connectionCombo);
		connectionCombo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Selecting an entry makes it the connection used by later fills and by "Change
				// Task".
				_connectionName = connectionCombo.getText();
				fillData(_connectionName);
			}
		});
			
		defTaskText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		associatedObjectsList = new List(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		commentText = new Text(group, SWT.BORDER  | SWT.MULTI | SWT.WRAP);
		releaseLabel = new Label(group, SWT.SINGLE);
		releaseLabel.setText("Release:");
		releaseLabel.setForeground(clr0);
		releaseText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		changeDefTaskButton = new Button(group, SWT.PUSH | SWT.CENTER | SWT.SINGLE);
		changeDefTaskButton.setText("Change Task");
		changeDefTaskButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				// changeDefTask opens a modal dialog and reloads data, so the busy cursor covers
				// both.
				BusyIndicator.showWhile(null, new Runnable() 
						{
							public void run()
							{
								changeDefTask(_connectionName);
							}
						});				
			}
		});
		
		actualEffortLabel = new Label(group, SWT.SINGLE);
		actualEffortLabel.setText("Actual Effort:");
		actualEffortLabel.setForeground(clr0);
		actualEffortText = new Text(group, SWT.WRAP|SWT.BORDER|SWT.SINGLE);
		// setData runs last because fillData writes into every widget created above.
		BusyIndicator.showWhile(null, new Runnable() 
					{
						public void run()
						{
							setData();
						}
					});
	}
	
	public void createControl(Composite parent) 
	{
		Group g1 = createGroup(parent,
		"Synergy Tasks");
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		g1.setLayout(myLayout);
		setFields(g1);
		
		FormData connectionLabelFD = new FormData();
		// Labels sit at x=5 and their fields start at x=120. Rows are placed about 30 pixels
		// apart.
		connectionLabelFD.left = new FormAttachment(0, 5);
		connectionLabelFD.top = new FormAttachment(0, 3);
		connectionLabel.setLayoutData(connectionLabelFD);
		
		FormData connectionComboFD = new FormData();
		connectionComboFD.left = new FormAttachment(0, 120);
		connectionComboFD.right = new FormAttachment(100, 0);
		connectionComboFD.top = new FormAttachment(0, 0);
		connectionComboFD.width = 350;
		connectionCombo.setLayoutData(connectionComboFD);

		FormData defTaskLabelFD = new FormData();
		defTaskLabelFD.left = new FormAttachment(0, 5);
		defTaskLabelFD.top = new FormAttachment(0, 33);
		defTaskLabel.setLayoutData(defTaskLabelFD);
		
		FormData defTaskTextFD = new FormData();
		defTaskTextFD.left = new FormAttachment(0, 120);
		defTaskTextFD.right = new FormAttachment(100, 0);
		defTaskTextFD.top = new FormAttachment(0, 30);
		defTaskTextFD.width = 360;
		defTaskText.setLayoutData(defTaskTextFD);
		
		FormData associatedObjectsLabelFD = new FormData();
		associatedObjectsLabelFD.left = new FormAttachment(0, 5);
		associatedObjectsLabelFD.top = new FormAttachment(0, 63);
		associatedObjectsLabel.setLayoutData(associatedObjectsLabelFD);
		
		FormData commentLabelFD = new FormData();
		// The associated-objects list takes the left half and the description the right half,
		// split at the centre with a 20-pixel gap.
		commentLabelFD.left = new FormAttachment(50, 15);
		commentLabelFD.top = new FormAttachment(0, 63);
		commentLabel.setLayoutData(commentLabelFD);
		
		FormData associatedObjectsListFD = new FormData();
		associatedObjectsListFD.left = new FormAttachment(0, 5);   
 		associatedObjectsListFD.top = new FormAttachment(0, 90);
 		associatedObjectsListFD.height = 140;
		associatedObjectsListFD.width = 200;
		associatedObjectsListFD.right = new FormAttachment(50, -5);
		associatedObjectsListFD.bottom = new FormAttachment(100, -30);
		associatedObjectsList.setLayoutData(associatedObjectsListFD);
		
		FormData commentTextFD = new FormData();
		commentTextFD.left = new FormAttachment(50, 15); 
 		commentTextFD.top = new FormAttachment(0, 90);
		commentTextFD.right = new FormAttachment(100, 0);
		commentTextFD.height = 155;
		commentTextFD.width = 215;
		commentTextFD.bottom = new FormAttachment(100, -30);
		commentText.setLayoutData(commentTextFD);
		
		// The bottom row holds release (up to 35% of the width), actual effort (35% to 70%) and
		// the "Change Task" button at the right edge.
		FormData releaseLabelFD = new FormData();
		releaseLabelFD.left = new FormAttachment(0, 5);
		releaseLabelFD.bottom = new FormAttachment(100, -3);
		releaseLabel.setLayoutData(releaseLabelFD);
		
		FormData releaseTextFD = new FormData();
		releaseTextFD.left = new FormAttachment(0, 85);
		releaseTextFD.right = new FormAttachment(35, 0);
		releaseTextFD.bottom = new FormAttachment(100, 0);
		releaseText.setLayoutData(releaseTextFD);
		
		FormData actualEffortLabelFD = new  FormData();
		actualEffortLabelFD.left = new FormAttachment(35,25);
		actualEffortLabelFD.bottom = new FormAttachment(100,-3);
		actualEffortLabel.setLayoutData(actualEffortLabelFD);
		
		FormData actualEffortTextFD = new FormData();
		actualEffortTextFD.left = new FormAttachment(35,120);
		actualEffortTextFD.right = new FormAttachment(70,45);
		actualEffortTextFD.bottom = new FormAttachment(100,0);
		actualEffortText.setLayoutData(actualEffortTextFD);
	
		FormData changeTaskButtonFD = new FormData();
		changeTaskButtonFD.bottom = new FormAttachment(100, 0);
		changeTaskButtonFD.right = new FormAttachment(100, -5);
		changeTaskButtonFD.width = 80;
		changeDefTaskButton.setLayoutData(changeTaskButtonFD);		
		
		setControl(g1);
	}
	
	/**
	 * Fills the page with the task data of the current connection
	 */	
	int setData()
	{
		fillData(_connectionName);
		defTaskText.setFocus();
		// Browsing is disabled only after the first fill, so the given connection's data is still
		// loaded.
		if(canBrowseConnection == false)
		{
			connectionCombo.setEnabled(false);
			changeDefTaskButton.setEnabled(false);
		}
		return 0;
	}
	
	/**
	 * Every field is reset first, so any early return below leaves the page blank rather than
	 * showing the previous connection's task.
	 */
	void fillData(String connectionName)
	{
		taskNum = "";
		defTaskText.setText("NONE");  
        associatedObjectsList.removeAll();
        commentText.setText("");
        releaseText.setText("");
 
		String key = connectionName.toLowerCase(); 
		// Combo data is keyed by the lower-cased connection name, so lookups must lower-case too.
		// The "NONE" entry maps to null and lands here.
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew)connectionCombo.getData(key);
		if(con == null)
		{
			UIPlugin.reportMessage("No Synergy Connection is selected.", Message.INFORMATION);
			return;
		}
		
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		}
		catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}  
		
		String str = "";
		CompleteTaskWizard wiz = (CompleteTaskWizard)this.getWizard();
		// Without a wizard nothing beyond the reset is filled. A task element passed to the wizard
		// takes precedence over the connection's default task.
		if(wiz != null)
		{; 
			if(wiz._taskElement != null)
				str = wiz._taskElement.getTaskDisplayName();
			 
			else
			{
				try
				{
					str = api.getDefaultTask(connectionName);
				}
				catch(CmsException e)
				{
					UIPlugin.traceMessage("Error during get default task. "
							+ e.toString(),	this.getClass().getName());
					UIPlugin.reportMessage("Error during get default task. See error log for more details. See log for details.",Message.ERROR);
					UIPlugin.logMessage("Error during get default task."
							+ e.toString(),	this.getClass().getName(), Message.ERROR);
					return; 
				}  
				catch(BlankPasswordException e)
				{
					UIPlugin.traceMessage("Error during get default task. "
							+ e.toString(),	this.getClass().getName());
					UIPlugin.reportMessage("Error during get default task. See error log for more details. See log for details.",Message.ERROR);
					UIPlugin.logMessage("Error during get default task."
							+ e.toString(),	this.getClass().getName(), Message.ERROR);
					return;
				}
			}
			String defTask = str;
			defTask = defTask.trim();
			defTaskText.setText(defTask); 
 
			// The task number is whatever comes before the first colon of the display text. For
			// example, "12: Fix build" gives "12". No colon, or a colon in the first position,
			// leaves taskNum empty and stops filling.
			int ind = defTask.indexOf(":");
			if(ind <= 0)
				return;
      
			taskNum = defTask.substring(0, ind);
			if((taskNum == null) || (taskNum.length() <= 0))
				return;
				
			String dcmDelim = "";
			// taskId keeps the full prefix, including any instance part, and is used for the
			// associated-objects lookup. taskNum may be shortened below and is used only in the
			// task query.
			taskId = taskNum;
			try
			{
				dcmDelim = api.getDCMDelim(connectionName);
			}
			catch(CmsException e)
			{
				UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
				UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);
			}  
			catch(BlankPasswordException e)
			{
				UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
				UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);
			}  
			if(dcmDelim == null)
				dcmDelim = "";
			dcmDelim = dcmDelim.trim();
			String taskInstance = "";
			// With delimiter "#", "probe#12" splits into instance "probe" and number "12". The
			// substring skips exactly one character after the delimiter. When the delimiter is
			// empty, or sits at position 0, the prefix is queried whole.
			if(dcmDelim.length() > 0)
			{
				int loc = taskNum.indexOf(dcmDelim);
				if(loc > 0)
				{ 
					taskInstance = taskNum.substring(0, loc); 
					taskInstance = taskInstance.trim();
					taskNum = taskNum.substring(loc+1);
				}
			}
			String[] results = (String[])null;
	
			String release = "";
			String delim = "";
			try
			{
				delim = CorePlugin.getDelimiter(connectionName);
			}
			catch(CmsException e)
			{
				UIPlugin.traceMessage("Cannot get delimiter. ", this.getClass().getName());
				UIPlugin.reportMessage("Cannot get delimiter. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get delimiter. ", this.getClass().getName(), Message.ERROR);
				return;
			}  
			catch(BlankPasswordException e)
			{
				UIPlugin.traceMessage("Cannot get delimiter. ", this.getClass().getName());
				UIPlugin.reportMessage("Cannot get delimiter. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get delimiter. ", this.getClass().getName(), Message.ERROR);
				return;
			}  
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("release");
			attrlist.add("task_description");
			// The formatter separates the release from the description in each result row and is 8
			// characters long, which is why the split below skips ind+8. Changing it means
			// changing both places.
			String formatter = "@#@$@*@&";
			String queryString = "";
			if(taskInstance.length() > 0)
			{
				queryString = "task_number='" + taskNum
									+ "' and instance='" + taskInstance + "'";
			}
		 	else 

				queryString = "task_number='" + taskNum + "'";

			try
			{
				results = api.taskQuery(connectionName,
										 queryString,
										 attrlist,
										 formatter,
										 "\n");
			}
			catch(CmsException e)
			{
				UIPlugin.traceMessage("Cannot get task details. " + e.toString(), this.getClass().getName());
				UIPlugin.reportMessage("Cannot get task details. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get task details.. " + e.toString(), this.getClass().getName(), Message.ERROR);
				return;
			}  
			catch(BlankPasswordException e)
			{
				UIPlugin.traceMessage("Cannot get task details. " + e.toString(), this.getClass().getName());
				UIPlugin.reportMessage("Cannot get task details. See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get task details.. " + e.toString(), this.getClass().getName(), Message.ERROR);
				return;
			}  
			
			int len = results.length;
			if(len <= 0)
				return;
			
			for(int i=0; i<len; i++) 
			{
				str = results[i];
				ind = str.indexOf("@#@$@*@&");
				// Rows without the formatter, or with it at position 0, keep the release from an
				// earlier row. The whole row is then treated as description.
				if(ind > 0)
				{
					release = str.substring(0, ind);
					str = str.substring(ind+8);
				}
				str = str.trim();
				// Descriptions from every returned row are appended, each followed by a space.
				// "<void>" marks an empty attribute and is skipped.
				if(str.compareTo("<void>") != 0)
				{
					String oldstr = commentText.getText();
					commentText.setText(oldstr + str + " ");
				}
			}
			releaseText.setText(release);
            // For getting the associated objects
            String format = "%name" + delim + "%version";
			try
			{
   				results = api.getTaskRelatedObjectInfo(connectionName, taskId, format);
			}
			catch(CmsException e)
			{
				String msgstr = "Cannot get objects associated with task. ";
				UIPlugin.traceMessage( msgstr + e.toString(), this.getClass().getName());
				UIPlugin.reportMessage(msgstr + " See log for details.", Message.ERROR);
				UIPlugin.logMessage(msgstr + e.toString(), this.getClass().getName(), Message.ERROR);
				return;
			}  
			catch(BlankPasswordException e)
			{
				String msgstr = "Cannot get objects associated with task. ";
				UIPlugin.traceMessage( msgstr + e.toString(), this.getClass().getName());
				UIPlugin.reportMessage(msgstr + " See log for details.", Message.ERROR);
				UIPlugin.logMessage(msgstr + e.toString(), this.getClass().getName(), Message.ERROR);
				return;
			}  
                   
			len = results.length;
			if(len <= 0)
				return;
  
			for ( int j=0; j<len; j++)      
			{  
				str = results[j]; 
 
				str = str.trim();
				associatedObjectsList.add(str);  
				
			} 
 
		}
	}

/**
 * Adds the registered connections to the connection combo and selects the current one
 */

 	private void addRegisteredConnections(Combo combo)
	{
		int len = CorePlugin.getDefault().getConnectionMap().size();
		// "NONE" is always entry 0, and it stays selected when the current connection name is not
		// found. indexOf compares the displayed name exactly, in its original case.
		connectionCombo.add("NONE");
		connectionCombo.setData("NONE", null);
		int focus = 0;
 
		if (len > 0) 
		{
 	        Iterator it =
	                  CorePlugin.getDefault().getConnectionMap().values().iterator();
			CMSRegisteredConnectionNew conn;
 	        while(it.hasNext())
	   	    {
				conn = (CMSRegisteredConnectionNew)it.next();
				connectionCombo.add(conn.connectionName);	
				String key = conn.connectionName.toLowerCase();  
				connectionCombo.setData(key, conn); 
 	      	}
			focus = connectionCombo.indexOf(_connectionName);
 			if(focus >= 0)
				connectionCombo.select(focus);
		}
	}
	
	void changeDefTask(String inConnectionName)
	{
		// The dialog blocks until closed. The page is then refilled whatever the outcome, so a
		// newly chosen default task shows up.
		SelectTaskWizard wiz  = new SelectTaskWizard(inConnectionName);
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Select");
		dialog.open();
		fillData(inConnectionName);
	}

	private Group createGroup(Composite parent, String text)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		return group;
	}
}
