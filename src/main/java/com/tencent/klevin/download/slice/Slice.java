/*
 * The unit of work and of storage: SliceStore saves id, start, end and pos, and a worker advances
 * pos while it downloads.
 */
package com.tencent.klevin.download.slice;

/**
 * A byte range of the file, from start up to end (exclusive); pos is the next byte to download.
 */
public class Slice {

    public final int id;
    public final long start;
    public final long end;
    /**
     * volatile, so a write by the downloading thread is seen by threads that read it, such as one
     * saving progress, and each long read or write is atomic.
     */
    public volatile long pos;

    public Slice(int id, long start, long end, long pos) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.pos = pos;
    }

    public long downloaded() {
        // Example: start 100 and pos 350 give 250 bytes downloaded.
        return pos - start;
    }

    public boolean isDone() {
        // Uses >=, so a pos past end also counts as done.
        return pos >= end;
    }

    @Override
    public String toString() {
        return "Slice{" + id + ": " + start + "-" + end + " @" + pos + "}";
    }
}
