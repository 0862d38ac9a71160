/*
 * Builds the file-list page: an optional task row showing the connection's default task with a
 * button to pick another, a checkable table of the resources the wizard supplies, and an optional
 * comment box. setFields creates the widgets according to showtask and showcommentbox, and
 * createControl then places them with fixed form offsets. SelectResourceWizard reads fileList,
 * taskText, browseTaskButton and commentsText on finish. The wizard's resset list must be filled
 * before the controls are created, because setData turns each entry into a table row.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SelectResourceWizardFirstPage extends WizardPage 
{
	Label messageLabel;
    public Table fileList;
    Label taskLabel;
    Text  taskText;
    Button browseTaskButton;
    Label commentsLabel;
    public Text commentsText;
    /**
     * The wizard sets these before the controls are created; they decide which widgets exist, and
     * a widget left out is never created.
     */
    public boolean showcommentbox = true;
    public boolean showtask = true;
    
    public String connectionName="";
	
	public SelectResourceWizardFirstPage(String pageName, String title, ImageDescriptor titleImage, String _connectionName) 
	{
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		connectionName=_connectionName;
	}
	
	void setFields(Composite group)
	{
		// The "Task:" label, text field and Select button are made only when the task row is
		// wanted.
		if ( showtask )
		{
			final Color clr0 = new Color(null,new RGB(0, 0, 220));		
	    	taskLabel = new Label(group, SWT.SHADOW_IN);
			taskLabel.setText("Task:");
			taskLabel.setForeground(clr0);	
			taskLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) { clr0.dispose(); }
			});
		
			taskText = new Text (group,SWT.SINGLE | SWT.WRAP | SWT.BORDER);
			// taskText has to exist first because fillTaskInfo writes the default task into it.
			fillTaskInfo();
	        	        	        
			browseTaskButton = new Button(group,SWT.PUSH | SWT.CENTER | SWT.SHADOW_IN);
			browseTaskButton.setText("Select");
			browseTaskButton.addSelectionListener( new SelectionAdapter() 
            {
                public void widgetSelected( SelectionEvent e )  
                {
                    // show wait cursor             
                    BusyIndicator.showWhile( null , new Runnable() 
                    {	
                    	// After the select-task dialog closes, the field is re-read from the
                    	// connection whichever button was pressed, since the result of
                    	// openSelectTask is not checked.
                    	public void run() 
                        {            			            		
                            openSelectTask();                           
                            fillTaskInfo();
                        } 
                    });            	
                }
            });         
		}
		final Color clr2 = new Color(null,new RGB(0, 0, 220));		
    	messageLabel = new Label(group, SWT.SHADOW_IN);
		messageLabel.setText("Files:");
		messageLabel.setForeground(clr2);
		messageLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) { clr2.dispose(); }
		});
					
		// SWT.CHECK gives each row a check box, and the wizard collects only the checked rows.
		fileList = new Table(group, SWT.V_SCROLL|SWT.H_SCROLL | SWT.CHECK | SWT.BORDER| SWT.MULTI );	
	        	        
        //fill the file list
        // show wait cursor             
        BusyIndicator.showWhile( null , new Runnable() 
        {	
        	// Rows are added synchronously under a busy cursor, so the table is full before
        	// setFields returns.
        	public void run() 
            {            			            		
                setData();                   
            } 
        });

		// commentsText stays null when showcommentbox is off. The wizard reads it only when
		// showcommentbox is set.
		if ( showcommentbox )
		{
			final Color clr3 = new Color(null,new RGB(0, 0, 220));		
	    	commentsLabel = new Label(group, SWT.SHADOW_IN);
			commentsLabel.setText("Comments:");
			commentsLabel.setForeground(clr3);
			commentsLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) { clr3.dispose(); }
			});
			commentsText = new Text (group,SWT.SINGLE | SWT.WRAP | SWT.BORDER);
			commentsText.setFocus();
		}
	}
		
	public void createControl(Composite parent) 
	{   
		Group g1 = createGroup(parent, "Synergy Projects");
		g1.setSize(500,260);
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth=3;
		myLayout.marginHeight=3;
		g1.setLayout (myLayout);

		// The widgets must exist before layout data is attached to them below.
		setFields(g1);
		
		int taskheight = 0;
		int fileheight = 20;
		//handle the layout data
		
		if ( showtask )
		{
			UIPlugin.traceMessage("Show task flag is on", this.getClass().getName());
			FormData tasklabelFD = new FormData();	
			tasklabelFD.left = new FormAttachment(0, 5);
			tasklabelFD.top = new FormAttachment(0, 0);
			taskLabel.setLayoutData(tasklabelFD);		
	
			FormData tasktextFD = new FormData();
			tasktextFD.left = new FormAttachment(0, 70);
			tasktextFD.top = new FormAttachment(0, 0);
			tasktextFD.width =370;
			taskText.setLayoutData(tasktextFD);

			FormData browsetaskFD = new FormData();
			browsetaskFD.left = new FormAttachment(0, 460);
			browsetaskFD.top = new FormAttachment(0, 0);
			browseTaskButton.setLayoutData(browsetaskFD);
			// Pushes everything below the task row down by 30 pixels.
			taskheight = 30;        
		}
		 
		FormData messagelabelFD = new FormData();	
		messagelabelFD.left = new FormAttachment(0, 5);
		messagelabelFD.top = new FormAttachment(0, taskheight);
		messageLabel.setLayoutData(messagelabelFD);
				
		FormData projectlistFD = new FormData();		
		projectlistFD.left = new FormAttachment(0, 5);
		projectlistFD.top = new FormAttachment(0, taskheight+20);
		projectlistFD.width =475;    
		projectlistFD.height=130;
		fileList.setLayoutData(projectlistFD);
		
		// With the task row, the Files label sits at y 30, the table at y 50 with height 130, and
		// the comments row at 30 + 150 + 30 = 210. Without it they sit at 0, 20 and 180.
		fileheight = taskheight+ 150;
		if (showcommentbox)
		{
			FormData commentslabelFD = new FormData();	
			commentslabelFD.left = new FormAttachment(0, 5);
			commentslabelFD.top = new FormAttachment(0, fileheight+30);
			commentsLabel.setLayoutData(commentslabelFD);
			
			FormData commentstextFD = new FormData();
			commentstextFD.left = new FormAttachment(0, 75);
			commentstextFD.top = new FormAttachment(0, fileheight+30);
			commentstextFD.width =418;  
			commentsText.setLayoutData(commentstextFD);
		}

		setControl(g1);
	}
	
	int setData() 
	{		
		// The wizard's resset supplies the rows in list order.
		SelectResourceWizard wiz = ( SelectResourceWizard ) getWizard();	       
        
		TableColumn fileColumn = new TableColumn(fileList,SWT.NONE);

		fileColumn.setText("File");		
		// A wide initial width is set, then pack() at the end resizes the single column to fit its
		// contents.
		fileColumn.setWidth(1000);
                	      
		//add each resource into the table
		for (int i = 0; i < wiz.resset.size(); i++)
			addRecurseFiles( wiz.resset.get(i));
					
		fileColumn.pack();        
        return 0;
	}

	void addRecurseFiles( IResource res )
	{
		// Adds one row for res: the text is the resource's file-system location, and the data
		// holds the IResource that performFinish reads back.
		TableItem fileItem = new TableItem(fileList,SWT.NONE);
		fileItem.setText(res.getLocation().toOSString());
		fileItem.setData(res);
		
		boolean isIgnored = false;

		isIgnored = TeamPlugin.isIgnored(res);
		
        // Resources that TeamPlugin reports as ignored start unchecked, so they are left out
        // unless the user ticks them.
        if (isIgnored) 
        {
			fileItem.setChecked(false);    		
        }
        else
        {
        	fileItem.setChecked(true);        	
        }
    	final Color clr = new Color(null,new RGB(50, 90, 90));
    	fileItem.setForeground(clr);
    	fileItem.addDisposeListener(new DisposeListener() {
    		public void widgetDisposed(DisposeEvent e) { clr.dispose(); }
    	});
	}
	
	/**
	 * Shows the connection's default task, trimmed. If the API cannot be obtained, the error is
	 * logged and reported and the text is left as it was. If the lookup throws, "None" is shown,
	 * which SelectResourceWizard.performFinish checks for by testing whether the text starts with
	 * it.
	 */
	private void fillTaskInfo()
	{
		CMApi api=null;
		
		try{
			api=UIPlugin.getCCMObject(connectionName);
			}
        	catch(CmsException e){
			
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		
		String str = "";
		try	{			
			str = api.getDefaultTask(connectionName);
		} 
		catch ( CmsException e ) 
		{
			str="None";
			taskText.setText(str);
			return ;
		}        
		catch ( BlankPasswordException e ) 
		{
			str="None";
			taskText.setText(str);
			return ;
		}
		
		str=str.trim();    
		taskText.setText(str);
	}

	/**
	 * Opens SelectTaskWizard in a CMSWizardDialog on the plugin's shell and reports whether it
	 * closed with OK.
	 */
	private boolean openSelectTask() 
	{		
        SelectTaskWizard wiz = new SelectTaskWizard(connectionName);
        CMSWizardDialog dialog = new CMSWizardDialog( UIPlugin.getDefault().getShell(), wiz , "Select");
        if ( dialog.open() == Window.OK ) 
        {
        	return true;
        }
        return false;
	}

	private Group createGroup( Composite parent, String text ) 
	{
	    return new Group( parent, SWT.NONE );
	}
}
