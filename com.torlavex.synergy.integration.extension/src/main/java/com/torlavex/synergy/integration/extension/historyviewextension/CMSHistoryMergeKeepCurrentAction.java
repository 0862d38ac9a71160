/*
 * Merges two selected versions of a file in the history view by writing the content of the version
 * marked current into its workspace file, with the other version recorded as its predecessor.
 * isEnabled decides from the table selection whether the action is offered. run repeats those
 * checks with error messages, makes sure a default task exists, asks for confirmation and then
 * calls merge. merge passes the predecessor to UIPlugin through static setters and turns on
 * successor-link creation only for the duration of the content write, clearing both afterwards.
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
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CMSHistoryMergeKeepCurrentAction implements ICMSHistoryAction{
	/**
	 * Result of forcing the default task: 0 means not yet obtained, -1 means forceDefTask threw
	 * CmsException, and any other value is what forceDefTask returned. It is a field so the
	 * Runnable given to syncExec can set it and the outer Runnable can read it afterwards.
	 */
	int _forcetask = 0;
	public CMSHistoryMergeKeepCurrentAction() {
	}
	
	public void run (final CMSHistoryAction action) 
	{
		// All checks, the dialog and the merge run inside showWhile, so the busy cursor stays up
		// until they finish; Display.getCurrent() is non-null only on the UI thread.
		BusyIndicator.showWhile(Display.getCurrent(),	new Runnable() 
			{
				public void run () 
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
					
					// A missing model means the view is stale, so the input is cleared and the
					// user is told to refresh instead of merging.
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
					// Exactly two rows are required, and any other count returns with no message;
					// isEnabled also returns false for these counts.
					if(item.length > 2)
					{
						return;
					}
					if(item.length < 2)
					{
						return;
					}
					CMSViewModel first = (CMSViewModel) item[0].getData();
					CMSViewModel second = (CMSViewModel) item[1].getData();
					
					String connectionname = first.getConnectionName();
					String secondconnectionname = second.getConnectionName();
					
					// Both rows must come from the same connection, because the merge writes one
					// row's content against the other's history.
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
						final String thisconnectionname = connectionname;
						// Reset on every run, so the loop below calls forceDefTask again instead
						// of reusing the previous run's result.
						_forcetask = 0;
						//force the default task
						Display.getDefault().syncExec(new Runnable()
						{
							public void run ()
							{
								//try until ok
								while(true)
								{
									// The loop keeps calling forceDefTask while _forcetask is 0
									// and breaks on the first non-zero result. For example, a
									// first call returning 0 and a second returning 5 gives two
									// calls and leaves 5. A CmsException sets -1 and leaves the
									// Runnable.
									if(_forcetask == 0)
									{
										try
										{
											_forcetask = UIPlugin.forceDefTask(thisconnectionname);
										}
										catch(CmsException e){
											UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
											UIPlugin.reportMessage(e.toString(), Message.ERROR);
											_forcetask = -1;
											return;
										}
										
									}
									else
									{
										break;
									}
								}
							}
						});
					// -1 can only come from the catch above, so this branch means no default task
					// could be forced.
					if(_forcetask == -1)
					{
						String str = "You must have a default task to perform this operation.";
						UIPlugin.reportMessage(str, Message.ERROR);
						UIPlugin.getDefault().addResourceChangeListener();
						return;
					}

					String version = "";
					IResource res = null;
					ICMSElement firstelem 	= first.getNodeElement();
					ICMSElement secondelem 	= second.getNodeElement();					
					String text = "Merge " + first.getFourPartName() + " and " + second.getFourPartName();

					UIPlugin.reportMessage(text, Message.INFORMATION);
					
					try
					{
						// The row whose element isCurrent supplies both the workspace resource and
						// the content that is kept. The first row is tested first, so if both rows
						// were current the first one would win.
						if(  ((CMSHistoryElement)firstelem).isCurrent() )
						{
							res = ((CMSHistoryElement)firstelem).getResource();	
							version = first.getVersion();
							String str = "Merge and Keep Current Version:\nYou are about to merge the selected objects. The content of current version "+version+" will become final content. Continue?";
							boolean b = MessageDialog.openQuestion(ExtensionPlugin.getDefault().getShell(), "Synergy", str);
							
							if(b)
							{
								// merge(res, current, predecessor): the first row's content goes
								// into res and the second row becomes its predecessor.
								merge(res,first,second);
							}
							else
								return;

						}
						else if( ((CMSHistoryElement)secondelem).isCurrent() )
						{
							res = ((CMSHistoryElement)secondelem).getResource();	
							version = second.getVersion();
							String str = "Merge and Keep Current Version:\nYou are about to merge the selected objects. The content of current version "+version+" will become final content. Continue?";
							boolean b = MessageDialog.openQuestion(ExtensionPlugin.getDefault().getShell(), "Synergy", str);
							if(b)
							{
								// The arguments are swapped because the second row is the current
								// one here.
								merge(res,second,first);							
							}
							else
								return;
						}	
						//Refresh newly get workspace object
						res.refreshLocal(IResource.DEPTH_ONE, null);
					}
					catch(CmsException e)
				    {
						// Reached when isCurrent fails; the error is reported and nothing is
						// refreshed.
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						return;
					}					
					catch(CoreException e)
			    	{
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						return;
					}
				}
			});
	}
	
	/**
	 * Casts res to IFile and writes current's contents into it while UIPlugin holds successor-link
	 * creation on and a CMSResource copy of predecessor's name, version, type and instance.
	 * Returns true after the write. If a CoreException, CmsException or BlankPasswordException is
	 * thrown, it is traced, logged and reported, and merge returns false.
	 */
	boolean merge(IResource res,CMSViewModel current,CMSViewModel predecessor)
	{
		IFile file = (IFile) res;
		try
		{
			CMSViewElement elem = current.getViewElement();
			// The flag and the predecessor are set before setContents so that they are already in
			// place when the content changes.
			UIPlugin.setCreateSuccessorLink(true);		
			CMSResource  tempres=new CMSResource();
			
			CMSViewElement secondelem = predecessor.getViewElement();

			tempres.name = secondelem.getName();
			tempres.version = secondelem.getVersion();
			tempres.type = secondelem.getTypeString();
			tempres.instance = secondelem.getInstance();

			UIPlugin.setTempPredeseccor(tempres);
			// force=true writes even if the local file is out of sync with the file system;
			// keepHistory=true keeps the old content in local history.
			file.setContents(elem.getContents(), true, true, null);//Update content
		}
		catch(CoreException ex)
		{
			UIPlugin.traceMessage("Cannot perform merge. "+ex.toString(),getClass().getName());
			UIPlugin.logMessage("Cannot perform merge. "+ex.toString(),getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Cannot perform merge. "+ex.toString(), Message.ERROR);
			return false;
		}
		catch(CmsException ex)
		{
			UIPlugin.traceMessage("Cannot perform merge. "+ex.toString(),getClass().getName());
			UIPlugin.logMessage("Cannot perform merge. "+ex.toString(),getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Cannot perform merge. "+ex.toString(), Message.ERROR);
			return false;
		}
		catch(BlankPasswordException ex)
		{
			UIPlugin.traceMessage("Cannot perform merge. "+ex.toString(),getClass().getName());
			UIPlugin.logMessage("Cannot perform merge. "+ex.toString(),getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Cannot perform merge. "+ex.toString(), Message.ERROR);
			return false;
		}
		finally
		{
			// Runs on success and on every failure, and also clears the temp current, so no static
			// UIPlugin state carries over to the next action.
			UIPlugin.setCreateSuccessorLink(false);
			UIPlugin.setTempPredeseccor(null);
			UIPlugin.setTempCurrent(null);
		}
		return true;
	}	
	
	/**
	 * Applies the same rules as run but only returns false instead of reporting: two rows, the
	 * same connection, the same type that is not dir, no row in a working state, and one row
	 * current. Here the element casts are guarded by instanceof.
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
		
		String typetobemerged = null;
		String secondtypetobemerged = null;

		//by type
		typetobemerged = first.getTypeString();
		secondtypetobemerged = second.getTypeString();
		if(typetobemerged.compareTo("dir") == 0 || secondtypetobemerged.compareTo("dir") == 0)
		{
			return false;
		}

		//by connection
		String connectionname = first.getConnectionName();
		String secondconnectionname = second.getConnectionName();
		if(connectionname.compareTo(secondconnectionname) != 0)
		{
			return false;			
		}
			
		//by type
		if(typetobemerged.compareTo(secondtypetobemerged) != 0)
		{
			return false;
		}
		
		ICMSElement firstelem = first.getNodeElement();
		if(firstelem instanceof CMSHistoryElement)
		{
			// A row whose status is a working state disables the action, even if it is current.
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
			// Returns true if either row is current, since run needs a current row to take the
			// resource from.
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
		// An empty image name returns null without asking the plugin for a descriptor.
		if (image.length()>0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}
    	
	/**
	 * The label and the tooltip are passed through unchanged.
	 */
	public String getLabel(String text) {
		return text;
	}
    	
	public String getToolTips(String text) {
		return text;
	}
    	
}
