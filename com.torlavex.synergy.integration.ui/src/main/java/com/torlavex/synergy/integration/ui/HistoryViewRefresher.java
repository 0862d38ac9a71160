/*
 * Runs HistoryViewShowRunnable on the UI thread via syncExec, blocking the caller until it
 * finishes.
 */
package com.torlavex.synergy.integration.ui;

import org.eclipse.swt.widgets.Display;

final class HistoryViewRefresher implements Runnable
{
    HistoryViewRefresher()
    {
    }

    public void run() 
    {
        Display.getDefault().syncExec(new HistoryViewShowRunnable());
    }
}
