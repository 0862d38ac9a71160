/*
 * Refreshes the task, repository, history and change request views from the given connection list
 * by running one refresher for each view on the SWT display thread. Each syncExec call blocks
 * until its refresher finishes, so the views update one after another in this fixed order.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;

final class ConnectionRefresher implements Runnable
{
	/**
	 * This list is passed to the task, repository and change request refreshers, but the history
	 * refresher gets none.
	 */
	private final ArrayList connectionList;
	
	ConnectionRefresher( final ArrayList connectionList )
	{
		this.connectionList = connectionList;
	}
	
	public void run()
	{
		final CMSTaskView tView = UIPlugin.getTaskViewInstance();
		
		/*
		 * Must sync since event comes from a different thread than the SWT thread
		 */
		Display.getDefault().syncExec( new TaskViewRefresher( tView, connectionList ) );
		
		Display.getDefault().syncExec( new RepositoryViewRefresher( connectionList ) );
		
		Display.getDefault().syncExec( new HistoryViewRefresher() );
		
		Display.getDefault().syncExec( new ChangeRequestViewRefresher( connectionList ) );		
		}
}
