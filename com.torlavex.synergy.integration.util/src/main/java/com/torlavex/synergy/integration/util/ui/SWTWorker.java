/*
 * Splits a job into background work and UI-thread handling of its result or error.
 */
package com.torlavex.synergy.integration.util.ui;

public interface SWTWorker<T>
{
     public  T doInBackground() throws Exception;
     public void updateInterface(T result);
     public void updateInterfaceOnError(Throwable ex);
}
