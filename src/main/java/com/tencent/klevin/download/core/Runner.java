/*
 * The contract between DownloadManager and one task's runner: the manager sets itself as listener,
 * starts, pauses or destroys the runner and reads its task. The listener hears how a run ended,
 * and the manager uses that to drop the runner or keep it for a resume.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;

/**
 * Runs one task's download.
 */
interface Runner {

    DownloadTask getTask();

    void setListener(Listener listener);

    void start();

    void pause(PauseReason reason);

    /**
     * DownloadManager calls this on cancel after removing the task's listeners, and then deletes
     * the stored slices and temp file itself.
     */
    void destroy();

    /**
     * Hears how a run ended; called before the task's own listeners.
     */
    interface Listener {
        void onComplete(Runner runner, DownloadTask task);

        void onPause(Runner runner, DownloadTask task, PauseReason reason);

        void onFailed(Runner runner, DownloadTask task, DownloadError error);
    }
}
