/*
 * Each method passes its arguments straight through, so any filtering or formatting of Couchbase
 * Lite output is decided in PrireRoLog rather than here.
 */
package com.prirero.android.utils;

import com.couchbase.lite.util.Logger;

/**
 * Routes Couchbase Lite logging to PrireRoLog, keeping each call's tag and level unchanged.
 */
public class PrireRoAndroidLogger implements Logger {

    /**
     * Logs once at verbose level on construction, under the tag "Cbl logs", to confirm that
     * forwarding is in place.
     */
    public PrireRoAndroidLogger() {
        PrireRoLog.v("Cbl logs", "Cbl logs was redirected to PrireRoLog");
    }

    @Override
    public void v(String tag, String msg) {
        PrireRoLog.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        PrireRoLog.v(tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        PrireRoLog.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        PrireRoLog.d(tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        PrireRoLog.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        PrireRoLog.i(tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        PrireRoLog.w(tag, msg);
    }

    /**
     * The only overload without a message; it forwards the throwable alone and lets PrireRoLog
     * decide how to present it.
     */
    @Override
    public void w(String tag, Throwable tr) {
        PrireRoLog.w(tag, tr);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        PrireRoLog.w(tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        PrireRoLog.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        PrireRoLog.e(tag, msg, tr);
    }
}
