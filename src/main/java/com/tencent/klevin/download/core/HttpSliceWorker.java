/*
 * Runs one HTTP request for a task and writes the body through the shared DownloadWriter at
 * absolute file offsets. run() calls download(), turns exceptions into FAILED results with error
 * codes, always disconnects, then flushes the writer, hands the slice to the progress listener and
 * reports the result, unless stop() was called. A detect worker first reads from offset 0 without
 * a range and lets the detect listener pick its slice; if that slice already has progress it
 * reconnects with a Range request. pause() and stop() only set flags and cut the connection on the
 * executor; the read loop checks the flags around each read.
 */
package com.tencent.klevin.download.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.config.DownloadConfig;
import com.tencent.klevin.download.exception.DownloadException;
import com.tencent.klevin.download.net.http.HttpResponse;
import com.tencent.klevin.download.slice.Slice;
import com.tencent.klevin.download.util.Logger;
import com.tencent.klevin.download.writer.DownloadWriter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Downloads over HTTP. A detect worker asks for the whole file, lets the runner see the
 * headers and goes on with the first slice it is given; a slice worker asks for its range.
 */
class HttpSliceWorker implements SliceWorker {

    private static final String TAG = "KLEVINSDK_DOWNLOAD::HttpSliceWorker";
    /**
     * Shared by all workers, so each id is unique within the process and ties progress and results
     * back to one worker.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /**
     * 16 KiB per read, which is also the most a single onProgress call reports.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private final int workerId = NEXT_ID.incrementAndGet();
    private final String url;
    private final DownloadTask task;
    private final DownloadConfig config;
    private final DownloadWriter writer;
    private final boolean detect;
    /**
     * Null for a detect worker until the detect listener returns its slice; volatile since
     * download() replaces it while other calls read it.
     */
    private volatile Slice slice;

    private DetectListener detectListener;
    private ProgressListener progressListener;
    private ErrorListener errorListener;

    private volatile boolean stopped;
    private volatile PauseReason pauseReason;
    private volatile HttpURLConnection connection;

    /**
     * These four are written only by the running worker and serve getLog and getDetail.
     */
    private int httpCode;
    private long bytes;
    private long startTime;
    private long cost;
    private String end = "";

    HttpSliceWorker(String url, DownloadTask task, DownloadConfig config, DownloadWriter writer,
                    Slice slice, boolean detect) {
        this.url = url;
        this.task = task;
        this.config = config;
        this.writer = writer;
        this.slice = slice;
        this.detect = detect;
    }

    @Override
    public void run() {
        startTime = SystemClock.elapsedRealtime();
        WorkerResult result;
        try {
            // A null result means the worker was stopped; the check below then skips all
            // reporting.
            result = download();
        } catch (FileWriteException e) {
            result = new WorkerResult(TaskStatus.FAILED,
                    new DownloadError(e.getErrorCode(), e.getMessage()));
        } catch (IOException | RuntimeException e) {
            // Runtime ones too: a connection cut by pause() can fail that way, and a worker that
            // ends without a result would leave its task running for ever.
            result = new WorkerResult(TaskStatus.FAILED, new DownloadError(-100100, e.toString()));
        } finally {
            // Runs on every path, so a finished or failed attempt leaves no connection open.
            disconnect();
        }
        cost = SystemClock.elapsedRealtime() - startTime;
        // A stopped worker sends neither slice nor result, so the runner hears nothing more from
        // it.
        if (stopped || result == null) {
            Logger.log(TAG, "stopped WORKER_ID=[" + workerId + "]");
            return;
        }
        // Only a failure turns into PAUSE; a run that had already completed still reports
        // COMPLETE.
        if (pauseReason != null && result.status == TaskStatus.FAILED) {
            // A pause cuts the connection, so the read fails.
            result = new WorkerResult(TaskStatus.PAUSE, pauseReason);
        }
        // The result's text, kept for getLog.
        end = String.valueOf(result);
        Slice current = slice;
        if (current != null) {
            try {
                // The flush comes first, so the slice handed on describes bytes the writer has
                // already flushed.
                writer.flush();
                progressListener.onSliceAdded(workerId, current);
            } catch (FileWriteException e) {
                Logger.error(TAG, "progress not saved: " + e.getMessage());
            }
        }
        progressListener.onWorkerResult(workerId, result);
    }

    private WorkerResult download() throws IOException {
        if (stopped) {
            return null;
        }
        if (pauseReason != null) {
            return new WorkerResult(TaskStatus.PAUSE, pauseReason);
        }
        // A stored slice with nothing left completes without any request.
        if (slice != null && slice.isDone()) {
            return new WorkerResult(TaskStatus.COMPLETE, (DownloadError) null);
        }
        // Only a non-detect worker with a slice sends a Range header at first; a detect worker
        // always starts with a plain request.
        boolean ranged = !detect && slice != null;
        HttpURLConnection conn = open(ranged);
        httpCode = conn.getResponseCode();
        // Any code outside 200–299, e.g. 404 or 416, fails with -100200.
        if (httpCode < 200 || httpCode >= 300) {
            throw new DownloadException(-100200, "HTTP " + httpCode + " " + url);
        }
        long pos = 0L;
        long endPos = -1L;
        if (detect) {
            // The listener sees the headers and the URL reached after redirects, and returns the
            // slice to fill, or null to read the whole body with no slice.
            Slice first = detectListener.onDetectResult(this, new HttpResponse(conn),
                    conn.getURL().toString());
            if (stopped) {
                return null;
            }
            slice = first;
            if (first != null) {
                // A fresh first slice from 0 reuses the open response but stops at its end, e.g.
                // end 1048576 stops after 1 MiB though the server sends more.
                endPos = first.end;
                if (first.pos > 0L) {
                    // A stored slice: go on from its stored progress.
                    if (first.isDone()) {
                        return new WorkerResult(TaskStatus.COMPLETE, (DownloadError) null);
                    }
                    // The plain stream is dropped for a Range request of the remaining part;
                    // ranged makes the 206 check below apply to it.
                    disconnect();
                    ranged = true;
                    conn = open(true);
                    httpCode = conn.getResponseCode();
                }
            }
        }
        if (ranged) {
            if (httpCode != HttpURLConnection.HTTP_PARTIAL) {
                // The whole file came back (no ranges, or If-Range saw a new ETag).
                errorListener.onSliceError(this, new DownloadError(-100201,
                        "range refused, HTTP " + httpCode));
                // Returning null makes run() report nothing more, so onSliceError is this worker's
                // only report.
                return null;
            }
            // Reading starts at the slice's stored position, matching the range sent in open().
            pos = slice.pos;
            endPos = slice.end;
        }
        InputStream in = conn.getInputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        // endPos -1 means the length is unknown and the loop reads to the end of the stream;
        // otherwise it stops exactly at endPos.
        while (endPos < 0L || pos < endPos) {
            if (stopped) {
                return null;
            }
            if (pauseReason != null) {
                return new WorkerResult(TaskStatus.PAUSE, pauseReason);
            }
            // Never asks for more than is left, so the worker cannot write past its slice, e.g.
            // 5000 bytes left gives a 5000-byte read.
            int want = endPos < 0L ? buffer.length : (int) Math.min(buffer.length, endPos - pos);
            int read = in.read(buffer, 0, want);
            if (stopped) {
                // Another worker has the range now.
                return null;
            }
            if (read < 0) {
                // With no known end the end of stream is the normal finish; with one, an early end
                // fails with -100101.
                if (endPos < 0L) {
                    break;
                }
                throw new DownloadException(-100101, "stream ended at " + pos + " of " + endPos);
            }
            ByteBuffer data = ByteBuffer.wrap(buffer, 0, read);
            long at = pos;
            // write may take less than the whole buffer, so the offset moves by what it returns
            // until all is written.
            while (data.hasRemaining()) {
                at += writer.write(data, at);
            }
            pos += read;
            bytes += read;
            if (slice != null) {
                // Progress is kept in the slice, so the slice passed to onSliceAdded holds where
                // to resume.
                slice.pos = pos;
            }
            progressListener.onProgress(workerId, read);
        }
        return new WorkerResult(TaskStatus.COMPLETE, (DownloadError) null);
    }

    private HttpURLConnection open(boolean ranged) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            throw new DownloadException(-100500, "bad url " + url + ": " + e);
        }
        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getReadTimeout());
        // Sizes and offsets are of the bytes as stored.
        conn.setRequestProperty("Accept-Encoding", "identity");
        final String host = task.getHost();
        if (!TextUtils.isEmpty(host)) {
            // HTTP DNS: the URL names the IP, the server is still asked for the host.
            int port = conn.getURL().getPort();
            // The port is added only when the URL names one, e.g. host:8080; -1 means the URL has
            // none.
            conn.setRequestProperty("Host", port == -1 ? host : host + ":" + port);
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier()
                                .verify(host, session);
                    }
                });
            }
        }
        if (ranged) {
            // The HTTP range end is inclusive and the slice end is not: pos 100, end 200 sends
            // bytes=100-199.
            conn.setRequestProperty("Range", "bytes=" + slice.pos + "-" + (slice.end - 1));
            String eTag = task.getETag();
            if (!TextUtils.isEmpty(eTag)) {
                // With If-Range, a changed ETag makes the server send 200 and the whole file,
                // which download() reports as -100201.
                conn.setRequestProperty("If-Range", eTag);
            }
        }
        // Stored before connect(), so a pause or stop during the handshake can cut it too.
        connection = conn;
        try {
            conn.connect();
        } catch (UnknownHostException e) {
            // -100300 for an unknown host, -100400 for any other connect failure.
            throw new DownloadException(-100300, "unknown host " + e.getMessage());
        } catch (IOException e) {
            throw new DownloadException(-100400, "connect " + url + ": " + e);
        }
        return conn;
    }

    private void disconnect() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public int getWorkerId() {
        return workerId;
    }

    @Override
    public void setDetectListener(DetectListener listener) {
        this.detectListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void pause(PauseReason reason) {
        pauseReason = reason;
        // The flag is what makes run() report PAUSE when the cut read then fails.
        disconnectLater();
    }

    @Override
    public void stop() {
        stopped = true;
        disconnectLater();
    }

    /**
     * Cuts the connection to end a blocked read, on another thread: callers hold the runner's
     * locks, and a disconnect can wait for the read (the JVM's does; Android's does not).
     */
    private void disconnectLater() {
        // With no connection yet there is nothing to cut; the flags alone end the run at the next
        // check.
        if (connection != null) {
            config.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            });
        }
    }

    @Override
    public String getLog() {
        return "worker=" + workerId + (detect ? " detect" : "") + " url=" + url + " http="
                + httpCode + " " + slice + " bytes=" + bytes + " end=" + end;
    }

    @Override
    public SliceDetail getDetail() {
        return new SliceDetail(workerId, slice, httpCode, bytes, cost);
    }
}
