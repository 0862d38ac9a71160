/*
 * Reacts to the completion of task query creation and ignores every other Synergy event. When a
 * query finishes, it updates an open query wizard with the new query name. If the shared
 * UIPlugin.refreshTaskViewOnAddQuery flag is set, it also refreshes the connection in the task
 * view and clears the flag.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.wizards.SelectQueryWizard;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.util.Collection;

import org.eclipse.swt.widgets.Display;

public class TaskQueryCreateCompletionListener implements ISynergyCMEventListener
{
        /**
         * Unused events have empty handlers so the listener interface is satisfied.
         */
        public void currentTaskChanged(String connectionName, String objectName)
        {
        }

        public void taskCompleted(String connectionName, String objectName)
        {
        }

        public void currentTaskCleared(String cp, String taskspec,            Collection<? extends Object> lst)
        {
        }

        public void reconfigureMessageReceived(String connectionstring, String message)
        {
        }

        public void taskCreated(String taskNumber)
        {
        }

        public void taskQueryCreationCompleted(final String connectionName, final String queryName)
        {
                // A new thread hands the work to the UI thread with syncExec, so the thread that
                // reports the event returns at once while the new thread waits for the UI work to
                // finish.
                Thread tt = new Thread(new Runnable(){
                        public void run()
                        {
                                Display.getDefault().syncExec(new Runnable(){
                                        public void run()
                                        {
                                                // A null name means no query was made, so the
                                                // pending refresh request is dropped.
                                                if(queryName == null)
                                                {
                                                	UIPlugin.refreshTaskViewOnAddQuery = false;
                                                        return;
                                                }
                                                
                                                SelectQueryWizard wiz = UIPlugin
                                                                .getSelectQueryWizardInstance();
                                                // Setting newQuery before refreshPage lets the page
                                                // pick up the new name.
                                                if (wiz != null && wiz.getContainer() != null)
                                                {
                                                        wiz.pageOne.newQuery = queryName;
                                                        wiz.refreshPage();
                                                }
                                                
                                                if(UIPlugin.refreshTaskViewOnAddQuery)
                                                {
                                                        CMSTaskView tview = UIPlugin.getTaskViewInstance();
                                                        // Without a task view the flag stays set, so a later
                                                        // completion can still do the refresh.
                                                        if(tview == null)
                                                        {
                                                                return;
                                                        }
                                                        tview.refreshConnection(connectionName);
                                                        // Clearing the flag makes the refresh happen once
                                                        // per request.
                                                        UIPlugin.refreshTaskViewOnAddQuery = false;
                                                }
                                        }
                                });
                        }
                });
                tt.start();
        }

}
