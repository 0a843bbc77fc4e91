/*
 * The status values a task reports through DownloadListener.onStatus.
 */
package com.tencent.klevin.download;

public enum TaskStatus {
    START,
    PROGRESS,
    PAUSE,
    COMPLETE,
    FAILED
}
