/*
 * A record of one worker's slice, HTTP code, byte count and elapsed time, printed by toString as
 * bracketed fields for the summary. The slice is turned into text when the record is built, so
 * later changes to the Slice do not alter it.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.slice.Slice;

/**
 * What one worker did, for the download summary.
 */
class SliceDetail {

    private final int workerId;
    private final String slice;
    private final int httpCode;
    private final long bytes;
    private final long cost;

    SliceDetail(int workerId, Slice slice, int httpCode, long bytes, long cost) {
        this.workerId = workerId;
        // String.valueOf gives "null" for a worker that never got a slice.
        this.slice = String.valueOf(slice);
        this.httpCode = httpCode;
        this.bytes = bytes;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "worker=[" + workerId + "], slice=[" + slice + "], http=[" + httpCode
                + "], bytes=[" + bytes + "], cost=[" + cost + "]";
    }
}
