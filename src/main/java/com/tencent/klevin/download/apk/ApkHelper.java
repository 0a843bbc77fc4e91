/*
 * Drives one notification per download task, keyed by the task id, through the onStart,
 * onProgress, onPause and onComplete calls that the task's runner makes. lastPercent throttles
 * progress updates to whole-percent changes; onStart and onPause reset it to -2, so the next
 * progress call always posts. onComplete builds the installer intent, attaches it to a "Tap to
 * install" notification and also starts it directly. Every notification passes through notify,
 * which does nothing without a context or NotificationManager, creates the channel on Android 8
 * and later, and catches a SecurityException.
 */
package com.tencent.klevin.download.apk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.core.DownloadTask;

import java.io.File;

/**
 * Shows an app package's download in a notification, and opens the installer when it is done.
 * Does nothing without a context (the SDK not initialised).
 */
public class ApkHelper {

    public static final String APK_MIME = "application/vnd.android.package-archive";
    private static final String CHANNEL_ID = "klevin_download";
    private static final String TAG = "KLEVINSDK_DOWNLOAD::ApkHelper";

    private final Context context;
    private final DownloadTask task;
    /**
     * -2 is below any value onProgress computes (-1 for an unknown total, 0 to 100 otherwise), so
     * the first call after a reset always notifies.
     */
    private int lastPercent = -2;

    public ApkHelper(Context context, DownloadTask task) {
        this.context = context;
        this.task = task;
    }

    public void onStart() {
        lastPercent = -2;
        // Redraws the current progress at once, so a resumed task shows where it stands before the
        // next chunk arrives.
        onProgress(task.getDownloadedSize(), task.getTotalSize());
    }

    /**
     * Updates the notification when the whole percent changes.
     */
    public void onProgress(long size, long total) {
        // For example, 512 of 2048 bytes gives 25, and 513 bytes still gives 25, so no new
        // notification follows; a total of 0 or less gives -1. The multiplication is done in long,
        // so large sizes do not overflow int.
        int percent = total > 0L ? (int) (size * 100L / total) : -1;
        if (percent != lastPercent) {
            lastPercent = percent;
            // With percent -1, the bar is drawn as indeterminate at position 0.
            notify(builder("Downloading").setOngoing(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setProgress(100, Math.max(percent, 0), percent < 0), null);
        }
    }

    public void onPause() {
        // The reset makes the first progress call after a resume repaint the bar.
        lastPercent = -2;
        // The runner calls this on failure too, after the task took its status.
        String text = task.getStatus() == TaskStatus.FAILED ? "Failed" : "Paused";
        notify(builder(text).setSmallIcon(android.R.drawable.stat_sys_download_done), null);
    }

    public void onComplete() {
        // Without a context or a target path, no notification is posted and no installer starts.
        if (context == null || task.getTargetPath() == null) {
            return;
        }
        // The same intent serves both the notification tap and the direct start below.
        Intent install = installIntent(context, new File(task.getTargetPath()));
        notify(builder("Tap to install").setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download_done), install);
        try {
            // With no app handling the package MIME type, only a log line follows; the
            // notification stays, so the user can tap it later.
            context.startActivity(install);
        } catch (ActivityNotFoundException e) {
            ARMLog.e(TAG, "no installer: " + e.getMessage());
        }
    }

    /**
     * The installer's intent for a package file; from Android 7 on the file goes by a content
     * URI of ApkFileProvider.
     */
    public static Intent installIntent(Context context, File apk) {
        // From Android 7, a file URI passed in an intent throws FileUriExposedException, so the
        // file goes by a content URI from ApkFileProvider, and FLAG_GRANT_READ_URI_PERMISSION
        // grants the installer read access to it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? ApkFileProvider.uriFor(context, apk) : Uri.fromFile(apk);
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private Notification.Builder builder(String text) {
        Notification.Builder builder;
        // From Android 8, a notification needs a channel id; older versions use the constructor
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String name = task.getSavedName();
        // setOnlyAlertOnce keeps the repeated updates of one task from sounding or vibrating at
        // each percent.
        return builder.setContentTitle(name != null ? name : "Download").setContentText(text)
                .setOnlyAlertOnce(true);
    }

    private void notify(Notification.Builder builder, Intent contentIntent) {
        NotificationManager nm = context == null ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every notify; creating a channel with an id that already exists leaves
            // that channel in place.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
        }
        if (contentIntent != null) {
            // FLAG_UPDATE_CURRENT makes a reused request code take the latest intent;
            // FLAG_IMMUTABLE is added from Android 6, the first version that defines it.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_IMMUTABLE : 0);
            // The task id as request code keeps each task's pending intent distinct from other
            // tasks'.
            builder.setContentIntent(PendingIntent.getActivity(context, task.getTaskId(),
                    contentIntent, flags));
        }
        try {
            // Posting with the task id replaces that task's previous notification rather than
            // adding a new one.
            nm.notify(task.getTaskId(), builder.build());
        } catch (SecurityException e) {
            // Android 13+ without the notification permission.
            ARMLog.e(TAG, "notification refused: " + e.getMessage());
        }
    }
}
