/*
 * Measures throughput over windows of at least one second; all three methods are synchronized, so
 * several threads can add bytes.
 */
package com.tencent.klevin.download.util;

import android.os.SystemClock;

/**
 * Bytes per second, measured over windows of at least one second.
 */
public class SpeedMeter {

    /**
     * -1 marks that no window is open yet; the first addBytes opens one.
     */
    private long windowStart = -1L;
    private long windowBytes;
    private long speed;

    public synchronized void addBytes(long bytes) {
        long now = SystemClock.elapsedRealtime();
        if (windowStart < 0L) {
            windowStart = now;
        }
        windowBytes += bytes;
        long elapsed = now - windowStart;
        // The speed changes only once a window reaches a second; until then getSpeed keeps the
        // last value, which is 0 at first and after reset.
        if (elapsed >= 1000L) {
            // Example: 3,000 bytes over 1,500 ms gives 3000 * 1000 / 1500 = 2,000 bytes per
            // second; a new window then starts empty.
            speed = windowBytes * 1000L / elapsed;
            windowStart = now;
            windowBytes = 0L;
        }
    }

    public synchronized long getSpeed() {
        return speed;
    }

    public synchronized void reset() {
        windowStart = -1L;
        windowBytes = 0L;
        speed = 0L;
    }
}
