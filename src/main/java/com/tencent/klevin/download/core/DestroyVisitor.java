package com.tencent.klevin.download.core;

import com.tencent.klevin.download.util.Logger;

/**
 * Stops a worker so that it reports nothing more.
 */
class DestroyVisitor implements DownloadRunner.WorkerVisitor {

    private final DownloadRunner runner;

    DestroyVisitor(DownloadRunner runner) {
        this.runner = runner;
    }

    @Override
    public void visit(SliceWorker worker) {
        Logger.log("KLEVINSDK_DOWNLOAD::DestroyVisitor", "stop WORKER_ID=[" + worker.getWorkerId()
                + "], TASK_ID=[" + runner.getTask().getTaskId() + "]");
        worker.stop();
    }
}
