/*
 * Asks one worker of a runner to pause for a given reason, after logging the worker id, task id
 * and reason. For an HTTP worker this sets its pause reason and cuts its connection, so its failed
 * read is reported as PAUSE with that reason.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.util.Logger;

class PauseVisitor implements DownloadRunner.WorkerVisitor {

    private final DownloadRunner runner;
    private final PauseReason reason;

    PauseVisitor(DownloadRunner runner, PauseReason reason) {
        this.runner = runner;
        this.reason = reason;
    }

    @Override
    public void visit(SliceWorker worker) {
        Logger.log("KLEVINSDK_DOWNLOAD::PauseVisitor", "pause WORKER_ID=[" + worker.getWorkerId()
                + "], TASK_ID=[" + runner.getTask().getTaskId() + "], reason=[" + reason + "]");
        worker.pause(reason);
    }
}
