/*
 * Declares the runnable that a thread runs to fetch one slice. Three listeners report back while
 * it runs: detection of the file, byte progress and the final result, and a refused range. pause
 * and stop end it from outside, and getLog and getDetail describe it.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.net.http.HttpResponse;
import com.tencent.klevin.download.slice.Slice;

/**
 * Downloads one slice of a task, or detects the file and downloads its first slice. A worker
 * that was stopped reports nothing more.
 */
interface SliceWorker extends Runnable {

    /**
     * Progress callbacks pass this id rather than the worker, so it must tell workers apart within
     * a task.
     */
    int getWorkerId();

    void setDetectListener(DetectListener listener);

    void setProgressListener(ProgressListener listener);

    void setErrorListener(ErrorListener listener);

    /** Ends with a PAUSE result at the next chance. */
    void pause(PauseReason reason);

    /** Ends without any further report. */
    void stop();

    String getLog();

    SliceDetail getDetail();

    /**
     * Only the detect worker calls this; its return value decides whether the body is read to its
     * end or only up to a slice.
     */
    interface DetectListener {
        /**
         * Sees the detect response; returns the slice the detect worker goes on with, or null to
         * read the body to its end.
         */
        Slice onDetectResult(SliceWorker worker, HttpResponse response, String downloadUrl);
    }

    interface ProgressListener {
        void onProgress(int workerId, long read);

        /**
         * Carries a WorkerResult whose status says how the run ended, with the error or pause
         * reason attached.
         */
        void onWorkerResult(int workerId, WorkerResult result);

        /** The slice's progress is to be stored. */
        void onSliceAdded(int workerId, Slice slice);
    }

    /**
     * Receives the worker itself, not just its id, so the listener can act on that worker.
     */
    interface ErrorListener {
        /** The server refused the slice's range. */
        void onSliceError(SliceWorker worker, DownloadError error);
    }
}
