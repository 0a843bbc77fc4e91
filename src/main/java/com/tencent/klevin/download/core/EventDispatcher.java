/*
 * Keeps a set of listeners per task id and calls them on the thread that dispatches. register
 * creates a task's set on first use; dispatch removes the set on COMPLETE or FAILED before calling
 * it, so those listeners see the terminal event once and later events for that id reach nobody
 * until someone registers again. A listener that throws is logged and skipped, so the rest still
 * run.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.DownloadListener;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.util.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands each task's events to the listeners registered for it, on the calling thread. A task's
 * listeners are dropped after COMPLETE or FAILED.
 */
public class EventDispatcher {

    private final ConcurrentHashMap<Integer, Set<DownloadListener>> listeners =
            new ConcurrentHashMap<>();

    public void register(int taskId, DownloadListener listener) {
        if (listener == null) {
            return;
        }
        Set<DownloadListener> set = listeners.get(taskId);
        if (set == null) {
            // putIfAbsent then get: when two threads register at once, both add to the one set
            // that won.
            listeners.putIfAbsent(taskId, new CopyOnWriteArraySet<DownloadListener>());
            set = listeners.get(taskId);
        }
        set.add(listener);
    }

    public void unregister(int taskId) {
        listeners.remove(taskId);
    }

    public void dispatch(TaskStatus status, DownloadTask task) {
        Set<DownloadListener> set = status == TaskStatus.COMPLETE || status == TaskStatus.FAILED
                ? listeners.remove(task.getTaskId()) : listeners.get(task.getTaskId());
        if (set == null) {
            return;
        }
        // CopyOnWriteArraySet iterates a snapshot, so a listener registered during the loop misses
        // this event, and registering the same listener twice adds nothing.
        for (DownloadListener listener : set) {
            try {
                listener.onStatus(status, task);
            } catch (Throwable e) {
                Logger.log("KLEVINSDK_DOWNLOAD::EventDispatcher", "listener failed on " + status,
                        e);
            }
        }
    }
}
