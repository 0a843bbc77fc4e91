/*
 * Whether a task is a plain file or an app package, which ApkHelper handles.
 */
package com.tencent.klevin.download;

public enum TaskType {
    FILE,
    /** An app package: progress is shown in a notification and the installer opens at the end. */
    APK
}
