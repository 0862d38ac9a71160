/*
 * When run, passes the stored throwable to the executor's worker through updateInterfaceOnError.
 */
package com.torlavex.synergy.integration.util.ui;

class SWTWorkerErrorRunnable implements Runnable {
    /**
     * Read on each run, so the worker used is whichever the executor holds at that time.
     */
    final SWTWorkerManager.SWTWorkerExecutor executor;
    private final Throwable error;

    SWTWorkerErrorRunnable(
            SWTWorkerManager.SWTWorkerExecutor executor,
            Throwable e) {

        this.executor = executor;
        error = e;
    }

    public void run() {
        executor.worker.updateInterfaceOnError(error);
    }
}
