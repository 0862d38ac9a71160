/*
 * Shows the version history of one workspace resource, or a supplied list of resources, as a table
 * inside a message dialog, and acts on the chosen row. createCustomArea builds the table and its
 * columns, then setData either asks the server connection for the resource's history or takes the
 * supplied list, and createRows turns each entry into a row, filtered by predecessorlist. Button 0
 * checks the selection and then either records it (compare mode) or switches the project to that
 * version before closing. Button 2 cancels, and any other button selects the row of the
 * recommended version. predecessorlist must be set before the dialog area is created, and compare
 * before OK is pressed.
 */
package com.torlavex.synergy.integration.ui.wizards;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class UseVersionDialog extends MessageDialog {
	
	/**
	 * Raw entries behind the rows: either history fetched from the server or the supplied resource
	 * list; each element is a CMSHistoryResource or a CMSResource, which createRows wraps.
	 */
	List _list = new ArrayList();
	/**
	 * Elements in the same order as the table rows, so a table selection index picks the matching
	 * element here; entries skipped by the filter or by a failed conversion appear in neither.
	 */
	ArrayList<CMSHistoryElement> displayedVersions = new ArrayList<CMSHistoryElement>();
	/**
	 * Set by useSelectedVersion only in compare mode; stays null otherwise or when the dialog is
	 * cancelled.
	 */
	public CMSHistoryElement selectedresource = null;
	
	/**
	 * Set only by the first two constructors; the list-based constructors leave it null.
	 */
	IResource _res;
	private Table table = null;
	TableLayout layout = null;
	/**
	 * CMSResource entries used as a filter in createRows: an entry is shown only if its name,
	 * version, type and instance match one of them, and an empty list shows every entry.
	 */
	public ArrayList predecessorlist =new ArrayList();
	/**
	 * When true, OK only records the selected element in selectedresource instead of switching the
	 * project to it.
	 */
	public boolean compare = false;
	/**
	 * When non-empty, setData uses this list as the rows instead of querying the server.
	 */
	public ArrayList _cmsResourceList = new ArrayList();
	
	// Column headers and layouts
	private String[] columnHeaders = { "", "Version", "Status", "Owner", "Task", "Release" };
	
	/**
	 * Matches columnHeaders by index; weights 50 and 4 times 75 give the Version column 50 of 350,
	 * one seventh of the spare width, and entry 0 is rebuilt in createColumns.
	 */
	private ColumnLayoutData[] columnLayouts = {
		new ColumnPixelData(19, false),
		new ColumnWeightData(50),
		new ColumnWeightData(75),
		new ColumnWeightData(75),
		new ColumnWeightData(75),
		new ColumnWeightData(75) };
	
	public UseVersionDialog(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, IResource res) 
	{
		// Delegates with showOption set to true.
		this(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, 
				defaultIndex, true, res);		
	}
	public UseVersionDialog(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, 
			boolean showOption, IResource res) 
	{
		// showOption is accepted but not stored; only res is kept.
		super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		_res = res;
	}
	
	public UseVersionDialog(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, ArrayList cmsresourcelist) 
	{
		// Builds a dialog that shows the given list rather than fetched history.
		this(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, 
				defaultIndex, true,cmsresourcelist);		
	}
	
	public UseVersionDialog(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, 
			boolean showOption, ArrayList cmsresourcelist) 
	{
		super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		_cmsResourceList = cmsresourcelist;				
	}
	
	
	/**
	 * Lays the table out at a fixed 575 by 125 pixels against the left edge; the columns are
	 * created before setData because the rows set text in columns 1 to 5.
	 */
	protected Control createCustomArea(Composite composite) 
	{		
		// Create the new controls in a specific top-down form
		FormLayout myLayout = new FormLayout();
		myLayout.marginWidth = 1;
		myLayout.marginHeight = 1;
		composite.setLayout(myLayout);

		// Create the version table
		createTable(composite);
		if(table == null)
			return null;
		
		createColumns();		
		
		FormData tasktextFD = new FormData();		
		tasktextFD.left = new FormAttachment( 0, 1 );
		tasktextFD.width = 575;
		tasktextFD.height = 125;
		table.setLayoutData(tasktextFD);
		
		setData();

		return table;
	}
	
	void createTable(Composite parent)
	{		
		// Single selection with full-row highlight, so one selection index identifies one version
		// row.
		table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
	}
	
	private void createColumns()
	{		
		layout = new TableLayout();
		table.setLayout(layout);		
		table.setHeaderVisible(true);
		for (int i = 0; i < columnHeaders.length; i++)
		{
			TableColumn tc = new TableColumn(table, SWT.NONE, i);
			if(i==0)
			{
			   tc.setResizable(false);
			   tc.setAlignment(SWT.CENTER);
			   tc.setText(columnHeaders[i]);			  
			   // Packing sizes the blank icon column to its header; Math.max keeps at least 19
			   // pixels, so a packed width of 8 still gives 19.
			   tc.pack();
			   columnLayouts[i] = new ColumnPixelData(Math.max(19, tc.getWidth()), false); 
			   layout.addColumnData(columnLayouts[i]);
			}
			else
			{
			  tc.setText(columnHeaders[i]);
			  layout.addColumnData(columnLayouts[i]);
			  tc.setResizable(true);
			}
		}		
	}
	
	
	private void setData()
	{   
		// Resets both lists before refilling them.
		_list.clear();
		displayedVersions.clear();
		
		CMSResource cmsresource = null;
		String file = null;		

		// With neither a resource nor a list, the table stays empty.
		if(_res == null && _cmsResourceList.isEmpty())
			return;

		// The server is queried only when no list was supplied; a non-empty list takes precedence.
		if (_cmsResourceList.isEmpty()) {
			IPath path = _res.getLocation();
			// A resource without a local location gets no rows.
			if(path == null)
				return;			

			file = path.toString();

			try {
				// The project details supply the connection name used to look up the server API.
				cmsresource = TeamPlugin.getProjectDetails(_res.getProject());
			} catch (CmsException e) {
				UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
				return;
			}

			String connectionName = cmsresource.connectionName;
			CMApi api = null;

			try {
				api =  UIPlugin.getCCMObject(connectionName);

			} catch (CmsException e) {
				UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);    	
				UIPlugin.reportMessage(e.toString() , Message.ERROR);   
				return;
			}

			try {
				_list = api.getHistoryInfo(connectionName, file,_res);
			} catch (CmsException e) {
				UIPlugin.traceMessage("Error getting object history for " + file + ". "  + e.toString(),this.getClass().getName());
				UIPlugin.logMessage("Error getting object history for " + file + ". "  + e.toString(),this.getClass().getName(),Message.ERROR);
				UIPlugin.reportMessage("Error getting object history for " + file + ". "  + e.toString(),Message.ERROR);			
				return;
			} catch (BlankPasswordException e) {
				UIPlugin.traceMessage("Error getting object history for " + file + ". "  + e.toString(),this.getClass().getName());
				UIPlugin.logMessage("Error getting object history for " + file + ". "  + e.toString(),this.getClass().getName(),Message.ERROR);
				UIPlugin.reportMessage("Error getting object history for " + file + ". "  + e.toString(),Message.ERROR);	
				return;
			}


			// An empty history leaves the table empty.
			int len = _list.size();		
			if(len < 1) {			
				return;
			} 
		}else
		{
			// _list now refers to the same list object as _cmsResourceList.
			_list= _cmsResourceList;
		}
		
		
		createRows();
	}
	
	private void createRows()
	{
		int len = _list.size();
		TableItem item;
		CMSHistoryElement element;
		boolean alt = true;
	
		for (int i = 0; i<len; i++)
		{
			CMSHistoryResource historyresource = null;
			try
			{
				// A plain CMSResource fails this cast and is wrapped in the catch; any other entry
				// type would also fail the second cast there.
				historyresource = (CMSHistoryResource) _list.get(i);
			}
			catch(ClassCastException e)
			{												
				historyresource = new CMSHistoryResource((CMSResource)_list.get(i));								
			}
			element = null;
			
			try
			{
				element = new CMSHistoryElement(historyresource);				
			}
			catch(CmsException e)
			{
			   // Entries that can't become a history element get no row and no place in
			   // displayedVersions.
			   continue;	
			}	
			
			// Only show versions that appear in the predecessor list (or all, if that list is empty)
			String key = element.getName() + ":" + element.getVersion() + ":" + element.getTypeString() + ":" + element.getInstance();
			String predecessorkey="";
			CMSResource resource=null;
			// Starts true, so an empty predecessorlist shows every entry; otherwise each mismatch
			// sets it false and only a match, which breaks the loop, leaves it true.
			boolean continueloop= true;
			for(int k = 0; k < predecessorlist.size(); k++ )
			{
				predecessorkey="";
				resource = (CMSResource)predecessorlist.get(k);			    
				predecessorkey = resource.name + ":" + resource.version + ":" + resource.type + ":" + resource.instance;
				
				if(key.compareTo(predecessorkey)==0)
				{
					continueloop= true;
					break;	
				}
				else
				{  
					continueloop =  false;
				}
			}
			
			if(continueloop)
			{    
				displayedVersions.add(element);
				item = new TableItem(table, SWT.CENTER);
				item.setText(0,"");		
				item.setImage(0,element.getImage());
				item.setText(1,element.getVersion());
				item.setText(2,element.getStatus());
				item.setText(3,element.getOwner());
				item.setText(4,element.getAssociatedTasks());
				item.setText(5,element.getRelease());
				item.setData(element);			

				// Shades every other displayed row, starting with the first; each shaded item gets
				// its own Color, freed by the dispose listener when the item goes away.
				if(alt)
				{
					final Color bg = new Color(null, new RGB(225,255,255));
					item.setBackground(bg);
					item.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) { bg.dispose(); }
					});
					alt = false;
				}
				else
					alt = true;
			}
		}
	}

	public void buttonPressed(int buttonId)
	{		    
		// Button ids are the indices of the labels given to the constructor: 0 confirms, 2 cancels
		// and any other index selects the recommended version.
		if(buttonId == 0)
		{
			int i = table.getSelectionIndex();
			// Without a selection the dialog stays open.
			if(i < 0)
			{
				MessageDialog.openInformation(UIPlugin.getDefault().getShell(), "Synergy", "No version is selected. Please select a version and try again.");
				return;	
			}
			
			try
			{
				// A false result or an exception keeps the dialog open so another version can be
				// chosen.
				if(!useSelectedVersion(i)) return;
			}
			catch(CmsException e)
			{
				UIPlugin.reportMessage(e.toString() , Message.ERROR); 
				return;
			}
			
			okPressed();	
		}
		else if(buttonId == 2)
		{
			cancelPressed();	
		}
		else
		{
			selectRecommended();	
		}		
		
	}
	
	private void selectRecommended()
	{
		String location = _res.getLocation().toString();
		CMSResource cmsresource = null;
		
		try 
		{ 
			cmsresource = TeamPlugin.getResourceDetails(_res);
		}catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);   
			UIPlugin.reportMessage(e.toString() , Message.ERROR);	
			return;
		}
		
		String connectionName = cmsresource.connectionName;
		
		// The location's separators are changed to the platform's before the path is sent to the
		// server.
		String fileseparator = System.getProperty("file.separator");
		if(fileseparator.compareTo("\\")==0)
			location = location.replace('/', '\\');
		else if(fileseparator.compareTo("/")==0)
			location = location.replace('\\', '/');
		
		CMApi api = null;
		
		try
		{
			api =  UIPlugin.getCCMObject(connectionName);
			
		}catch(CmsException e)
		{
			 UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);   
			 UIPlugin.reportMessage(e.toString() , Message.ERROR);	   
			 return;
		}
		try 
		{
			// location is reused to hold the returned version string, which is then matched
			// against the Version column.
			location = api.getRecommendedVersion(connectionName,location);
		}catch(CmsException e)
		{
			UIPlugin.traceMessage("Cannot get recommended version of " + location + ". "  + e.toString(),this.getClass().getName());
			UIPlugin.logMessage("Cannot get  recommended version of " + location + ". "  + e.toString(),this.getClass().getName(),Message.WARNING);
			UIPlugin.reportMessage("Cannot get recommended version of " + location,Message.WARNING);
			UIPlugin.reportMessage(e.toString() , Message.WARNING);			
			return;		
		}
		catch(BlankPasswordException e)
		{ 
			UIPlugin.traceMessage("Cannot get recommended version of " + location + ". "  + e.toString(),this.getClass().getName());
			UIPlugin.logMessage("Cannot get recommended version of " + location + ". "  + e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage("Cannot get recommended version of " + location,Message.WARNING);
			UIPlugin.reportMessage(e.toString() , Message.WARNING);	
			return;
		}
		
		int count = table.getItemCount();
		TableItem ti = null;
		String ver = null;
		for(int i = 0; i < count; i++)
		{
			ti = table.getItem(i);
			ver  = ti.getText(1);
			// Exact text match; if no row matches, the selection is left unchanged.
			if(location.compareTo(ver)==0)
			{
				table.select(i);
				table.forceFocus();
				return;	
			}
		}	
	}
	
	private boolean useSelectedVersion(int index) throws CmsException
	{		
		// The index maps into displayedVersions because the rows and that list are filled in the
		// same order; no server call is made.
		if(compare)
		{			
			selectedresource = displayedVersions.get(index);
			
			return true;
		}
			
		// A list of one entry closes the dialog without contacting the server.
		if(_list.size()==1)
			return true;
		
		TableItem item = table.getItem(index);
		if(item == null)
			return true;
		
		String ver = item.getText(1);
		CMSResource cmsresource = null;
		
		try 
		{ 
			cmsresource = TeamPlugin.getResourceDetails(_res);
		}catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);   
			UIPlugin.reportMessage(e.toString() , Message.ERROR);
			throw e;  
		}
		
		String connectionName = cmsresource.connectionName;
		CMApi api = null;

		try
		{
			api =  UIPlugin.getCCMObject(connectionName);

		}catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);   
			UIPlugin.reportMessage(e.toString() , Message.ERROR);	
			throw e;
		}
		
		// The path is passed in platform-native form to useVersion.
		String text = _res.getLocation().toOSString();
		
		CMSHistoryElement element = (CMSHistoryElement)item.getData();
		// A missing element resource or location closes the dialog without switching; a file name
		// that differs from the element name keeps the dialog open with a message.
		if(element != null)
		{  
			IResource res = element.getResource();
			if(res == null)
				return true;			
			
			IPath elementPath  = res.getLocation();
			if(elementPath == null)
			   return true;
			
			IPath path = res.getLocation();
			String name = path.lastSegment();
			if(name.compareTo(element.getName())!= 0)
			{				
				UIPlugin.showMessage("Cannot use the selected version in your project. Please select a different version and try again.",Message.INFORMATION);			
				return false;
			}
		}
		
		try
		{
			api.useVersion(connectionName,text,ver);

		}catch(CmsException e)
		{
			String errText = e.toString();
			
			// The error containing this text falls through to the success message; any other error
			// is shown and still closes the dialog.
			int idx = errText.indexOf("Object version is already a member of the project");		

			if(idx < 0)
			{
				UIPlugin.reportMessage(errText,Message.INFORMATION);
				return true;
			}
		}
		catch(BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot use version " + ver + ". "  + e.toString(),this.getClass().getName());
			UIPlugin.logMessage("Cannot use version " + ver + ". "  + e.toString(),this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage("Cannot use version " + ver + ". "  + e.toString(),Message.ERROR);
			// Unlike most failures, a blank password keeps the dialog open.
			return false;
		}
		
		UIPlugin.reportMessage("version " + ver + " is used of " + text  , Message.INFORMATION);
		
		return true;	
	}	
}
