package com.tencent.klevin.download.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.dns.DefaultDns;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.DownloadListener;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.config.DownloadConfig;
import com.tencent.klevin.download.db.SliceStore;
import com.tencent.klevin.download.exception.DownloadException;
import com.tencent.klevin.download.net.NetworkMonitor;
import com.tencent.klevin.download.slice.Slice;
import com.tencent.klevin.download.util.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Starts and pauses downloads. A task started again after a pause, or after the app restarted,
 * goes on from the slices stored for it.
 */
public final class DownloadManager implements Runner.Listener {

    private static final String TAG = "KLEVINSDK_DOWNLOAD::DownloadManager";
    private static final int SLICE_COUNT = 3;
    private static volatile DownloadManager instance;

    private final DownloadConfig config;
    private final SliceStore sliceStore;
    private final HashMap<Integer, Runner> runners = new HashMap<>();

    /**
     * The manager on the context the SDK was initialised with.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    Context context = KlevinSdk.getInstance().getContext();
                    if (context == null) {
                        throw new IllegalStateException("KlevinSdk is not initialised");
                    }
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    DownloadManager(Context context) {
        NetworkMonitor monitor = new NetworkMonitor(context);
        config = new DownloadConfig(new TaskExecutor(), new EventDispatcher(), monitor,
                new DefaultDns(monitor), 10000, 15000);
        sliceStore = new SliceStore(context.getApplicationContext(), SLICE_COUNT);
    }

    /**
     * Starts the task, or only adds the listener when it is running already. Events, START
     * first, go to the listener on the download threads until COMPLETE or FAILED. Returns the
     * task that runs: the one running already for the same file, if any.
     */
    public DownloadTask start(DownloadTask task, DownloadListener listener) {
        int taskId = task.getTaskId();
        Runner runner;
        synchronized (runners) {
            config.getEventDispatcher().register(taskId, listener);
            runner = runners.get(taskId);
            if (runner != null) {
                return runner.getTask();
            }
            List<Slice> slices = sliceStore.getSlices(taskId);
            if (!slices.isEmpty() && task.getResumeState() == ResumeState.NONE
                    && !restore(task, slices)) {
                sliceStore.deleteSlices(taskId);
                slices.clear();
            }
            try {
                runner = new DownloadRunner(task, slices, config, sliceStore);
            } catch (DownloadException e) {
                // FAILED has been sent already.
                Logger.error(TAG, "cannot start " + task + ": " + e.getMessage());
                return task;
            }
            runner.setListener(this);
            runners.put(taskId, runner);
        }
        runner.start();
        return task;
    }

    /**
     * Gives a new task object for stored slices the state they were left in; false when there
     * is no file name to finish under.
     */
    private boolean restore(DownloadTask task, List<Slice> slices) {
        String[] stored = sliceStore.getTask(task.getTaskId());
        if (stored != null) {
            if (TextUtils.isEmpty(task.getSavedName())) {
                task.setSavedName(stored[0]);
            }
            task.setETag(stored[1]);
        }
        if (TextUtils.isEmpty(task.getSavedName())) {
            return false;
        }
        long done = 0L;
        for (Slice slice : slices) {
            done += slice.downloaded();
        }
        task.setDownloadedSize(done);
        task.setFileSize(slices.get(slices.size() - 1).end);
        task.setResumeState(ResumeState.SUPPORT_RESUME);
        return true;
    }

    /**
     * Pauses a running task; PAUSE follows once its workers have stopped.
     */
    public void pause(int taskId) {
        Runner runner;
        synchronized (runners) {
            runner = runners.get(taskId);
        }
        if (runner != null) {
            runner.pause2(PauseReason.USER);
        }
    }

    private void finish(DownloadTask task) {
        synchronized (runners) {
            runners.remove(task.getTaskId());
        }
    }

    @Override
    public void onComplete(Runner runner, DownloadTask task) {
        sliceStore.deleteSlices(task.getTaskId());
        finish(task);
    }

    @Override
    public void onPause(Runner runner, DownloadTask task, PauseReason reason) {
        finish(task);
    }

    @Override
    public void onFailed(Runner runner, DownloadTask task, DownloadError error) {
        finish(task);
    }
}
