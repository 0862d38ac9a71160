/*
 * Refreshes the repository view once per connection name, in list order; RepositoryViewRefresher
 * runs it on the UI thread.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;

import java.util.ArrayList;

final class RepositoryViewRefreshRunnable implements Runnable
{
    private final ArrayList connectionList;
    
    RepositoryViewRefreshRunnable(ArrayList connectionList)
    {
        this.connectionList = connectionList;
    }
    

    public void run() 
    {
        CMSRepositoryView rview = UIPlugin.getRepositoryViewInstance();
        // Nothing is refreshed if there is no view instance or its viewer has no content provider
        // yet.
        if ( rview == null || rview.getViewer().getContentProvider() == null )
            return;
        for ( int i=0; i< connectionList.size(); i++ )
        {
            String conName = (String)connectionList.get(i);
            rview.refreshConnection(conName);
        }
    }
}
