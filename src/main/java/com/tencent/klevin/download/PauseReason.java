/*
 * Why a task is paused, with NONE as the value when no reason is given.
 */
package com.tencent.klevin.download;

public enum PauseReason {
    NONE,
    /** Paused by the caller. */
    USER,
    /** The network went away or changed while the task failed. */
    NO_NETWORK
}
