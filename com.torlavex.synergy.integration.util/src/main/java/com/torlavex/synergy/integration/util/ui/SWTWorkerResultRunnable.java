/*
 * When run, hands the stored result, which may be null, to the executor's worker through
 * updateInterface.
 */
package com.torlavex.synergy.integration.util.ui;

class SWTWorkerResultRunnable implements Runnable {
    /**
     * Read on each run, so the worker used is whichever the executor holds at that time.
     */
    final SWTWorkerManager.SWTWorkerExecutor executor;
    private final Object result;

    SWTWorkerResultRunnable(
            SWTWorkerManager.SWTWorkerExecutor executor,
            Object o) {

        this.executor = executor;
        result = o;
    }

    public void run() {
        executor.worker.updateInterface(result);
    }
}
