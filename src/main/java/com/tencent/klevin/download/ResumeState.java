/*
 * How a task's download proceeds once the server's support for ranged requests is known.
 */
package com.tencent.klevin.download;

public enum ResumeState {
    /** Not detected yet. */
    NONE,
    /** Size known: slices are downloaded with Range requests. */
    SUPPORT_RESUME,
    /** Size unknown or ranges refused: one stream from byte 0. */
    NON_SUPPORT_RESUME
}
