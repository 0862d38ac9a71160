/*
 * Leaves background work and result handling to subclasses, and reports any failure only on
 * standard error.
 */
package com.torlavex.synergy.integration.util.ui;

public abstract class SystemErrSWTWorker<T> implements SWTWorker<T>
{
    @Override
    public void updateInterfaceOnError(Throwable ex)
    {
        String message = "Cannot retrieve information from database. " + ex;
        System.err.println(message);
        ex.printStackTrace();
    }

}
