/*
 * Opens a compare editor in which the user merges two selected versions of a file by hand. run
 * validates the selection in the same way as the keep-current action. It then uses a common
 * ancestor from the view model as the base, the non-current row as the remote side and the current
 * row's workspace resource as the local side. Before building a SyncInfo and opening the editor,
 * it stores both rows as CMSResource copies on UIPlugin and turns on successor-link creation. Each
 * error path after that state is first set clears it again, but once the editor opens the state is
 * left set.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSModelHelper;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.sync.CMSVariant;
import com.torlavex.synergy.integration.ui.sync.CMSVariantComparator;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.ui.synchronize.SyncInfoCompareInput;

public class CMSHistoryMergeManualAction implements ICMSHistoryAction{
	public CMSHistoryMergeManualAction() {
	}
	
	/**
	 * Unlike the keep-current action, this runs without a busy indicator or a default-task check,
	 * and it does not write any content itself.
	 */
	public void run (CMSHistoryAction action) 
	{
		CMSHistoryView myview = action.getHistoryView();	
		if(myview == null)
		{
			return ;
		}

		CMSHistoryViewer viewer = myview.getViewer();
		if (viewer == null)
		{
			return ;
		}
		
		CMSViewModel mdl = (CMSViewModel) viewer.getInput();
		if(mdl == null)
		{
			viewer.setInput(null);
			String str = "Cannot merge selected objects. Refresh History view and try again.";
			UIPlugin.reportMessage(str, Message.ERROR);		
			return;
		}				

		Table table = viewer.getTable();		
		TableItem[] item = table.getSelection();
		// Exactly two selected rows are required; other counts return silently.
		if(item.length > 2)
		{
			return;
		}
		if(item.length < 2)
		{
			return;
		}

		CMSViewModel ancestor = null;
		CMSViewModel first = (CMSViewModel) item[0].getData();
		CMSViewModel second = (CMSViewModel) item[1].getData();
		
		String connectionname = first.getConnectionName();
		String secondconnectionname = second.getConnectionName();
		if(connectionname.compareTo(secondconnectionname) != 0)
		{
			String str = "Selected rows have different Connections.";
			UIPlugin.reportMessage(str, Message.ERROR);
			return;
		}
		
		String typetobemerged = first.getTypeString();
		String secondtypetobemerged 	= second.getTypeString();

		if(typetobemerged.compareTo(secondtypetobemerged) != 0)
		{
			String str = "Selected rows have different types.";
			UIPlugin.reportMessage(str, Message.ERROR);
			return;
		}
		if(typetobemerged.compareTo("dir") == 0 || secondtypetobemerged.compareTo("dir") == 0)
		{
			UIPlugin.reportMessage("Cannot merge directories", Message.WARNING);
			return;
		}

		UIPlugin.reportMessage(("Merge " + first.getFourPartName() + " and " + second.getFourPartName()), Message.INFORMATION);
		CMSModelHelper helper = new CMSModelHelper();
		// Searches the model's children list for an ancestor common to both rows. If none is
		// found, base stays null and the SyncInfo is built without a base.
		ancestor = helper.getCommonAncestor(first,second,mdl.getChildrenList());
		CMSVariant base = null;
		CMSVariant remote = null;
		
		if(ancestor != null)
			base = new CMSVariant(ancestor);
		
		IResource res = null;
		ICMSElement firstelem 	= first.getNodeElement();
		ICMSElement secondelem 	= second.getNodeElement();		
		try
		{
			// The current row's file is the local side and the other row becomes the remote
			// variant.
			if(  ((CMSHistoryElement)firstelem).isCurrent() )
			{
				if(second!=null)
					remote = new CMSVariant(second);
				res = ((CMSHistoryElement)firstelem).getResource();	
				
				// Both rows are copied, status included, into the temp current and temp
				// predecessor, whereas the keep-current merge stores only the predecessor.
				CMSResource  tempcurrent = new CMSResource();
				tempcurrent.name = first.getName();
				tempcurrent.version = first.getVersion();
				tempcurrent.instance = first.getInstance();
				tempcurrent.type = first.getTypeString();
				tempcurrent.status = first.getStatus();
				
				CMSResource  temppred = new CMSResource();
				temppred.name = second.getName();
				temppred.version = second.getVersion();
				temppred.instance = second.getInstance();
				temppred.type = second.getTypeString();
				temppred.status = second.getStatus();

				UIPlugin.setTempCurrent(tempcurrent);
				UIPlugin.setTempPredeseccor(temppred);
			}
			else if( ((CMSHistoryElement)secondelem).isCurrent() )
			{
				if(first!=null)
					remote = new CMSVariant(first);
				res = ((CMSHistoryElement)secondelem).getResource();	
				
				CMSResource  tempcurrent = new CMSResource();
				tempcurrent.name = second.getName();
				tempcurrent.version = second.getVersion();
				tempcurrent.instance = second.getInstance();
				tempcurrent.type = second.getTypeString();
				tempcurrent.status = second.getStatus();
				
				CMSResource  temppred = new CMSResource();
				temppred.name = first.getName();
				temppred.version = first.getVersion();
				temppred.instance = first.getInstance();
				temppred.type = first.getTypeString();
				temppred.status = first.getStatus();

				UIPlugin.setTempCurrent(tempcurrent);
				UIPlugin.setTempPredeseccor(temppred);
			}
		}
		catch(CmsException e)
	    {
			// isCurrent failed, so the state set so far is cleared before returning.
			UIPlugin.reportMessage(e.toString(), Message.ERROR);

			UIPlugin.setCreateSuccessorLink(false);
			UIPlugin.setTempCurrent(null);
			UIPlugin.setTempPredeseccor(null);
			return;
		}					
		// res stays null when neither row is current, since neither branch above assigned it.
		if(res == null)
		{	
			UIPlugin.reportMessage(("Cannot compare. Null local resourcxe" ), Message.WARNING);
			UIPlugin.setCreateSuccessorLink(false);
			UIPlugin.setTempCurrent(null);
			UIPlugin.setTempPredeseccor(null);
			return;
		}

		// Successor-link creation is turned on only after the local resource is known, just before
		// the comparison is built.
		UIPlugin.setCreateSuccessorLink(true);		
		// The user's three-way-compare preference decides how the comparator treats the base.
		boolean threeway = UIPlugin.preferencenew.USETHREEWAYCOMPARE;
		CMSVariantComparator compareAdapter = new CMSVariantComparator(
			threeway);
			
		// SyncInfo(local, base, remote, comparator); init computes the sync kind from these and
		// may throw TeamException.
		SyncInfo sync = new SyncInfo(res, base, remote, compareAdapter) ;
		try
		{
			sync.init();
		}
		catch(TeamException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			UIPlugin.setCreateSuccessorLink(false);
			UIPlugin.setTempCurrent(null);
			UIPlugin.setTempPredeseccor(null);
			return;
		}

		// The editor title always uses the first row's name, whichever row is current, and the
		// editor opens on the active page.
		SyncInfoCompareInput sci = new SyncInfoCompareInput(
			first.getName(), sync);
		CompareUI.openCompareEditorOnPage(sci, ExtensionPlugin.getActivePage());	
	}
	/**
	 * Applies the same rules as run silently. As in run, a missing model also resets the viewer
	 * input.
	 */
	public boolean isEnabled (CMSHistoryAction action) 
	{		
		CMSHistoryView myview = action.getHistoryView();	
		if(myview == null)
		{
			return false;
		}
	
		CMSHistoryViewer viewer = myview.getViewer();
		if (viewer == null)
		{
			return false;
		}
		
		CMSViewModel mdl = (CMSViewModel) viewer.getInput();
		if(mdl == null)
		{
			viewer.setInput(null);
			return false;
		}

		Table table = viewer.getTable();		
		TableItem[] item = table.getSelection();
		if(item.length > 2)
		{
			return false;
		}
		if(item.length < 2)
		{
			return false;
		}

		CMSViewModel first = (CMSViewModel) item[0].getData();
		CMSViewModel second = (CMSViewModel) item[1].getData();
		String connectionname = first.getConnectionName();
		String secondconnectionname = second.getConnectionName();
		if(connectionname.compareTo(secondconnectionname) != 0)
		{
			return false;			
		}
			
		String typetobemerged = null;
		String secondtypetobemerged = null;

		typetobemerged = first.getTypeString();
		secondtypetobemerged = second.getTypeString();
		if(typetobemerged.compareTo(secondtypetobemerged) != 0)
		{
			return false;
		}
		if(typetobemerged.compareTo("dir") == 0 || secondtypetobemerged.compareTo("dir") == 0)
		{
			return false;
		}
		
		ICMSElement firstelem = first.getNodeElement();
		if(firstelem instanceof CMSHistoryElement)
		{
			// Rows in a working state cannot be merged manually either.
			if(((CMSHistoryElement)firstelem).isWorkingState(firstelem.getStatus()))
			{
				return false;
			}
		}
		ICMSElement secondelem = second.getNodeElement();
		if(secondelem instanceof CMSHistoryElement)
		{
			if(((CMSHistoryElement)secondelem).isWorkingState(secondelem.getStatus()))
			{
				return false;
			}
		}
		try
		{
			// Returns true if either row is current, since run needs that row to get the local
			// resource.
			if(firstelem instanceof CMSHistoryElement && ((CMSHistoryElement)firstelem).isCurrent() )
			{
				return true;
			}
			else if(secondelem instanceof CMSHistoryElement && ((CMSHistoryElement)secondelem).isCurrent() )
			{
				return true;
			}
			return false;
		}
		catch(CmsException e)
	    {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}					
	}
	public ImageDescriptor getImageDescriptor(String image) 
	{
		// An empty image name yields null.
		if (image.length()>0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}
    	
	/**
	 * The label and the tooltip are returned unchanged.
	 */
	public String getLabel(String text) {
		return text;
	}
    	
	public String getToolTips(String text) {
		return text;
	}
    	
}
