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
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Handles drops of CMSViewModel arrays on a tree. Each dropped model is either associated with the
 * target's task or related to the target's CR, and views are refreshed once after the loop.
 */
public class CMSViewModelDropAdapter extends ViewerDropAdapter {

	public CMSViewModelDropAdapter(TreeViewer viewer) {
		super(viewer);
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object,
	 *      int, org.eclipse.swt.dnd.TransferData)
	 */
	public boolean validateDrop(Object target, int op, TransferData type) {
		// Only the transfer type is checked here; all rules about source and target nodes are
		// applied in performDrop.
		return CMSViewModelTransfer.getInstance().isSupportedType(type);
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.Object)
	 */
	public boolean performDrop(Object data) {
		boolean refreshTaskView = false;
		boolean refreshCRView = false;

		// A drop on empty space has no current target, so the viewer input becomes the target.
		CMSViewModel target = (CMSViewModel) getCurrentTarget();

		if (target == null)
			target = (CMSViewModel) this.getViewer().getInput();

		CMSViewModel[] toDrop = (CMSViewModel[]) data;

		if (toDrop == null) {
			return false;
		}
		CMSViewModel myTarget = null;
		if (target.getNodeElement() != null)
			myTarget = target;
		else {
			return false;
		}

		// Any rejected element ends the whole drop with false, but elements handled before it keep
		// their changes in Synergy.
		for (int i = 0; i < toDrop.length; i++) {
			if (toDrop[i] == null) {
				return false;
			}
			//cannot have a node being a child of itself
			if (toDrop[i].equals(myTarget))
				return false;

			if (myTarget.getType() == ICMSElement.CONNECTION)
				return false;

			if ((myTarget.getType() == ICMSElement.TASK) && (toDrop[i].getType() == ICMSElement.TASK))
				return false;

			if ((myTarget.getType() == ICMSElement.TASKQUERY) || (toDrop[i].getType() == ICMSElement.TASKQUERY))
				return false;

			//these types cannot be dropped at all
			if ((toDrop[i].getType() == ICMSElement.CONNECTION) || (toDrop[i].getType() == ICMSElement.PROBLEM))
				return false;

			//cannot drop objects from one connection (db) to another
			if (myTarget.getConnectionName().compareTo(toDrop[i].getConnectionName()) != 0) {
				UIPlugin.reportMessage("Cannot copy or move objects between different connections.", Message.ERROR); //$NON-NLS-1$
				return false;
			}

			if (toDrop[i].getType() == ICMSElement.FILE || toDrop[i].getType() == ICMSElement.FOLDER) {
				if (myTarget.getType() == ICMSElement.TASK) {
					//dropped directly on the task
				} else if ((myTarget.getType() != ICMSElement.FILE) && (myTarget.getType() != ICMSElement.FOLDER))
					return false;
				else {
					// Dropping on a sibling of type 210 or 190 targets that sibling's parent
					// instead. myTarget stays reassigned for later elements and for the refreshes
					// after the loop.
					myTarget = myTarget.parent;
				}

				//make sure a folder isn't trying to be dropped on the NONE folder
				if (myTarget.getLabel().compareTo("NONE") == 0) //$NON-NLS-1$
					return false;

				// A matching task number means the object already sits under this task.
				if (toDrop[i].parent.getTaskNumber().compareTo(myTarget.getTaskNumber()) == 0)
					return false;

				//associate a task with in the folder
				//get the conn
				String connectionName = toDrop[i].getConnectionName();
				if (connectionName == null)
					return false;

				String taskNum = myTarget.getTaskNumber();
				if (taskNum == null)
					return false;

				String currentTaskNum = toDrop[i].getAssociatedTasks();
				if (currentTaskNum == null) {
					//object not associated with a task
					return false;
				} else if (currentTaskNum.equals(taskNum)) //object associated
				{
					return false; //already associated with that task
				}

				ArrayList<String> attrList = new ArrayList<String>();
				attrList.add("status"); //$NON-NLS-1$

				String dcmdelim = "";
				String formatter = "@#@$@*@&";
				String queryString = "";
				String taskNumber = "";
				String taskID = "";
				String dbId = "";
				try {
					CMApi api = UIPlugin.getCCMObject(connectionName);
					dcmdelim = api.getDCMDelim(connectionName);

					//format the taskNumber to get the dcmdb and tasknumber
					String selTask = myTarget.getTaskDisplayName();
					selTask = selTask.trim(); //remove leading spaces
					// The display name must contain a colon; the task ID is everything before the
					// first one.
					int ind = selTask.indexOf(":"); //cannot put "1167:" as taskID
					taskID = selTask.substring(0, ind);
					//split the task number into 2 parts: dbID (e.g. 1167) and the taskString (e.g. FOOP453123)
					int delimIndex = taskID.indexOf(dcmdelim);
					if (delimIndex > 0) {
						dbId = taskID.substring(0, delimIndex);
						taskNumber = taskID.substring(delimIndex + 1, taskID.length());
						queryString = "task_number='" + taskNumber + "'" + " and created_in='" + dbId + "'"; //$NON-NLS-1$
					} else
						queryString = "task_number='" + taskID + "'"; //$NON-NLS-1$ //$NON-NLS-2$

					// Only "status" is requested, so element 0 holds the status. A null or empty
					// result lets the association go ahead.
					String[] taskAttrs = api.taskQuery(connectionName, queryString, attrList, formatter, "\n");

					if (taskAttrs != null && taskAttrs.length > 0) {
						//status attribute value
						if (taskAttrs[0].compareTo("task_assigned") != 0) //$NON-NLS-1$
							return false;
					}

					String fpname = toDrop[i].getFourPartName();
					//associate folder with task
					api.associateTaskToObject(connectionName, taskNum, fpname);
				} catch (CmsException e) {
					// A Synergy failure skips only this element; the loop goes on with the next
					// one.
					UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				} catch (BlankPasswordException e) {
					UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				}

				// Which view is refreshed depends on the type of the target's parent.
				if (myTarget.parent.getType() == ICMSElement.PROBLEM)
					refreshCRView = true;
				else
					refreshTaskView = true;

				//move the folder from the old folder to the new one
				toDrop[i].setParent(myTarget);
			}

			if (toDrop[i].getType() == ICMSElement.TASK) {
				if (myTarget.getType() == ICMSElement.PROBLEM) {
				} //nothing to do
				else if (myTarget.getType() == ICMSElement.TASK) {
					// Dropping a task on another task targets that task's parent.
					myTarget = myTarget.parent;
				} else
					return false;

				if (toDrop[i].getTaskNumber() == null || toDrop[i].getTaskNumber().length() < 1)
					return false;

				// The same CR number on the old parent means the relationship already exists.
				if (toDrop[i].parent != null)
					if (toDrop[i].parent.getCRNumber().compareTo(myTarget.getCRNumber()) == 0)
						return false;

				//dropping a task into a CR folder - make CR relationship
				if (myTarget.getType() != ICMSElement.PROBLEM)
					return false;

				String crid = myTarget.getCRNumber();
				//separate the CR into "instance#crnumber" and stick in crinstance and crnumber
				String taskID = toDrop[i].getTaskNumber();
				String connectionName = toDrop[i].getConnectionName();
				String crinstance = "probtrac";
				String crNumber = "";
				String dcmDelim = "";
				String taskNumber = "";
				String problemsynopsis = "";
				String taskInstance = "probtrac";
				try {
					CMApi api = UIPlugin.getCCMObject(connectionName);
					dcmDelim = api.getDCMDelim(connectionName);

					// With no delimiter the whole ID is the CR number and the instance stays
					// "probtrac". The task ID below is split the same way.
					int crInd = crid.indexOf(dcmDelim);
					if (crInd > 0) {
						crNumber = crid.substring(crInd + 1);
						crinstance = crid.substring(0, crInd);
						crinstance = crinstance.trim();
					} else
						crNumber = crid;

					int taskInd = taskID.indexOf(dcmDelim);
					if (taskInd > 0) {
						taskInstance = taskID.substring(0, taskInd);
						taskInstance = taskInstance.trim();
						taskNumber = taskID.substring(taskInd + 1);
					} else
						taskNumber = taskID;

					api.relateTaskAndCR(connectionName, taskNumber, taskInstance, crNumber, crinstance, problemsynopsis);
				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				} catch (BlankPasswordException e) {
					UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				}

				//add to the tree
				if (myTarget.getType() == ICMSElement.PROBLEM) {
					refreshCRView = true;
				}
			}
		}

		//display task view
		if (refreshTaskView) {
			CMSTaskView tv = UIPlugin.getTaskViewInstance();
			if (tv != null) {
				tv.refreshTask(myTarget);
			}
		}

		//display cr view
		if (refreshCRView) {
			CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
			if (cv != null) {
				if (myTarget.getType() == ICMSElement.PROBLEM)
					cv.refreshCR(myTarget);
				if (myTarget.getType() == ICMSElement.TASK)
					cv.refreshTask(myTarget);
			}
		}
		return true;
	}
}
