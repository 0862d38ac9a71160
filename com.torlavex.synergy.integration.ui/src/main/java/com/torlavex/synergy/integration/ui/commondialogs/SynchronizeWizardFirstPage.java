package com.torlavex.synergy.integration.ui.commondialogs;

import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.wizards.SelectTaskWizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class extends WizardPage.
 * 
 * It lists the projects to be synchronized in a table.
 * 
 * 
 */
public class SynchronizeWizardFirstPage extends WizardPage {

	Label messageLabel;
	
	public Table fileList;
	
	Label taskLabel;
	Text taskText;
	/**
	 * Given from outside; if true, space is left below the project list.
	 */
	
	public boolean showcommentbox = true;
	public boolean showtask = true;
	Button browseTaskButton;
	Label commentsLabel;
	
	public Text commentsText;
	String _connectionName = "";
	/**
	 * The class constructor.
	 * 
	 * @param pageName
	 *            the name for this wizard page
	 * @param title
	 *            the title for this wizard page
	 * @param titleImage
	 *            the title icon for this wizard page
	 * @param connectionName
	 *            the connection used when selecting a task
	 * 
	 */
	public SynchronizeWizardFirstPage(String pageName, String title,
			ImageDescriptor titleImage, String connectionName) {
		// The title argument becomes the description and pageName becomes the heading, replacing
		// the title handed to super.
		super(pageName, title, titleImage);
		setDescription(title);
		setTitle(pageName);
		_connectionName = connectionName;
	}

	/**
	 * The method to display GUI controls.
	 * 
	 * @param group
	 *            the group within which the controls are displayed.
	 * 
	 */
	void setFields(Composite group) {

		final Color clr2 = new Color(null, new RGB(0, 0, 220));
		messageLabel = new Label(group, SWT.SINGLE);
		messageLabel.setText("Select a project below and click on the Synchronize button.");
		messageLabel.setForeground(clr2);
		messageLabel.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				clr2.dispose();
			}
		});
				
		
		// Single selection; rows are added by setData, which must run after this table exists.
		fileList = new Table(group, SWT.SINGLE | SWT.BORDER |SWT.H_SCROLL |SWT.V_SCROLL );
		
		// setData runs synchronously under a busy cursor while the wizard's resources are walked
		// and added as rows.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {				
				setData();
		}
		});

	}
	
	 /**
	 * The method of IWizardPage interface.
	 * 
	 * @param parent
	 *            the <code>Composite</code> that is to be the parent of this wizard
	 *            page's control.
	 * 
	 */
	public void createControl(Composite parent) {
		Group g1 = createGroup(parent, "Synergy Projects");
		
		g1.setSize(500, 260);
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 3;
		myLayout.marginHeight = 3;
		g1.setLayout(myLayout);
		setFields(g1);
		// Vertical offset: the message label sits 5 px from the top and the project list 20 px
		// below that, at 25 px.
		int taskheight = 5;		
		FormData messagelabelFD = new FormData();
		messagelabelFD.left = new FormAttachment(0, 5);
		messagelabelFD.top = new FormAttachment(0, (taskheight));
		messageLabel.setLayoutData(messagelabelFD);
		
		FormData projectlistFD = new FormData();
		projectlistFD.left = new FormAttachment(0, 5);
		projectlistFD.right = new FormAttachment(100, 0);
		projectlistFD.top = new FormAttachment(0, taskheight+20);
		// When showcommentbox is true, 30 px is left free below the list; otherwise the list reaches the
		// bottom of the group.
		if(showcommentbox)
		projectlistFD.bottom = new FormAttachment(100, -30);
		else
			projectlistFD.bottom = new FormAttachment(100, 0);
		
		// Preferred size only; the four attachments above decide the final bounds.
		projectlistFD.width = 400;
		projectlistFD.height = 130;
		fileList.setLayoutData(projectlistFD);

		setControl(g1);
	}
	
	/**
	 * Assumes this page belongs to a SynchronizeWizard. Always returns 0.
	 */
	int setData(){
		SynchronizeWizard wiz = (SynchronizeWizard)getWizard();
		TableColumn fileColumn = new TableColumn(fileList, SWT.NONE);
		fileColumn.setText("Project");
		// The column starts wide and pack() then shrinks it to the longest path.
		fileColumn.setWidth(1000);
		for(int i = 0; i < wiz.getResourceSet().length; i++)
			addRecurseProjects(wiz.getResourceSet()[i]);
		fileColumn.pack();
		return 0;
	}
		
	/**
	 * Each call adds res to the wizard's refreshresources and adds one table row. Ignored and
	 * derived resources get neither. Nothing filters duplicates, so passing the same resource
	 * twice lists it twice.
	 */
	void addRecurseProjects(IResource res){
		SynchronizeWizard wiz = (SynchronizeWizard)getWizard();
		boolean isIgnored = false;

		isIgnored = TeamPlugin.isIgnored(res);
		
		if(!isIgnored)
		{
			//if the resource is derived, exclude it from the list/syncing
			if (!res.isDerived())
			{
				wiz.refreshresources.add(res);
				TableItem fileItem = new TableItem(fileList, SWT.NONE);
				// The row shows the file-system location, not the workspace path.
				fileItem.setText(res.getLocation().toString());
				final Color rowClr = new Color(null,new RGB(50,90,90));
				fileItem.setForeground(rowClr);
				fileItem.addListener(SWT.Dispose, new Listener() {
					public void handleEvent(Event e) {
						rowClr.dispose();
					}
				});
			}
		}
		if (res.getType() == org.eclipse.core.resources.IResource.FOLDER
				|| res.getType() == org.eclipse.core.resources.IResource.PROJECT)
		{
			// children of folders and projects are not collected
			IResource[] res_set = null;
				if (res_set == null)
					return;
				if (res_set.length == 0)
					return;
				for (int i = 0; i < res_set.length; ++i)
				{
					addRecurseProjects(res_set[i]);
				}
		}
	}
	

	/**
	 * Returns true only when the task dialog closes with OK. It uses the connection given to the
	 * constructor.
	 */
	public boolean openSelectTask() {
		SelectTaskWizard wiz = new SelectTaskWizard(_connectionName);
		
		CMSWizardDialog dialog =
			new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz,"Select");
		if (dialog.open() == WizardDialog.OK) {
			return true;
		}

		return false;
	}
		
		private Group createGroup(
				Composite parent,
				String text)
				{
				Group group = new Group(parent, SWT.NONE);
				group.setText(text);
			    return group;
				}
	
}
