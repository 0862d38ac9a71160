/*
 * Cut puts the selected rows on the clipboard exactly as copy does, then detaches each source from
 * its parent on the server. File and folder rows are disassociated from their parent task, and
 * task rows under a problem are unrelated from that CR. Parents that changed are collected in
 * refreshList and afterwards refreshed in the task view, the change request view or both, as the
 * two flags decide. The clipboard write comes first, so it holds the selection even when a later
 * server call fails.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Define cut action.
 *  
 */
public class CMSChangeRequestCutAction extends Action implements ICMSChangeRequestAction {

	public void run(CMSChangeRequestAction action) {

		// refresh list
		ArrayList <CMSViewModel> refreshList = new ArrayList<CMSViewModel>();
		
		// refreshTaskView is set when a file or folder whose grandparent is not a problem is
		// detached. refreshCRView is set when that grandparent is a problem, or when a task is
		// unrelated from a CR.
		boolean refreshTaskView = false;
		boolean refreshCRView = false;
		
		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return;
		
		
		 CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		 TreeItem sellist[] = viewer.getTree().getSelection();
		
		 if( sellist == null || sellist.length < 1 ) 
			 return;			 
		
		 CMSViewModel models[] = new CMSViewModel[sellist.length];
		
		 for( int index = 0; index < sellist.length; ++index )
			 models[index] = (CMSViewModel)sellist[index].getData();

		 Clipboard clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
		 try {
			 clipboard.setContents(new Object[]{models},	new Transfer[]{ CMSViewModelTransfer.getInstance()});
		 } finally {
			 clipboard.dispose();
		 }
		 
		 // delete the source
			for (int i = 0; i < models.length; ++i) {
			 
				// A connection row ends the whole method. Later rows are not processed, and no
				// refresh runs for rows already detached.
				if( models[i].getType() == ICMSElement.CONNECTION)
					return ;
				else {
					CMSViewModel source = models[i];
					CMSViewModel parent = source.parent;
					String connectionName = source.getConnectionName();
					if (source.getType() == ICMSElement.FILE || source.getType() == ICMSElement.FOLDER) {
						// The parent's task number and the source's four-part name identify the
						// link that disAssociateTask removes.
						String oldTaskNum = source.parent.getTaskNumber();
						try {
							CMApi api = UIPlugin.getCCMObject(source.getConnectionName());
							String fpname = source.getFourPartName();						
				        	api.disAssociateTask(connectionName, oldTaskNum, fpname);						
				        	// The contains check keeps each parent in the list once, so each is
				        	// refreshed once.
				        	if (!refreshList.contains(parent))
				        		refreshList.add(parent);
						} catch (CmsException e) {
							UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(e.toString(), Message.ERROR);
							// On failure this row's flag update is skipped and the loop moves to
							// the next row.
							continue;
						} catch (BlankPasswordException e) {
							UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(e.toString(), Message.ERROR);
							continue;
						}
						// The grandparent's type decides which view needs refreshing for a
						// detached file or folder.
						if (source.parent.parent.getType() == ICMSElement.PROBLEM)
							refreshCRView = true;
						else
							refreshTaskView = true;
					}					
					// Only tasks whose direct parent is a problem row are unrelated. Tasks
					// anywhere else are left untouched by the cut.
					if (source.getType() == ICMSElement.TASK && source.parent.getType() == ICMSElement.PROBLEM) {							
						String oldCRID = source.parent.getCRNumber();
						String taskID = source.getTaskNumber();						
						int ind;
						// These defaults remain the instance when an ID has no delimiter after its
						// first character.
						String crInstance = "probtrac";
						String crNumber;
						String taskInstance= "probtrac";
						String taskNumber;
						String dcmDelim = "";
						try {
							CMApi api = UIPlugin.getCCMObject(connectionName);	
							dcmDelim = api.getDCMDelim(connectionName);
							// unrelate the previous task								
							ind = oldCRID.indexOf(dcmDelim);
							if (ind > 0) {
								crNumber = oldCRID.substring(ind+1);//ind+1 to strip off the delimiter
								crInstance = oldCRID.substring(0,ind);
								crInstance = crInstance.trim();
							}							
							else
								crNumber = oldCRID;
							
							ind = taskID.indexOf(dcmDelim);
							if (ind > 0) {
								taskInstance = taskID.substring(0,ind);
								taskInstance = taskInstance.trim();
								taskNumber = taskID.substring(ind+1);//ind+1 to strip off the delimiter
							}
							else
								taskNumber = taskID;	
							
							api.unRelateTaskAndCR(connectionName, taskNumber, taskInstance, crNumber, crInstance);
							if (!refreshList.contains(parent))
								refreshList.add(parent);
							refreshCRView = true;															
						}catch (CmsException e) {
							UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(e.toString(), Message.ERROR);
						} catch (BlankPasswordException e) {
							UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(e.toString(), Message.ERROR);
						}						
					}					
				}
			}
			// refresh any parents as appropriate
			if (refreshTaskView == true) {
				// Every collected parent is refreshed, including parents of unrelated tasks when
				// both flags are set.
				CMSTaskView tv = UIPlugin.getTaskViewInstance();
				if (tv != null) {
					for (int j = 0; j < refreshList.size(); ++j) {
						CMSViewModel currentModel = refreshList.get(j);							
						tv.refreshTask(currentModel);						
					}
				}
			}
		
			if (refreshCRView == true) {
				// Each collected parent is refreshed in the change request view, if an instance is
				// returned.
				CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
				if (cv != null) {
					for (int j = 0; j < refreshList.size(); ++j) {
						CMSViewModel currentModel = refreshList.get(j);
						cv.refreshElement(currentModel);
					}
				}
						
			}				
	}

	/**
	 * Uses the same checks as copy: null rows and dummy, query, connection and problem rows
	 * disable the action, and an empty selection returns true.
	 */
	public boolean isEnabled(CMSChangeRequestAction action) {
		
		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return false;;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return false;;
		
		
		 CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		 TreeItem sellist[] = viewer.getTree().getSelection();
		
		 CMSViewModel dataArray[] = new CMSViewModel[sellist.length];
		 for (int index = 0; index < sellist.length; ++index) {
			dataArray[index] = (CMSViewModel)sellist[index].getData();
		}
		for (int selIndex = 0; selIndex < dataArray.length; ++selIndex) {
			CMSViewModel mdl = dataArray[selIndex];
			if (mdl == null)
				return false;
			if (mdl.getType() == ICMSElement.DUMMY)
				return false;
			if (mdl.getType() == ICMSElement.CRQUERY)
				return false;
			if (mdl.getType() == ICMSElement.CONNECTION)
				return false;
			if (mdl.getType() == ICMSElement.PROBLEM)
				return false;
		}
	
		return true;

		 
	}

	/**
	 * An empty image name yields null, meaning no icon.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text) {
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}


}
