/*
 * Refreshes the workbench views that show data for a collection of connection names, with each
 * step run on the SWT display thread through syncExec, so the steps finish in order: task,
 * repository, history, then change request. The task, repository and change request views call
 * refreshConnection once per name. The history view instead shows the history of its current
 * resource again. Any view that is not open, or whose viewer has no content provider yet, is
 * skipped.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

class ConnectionRefreshRunnable implements Runnable {

	/**
	 * Read by all four UI runnables. Each element is cast to String, so any other element type
	 * throws ClassCastException.
	 */
	final private Collection connectionList;

	ConnectionRefreshRunnable(Collection collection)
	{
		this.connectionList = collection;
	}

	public void run() {

		{
			// The task view is looked up on the calling thread. The other three views are looked
			// up inside their UI runnables.
			final CMSTaskView tView = UIPlugin.getTaskViewInstance();
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					if (tView == null || tView.getViewer().getContentProvider() == null)
					{
						return;
					}
					for(Object conName: connectionList) {
						tView.refreshConnection((String) conName);
					}
				}
			});
		}

		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					CMSRepositoryView rView = UIPlugin.getRepositoryViewInstance();
					if (rView == null
							|| rView.getViewer().getContentProvider() == null)
					{
						return;
					}
					for(Object conName: connectionList) {
						rView.refreshConnection((String) conName);
					}

				}
			});
		}

		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					CMSHistoryView hView = UIPlugin.getHistoryViewInstance();
					if (hView == null
							|| hView.getViewer().getContentProvider() == null)
					{
						return;
					}
					// The connection list is not used here. If no resource is current, the view is
					// left unchanged.
					IResource lres = hView.getCurrentResource();
					if (lres != null)
					{
						hView.showHistory(lres);
					}
				}
			});
		}

		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					CMSChangeRequestView cView = UIPlugin.getChangeRequestViewInstance();
					if (cView == null
							|| cView.getViewer().getContentProvider() == null)
					{
						return;
					}
					for(Object conName: connectionList) {
						cView.refreshConnection((String) conName);
					}
				}
			});
		}
	}
}
