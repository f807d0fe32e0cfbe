/*
 * Measures named intervals with SystemClock.elapsedRealtime, which clock changes do not affect,
 * and gives wall-clock time in milliseconds or seconds.
 */
package com.prirero.android.helpers;

import android.os.SystemClock;

import java.util.HashMap;

public final class TimeHelper {
    private TimeHelper() { }
    private static HashMap<String, Long> ticMap = new HashMap<>();

    public static long getSystemTimeInMillis() { return System.currentTimeMillis(); }

    public static void saveTimeLabel(String labelName) {
        // The first save of a label wins; repeats are ignored until it is removed, and null or
        // empty labels are never stored.
        if (null != labelName && !labelName.isEmpty()  && !ticMap.containsKey(labelName)) {
            long tic = SystemClock.elapsedRealtime();
            ticMap.put(labelName, tic);
        }
    }

    public static long removeTimeLabel(String labelName) {
        long timeSpan = -1;
        if (ticMap.containsKey(labelName)) {
            long toc = SystemClock.elapsedRealtime();
            long tic = ticMap.remove(labelName);
            // Returns -1 for an unknown label and clamps to 0 when no time has passed.
            timeSpan = toc > tic ? toc - tic : 0;
        }
        return timeSpan;
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
