/*
 * Starts each worker it visits on the shared TaskExecutor, logging the worker id and task id
 * first.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.util.Logger;

class StartVisitor implements DownloadRunner.WorkerVisitor {

    private final DownloadRunner runner;
    private final TaskExecutor executor;

    StartVisitor(DownloadRunner runner, TaskExecutor executor) {
        this.runner = runner;
        this.executor = executor;
    }

    @Override
    public void visit(SliceWorker worker) {
        Logger.log("KLEVINSDK_DOWNLOAD::StartVisitor", "start WORKER_ID=[" + worker.getWorkerId()
                + "], TASK_ID=[" + runner.getTask().getTaskId() + "]");
        // execute returns at once and the worker runs on a pool thread, so visit never waits for
        // the slice to finish.
        executor.execute(worker);
    }
}
