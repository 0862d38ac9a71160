/*
 * Reacts to task events from the plugin's event source by refreshing the matching connection in
 * the task view when a task is created. Every other event is ignored.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.util.Collection;

import org.eclipse.swt.widgets.Display;

public class CMSCreateTaskListener implements ISynergyCMEventListener 
{
    @Override
    public void taskCompleted(String connectionName, String taskSpec) 
    {
    }

    @Override
    public void taskCreated(final String connectionName) {
        
        // A separate thread returns control to the event source at once. It then uses syncExec to
        // run the view refresh on the UI thread.
        Thread tt = new Thread(new Runnable()
        {
            public void run() 
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                    	CMSTaskView tview =  UIPlugin.getTaskViewInstance();
                    	
                    	// No task view instance means there is nothing to refresh.
                    	if(tview == null)
                    		return;


                       tview.refreshConnection(connectionName);
                    }
                });
            }
            
        });
        
        tt.start();
    }

    @Override
    public void taskQueryCreationCompleted(String connectionName, String queryName) {
    }

    @Override
    public void currentTaskCleared(String connectionName, String taskSpec, Collection<? extends Object> objList) {
    }

    @Override
    public void currentTaskChanged(String connectionName, String taskSpec) {
    }

    @Override
    public void reconfigureMessageReceived(String connectionName, String message) {
        
    }

}
