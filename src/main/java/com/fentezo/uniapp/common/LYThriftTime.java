/*
 * Rate-limits repeated actions: the first call answers false, and every call restarts the window,
 * so with ms 500, calls at 1000, 1300 and 1700 answer false, true and true.
 */
package com.fentezo.uniapp.common;

import android.os.SystemClock;

/**
 * 防重复点击：within ms of the last call, isRangeNow answers true.
 */
public class LYThriftTime {
    private long lastTime;

    public boolean isRangeNow(int ms) {
        long now = SystemClock.elapsedRealtime();
        boolean inRange = lastTime != 0 && now - lastTime < ms;
        lastTime = now;
        return inRange;
    }
}
