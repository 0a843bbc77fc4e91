/*
 * Immutable record of how one worker ended: a status plus either an error or a pause reason, never
 * both, since each constructor sets the other to null.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.TaskStatus;

/**
 * How one worker ended.
 */
class WorkerResult {

    final TaskStatus status;
    final DownloadError error;
    final PauseReason pauseReason;

    WorkerResult(TaskStatus status, DownloadError error) {
        this.status = status;
        this.error = error;
        this.pauseReason = null;
    }

    WorkerResult(TaskStatus status, PauseReason pauseReason) {
        this.status = status;
        this.error = null;
        this.pauseReason = pauseReason;
    }

    @Override
    public String toString() {
        // Appends whichever detail is set after the status, separated by a space; with neither set
        // it prints only the status.
        return status + (error != null ? " " + error : "")
                + (pauseReason != null ? " " + pauseReason : "");
    }
}
