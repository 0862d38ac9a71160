/*
 * Refreshes the change request view once per connection name, in list order, on whatever thread
 * runs it; ChangeRequestViewRefresher passes it to the UI thread.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;

import java.util.ArrayList;

final class ChangeRequestViewRefreshRunnable implements Runnable
{
    private final ArrayList connectionList;
    
    ChangeRequestViewRefreshRunnable(ArrayList connectionList)
    {
        this.connectionList = connectionList;
    }
    

    public void run() 
    {
        CMSChangeRequestView cview = UIPlugin.getChangeRequestViewInstance();
        // Does nothing when there is no view instance or its viewer has no content provider yet.
        if ( cview == null || cview.getViewer().getContentProvider() == null )
            return;
        for ( int i=0; i< connectionList.size(); i++ )
        {
            String conName = (String)connectionList.get(i);
            cview.refreshConnection(conName);
        }
    }
}
