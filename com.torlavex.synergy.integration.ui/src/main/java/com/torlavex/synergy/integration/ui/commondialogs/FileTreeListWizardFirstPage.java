package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.wizards.SelectTaskWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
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

/**
 * The <code>FileTreeListWizardFirstPage</code> creates the control panel.
 * This class get the initial selection of Synergy folders and displays
 * their files in a table of check boxes for selection by the user.
 * If true is returned from the original caller then we do the
 * processing otherwise just abandon effort.
 * 
 */
public class FileTreeListWizardFirstPage extends WizardPage {
	
	/**
	 * Label to prompt user below. 
	 */
	Label messageLabel;

	/**
	 * Place to store available options.
	 */
	public Table fileList;

	/**
	 * Task entry label.
	 */
    Label taskLabel;
    
    /**
     * Task entry field.
     */
	Text taskText;
	
	/**
	 * Button to launch task selection.
	 */
    Button browseTaskButton;

    /**
     * Comments entry label.
     */
	Label commentsLabel;
	
	/**
	 * Comments entry field.
	 */
	public Text commentsText;

	/**
	 * Variable to track if to show comments.
	 */
	public boolean showcommentbox = true;

	/**
	 * Variable to filter if the task should be shown.
	 */
	public boolean showtask = true;

	/**
	 * Reference to session to use.
	 */
	String _connectionName = "";

	/**
	 * Constructor.
	 * 
	 * @param pageName -
	 *            Name of the page
	 * @param title -
	 *            Title of the page
	 * @param titleImage - 
	 *            Image shown in the title area.
	 * @param connectionName - 
	 *            Reference to a session.
	 */
	public FileTreeListWizardFirstPage(String pageName, String title,
			ImageDescriptor titleImage, String connectionName) {
		// The page title becomes pageName, and the wizard's message is shown as the description.
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		_connectionName = connectionName;
	}

	/**
	 * This method composes the GUI for selecting the files. 
	 */
	void setFields(Composite group)
	{
		// Task field
		if (showtask) {
			final Color clr0 = new Color(null, new RGB (0, 0, 220));
			taskLabel = new Label(group, SWT.SINGLE);
	 		taskLabel.setText("Task:");
			taskLabel.setForeground(clr0);
			taskLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) { clr0.dispose(); }
			});
			taskText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
			// taskText must exist before this call, because fillTaskInfo writes into it.
			fillTaskInfo(); 
	 		browseTaskButton = new Button(group, SWT.CENTER | SWT.PUSH | SWT.SINGLE);
	 		browseTaskButton.setText("Select");
			browseTaskButton.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		            // The default task is read again after the task dialog closes, whether it
		            // closed with OK or not.
		            BusyIndicator.showWhile (null, new Runnable() {
		                public void run() {
		        			openSelectTask ();
		        			fillTaskInfo(); 
		                }
		            });
		        }
			});
		}

		// Fields
        final Color clr2 = new Color(null, new RGB (0, 0, 220));
        messageLabel = new org.eclipse.swt.widgets.Label(group, SWT.SINGLE);
		messageLabel.setText("Files:");
		messageLabel.setForeground(clr2);
		messageLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) { clr2.dispose(); }
		});
        // The table is check-style. FileTreeListWizard.performFinish reads the checked state of
        // its rows.
        fileList = new Table(group, SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        // setData needs fileList already created and the page already added to its wizard, since
        // it reads the wizard's resource set.
        BusyIndicator.showWhile (null, new Runnable() {
            public void run() {
    			setData() ;
            }
        });

		// Comments field
		if (showcommentbox) {
			final Color clr3 = new Color(null, new RGB (0, 0, 220));
			commentsLabel = new Label(group, SWT.SINGLE);
	 		commentsLabel.setText("Comments:");
			commentsLabel.setForeground(clr3);
			commentsLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) { clr3.dispose(); }
			});
			commentsText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
			commentsText.setFocus();
		}

		return;
	}

	/**
	 * This is called when the panel or page is initialized. This constructs
	 * the panel and get the array filled.
	 * 
	 * @param parent -
	 *            Parent composite of the panel.
	 */
	public void createControl(Composite parent) {
		FormData tasklabelFD;
		FormData tasktextFD;
		FormData browsetaskFD;
		FormData messagelabelFD;
		FormData projectlistFD;
		FormData commentslabelFD;
		FormData commentstextFD;
		FormLayout myLayout;

    	// Create group and add components to panel.
        Group g1 = createGroup(parent, "Synergy Projects");
		g1.setSize(500, 260);

		// Setup layout of panel (via setLayout).
		myLayout = new FormLayout ();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		g1.setLayout(myLayout);
    	setFields(g1);

    	// This is the top offset of the Files row. It is 5 without the task row and 35 with it. So
    	// the Files label top is 5 or 35, and the table top is 25 or 55.
    	int taskheight = 5;
    	if (showtask) {
    		UIPlugin.traceMessage("Show task flag is on", this.getClass().getName());

// Label below Task field
	    	tasklabelFD = new FormData ();
	    	tasklabelFD.left = new FormAttachment (0, 5);
	    	// The label sits 3 pixels lower than the task text field.
	    	tasklabelFD.top = new FormAttachment (0, taskheight + 3);
	    	taskLabel.setLayoutData(tasklabelFD);

// Entry for Task
	    	tasktextFD = new FormData ();
	    	tasktextFD.left = new FormAttachment (0, 75);
	    	// The right inset of 60 leaves room for the 55-pixel Select button attached to the
	    	// right edge.
	    	tasktextFD.right = new FormAttachment (100, -60);
	    	tasktextFD.top = new FormAttachment (0, taskheight);
	    	tasktextFD.width = 200;
	    	taskText.setLayoutData(tasktextFD);

// Browse for Task
	    	browsetaskFD = new FormData ();
	    	browsetaskFD.right = new FormAttachment (100, 0);
	    	browsetaskFD.top = new FormAttachment (0, taskheight);
	    	browsetaskFD.width = 55;
	    	browseTaskButton.setLayoutData(browsetaskFD);
	    	taskheight = 35;
    	}

// Label below Files
    	messagelabelFD = new FormData ();
    	messagelabelFD.left = new FormAttachment (0, 5);
    	messagelabelFD.top = new FormAttachment (0, taskheight);
    	messageLabel.setLayoutData(messagelabelFD);

// List of files
    	projectlistFD = new FormData ();
    	projectlistFD.left = new FormAttachment (0, 5);
    	projectlistFD.right = new FormAttachment (100, 0);
    	projectlistFD.top = new FormAttachment (0, taskheight + 20);
    	if (showcommentbox) {
        	// The bottom inset of 30 leaves a strip for the comments row, which is anchored to the
        	// bottom of the group.
        	projectlistFD.bottom = new FormAttachment (100, -30);
    	} else {
        	projectlistFD.bottom = new FormAttachment (100, 0);
    	}
    	projectlistFD.width = 400;
    	projectlistFD.height = 130;
    	fileList.setLayoutData(projectlistFD);

    	if (showcommentbox) {
    		UIPlugin.traceMessage("Comments flag is on", this.getClass().getName());

// Label below Comments
	    	commentslabelFD = new FormData ();
	    	commentslabelFD.left = new FormAttachment (0, 5);
	    	// The comments row is attached to the bottom of the group, not to the table.
	    	commentslabelFD.bottom = new FormAttachment (100, -3);
	    	commentsLabel.setLayoutData(commentslabelFD);

// Entry for Comments
	    	commentstextFD = new FormData ();
	    	commentstextFD.left = new FormAttachment (0, 75);
	    	commentstextFD.right = new FormAttachment (100, 0);
	    	commentstextFD.bottom = new FormAttachment (100, 0);
	    	commentstextFD.width = 400;
	    	commentsText.setLayoutData(commentstextFD);
    	}

    	// Display the group in the cursor position
		setControl(g1);
	}

	/**
	 * This method is used to set the Array options in the Table Control.
	 * 
	 * @return int - always 0.
	 */
	int setData() {
		// This cast requires the page to be hosted by a FileTreeListWizard.
		FileTreeListWizard wiz = (FileTreeListWizard) getWizard();

	    TableColumn fileColumn = new TableColumn(fileList, SWT.NONE);
	    fileColumn.setText("File");
	    // The wide initial width is replaced by pack, which fits the column to its content.
	    fileColumn.setWidth(1000);

	    // A resource reachable from two selected roots gets two table rows. The refreshresources
	    // set keeps it only once.
	    for (int i = 0; i < wiz.getResourceSet().length; i++) {
	    	addRecurseFiles(wiz.getResourceSet()[i]);
	    }

	    fileColumn.pack();
	    return (0);
	}

	/**
	 * This method is used to populate the files to list.
	 * 
	 * @param res - Resource to add, together with its children.
	 */
	void addRecurseFiles(IResource res) {
		boolean isIgnored = false;

		FileTreeListWizard wiz = (FileTreeListWizard) getWizard();

		isIgnored = TeamPlugin.isIgnored(res);

		// Ignored and derived resources get no row and are not added to the set. Folders among
		// them are still walked below, so their children can appear.
		if (! isIgnored && ! res.isDerived()) {
			wiz.refreshresources.add(res);
		    TableItem fileItem = new TableItem(fileList, SWT.NONE);
		    fileItem.setText(res.getLocation().toString());
		    fileItem.setChecked(true);
		    final Color clr = new Color(null, new RGB (50, 90, 90));
		    fileItem.setForeground(clr);
		    fileItem.addDisposeListener(new DisposeListener() {
		    	public void widgetDisposed(DisposeEvent e) { clr.dispose(); }
		    });
		}
		
		// Only folders and projects have members. A file ends the recursion here.
		if (res.getType() == IResource.FOLDER || res.getType() == IResource.PROJECT) {
			IContainer pres = (IContainer)res;
			IResource res_set[] = null;
			
			try {
	            // If members fails, the error is logged and this folder's children are skipped.
	            // The folder itself is already listed.
	            res_set = pres.members();
			} catch (CoreException e) {
				UIPlugin.traceMessage(e.toString(), this.getClass().getName());
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			}
			
			// If we have any children, add each of them to the list
			if (res_set == null)
				return;
			
			if (res_set.length == 0)
				return;

			for (int i = 0; i < res_set.length; i++) {
				addRecurseFiles(res_set[i]);
			}
		}
	}

	/**
	 * This method is used to populate the task field.
	 */
	public void fillTaskInfo()
	{
		String str = "";
		CMApi api = null;

		// When no API object is available, the task text keeps its current content, so it is not
		// set to "None".
		try {
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}

		try {
			str = api.getDefaultTask(_connectionName);
		} catch (CmsException e) {
			// "None" is the marker FileTreeListWizard.performFinish checks before asking the user
			// to set a default task.
			taskText.setText("None");
			return;
		} catch (BlankPasswordException e) {
			taskText.setText("None");
			return;
		}

		str = str.trim();
		taskText.setText(str);

		return;
	}

	/**
	 * This method opens the task selection dialog.
	 * 
	 * @return boolean - true if the dialog was closed with OK.
	 */
	public boolean openSelectTask() {
		SelectTaskWizard wiz = new SelectTaskWizard(_connectionName);
		// The dialog result is returned, but the Select button handler does not use it.
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Select");
		if (dialog.open() == Window.OK)
			return (true);
		return (false);
	}

	/**
	 * This method is used to create the group holding the panel.
	 * 
	 * @param parent - Parent for us to use. 
	 * @param text - Text label for group.          
	 * 
	 * @return group - handle of panel we return.
	 */
	private Group createGroup(Composite parent, String text)
	{
		Group group = new Group(parent, SWT.NONE);
	
		return (group);
	}
}
