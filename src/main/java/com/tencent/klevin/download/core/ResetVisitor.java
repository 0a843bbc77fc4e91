/*
 * Shares DestroyVisitor's stop step; only its log tag differs, so reset stops can be told apart in
 * the log.
 */
package com.tencent.klevin.download.core;

/**
 * Stops a worker as DestroyVisitor does, logging under its own tag.
 */
class ResetVisitor extends DestroyVisitor {

    ResetVisitor(DownloadRunner runner) {
        super(runner, "KLEVINSDK_DOWNLOAD::ResetVisitor");
    }
}
