/*
 * One callback carries every status change together with its task; handlers that touch views must
 * move to the main thread themselves.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.core.DownloadTask;

/**
 * Hears a task's events. Called on the download threads, not the main thread.
 */
public interface DownloadListener {

    void onStatus(TaskStatus status, DownloadTask task);
}
