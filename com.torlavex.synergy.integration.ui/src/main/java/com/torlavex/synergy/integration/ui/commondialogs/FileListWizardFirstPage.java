/*
 * Builds the one page of FileListWizard: an optional task row that shows the connection's default
 * task and has a Select button, a checkable table of the wizard's resources, and an optional
 * comments box, all inside a group with a FormLayout. createControl first calls setFields to
 * create the widgets, which fills the table from the wizard's resset. It then attaches form data
 * whose vertical offsets depend on whether the task row is shown. The flags showtask and
 * showcommentbox must be set before createControl runs, because both widget creation and layout
 * read them.
 */
package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.wizards.SelectTaskWizard;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FileListWizardFirstPage extends WizardPage
{
        Label messageLabel;

        /**
         * Checkable table of resource locations; every item starts checked, and
         * FileListWizard.performFinish collects the checked items.
         */
        public Table fileList;

        Label taskLabel;
        /**
         * Holds the default task or the text None; FileListWizard.performFinish checks whether its
         * text begins with None.
         */
        Text taskText;
        Button browseTaskButton;

        Label commentsLabel;

        /**
         * Created only when showcommentbox is true; otherwise it stays null.
         */
        public Text commentsText;

        /**
         * Read by both setFields and createControl, so it must be set before the control is
         * created; FileListWizard.addPages copies its own flags into these two fields.
         */
        public boolean showcommentbox = true;
        public boolean showtask = true;

        public String _connectionName = "";

        /**
         * Foreground colour shared by all file items, created on the first added item and disposed
         * together with the table.
         */
        private Color fileColor;
        
        /**
         * The superclass sets title as the page title; the calls below then make pageName the
         * title and title the description.
         */
        public FileListWizardFirstPage(String pageName, String title,
                ImageDescriptor titleImage, String connectionName)
        {
                super(pageName, title, titleImage);
                this.setDescription(title);
                this.setTitle(pageName);
                _connectionName = connectionName;
        }

        /**
         * Creates every child widget of the group with no layout data; createControl attaches the
         * layout data afterwards.
         */
        void setFields(Composite group)
        {
                if(showtask){
                        Color clr0 = createColor(group, new RGB(0,0,220));
                        taskLabel = new Label(group, SWT.FILL);
                        taskLabel.setText("Task:");
                        taskLabel.setForeground(clr0);
                        taskText = new Text(group,  SWT.BORDER | SWT.WRAP | SWT.SINGLE);
                        // Fills the box right away, so the page opens showing the connection's
                        // default task.
                        fillTaskInfo();
                        
                        browseTaskButton = new Button(group, SWT.PUSH | SWT.CENTER | SWT.FILL);
                        browseTaskButton.setText("Select");
                        browseTaskButton.addSelectionListener(new SelectionAdapter(){
                                public void widgetSelected(SelectionEvent e)
                                {
                                        // Runs the task selection dialog under a busy cursor, then
                                        // reads the default task again so the box shows any
                                        // change. The result of openSelectTask is ignored, so the
                                        // box is also refreshed when the dialog is cancelled.
                                        BusyIndicator.showWhile(null, new Runnable ()
                                                        {
                                                                public void run()
                                                                {
                                                                	openSelectTask();                                                                    
                                                                    fillTaskInfo();
                                                                }
                                                        });
                                }
                        });
                }
        	
	        Color clr2 = createColor(group, new RGB(0,0,220));
	        messageLabel = new Label(group, SWT.FILL);
	        messageLabel.setText("Files:");
	        messageLabel.setForeground(clr2);
	        // all the selected files will be listed here
	        fileList = new Table(group, SWT.BORDER | SWT.MULTI |
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
	        
	        // setData reaches the wizard through getWizard, so the page must already belong to a
	        // FileListWizard whose resset is assigned.
	        BusyIndicator.showWhile(null, new Runnable ()
	    			{
	    				public void run()
	    				{	
	    					setData();
	    				}
	    			});
	
	        if (showcommentbox)
	        {
	                Color clr3 = createColor(group, new RGB(0,0,220));
	                commentsLabel = new Label(group, SWT.FILL);
	                commentsLabel.setText("Comments:");
	                commentsLabel.setForeground(clr3);
	                commentsText = new Text(group,  SWT.BORDER | SWT.WRAP | SWT.SINGLE);
	                // Gives the comments box the first keyboard focus.
	                commentsText.setFocus();
	        }
        }

        @Override
        public void createControl(Composite parent)
        {
                final Group g1 = createGroup(parent, "Synergy Projects");
                g1.setSize(500, 260);
                
                FormLayout myLayout = new FormLayout();
                myLayout.marginWidth = 3;
                myLayout.marginHeight = 3;
                g1.setLayout(myLayout);
                setFields(g1);
                
                // Top offset in pixels of the files label: 5 without a task row, or 35 once the
                // task row is placed at 5. The table starts 20 pixels below the label, at 25 or
                // 55.
                int taskheight = 5;
                if (showtask){
        			UIPlugin.traceMessage("Show task flag is on", this.getClass().getName());
        			
    			    // Layout task label.
    			    FormData tasklabelFD = new FormData();
    			    // The label sits 3 pixels lower than the text box and the button, which both
    			    // sit at the task row offset.
    			    tasklabelFD.left = new FormAttachment(0, 5); 
    			    tasklabelFD.top = new FormAttachment(0, taskheight + 3);
    			    taskLabel.setLayoutData(tasklabelFD);

    			    // Layout text box for task.
    			    FormData tasktextFD = new FormData();
    			    // The text box starts 75 pixels from the left and stops 60 pixels short of the
    			    // right edge, which leaves room for the 55 pixel Select button attached to
    			    // that edge.
    			    tasktextFD.left = new FormAttachment(0, 75);
    			    tasktextFD.right = new FormAttachment(100, -60);
    			    tasktextFD.top = new FormAttachment(0, taskheight); 
    			    tasktextFD.width = 200;
    			    taskText.setLayoutData(tasktextFD);

    			    // Layout select button next to the task text box.
    			    FormData browsetaskFD = new FormData();
    			    browsetaskFD.right = new FormAttachment(100, 0);
    			    browsetaskFD.top = new FormAttachment(0, taskheight);
    			    browsetaskFD.width = 55;
    			    browseTaskButton.setLayoutData(browsetaskFD);
                	taskheight = 35;
                }
                // Layout files label.
                FormData messagelabelFD = new FormData();
                messagelabelFD.left = new FormAttachment(0, 5); 
                messagelabelFD.top = new FormAttachment(0, taskheight);
                messageLabel.setLayoutData(messagelabelFD);

                // Layout file list. 
                FormData projectlistFD = new FormData();
                projectlistFD.left = new FormAttachment(0, 5);
                projectlistFD.right = new FormAttachment(100, 0);
                projectlistFD.top = new FormAttachment(0,taskheight+20);
                // Leaves 30 pixels at the bottom for the comments row, which is attached to the
                // bottom edge.
                if (showcommentbox)
                	projectlistFD.bottom = new FormAttachment(100, -30);
                else
                	projectlistFD.bottom = new FormAttachment(100, 0);
                projectlistFD.width = 400;
                projectlistFD.height = 130; 
                fileList.setLayoutData(projectlistFD);
                
                if (showcommentbox){
        			UIPlugin.traceMessage("Comments flag is on", this.getClass().getName());
        			
    			    // Layout comments label.
    			    FormData commentslabelFD = new FormData();
    			    commentslabelFD.left = new FormAttachment(0, 5);
    			    // The comments label sits 3 pixels above the bottom edge, while the text box
    			    // is flush with it.
    			    commentslabelFD.bottom = new FormAttachment(100, -3);
    			    commentsLabel.setLayoutData(commentslabelFD);
    			    
    			    // Layout comments text box.
    			    FormData commentstextFD = new FormData();
    			    commentstextFD.left = new FormAttachment(0, 75);
    			    commentstextFD.right = new FormAttachment(100, 0);
    			    commentstextFD.bottom = new FormAttachment(100, 0);
    			    commentstextFD.width = 400;
    			    commentsText.setLayoutData(commentstextFD);            	
                }
                
                // Registers the group as the page's control, which the wizard dialog needs before
                // it can show the page.
                setControl(g1);
        }

        /**
         * Adds a single File column and one row for each entry in the wizard's resset through
         * addRecurseFiles. It then packs the column to fit its contents, replacing the initial
         * width of 1000. Always returns 0.
         */
        int setData()
        {
                FileListWizard wiz = (FileListWizard) getWizard();
                final TableColumn fileColumn = new TableColumn(fileList, SWT.NONE);
                fileColumn.setText("File");
                fileColumn.setWidth(1000);
                for (int i = 0; i < wiz.resset.length; i++) {
                        addRecurseFiles(wiz.resset[i]);
                }
                
                fileColumn.pack();    
                return 0;
        }

        /**
         * Adds only the given resource, with no descent into children, and skips resources that
         * TeamPlugin reports as ignored. Each kept resource is also put in the wizard's
         * refreshresources set, so a duplicate collapses there but still produces a second table
         * row.
         */
        void addRecurseFiles(IResource res)
        {
                FileListWizard wiz = (FileListWizard) getWizard();
                if (!TeamPlugin.isIgnored(res)) {
                        wiz.refreshresources.add(res);
                        TableItem fileItem = new TableItem(fileList, SWT.NONE);
                        // The row text is the resource's file system location, which
                        // FileListWizard later quotes into its files string.
                        fileItem.setText(res.getLocation().toString());
                        fileItem.setChecked(true);
                        if (fileColor == null)
                                fileColor = createColor(fileList, new RGB(50, 90, 90));
                        fileItem.setForeground(fileColor);
                }
        }

        /**
         * Puts the trimmed default task for the connection into taskText. If no API object can be
         * obtained, the error is logged and reported and the box is left as it was. If the task
         * lookup throws CmsException or BlankPasswordException, the box shows None, which
         * FileListWizard treats as having no default task.
         */
        public void fillTaskInfo()
        {
        	CMApi api = null;
        	String task = "";
        	try{
        		api = UIPlugin.getCCMObject(_connectionName);
        	}
        	catch (CmsException e) {
        		UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR );
        		UIPlugin.reportMessage(e.toString(), Message.ERROR);
        		return;              
        	}
        	
        	try {
        		task = api.getDefaultTask(_connectionName);
        	} catch (CmsException e) {
        		taskText.setText("None");
        		return;
        	} catch (BlankPasswordException e) {
        		taskText.setText("None");
        		return;
        	}
        	task = task.trim();
        	taskText.setText(task);
        }
        /**
         * Opens SelectTaskWizard modally in a dialog whose Finish button reads Select; returns
         * true only when the dialog closes with OK.
         */
        public boolean openSelectTask()
        {
        	SelectTaskWizard wiz = new SelectTaskWizard(_connectionName);
    		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(),wiz,"Select");
            if (dialog.open() == Window.OK) 
            	return true;
            else
            	return false;
        }
        
        private Group createGroup(Composite parent, String text)
        {
                return new Group(parent, SWT.NONE);
        }

        /**
         * Allocates a colour on the owner's display and disposes it when the owner is disposed, so
         * each call holds one system colour for the owner's lifetime. setFields creates a separate
         * colour for each label.
         */
        private Color createColor(Control owner, RGB rgb)
        {
                final Color color = new Color(owner.getDisplay(), rgb);
                owner.addDisposeListener(new DisposeListener() {
                        public void widgetDisposed(DisposeEvent e)
                        {
                                color.dispose();
                        }
                });
                return color;
        }
}
