/*
 * Acts as the drag source for a tree viewer of CMSViewModel nodes. dragStart captures the selected
 * tree items. dragSetData turns them into a CMSViewModel array, tags children of tasks with the
 * task number, and gathers their distinct parents. dragFinished, after a move, detaches each file
 * or folder from its old task unless that task is completed, and unrelates a task from its change
 * request. It then refreshes the gathered parents in the task and change request views. The calls
 * depend on that order, because dataArray and refreshList are filled by dragSetData, read by
 * dragFinished, and refreshList is cleared at the end.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.widgets.TreeItem;

public class CMSViewModelDragListener implements DragSourceListener {

	TreeViewer _viewer;

	/**
	 * Set by dragSetData and read by dragFinished, so it links the two phases of one drag.
	 */
	CMSViewModel[] dataArray;

	/**
	 * The selection taken at drag start, used later when the data is requested.
	 */
	TreeItem[] sellist;

	public CMSViewModelDragListener(TreeViewer viewer) {
		super();
		_viewer = viewer;

	}

	/**
	 * Distinct parent nodes of dragged items, refreshed and then emptied in dragFinished.
	 */
	ArrayList<CMSViewModel> refreshList = new ArrayList<CMSViewModel>();

	public void dragStart(DragSourceEvent event) {

		sellist = _viewer.getTree().getSelection();

	}

	public void dragSetData(DragSourceEvent event) {

		// Converts the selection to the transferred type.
		if (CMSViewModelTransfer.getInstance().isSupportedType(event.dataType)) {
			// An empty selection returns before event.data is set, leaving an empty array for
			// dragFinished.
			dataArray =  new CMSViewModel[sellist.length];
			if (dataArray == null || sellist.length < 1) {
				return ;
			}

			
			for (int n = 0; n < sellist.length; n++) {
				dataArray[n] = (CMSViewModel) sellist[n]
						.getData();
				// Items without a parent or parent node element are neither tagged nor queued for
				// refresh.
				CMSViewModel parent = dataArray[n].parent;
				if (parent == null || parent.getNodeElement() == null)
					continue;
				if (parent.getType() == ICMSElement.TASK) {
					// The dragged element takes the number of the task it sits under.
					dataArray[n].getViewElement().setAssociatedTaskString(parent.getTaskNumber());
				}
				// contains prevents a parent from being queued twice when several of its children
				// are dragged.
				if (!refreshList.contains(parent)) {
					refreshList.add(parent);
				}
			}
			
			event.data = dataArray;
			
		}

	}

	/**
	 * We check here if the domain object was moved or copied Based on the
	 * event.detail (DND.DROP_MOVE, DND.DROP_COPY) we process our changes
	 * 
	 */
	public void dragFinished(DragSourceEvent event) {
		boolean refreshTaskView = false;
		boolean refreshCRView = false;
		// Only a move changes associations on the server; a copy just refreshes below.
		if (event.detail == DND.DROP_MOVE) {
			for (int i = 0; i < dataArray.length; i++) {
				CMSViewModel source = dataArray[i];
				String connectionName = source.getConnectionName();
				if (source.getType() == ICMSElement.FILE ||  source.getType() == ICMSElement.FOLDER) {
					String oldTaskNum = source.parent.getTaskNumber();
					ArrayList<String> attrList =  new ArrayList<String>();
					attrList.add("status");
					String dcmdelim = "";
					String formatter = "@#@$@*@&";
					String queryString = "";
					String taskID = "";	
					String dbId = "";
					String taskNumber = "";
					try {
						CMApi api = UIPlugin.getCCMObject(source
								.getConnectionName());
						dcmdelim = api.getDCMDelim(source
								.getConnectionName());

						String fpname = source.getFourPartName();
						// Text before the first ":" is the task id. If the DCM delimiter appears
						// after position 0, the id splits into database and task number. For
						// example, with delimiter "#", "db1#42: Fix crash" queries
						// task_number='42' and created_in='db1', while "42: Fix" queries
						// task_number='42' alone.
						String selTask = source.parent.getTaskDisplayName();
						selTask = selTask.trim();
						int ind =  selTask.indexOf(":");
						taskID = selTask.substring(0,ind);
						int delimIndex = taskID.indexOf(dcmdelim);
						if(delimIndex > 0){
							 dbId = taskID.substring(0, delimIndex);
							 taskNumber = taskID.substring(delimIndex+1,taskID.length());
							 
							 queryString = "task_number='"+taskNumber+"'";
							 queryString = queryString+" and created_in='"+dbId+"'";
						}
						else{
							 queryString = "task_number='"+taskID+"'";							
						}
						
						String[] taskAttrs = api.taskQuery(connectionName, queryString, attrList,formatter, "\n");
						if(taskAttrs != null && taskAttrs.length>0){
							// Only the first returned line is compared with "completed".
							if(taskAttrs[0].compareTo("completed")==0){
								// An item whose old task is completed is skipped. The remaining
								// items are still processed.
								continue;
							}
						}
						
						// The association removed is with the parent's task, which is the task the
						// item was dragged from.
						api.disAssociateTask(connectionName, oldTaskNum, fpname);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass()
								.getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						// After a failure this item is skipped, so it sets neither refresh flag.
						continue;
					} catch (BlankPasswordException e) {
						UIPlugin.logMessage(e.toString(), this.getClass()
								.getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						continue;
					}

					// A grandparent of type PROBLEM means the task is shown under a change
					// request, so that view needs refreshing rather than the task view.
					if (source.parent.parent.getType() == ICMSElement.PROBLEM) {
						refreshCRView = true;
					} else {
						refreshTaskView = true;
					}
						
				}
				if (source.getType() == ICMSElement.TASK && source.parent.getType() == ICMSElement.PROBLEM) {
					String oldCRID = source.parent.getCRNumber();
					String taskID = source.getTaskNumber();
					// "probtrac" is the instance used when an id contains no delimiter.
					String crinstance = "probtrac";
					String dcmDelim = "";
					String crNumber;
					String taskInstance ="probtrac";String taskNumber;
					try {
						CMApi api = UIPlugin.getCCMObject(connectionName);						
						dcmDelim = api.getDCMDelim(connectionName);
						// For example, with delimiter "#", "db1#17" gives instance "db1" and
						// number "17"; an id without the delimiter is used whole, with the default
						// instance.
						int crInd = oldCRID.indexOf(dcmDelim);
						if(crInd > 0){
							 crNumber = oldCRID.substring(crInd+1);
							 crinstance = oldCRID.substring(0,crInd);crinstance = crinstance.trim();
						}
						else{
							 crNumber = oldCRID;
						}
						
						int taskInd = taskID.indexOf(dcmDelim);
						if(taskInd > 0){
							 taskInstance = taskID.substring(0,taskInd);taskInstance = taskInstance.trim();
							 taskNumber = taskID.substring(taskInd+1);
						}
						else{
							 taskNumber = taskID;
						}
						
						api.unRelateTaskAndCR(connectionName, taskNumber, taskInstance, crNumber, crinstance);
						refreshCRView = true;
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass()
								.getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
					} catch (BlankPasswordException e) {
						UIPlugin.logMessage(e.toString(), this.getClass()
								.getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
					}

				}
			}
		}

		// A copy sets both flags, so both views refresh the gathered parents.
		if (event.detail == DND.DROP_COPY) {
			refreshCRView = true;
			refreshTaskView = true;
		}
		if (refreshTaskView) {
			CMSTaskView tv = UIPlugin.getTaskViewInstance();
			if (tv != null) {
				// The refresh covers the parent nodes the items were dragged from, not the items
				// themselves.
				for (int i = 0; i < refreshList.size(); i++)
					tv.refreshTask(refreshList.get(i));
			}
		}

		if (refreshCRView) {
			CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
			if (cv != null) {
				for (int i = 0; i < refreshList.size(); i++) {
					CMSViewModel currentModel = refreshList.get(i);
					cv.refreshElement(currentModel);
				}
			}
		}
		// Emptied so that the next drag gathers only its own parents.
		refreshList.clear();
	}


}
