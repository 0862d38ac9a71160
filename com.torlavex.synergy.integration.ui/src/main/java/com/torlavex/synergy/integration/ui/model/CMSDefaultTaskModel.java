/*
 * Expands a connection's default-task node lazily: expand schedules a background worker that
 * fetches the task attributes through the connection's API, then on the interface side installs a
 * task element and runs the parent expansion, or just completes expansion when nothing is
 * returned.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.common.NormalSWTWorker;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.ui.SWTWorker;
import com.torlavex.synergy.integration.util.ui.SWTWorkerManager;

import java.util.Map;

public class CMSDefaultTaskModel extends CMSViewModel {
	private static final long serialVersionUID = 1L;
	private final String connectionName;

	private class GetDefaultTaskWorker extends NormalSWTWorker<Map<String, String>> {
		private final CMApi api;

		private GetDefaultTaskWorker(CMApi api) {
			this.api = api;
		}

		@Override
		public Map<String, String> doInBackground() throws CmsException {
			return api.getDefaultTask(connectionName, CMSTask.TASK_QUERY_ATTRIBUTES);
		}

		@Override
		public void updateInterface(Map<String, String> defaultTaskAttrs) {
			if (defaultTaskAttrs != null) {
				CMSTask task = new CMSTask(connectionName, defaultTaskAttrs, true);
				setNodeElement(task);
				// Calls the superclass expand, because this class's own override would schedule
				// another fetch and loop.
				CMSDefaultTaskModel.super.expand();
			} else {
				// A null result leaves the node element unchanged.
				expandCompleted();
			}
		}
	}

	public CMSDefaultTaskModel(String connectionName) throws CmsException {
		// The placeholder element is replaced once a default task arrives.
		super(new CMSViewElement(new CMSElement(connectionName)));
		this.connectionName = connectionName;
	}

	@Override
	protected void expand() {
		CMApi api = getApi(connectionName);
		SWTWorker<?> worker = new GetDefaultTaskWorker(api);
		SWTWorkerManager.schedule(worker);
	}

}
