/*
 * Runs one download task by driving slice workers on the configured executor and folding their
 * callbacks into the task's status. The constructor restores saved slices only when the target
 * file already has data, then prepares the temp-file writer and registers workers without running
 * them; start() hands them to a StartVisitor with the executor. Workers report through
 * onDetectResult, onProgress, onSliceAdded, onWorkerResult and onSliceError. When the last worker
 * finishes, selectResult picks one outcome, which leads to a rename and completion, a pause, or a
 * fallback chain (HTTP DNS as stage 1, backup URL as stage 2) before failure is dispatched. The
 * workers map and the results list each have their own lock, and the callbacks also synchronize on
 * the runner.
 */
package com.tencent.klevin.download.core;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.TaskType;
import com.tencent.klevin.download.config.DownloadConfig;
import com.tencent.klevin.download.db.SliceStore;
import com.tencent.klevin.dns.DnsResolver;
import com.tencent.klevin.download.net.NetworkType;
import com.tencent.klevin.download.net.http.HttpResponse;
import com.tencent.klevin.download.apk.ApkHelper;
import com.tencent.klevin.download.slice.Slice;
import com.tencent.klevin.download.util.Logger;
import com.tencent.klevin.download.util.SpeedMeter;
import com.tencent.klevin.download.util.StringUtils;
import com.tencent.klevin.download.writer.DownloadWriter;
import com.tencent.klevin.download.writer.TempFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 任务分片执行器.
 */
public class DownloadRunner implements Runner, SliceWorker.DetectListener,
        SliceWorker.ProgressListener, SliceWorker.ErrorListener {

    private final String TAG = "KLEVINSDK_DOWNLOAD::DownloadRunner";

    private final DownloadTask task;
    private final DownloadConfig config;
    private final DownloadWriter fileWriter;
    private final int taskId;
    private final List<Slice> pendingSlices = new ArrayList<>();
    /**
     * Keyed by worker id and guarded by its own lock. A worker is removed when it reports its
     * result or is dropped, so an empty map means no worker is still running.
     */
    private final SparseArray<SliceWorker> workers = new SparseArray<>();
    private Listener listener;
    /**
     * Running byte total. startDownload seeds it from the task, and onProgress adds to it.
     */
    private AtomicLong downloadedSize = new AtomicLong();
    /**
     * Starts at 0, so the first progress call dispatches at once.
     */
    private long lastProgressTime;
    private final EventDispatcher eventDispatcher;
    private SliceStore sliceStore;
    /**
     * Captured on every startDownload. On failure it is compared with the current type to tell a
     * network change from a real error.
     */
    private NetworkType networkType;
    /**
     * Gathers worker logs and the traces of fallback attempts. It is copied into the task detail
     * only when the task completes or fails.
     */
    private final StringBuffer logBuffer = new StringBuffer();
    /**
     * Receives one slice detail per finished worker and is built only in reportSummary.
     */
    private final DownSummary.SummaryBuilder summaryBuilder = new DownSummary.SummaryBuilder();

    /**
     * Set once, in the constructor, so the reported cost covers pauses and any fallback restarts
     * too.
     */
    private long startTime = 0L;

    /**
     * Holds the non-null result of each finished worker until all workers are done, then is
     * cleared after each aggregation.
     */
    private final List<WorkerResult> results = new ArrayList<>();

    private final SpeedMeter speedMeter = new SpeedMeter();
    /**
     * Created only for APK tasks; every use is behind a TaskType.APK check.
     */
    private ApkHelper apkHelper;

    DownloadRunner(DownloadTask task, List<Slice> sliceList, DownloadConfig cfg, SliceStore store) {
        this.task = task;
        this.taskId = task.getTaskId();
        this.config = cfg;
        this.eventDispatcher = cfg.getEventDispatcher();
        this.fileWriter = new TempFileWriter(taskId);
        this.sliceStore = store;
        if (task.getType() == TaskType.APK) {
            apkHelper = new ApkHelper(KlevinSdk.getInstance().getContext(), task);
        }
        Logger.log(TAG, "create DownloadRunner sliceList=[" + sliceList + "], "
                + task);

        // Saved slices are reused only when the target file exists and is non-empty. Otherwise the
        // stored slices are deleted and pendingSlices stays empty, so startDownload begins from
        // scratch.
        if (sliceList != null && !sliceList.isEmpty()) {
            boolean checkResult = checkWriteFile(task);
            Logger.log(TAG, "create DownloadRunner checkWriteFile=["
                    + checkResult + "], " + task);
            if (checkResult) {
                pendingSlices.addAll(sliceList);
            } else {
                this.sliceStore.deleteSlices(taskId);
            }
        }
        // A writer failure is sent through the failure path as -300000, which skips fallbacks, and
        // then rethrown so construction fails. No listener is set yet, so only the task fields and
        // the event dispatcher see it.
        try {
            ensureFileWriter();
        } catch (FileWriteException e) {
            handleRunnerError(-300000, e.getMessage());
            throw e;
        }

        summaryBuilder.setTask(task);

        startTime = SystemClock.elapsedRealtime();

        logBuffer.setLength(0);

        // Passing false registers the workers without running them; start() launches them later.
        startDownload(false);
    }

    private WorkerResult selectResult(List<WorkerResult> results) { // 选择一个 WorkerResult
        WorkerResult result = null;
        if (results.isEmpty()) {
            result = new WorkerResult(
                    TaskStatus.FAILED,
                    new DownloadError(-400001, "Download Result List is NUll")
            );
        } else {
            int size = results.size();
            // The status counts are packed into decimal digits: ones for complete, tens for
            // paused, hundreds for failed, thousands for unknown. For example, two complete and
            // one paused give 12.
            int mc = 0;
            WorkerResult lastNoFailed = null;
            for (WorkerResult item : results) {
                TaskStatus status = item.status;
                if (status == TaskStatus.COMPLETE) {
                    mc += 1;           // 表示完成的
                } else if (status == TaskStatus.PAUSE) {
                    mc += 10;          // 表示暂停的
                    lastNoFailed = item;
                } else if (status == TaskStatus.FAILED) {
                    result = item;
                    mc += 100;         // 表示失败的
                } else {
                    mc += 1000;        // 表示未知状态,应设置失败动作
                }
            }
            // Any unknown status forces a failure, whatever the other results are.
            if (mc / 1000 >= 1) {
                result = new WorkerResult(
                        TaskStatus.FAILED,
                        new DownloadError(-400001, "Unknown Worker Result")
                );
            } else if (mc / 100 < 1) {
                if (mc == size) {
                    result = results.get(size - 1);
                } else {
                    result = lastNoFailed;
                }
            }
            // Guarantees a non-null result, recording mc and size in the message.
            if (result == null) {
                result = new WorkerResult(
                        TaskStatus.FAILED,
                        new DownloadError(-400001, "MC cal value:" +
                                mc + ", size:" + size)
                );
            }
        }
        return result;
    }

    /**
     * Wraps a local error as a FAILED result and sends it through the same fallback logic as
     * worker failures.
     */
    private void handleRunnerError(int errCode, String msg) {
        Logger.error(TAG, "handleRunnerError with: errCode=[" + errCode + "], " +
                "msg=[" + msg + "], TASK_ID=[" + taskId + "]");
        DownloadError downloadError = new DownloadError(errCode, msg);
        handleTaskResult(new WorkerResult(TaskStatus.FAILED, downloadError));
    }

    private void bindWorker(SliceWorker worker) {
        worker.setDetectListener(this);
        worker.setProgressListener(this);
        worker.setErrorListener(this);
    }

    /**
     * Picks a fallback by error code: -100300 and -100400 try HTTP DNS, -300000 gets none, and any
     * other code tries the backup URL. A fallback that succeeds has already restarted the
     * download, so nothing is dispatched then.
     */
    private void handleTaskResult(WorkerResult result) {
        boolean handled = false;
        if (result != null && result.error != null) {
            int errCode = result.error.code;
            if (errCode == -100300 ||
                    errCode == -100400)  {
                // 尝试使用 HttpDNS 重新下载
                handled = tryHttpDns();
            } else if (errCode == -300000) {
                // 本地引起的失败不再进行兜底
                handled = false;
            } else {
                // 兜底: 尝试备用地址
                handled = tryRetryUrl();
            }
        }
        if (!handled) {
            // Before failing, the host, URL and stage are restored to stage 0, so a later attempt
            // starts from the original address.
            if (task.getStage() != 0) {
                resetStage();
            }
            dispatchStatus(TaskStatus.FAILED, result);
            if (task.getType() == TaskType.APK) {
                ARMLog.e(TAG, "apkDownloadTask pause by task failed ，errorCode : " +
                        result.error.code + "---errorMsg:" + result.error.message);
                apkHelper.onPause();
            }
        }
    }

    private void forEachWorker(WorkerVisitor visitor) {
        // Visitors run while the workers lock is held. Calls from them back into methods that take
        // the same lock on the same thread do not block, since Java monitors are reentrant.
        synchronized (workers) {
            int N = workers.size();
            if (visitor != null && N > 0) {
                for (int i = 0; i < N; i++) {
                    SliceWorker worker = workers.valueAt(i);
                    if (worker != null) {
                        visitor.visit(worker);
                    }
                }
            }
        }
    }

    private void dispatchStatus(TaskStatus status, WorkerResult result) {
        // The listener is read into a local once, so a concurrent destroy() that nulls the field
        // cannot cut in between the check and the calls. The listener is notified before the task
        // status and error are updated; the event dispatcher runs after.
        Listener listener = this.listener;
        if (listener != null) {
            if (status == TaskStatus.COMPLETE) {
                listener.onComplete(this, task);
                if (task.getType() == TaskType.APK) {
                    apkHelper.onComplete();
                }
            } else if (status == TaskStatus.PAUSE) {
                listener.onPause(this, task,
                        result == null ? null : result.pauseReason);
            } else if (status == TaskStatus.FAILED) {
                listener.onFailed(this, task,
                        result == null ? null : result.error);
            }
        }
        // Every terminal status resets the speed meter. The log, with the current stage appended,
        // is saved to the task only on FAILED or COMPLETE.
        if (status == TaskStatus.COMPLETE || status == TaskStatus.PAUSE
                || status == TaskStatus.FAILED) {
            speedMeter.reset();
            if (status == TaskStatus.FAILED || status == TaskStatus.COMPLETE) {
                logBuffer.append("stage=[").append(task.getStage()).append("]");
                task.setDetail(logBuffer.toString());
            }

        }
        if (status == TaskStatus.FAILED) {
            task.setError(result != null ? result.error : null);
        }

        task.setStatus(status);
        // PROGRESS and START pass a null result, so the pause reason changes only on a real pause.
        if (result != null && status == TaskStatus.PAUSE) {
            task.setPauseReason(result.pauseReason);
        }
        eventDispatcher.dispatch(status, task);
    }

    private void startWorkers(List<Slice> sliceList, boolean isStart) {
        Logger.log(TAG, "initWorkerList() called with: sliceList=[" + sliceList +
                "], startNow=[" + isStart + "], TASK_ID=[" + taskId + "]");

        for (Slice slice : sliceList) {
            // Each slice gets its own non-detect worker, registered before it may be executed so
            // that its result and errors can be matched by id.
            HttpSliceWorker worker = new HttpSliceWorker(task.getUrl(), task,
                    config, fileWriter, slice, false);
            bindWorker(worker);
            synchronized (workers) {
                workers.put(worker.getWorkerId(), worker);
            }
            // 启动
            if (isStart) {
                config.getExecutor().execute(worker);
            }
        }
    }

    private void startDownload(boolean start2Download) {
        HttpSliceWorker worker;
        ResumeState state = task.getResumeState();
        networkType = config.getNetworkMonitor().getNetworkType();
        // With no resume support or nothing to resume, the download restarts from zero with one
        // detect worker (last argument true) that probes the response. Saved slices are deleted,
        // and the state reset, only when the state was not already NONE.
        if (state == ResumeState.NONE || pendingSlices.isEmpty()) {
            // 不支持(无需)断点下载
            Logger.log(TAG, "init Detect worker TASK_ID=[" + taskId + "]");
            // 直接清除所有Slice
            pendingSlices.clear();
            task.setDownloadedSize(0L);

            if (state != ResumeState.NONE) {
                task.setResumeState(ResumeState.NONE);
                sliceStore.deleteSlices(taskId);
            }

            worker = new HttpSliceWorker(task.getUrl(), task, config,
                    fileWriter, null, true);
            bindWorker(worker);
            synchronized (workers) {
                workers.put(worker.getWorkerId(), worker);
            }
            if (start2Download) {
                config.getExecutor().execute(worker);
            }
        } else if (state != ResumeState.NON_SUPPORT_RESUME) {
            startWorkers(pendingSlices, start2Download);
        } else {
            task.setDownloadedSize(0L);
            worker = new HttpSliceWorker(task.getUrl(), task, config, fileWriter,
                    null, false);
            bindWorker(worker);
            synchronized (workers) {
                workers.put(worker.getWorkerId(), worker);
            }

            if (start2Download) {
                config.getExecutor().execute(worker);
            }
        }
        // Keeps the progress counter in line with the task, which is the resumed byte count or 0
        // on the fresh paths.
        downloadedSize.set(task.getDownloadedSize());
    }

    @Override
    public DownloadTask getTask() {
        return task;
    }

    /**
     * True only when the directory path is non-empty and the target file exists with a non-zero
     * length. The directory is created as a side effect, and exceptions from the file checks count
     * as false.
     */
    private final boolean checkWriteFile(DownloadTask task) {
        String savedName = task.getFileName();
        String savedDir = task.getDirPath();
        if (!TextUtils.isEmpty(savedDir)) {
            File saveDir = new File(savedDir);
            saveDir.mkdirs();
            File targetFile = new File(saveDir, savedName);
            try {
                if (targetFile.exists() && targetFile.length() > 0L) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void reset() {
        // Each worker is handed to ResetVisitor, then all workers and results are dropped. Later
        // errors from those workers therefore no longer match a registered id and are ignored.
        forEachWorker(new ResetVisitor(this));
        synchronized (workers) {
            workers.clear();
        }
        synchronized (results) {
            results.clear();
        }
    }

    private void removeWorker(SliceWorker worker) {
        synchronized (workers) {
            // The worker is unregistered before it is stopped, so errors it still reports
            // afterwards are ignored in onSliceError.
            workers.remove(worker.getWorkerId());
        }
        worker.stop();
    }

    /**
     * Does nothing when the directory path is empty. Failures are logged and rethrown; callers
     * turn them into -300000 or into a refused fallback.
     */
    private void ensureFileWriter() {
        String fileName = task.getFileName();
        String savedDir = task.getDirPath();
        if (!TextUtils.isEmpty(savedDir)) {
            File saveDir = new File(savedDir);
            saveDir.mkdirs();
            File targetFile = new File(saveDir, fileName);
            try {
                fileWriter.setTempFile(targetFile);
            } catch (FileWriteException e) {
                Logger.log(TAG, "ERR [ensureFileWriter] taskId=[" + taskId + "]", e);
                throw e;
            }
        }
    }

    /**
     * Speed is bytes per second: 5000 bytes over 2000 ms gives 2500. Skipped when cost is 0.
     */
    private void reportSummary() {
        // Covers the whole lifetime since construction, including any fallback restarts.
        long cost = SystemClock.elapsedRealtime() - startTime;
        summaryBuilder.setCost(cost);
        if (cost > 0) {
            summaryBuilder.setSpeed(task.getDownloadedSize() * 1000L / cost);
        }
        DownSummary summary = summaryBuilder.build();

        summary.report();
    }

    /**
     * Errors on close are printed and swallowed, so completion and destroy() carry on.
     */
    private void closeWriter() {
        try {
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearResults() {
        synchronized (results) {
            results.clear();
        }
    }

    private void resetStage() {
        task.setHost("");
        task.setUrl(task.getOriginalUrl());
        task.setStage(0);
        Logger.log(TAG, "resetStage TASK_ID=[" + taskId + "]");
    }

    private boolean tryHttpDns() { // 兜底动作
        Logger.log(TAG, "tryUseHttpDNS TASK_ID=[" + taskId + "]");
        // Stage 1 means HTTP DNS has already been tried, so this fallback is tried once per
        // stage-0 run.
        boolean httpDns = task.getStage() == 1;
        boolean result = false;
        logBuffer.append("\n").append("[DO-USE-HTTP-DNS] ")
                .append("usingHttpDns:[")
                .append(httpDns)
                .append("],before_stage:[")
                .append(task.getStage())
                .append("]");
        // Each step (URL, host, resolver, resolved IP, rewritten URL) must yield a value,
        // otherwise false is returned. Each value found is appended to logBuffer.
        if (!httpDns) {
            String url = task.getUrl();
            logBuffer.append(",rUrl:[").append(url).append("]");
            if (!TextUtils.isEmpty(url)) {
                String host = StringUtils.extractHost(url);
                logBuffer.append(",host:[").append(host).append("]");
                if (!TextUtils.isEmpty(host)) {
                    DnsResolver dnsResolver = config.getDnsResolver();
                    if (dnsResolver != null) {
                        String ip = dnsResolver.resolve(host);
                        logBuffer.append(",dns_query:[").append(ip).append("]");
                        if (!TextUtils.isEmpty(ip)) {
                            String finalUrl = StringUtils.replaceHost(url, ip);
                            logBuffer.append(",newUrl:[").append(finalUrl).append("]");
                            if (!TextUtils.isEmpty(finalUrl)) {
                                try {
                                    // The writer is checked before any task field changes, so a
                                    // write failure leaves the URL and stage untouched.
                                    ensureFileWriter();
                                } catch (FileWriteException e) {
                                    logBuffer.append("-ex[").append(e.getMessage()).append("]");
                                    return false;
                                }
                                task.setHost(host);
                                task.setUrl(finalUrl);
                                task.setStage(1);

                                // 请空Slices数据
                                this.sliceStore.deleteSlices(taskId);
                                task.setDownloadedSize(0L);
                                // Clearing the slices, size and resume state makes startDownload
                                // take the fresh detect-worker path.
                                task.setResumeState(ResumeState.NONE);

                                Logger.log(TAG, "[HTTP_DNS] TASK_ID=[" + taskId
                                        + "], host=[" + host + "], ip=[" + ip +
                                        "], finalUrl=[" + finalUrl + "]");

                                logBuffer.append(",after_stage:[")
                                        .append(task.getStage()).append("]\n");

                                // True starts the new worker immediately instead of waiting for
                                // start().
                                startDownload(true);
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private boolean tryRetryUrl() {
        boolean retry;
        logBuffer.append("\n")
                .append("[DO-URL-RETRY] ")
                .append("before_stage=[")
                .append(task.getStage())
                .append("], size=[")
                .append(task.getDownloadedSize()).append("]");
        // Allowed only when not already at stage 2, the backup URL is non-empty, nothing has been
        // downloaded, and the backup differs from both the current and the original URL. For
        // example, a stage-1 failure at 0 bytes with a distinct backup moves the task to stage 2.
        retry = task.getStage() != 2;
        if (retry) {
            String backUrl = task.getBackupUrl();
            retry = !TextUtils.isEmpty(backUrl) && task.getDownloadedSize() == 0L;
            if (retry) {
                logBuffer.append("-url[").append(backUrl).append("]");
                retry = !TextUtils.isEmpty(backUrl) &&
                        !backUrl.equals(task.getUrl()) && !backUrl.equals(task.getOriginalUrl());
                if (retry) {
                    logBuffer.append("-retry_check");
                    try {
                        ensureFileWriter();
                    } catch (FileWriteException e) {
                        logBuffer.append("-ex[").append(e.getMessage()).append("]");
                        return false;
                    }
                    task.setUrl(backUrl);
                    // 请空Slices数据
                    this.sliceStore.deleteSlices(taskId);
                    // With the state set to NONE, startDownload restarts with a detect worker
                    // against the backup URL.
                    task.setResumeState(ResumeState.NONE);
                    task.setStage(2);

                    Logger.log(TAG, "[RETRY_URL] TASK_ID=[" + taskId
                            + "], url=[" + backUrl + "]");

                    logBuffer.append("-ok\n");

                    startDownload(true);
                } else {
                    logBuffer.append("-failed\n");
                }
            } else {
                logBuffer.append("-failed\n");
            }
        }
        return retry;
    }

    @Override
    public Slice onDetectResult(SliceWorker worker, HttpResponse response, String downloadUrl) {
        Logger.log(TAG, "onDownloadDetectResult() called with: worker=[" +
                worker.getWorkerId() + "], TASK_ID=[" + taskId +
                "], downloadUrl=[" + downloadUrl + "]");
        Slice newSlice = null;
        if (response == null) {
            return newSlice;
        }
        long fileSize = StringUtils.parseLong(
                response.getHeader("Content-Length"));
        String contentEncoding = response.getHeader("Content-Encoding");
        if(!TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = contentEncoding.toLowerCase();
            // For gzip or deflate encodings the header length is not the file length, so the size
            // is treated as unknown (-1).
            if(contentEncoding.contains("gzip")||contentEncoding.contains("deflate")) {
                fileSize = -1L;
            }
        }
        long antiSize = task.getExpectSize();
        Logger.log(TAG, "onDownloadDetectResult CHECK_ANTI_HIJACK with: " +
                "worker=[" + worker.getWorkerId() + "], TASK_ID=[" + taskId +
                "], downloadUrl=[" + downloadUrl + "], retSize=[" + fileSize
                + "], antiSize=[" + antiSize + "]");

        // Anti-hijack check: it passes when the size is unknown, no expected size is set (0 or
        // below), or the two match. Expecting 1000 but receiving 900 fails with -400004, which
        // still goes through handleTaskResult and may fall back to the backup URL.
        boolean normal = fileSize == -1L || antiSize <= 0L || antiSize == fileSize;
        if (normal) {
            String savedName = null;
            int code = -1;
            String err = "";
            // A name is derived only when the task has none. ensureFileWriter then runs again, and
            // a failure there drops this worker and becomes a -300000 error.
            if (TextUtils.isEmpty(task.getSavedName())) {
                String disposition = response.getHeader("Content-Disposition");
                String contentType = response.getHeader("Content-Type");
                contentType = StringUtils.extractMimeType(contentType);
                savedName = StringUtils.buildFileName(downloadUrl, disposition, contentType);
                savedName = StringUtils.sanitizeFileName(savedName);
                task.setSavedName(savedName);
                try {
                    ensureFileWriter();
                } catch (Exception e) {
                    normal = false;
                    code = -300000;
                    err = e.getMessage();
                    removeWorker(worker);
                }
            }
            if(normal) {
                String eTag = response.getHeader("ETag");
                if (!TextUtils.isEmpty(eTag)) {
                    task.setETag(eTag);
                }

                // With an unknown size the download cannot be resumed, and null is returned.
                if (fileSize == -1L) {
                    task.setResumeState(ResumeState.NON_SUPPORT_RESUME);
                } else {
                    task.setFileSize(fileSize);
                    task.setResumeState(ResumeState.SUPPORT_RESUME);
                    // With a known size, the store's querySlices yields the slices for
                    // 0..fileSize. They are saved; the first is returned for this detect worker,
                    // and each remaining one gets a worker started now. An empty list returns
                    // null.
                    List<Slice> sliceList = sliceStore.querySlices(taskId, 0L, fileSize);
                    if (sliceList.size() >= 1) {
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            // Records the URL the detect worker reported using.
                            task.setUrl(downloadUrl);
                        }
                        pendingSlices.addAll(sliceList);
                        sliceStore.saveSlices(taskId, sliceList);
                        newSlice = sliceList.remove(0);
                        if (!sliceList.isEmpty()) {
                            startWorkers(sliceList, true);
                        }
                    }
                }

                return newSlice;
            }

            // Reached only after a writer failure while setting the saved name.
            handleRunnerError(code, err);
        } else {
            // 如果下载地址为 Content-Length校验不通过,则直接丢弃此结果
            removeWorker(worker);

            handleRunnerError(
                    -400004,
                    "ANTI_HIJACK need=[" + antiSize + "],act=[" + fileSize + "]");
        }
        return newSlice;
    }

    /**
     * Progress events are throttled to at most one every 300 ms, each with the current speed.
     */
    @Override
    public void onProgress(int workerId, long read) {
        synchronized (this) {
            // The counter is atomic, but the lock also keeps the total, the speed and the dispatch
            // consistent with each other.
            long size = downloadedSize.addAndGet(read);
            task.setDownloadedSize(size);
            speedMeter.addBytes(read);
            long now = SystemClock.elapsedRealtime();

            if (now - lastProgressTime > 300L) {
                task.setSpeed(speedMeter.getSpeed());
                dispatchStatus(TaskStatus.PROGRESS, null);
                lastProgressTime = now;
            }

            // APK progress is passed on with every call, not throttled.
            if (task.getType() == TaskType.APK) {
                apkHelper.onProgress(size, task.getTotalSize());
            }
        }
    }

    @Override
    public void onWorkerResult(int workerId, WorkerResult result) {
        synchronized (this) {
            Logger.log(TAG, "onDownloadResult() called with: TASK_ID=[" + taskId +
                    "], WORKER_ID=[" + workerId +
                    "], result=[" + result + "], size=[" + downloadedSize.get() + "]");
            // A null result is not recorded.
            if (result != null) {
                synchronized (results) {
                    results.add(result);
                }
            }
            boolean allFinished;
            synchronized (workers) {
                SliceWorker worker = workers.get(workerId);
                if (worker != null) {
                    worker.stop();
                    logBuffer.append("[").append(worker.getLog()).append("]")
                            .append("\n");
                    workers.remove(workerId);
                    summaryBuilder.addDetail(worker.getDetail());
                }
                allFinished = workers.size() == 0;
            }
            // 所有 Worker 结束后汇总结果
            if (allFinished) {
                // The writer is closed before the temp file is renamed to the target path.
                closeWriter();

                List<WorkerResult> copy;
                synchronized (results) {
                    copy = new ArrayList<>(results);
                }
                WorkerResult workerResult = selectResult(copy);
                TaskStatus status = workerResult.status;
                if (status == TaskStatus.COMPLETE) {
                    DownloadError error = new DownloadError(
                            -300001, "default");
                    boolean renameResult;
                    try {
                        renameResult = fileWriter.renameFile(task.getTargetPath());
                    } catch (FileWriteException e) { // 重命名失败有可能是目标文件已经存在,因此需要酌情判断
                        // The rename still counts as done when a file already exists at the target
                        // with exactly the downloaded size, e.g. 5000 bytes on disk for 5000
                        // downloaded. Otherwise the exception's code replaces the default -300001.
                        File targetFile = new File(task.getTargetPath());
                        if (targetFile.exists() && targetFile.isFile() &&
                                targetFile.length() == task.getDownloadedSize()) {
                            renameResult = true;
                        } else {
                            renameResult = false;
                            Logger.log(TAG, "Err rename error:", e);
                            error = new DownloadError(e.getErrorCode(), e.getMessage());
                        }
                    }
                    if (renameResult) {
                        task.setFinishTime(System.currentTimeMillis());
                        dispatchStatus(TaskStatus.COMPLETE, null);
                        reportSummary();
                    } else {
                        dispatchStatus(TaskStatus.FAILED,
                                new WorkerResult(TaskStatus.FAILED, error));
                    }
                } else if (status == TaskStatus.PAUSE) {

                    dispatchStatus(TaskStatus.PAUSE, workerResult);

                    if (task.getType() == TaskType.APK) {
                        ARMLog.e(TAG, "apkDownloadTask pause by status pasue");
                        apkHelper.onPause();
                    }
                } else if (status == TaskStatus.FAILED) {
                    NetworkType newType = config.getNetworkMonitor().getNetworkType();
                    // Fallbacks run only when the network is connected and unchanged since the
                    // last startDownload. Losing the network or switching type becomes a PAUSE
                    // with NO_NETWORK instead.
                    boolean sameNetwork = newType != NetworkType.NO_NETWORK && networkType == newType;
                    if (sameNetwork) {
                        handleTaskResult(workerResult);
                    } else {
                        dispatchStatus(TaskStatus.PAUSE,
                                new WorkerResult(TaskStatus.PAUSE, PauseReason.NO_NETWORK));

                        if (task.getType() == TaskType.APK) {
                            ARMLog.e(TAG, "apkDownloadTask pause by no network or networkType changed");
                            apkHelper.onPause();
                        }
                    }
                }

                // Cleared after every aggregation, so a restarted round begins empty.
                clearResults();
            }
        }
    }

    @Override
    public void onSliceAdded(int workerId, Slice slice) {
        synchronized (this) {
            sliceStore.saveSlice(taskId, slice);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSliceError(SliceWorker worker, DownloadError error) {
        synchronized (this) {
            Logger.error(TAG, "[SLICE_ERROR] " + error + " TASK_ID=[" + taskId +
                    "], WORKER_ID=[" + worker.getWorkerId() + "]");
            boolean ignoreError;

            synchronized (workers) {
                ignoreError = workers.indexOfKey(worker.getWorkerId()) == -1;
            }

            if (ignoreError) {
                Logger.error(TAG, "[SLICE_ERROR_IGNORE] " + error + " TASK_ID=["
                        + taskId + "], WORKER_ID=[" + worker.getWorkerId() + "]");
            } else {
                reset();
                clearResults();
                // 无条件重试一遍
                this.sliceStore.deleteSlices(taskId);
                task.setResumeState(ResumeState.NON_SUPPORT_RESUME);

                startDownload(true);
            }
        }
    }

    @Override
    public void pause(PauseReason reason) {
        Logger.log(TAG, "pause() called TASK_ID=[" + taskId +
                "], pauseReason=[" + reason + "]");

        forEachWorker(new PauseVisitor(this, reason));
    }

    @Override
    public void destroy() {
        Logger.log(TAG, "destroy() called TASK_ID=[" + taskId + "]");
        listener = null;
        forEachWorker(new DestroyVisitor(this));
        closeWriter();
    }

    @Override
    public void start() {
        Logger.log(TAG, "start() called TASK_ID=[" + taskId + "]");
        task.setPauseReason(PauseReason.NONE);
        dispatchStatus(TaskStatus.START, null);
        TaskExecutor executor = config.getExecutor();
        if (executor != null) {
            forEachWorker(new StartVisitor(this, executor));
        }
        if (task.getType() == TaskType.APK) {
            apkHelper.onStart();
        }
    }

    /**
     * Callback for forEachWorker, always invoked while the workers lock is held.
     */
    interface WorkerVisitor {
        void visit(SliceWorker worker);
    }
}
