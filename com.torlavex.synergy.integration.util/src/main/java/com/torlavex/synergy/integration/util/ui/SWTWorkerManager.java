/*
 * Runs SWTWorker jobs off the UI thread and returns their outcome to it. Scheduling wraps the
 * worker in an executor that records the caller's current Display, then submits it to one shared
 * cached thread pool. On a pool thread the executor runs doInBackground, then uses that display's
 * syncExec to pass the result to updateInterface or the thrown error to updateInterfaceOnError.
 */
package com.torlavex.synergy.integration.util.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;

public class SWTWorkerManager
{
    /**
     * A cached pool starts a new thread when none is idle, so a worker need not wait for an
     * earlier one to finish.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool(new SWTWorkerThreadFactory());
    
    private SWTWorkerManager(){
        throw new RuntimeException("Do not create instances of "+ getClass().getName());
    }
    
    /**
     * Call this on a thread that has a current Display, usually the UI thread, because the
     * executor captures it at construction.
     */
    public static void schedule(SWTWorker<?> worker){        
        scheduleImplementation(worker);
    }

    @SuppressWarnings("unchecked")
    private static <T> void scheduleImplementation(SWTWorker<T> worker)
    {
        threadPool.submit(new SWTWorkerExecutor(worker));
    }
    
    /**
     * Runs the worker's background part on a pool thread and hands the result
     * or the error back to the display of the scheduling thread.
     */
    static final class SWTWorkerExecutor<T> implements Runnable {

        final SWTWorker<T> worker;
        private final Display display;

        public SWTWorkerExecutor(SWTWorker<T> worker) {
            this.worker = worker;
            // Read on the scheduling thread, since the pool thread running the worker has no
            // current display of its own.
            display = Display.getCurrent();
        }
        
        @Override
        public void run()
        {
            try {
                final T result = worker.doInBackground();
                // syncExec blocks this pool thread until the callback has run on the display's
                // thread.
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        worker.updateInterface(result);
                    }
                });
            } catch (final Throwable ex) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        worker.updateInterfaceOnError(ex);                        
                    }
                });
            }
        }
    }
    
    private static final class SWTWorkerThreadFactory implements ThreadFactory {

        private static String THREAD_NAME_TEMPLATE = "SWT worker thread #%1$d";
        /**
         * Static, so the numbering is shared by every thread and starts at #1 because it is
         * incremented before formatting.
         */
        private static AtomicInteger instanceCounter = new AtomicInteger();
        
        @Override
        public Thread newThread(Runnable r)
        {
            return new Thread(r, String.format(THREAD_NAME_TEMPLATE, instanceCounter.incrementAndGet()));
        }
        
    }
    

}
