/*
 * Reacts to Mylyn task activation. When a task from the Synergy connector becomes active, it asks
 * the Synergy API object for that task's repository to make the task the default. Failures are
 * shown through UIPlugin.reportMessage rather than thrown. The other listener callbacks do
 * nothing.
 */
package com.torlavex.synergy.integration.mylyn.ui;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.ITaskActivityListener;
import org.eclipse.mylyn.tasks.core.TaskActivationAdapter;

/**
 * SynergyTaskActivityListener implementation.
 */
public class SynergyTaskActivityListener extends TaskActivationAdapter implements ITaskActivityListener {

	public SynergyTaskActivityListener() {
		super();
	}

	public void elapsedTimeUpdated(ITask arg0, long arg1) {
	}

	public void taskActivated(ITask activatedOne) {

		// Tasks whose connector kind is not "synergy" are left alone.
		if ( activatedOne.getConnectorKind().equals("synergy") ) {
			String taskId = activatedOne.getTaskId();
			String repoUrl = activatedOne.getRepositoryUrl();
			try {
				// The repository URL names the connection both for the API lookup and as the first
				// argument to setDefaultTask.
				CMApi api = UIPlugin.getCCMObject(repoUrl);	
				api.setDefaultTask(repoUrl, taskId);
			} catch (CmsException e) {
				// CmsException is reported through toString, which includes the exception class;
				// BlankPasswordException below shows only its message.
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
			}  catch (BlankPasswordException e) {
				UIPlugin.reportMessage(e.getMessage(), Message.ERROR);
			}  
		}
	}

	public void taskDeactivated(ITask arg0) {
	}

	public void taskListRead() {
	}

	public void activityReset() {
	}
}
