/*
 * Supplies a shared error handler for background workers: a failure is logged under the concrete
 * worker's class name, reported to the user, then printed with its stack trace.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.ui.SWTWorker;

public abstract class NormalSWTWorker<T> implements SWTWorker<T>
{
    public void updateInterfaceOnError(Throwable ex)
    {
        // Concatenation uses the throwable's toString, typically its class name and message.
        String message = "Background operation failed: " + ex;
        UIPlugin.logMessage(message, getClass().getName(), Message.ERROR);
        UIPlugin.reportMessage(message, Message.ERROR);
        ex.printStackTrace();
    }
}
