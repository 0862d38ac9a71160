/*
 * Hands ChangeRequestViewRefreshRunnable to the default display's syncExec, so the refresh runs on
 * the UI thread while the calling thread waits.
 */
package com.torlavex.synergy.integration.ui;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;

final class ChangeRequestViewRefresher implements Runnable
{
    private final ArrayList connectionList;
    
    ChangeRequestViewRefresher(ArrayList connectionList)
    {
        this.connectionList = connectionList;
    }

    public void run() 
    {
        Display.getDefault().syncExec(new ChangeRequestViewRefreshRunnable(connectionList));
    }
}
