/*
 * Refreshes the task view once per connection name, in list order; TaskViewRefresher runs it on
 * the UI thread.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

import java.util.ArrayList;

final class TaskViewRefreshRunnable implements Runnable
{
    private final ArrayList connectionList;
    
    TaskViewRefreshRunnable(ArrayList connectionList)
    {
        this.connectionList = connectionList;
    }
    

    public void run() 
    {
        CMSTaskView tview = UIPlugin.getTaskViewInstance();
        // Skips all work when there is no view instance or its viewer has no content provider.
        if ( tview == null || tview.getViewer().getContentProvider() == null )
            return;
        for ( int i=0; i< connectionList.size(); i++ )
        {
            String conName = (String)connectionList.get(i);
            tview.refreshConnection(conName);
        }
    }
}
