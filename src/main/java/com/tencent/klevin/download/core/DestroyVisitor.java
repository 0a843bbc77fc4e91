/*
 * Stops one worker of a runner by calling its stop(), after logging the worker id and the task id
 * under a tag; a subclass reuses this step with a tag of its own.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.util.Logger;

/**
 * Stops a worker so that it reports nothing more.
 */
class DestroyVisitor implements DownloadRunner.WorkerVisitor {

    private final DownloadRunner runner;
    private final String tag;

    DestroyVisitor(DownloadRunner runner) {
        this(runner, "KLEVINSDK_DOWNLOAD::DestroyVisitor");
    }

    DestroyVisitor(DownloadRunner runner, String tag) {
        this.runner = runner;
        this.tag = tag;
    }

    @Override
    public void visit(SliceWorker worker) {
        Logger.log(tag, "stop WORKER_ID=[" + worker.getWorkerId()
                + "], TASK_ID=[" + runner.getTask().getTaskId() + "]");
        // For an HTTP worker this sets the stopped flag and cuts its connection on the executor,
        // so its run() returns without reporting a result.
        worker.stop();
    }
}
