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

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

/**
 * Puts the selected models on the clipboard and removes their task or CR
 * relationship with their current parent.
 */
public class CutCMSViewModelAction extends Action {

	TreeViewer viewer;

	Clipboard clipboard;

	/**
	 * Creates a new instance of the receiver.
	 * 
	 */
	public CutCMSViewModelAction() {
		//default constructor
	}

	public CutCMSViewModelAction(TreeViewer _viewer, Clipboard _clipboard) {
		viewer = _viewer;
		clipboard = _clipboard;
	}

	public void run() {

		// Parents whose relationships changed, each stored once so it is refreshed once.
		ArrayList<CMSViewModel> refreshList = new ArrayList<CMSViewModel>();
		boolean refreshTaskView = false;
		boolean refreshCRView = false;

		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection == null) {
			return;
		}

		CMSViewModel[] models = (CMSViewModel[]) selection.toList().toArray(new CMSViewModel[selection.size()]);
		if (models != null && models.length >= 1) {
			// The clipboard gets the whole selection first. A 260 node found later ends the loop;
			// the clipboard contents and any relationships already removed remain, and the views
			// are still refreshed.
			clipboard.setContents(new Object[] { models }, new Transfer[] { CMSViewModelTransfer.getInstance() });
			for (int i = 0; i < models.length; i++) {
				if (models[i].getType() == ICMSElement.CONNECTION) {
					break;
				}

				CMSViewModel source = models[i];
				CMSViewModel parent = source.parent;
				String connectionName = source.getConnectionName();

				//must remove relationship between the object and the task
				//of its parent

				if ((source.getType() == ICMSElement.FILE) || (source.getType() == ICMSElement.FOLDER)) {
					// Nodes of type 210 or 190 must have a parent, and that parent needs its own
					// parent for the refresh choice below.
					String oldTaskNum = source.parent.getTaskNumber();

					//remove the association between the old parent folder and the object in Synergy
					try {
						CMApi api = UIPlugin.getCCMObject(source.getConnectionName());
						String fpname = source.getFourPartName();
						api.disAssociateTask(connectionName, oldTaskNum, fpname);

						if (!refreshList.contains(parent))
							refreshList.add(parent);

					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						// A failure skips only this element's refresh flags; the loop goes on.
						continue;
					} catch (BlankPasswordException e) {
						UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						continue;
					}

					//refresh the display
					if (source.parent.parent.getType() == ICMSElement.PROBLEM)
						refreshCRView = true;
					else
						refreshTaskView = true;
				}
				// Only tasks under a 470 parent have a CR relationship to remove.
				if ((source.getType() == ICMSElement.TASK) && (source.parent.getType() == ICMSElement.PROBLEM))
				{
					String oldCRID = source.parent.getCRNumber();

					String taskID = source.getTaskNumber();

					//separate the CR into "instance#CRNumber" and stick in crinstance and crnumber
					String crinstance = "probtrac";
					String crNumber = "";
					String dcmDelim = "";
					String taskInstance = "probtrac";
					try {
						CMApi api = UIPlugin.getCCMObject(connectionName);
						dcmDelim = api.getDCMDelim(connectionName);

						// Example with a "#" delimiter: "probtrac#42" gives instance "probtrac"
						// and number "42". With no delimiter the whole ID is the number.
						int crInd = oldCRID.indexOf(dcmDelim);
						if (crInd > 0) {
							crNumber = oldCRID.substring(crInd + 1);
							crinstance = oldCRID.substring(0, crInd);
							crinstance = crinstance.trim();
						} else
							crNumber = oldCRID;

						//split off the instance portion of the taskID
						String taskNumber;
						int taskInd = taskID.indexOf(dcmDelim);
						if (taskInd > 0) {
							taskInstance = taskID.substring(0, taskInd);
							taskInstance = taskInstance.trim();
							taskNumber = taskID.substring(taskInd + 1);
						} else
							taskNumber = taskID;

						api.unRelateTaskAndCR(connectionName, taskNumber, taskInstance, crNumber, crinstance);

						if (!refreshList.contains(parent))
							refreshList.add(parent);
						refreshCRView = true;

					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
					} catch (BlankPasswordException e) {
						UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
					}
				}
			}

			//display task view
			if (refreshTaskView) {
				// Every collected parent is refreshed here, including ones collected for CR
				// changes.
				CMSTaskView tv = UIPlugin.getTaskViewInstance();
				if (tv != null) {
					for (int i = 0; i < refreshList.size(); i++) {
						CMSViewModel currentModel = refreshList.get(i);
						tv.refreshTask(currentModel);
					}
				}
			}

			//display cr view
			if (refreshCRView) {
				CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
				if (cv != null) {
					for (int i = 0; i < refreshList.size(); i++) {
						CMSViewModel currentModel = refreshList.get(i);
						cv.refreshElement(currentModel);
					}
				}
			}
		} // if(models.length >= 1)
	}
}
