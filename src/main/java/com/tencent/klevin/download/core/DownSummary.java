/*
 * Collects the timing figures and per-slice details of one finished download and writes them to
 * the log. The nested builder gathers the task, cost, speed and slice details, and build() copies
 * them into a new summary. report() then logs one line for the task, followed by one line per
 * slice detail, each tagged with the task id.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownSummary {

    public final DownloadTask task;
    public final long cost;
    public final long speed;
    /**
     * Only build() fills this list, and it is private, so nothing can add details after the
     * summary is built.
     */
    private final List<SliceDetail> details = new ArrayList<>();

    private DownSummary(DownloadTask task, long cost, long speed) {
        this.task = task;
        this.cost = cost;
        this.speed = speed;
    }

    public void report() {
        // When the task is null nothing is logged at all, not even the slice details.
        if (task != null) {
            String TAG = "KLEVINSDK_DOWNLOAD::DownSummary";
            Logger.log(TAG, "TASK_ID=[" + task.getTaskId() + "], name=[" +
                    task.getSavedName() + "], size=[" + task.getDownloadedSize()
                    + "], cost=[" + cost + "], speed=[" + speed + "]");
            for(final SliceDetail detail: details) {
                Logger.log(TAG, "TASK_ID=[" + task.getTaskId() + "] " + detail.toString());
            }
        }
    }

    /**
     * Fields keep their defaults until set, so a summary built without setCost or setSpeed reports
     * 0 for them.
     */
    public static final class SummaryBuilder {
        DownloadTask task;
        long cost;
        long speed;

        private List<SliceDetail> details = new ArrayList<>();

        public SummaryBuilder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public SummaryBuilder setTask(DownloadTask task) {
            this.task = task;
            return this;
        }

        public SummaryBuilder addDetail(SliceDetail detail) {
            this.details.add(detail);
            return this;
        }

        public DownSummary build() {
            final DownSummary summary = new DownSummary(task, cost, speed);
            // The builder's list is copied, so details added to the builder later do not appear
            // here, and every summary built from it holds all the details added so far.
            summary.details.addAll(this.details);
            return summary;
        }

        public SummaryBuilder setCost(long cost) {
            this.cost = cost;
            return this;
        }
    }
}
