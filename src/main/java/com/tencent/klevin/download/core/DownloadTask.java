/*
 * Holds the request of one download, fixed at build time, and the progress and outcome that the
 * runner and its workers write later. Request fields are final; the rest are volatile because
 * download threads write them while callers read them. Builder checks url and dirPath and computes
 * the id from url, folder and name, so the same triple gives the same id and temp file name on
 * every run. Setters are package-private, so only code in this package changes the state.
 */
package com.tencent.klevin.download.core;

import android.text.TextUtils;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.TaskType;

import java.io.File;

/**
 * One file to download and its state. The id comes from the URL, folder and name, so the same
 * request made again finds the slices stored for it.
 */
public class DownloadTask {

    private final int taskId;
    private final TaskType type;
    private final String originalUrl;
    private final String backupUrl;
    private final String dirPath;
    private final long expectSize;

    /**
     * Starts as the original URL and is changed through setUrl as the stage moves on.
     */
    private volatile String url;
    private volatile String host = "";
    private volatile int stage;
    private volatile ResumeState resumeState = ResumeState.NONE;
    private volatile long downloadedSize;
    private volatile long fileSize = -1L;
    /**
     * Starts as the builder's name, which may be null; getTargetPath returns null until a name is
     * set.
     */
    private volatile String savedName;
    private volatile String eTag;
    private volatile TaskStatus status;
    private volatile PauseReason pauseReason = PauseReason.NONE;
    private volatile DownloadError error;
    private volatile long speed;
    private volatile long finishTime;
    private volatile String detail;

    private DownloadTask(Builder b) {
        this.type = b.type;
        this.originalUrl = b.url;
        this.url = b.url;
        this.backupUrl = b.backupUrl;
        this.dirPath = b.dirPath;
        this.expectSize = b.expectSize;
        this.savedName = b.name;
        this.taskId = (b.url + "|" + b.dirPath + "|" + b.name).hashCode();
    }

    public int getTaskId() {
        return taskId;
    }

    public TaskType getType() {
        return type;
    }

    /** The URL in use: the original, its HTTP DNS form or the backup one. */
    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    /** The host to send when the URL names an IP (HTTP DNS), else empty. */
    public String getHost() {
        return host;
    }

    void setHost(String host) {
        this.host = host;
    }

    /** 0 the original URL, 1 HTTP DNS, 2 the backup URL. */
    public int getStage() {
        return stage;
    }

    void setStage(int stage) {
        this.stage = stage;
    }

    public ResumeState getResumeState() {
        return resumeState;
    }

    void setResumeState(ResumeState resumeState) {
        this.resumeState = resumeState;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /** The file's size, -1 while unknown. */
    public long getTotalSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The size the file must have, 0 when not checked. */
    public long getExpectSize() {
        return expectSize;
    }

    public String getDirPath() {
        return dirPath;
    }

    /** The file being written until the download completes. */
    public String getFileName() {
        // toHexString treats the id as unsigned, so an id of -1 gives klevin_ffffffff.tmp and the
        // name never holds a minus sign.
        return "klevin_" + Integer.toHexString(taskId) + ".tmp";
    }

    /** The final file name; taken from the response when none was given. */
    public String getSavedName() {
        return savedName;
    }

    void setSavedName(String savedName) {
        this.savedName = savedName;
    }

    public String getTargetPath() {
        // null while no name is known, which is the case until the response supplies one when the
        // builder got none.
        return TextUtils.isEmpty(savedName) ? null : new File(dirPath, savedName).getPath();
    }

    public String getETag() {
        return eTag;
    }

    void setETag(String eTag) {
        this.eTag = eTag;
    }

    public TaskStatus getStatus() {
        return status;
    }

    void setStatus(TaskStatus status) {
        this.status = status;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    void setPauseReason(PauseReason pauseReason) {
        this.pauseReason = pauseReason;
    }

    public DownloadError getError() {
        return error;
    }

    void setError(DownloadError error) {
        this.error = error;
    }

    /** Bytes per second. */
    public long getSpeed() {
        return speed;
    }

    void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getFinishTime() {
        return finishTime;
    }

    void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /** The runner's log of the last attempt. */
    public String getDetail() {
        return detail;
    }

    void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + taskId + ", type=" + type + ", url=" + url + ", stage=" + stage
                + ", status=" + status + ", size=" + downloadedSize + "/" + fileSize + "}";
    }

    public static final class Builder {
        private final String url;
        private final String dirPath;
        private String name;
        private String backupUrl;
        /**
         * Stays 0 unless expectSize() is called.
         */
        private long expectSize;
        /**
         * FILE unless type() is called.
         */
        private TaskType type = TaskType.FILE;

        public Builder(String url, String dirPath) {
            this.url = url;
            this.dirPath = dirPath;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Tried once when the URL fails before any byte arrived. */
        public Builder backupUrl(String backupUrl) {
            this.backupUrl = backupUrl;
            return this;
        }

        /** The size the server must report, else the task fails with -400004. */
        public Builder expectSize(long expectSize) {
            this.expectSize = expectSize;
            return this;
        }

        public Builder type(TaskType type) {
            this.type = type;
            return this;
        }

        public DownloadTask build() {
            // isEmpty rejects both null and "", so every task has a URL and a folder; the name may
            // still be missing.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dirPath)) {
                throw new IllegalArgumentException("url and dirPath are needed");
            }
            return new DownloadTask(this);
        }
    }
}
