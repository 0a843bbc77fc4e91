/*
 * Keeps one runner per task id and routes start, pause and cancel to it, while hearing from each
 * runner how its run ended. start() registers the listener, then either reuses a runner still at
 * work or builds a new DownloadRunner from the slices in the SliceStore and starts it after
 * leaving the lock. Completion deletes the stored slices and drops the runner; failure only drops
 * the runner, so the slices stay for a later start; a pause keeps the runner for start() to
 * resume. The runners map is guarded by its own monitor.
 */
package com.tencent.klevin.download.core;

import android.content.Context;

import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.DownloadListener;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.config.DownloadConfig;
import com.tencent.klevin.download.db.SliceStore;
import com.tencent.klevin.download.net.NetworkMonitor;
import com.tencent.klevin.download.util.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * Starts, pauses, resumes and cancels downloads. A paused task started again goes on from the
 * slices stored for it.
 */
public final class DownloadManager implements Runner.Listener {

    private static final String TAG = "KLEVINSDK_DOWNLOAD::DownloadManager";
    private static final int SLICE_COUNT = 3;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built manager to other
     * threads.
     */
    private static volatile DownloadManager instance;

    private final DownloadConfig config;
    private final SliceStore sliceStore;
    /** The runners of the tasks that run or are paused. */
    private final HashMap<Integer, Runner> runners = new HashMap<>();

    /**
     * The manager on the context the SDK was initialised with.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    // The context comes from the SDK singleton, so the SDK must be initialised
                    // first; otherwise this throws and instance stays null, so a later call tries
                    // again.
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
        // 10000 ms to connect and 15000 ms per read; the null resolver makes DownloadConfig build
        // a DefaultDns.
        config = new DownloadConfig(new TaskExecutor(), new EventDispatcher(),
                new NetworkMonitor(context), null, 10000, 15000);
        sliceStore = new SliceStore(context.getApplicationContext(), SLICE_COUNT);
    }

    /**
     * Starts the task, resumes it once it has paused, or only adds the listener while it runs.
     * Events, START first, go to the listener on the download threads until COMPLETE or FAILED.
     * Returns the task that runs: the one started first for the same file, if it still runs or
     * is paused.
     */
    public DownloadTask start(DownloadTask task, DownloadListener listener) {
        int taskId = task.getTaskId();
        Runner runner;
        synchronized (runners) {
            // The listener is added first, even when the task already runs, so a second caller
            // also gets the remaining events.
            config.getEventDispatcher().register(taskId, listener);
            runner = runners.get(taskId);
            if (runner != null) {
                // A runner that is not paused is left alone and its task returned; the task object
                // the caller passed in is dropped.
                if (runner.getTask().getStatus() != TaskStatus.PAUSE) {
                    return runner.getTask();
                }
                // Resuming uses the paused runner's task object, which keeps the progress, URL
                // stage and ETag, instead of the caller's fresh one.
                task = runner.getTask();
            }
            try {
                // A new runner replaces the paused one; the slices stored for this id let it go on
                // from where the last run stopped.
                runner = new DownloadRunner(task, sliceStore.getSlices(taskId), config,
                        sliceStore);
            } catch (FileWriteException e) {
                // FAILED has been sent already.
                Logger.error(TAG, "cannot start " + task + ": " + e.getMessage());
                // Drops a paused runner that could not be rebuilt, so the next start() begins from
                // nothing in the map.
                runners.remove(taskId);
                return task;
            }
            runner.setListener(this);
            runners.put(taskId, runner);
        }
        // Started after leaving the lock, so other calls on the manager are not held up while the
        // runner starts.
        runner.start();
        return task;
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
            // An unknown or already finished id is ignored.
            runner.pause(PauseReason.USER);
        }
    }

    /**
     * Stops the task for good, without a further event, and deletes its stored slices and
     * temp file.
     */
    public void cancel(int taskId) {
        Runner runner;
        synchronized (runners) {
            runner = runners.remove(taskId);
            // Listeners are removed before destroy(), so nothing the stopping runner might
            // dispatch reaches them.
            config.getEventDispatcher().unregister(taskId);
        }
        if (runner != null) {
            runner.destroy();
            sliceStore.deleteSlices(taskId);
            DownloadTask task = runner.getTask();
            // Only the temp file klevin_<hex id>.tmp is removed; a file already saved under
            // getSavedName is not touched.
            new File(task.getDirPath(), task.getFileName()).delete();
        }
    }

    private void finish(DownloadTask task) {
        synchronized (runners) {
            runners.remove(task.getTaskId());
        }
    }

    @Override
    public void onComplete(Runner runner, DownloadTask task) {
        // Slices are deleted only here; after a failure they stay, and the next start() for the
        // same id resumes from them.
        sliceStore.deleteSlices(task.getTaskId());
        finish(task);
    }

    @Override
    public void onPause(Runner runner, DownloadTask task, PauseReason reason) {
        // The runner stays, for start() to resume the task.
    }

    @Override
    public void onFailed(Runner runner, DownloadTask task, DownloadError error) {
        finish(task);
    }
}
