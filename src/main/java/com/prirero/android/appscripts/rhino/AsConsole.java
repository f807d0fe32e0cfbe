/*
 * Console object exposed to scripts. Each method turns its arguments into JSON with RhinoUtils,
 * joins them with single spaces and logs the result through Timber at the matching level, with log
 * and info both at info level.
 */
package com.prirero.android.appscripts.rhino;

import android.support.annotation.NonNull;

import com.prirero.android.utils.PrireRoLog;

import java8.util.J8Arrays;
import java8.util.stream.Collectors;

import ro.isdc.wro.extensions.script.RhinoUtils;

import timber.log.Timber;

public class AsConsole {

    public static final String TAG = AsConsole.class.getSimpleName();

    @NonNull
    private String getLogMessage(Object[] jsObjects) {
        // When app logs are off, the arguments are not converted at all and an empty message is
        // still passed to Timber.
        return !PrireRoLog.isShowAppLogs() ? ""
                : J8Arrays.stream(jsObjects)
                .map(RhinoUtils::toJson)
                .collect(Collectors.joining(" "));
    }

    public void log(Object... jsObjects) {
        Timber.i(getLogMessage(jsObjects));
    }

    public void info(Object... jsObjects) {
        Timber.i(getLogMessage(jsObjects));
    }

    public void debug(Object... jsObjects) {
        Timber.d(getLogMessage(jsObjects));
    }

    public void warn(String... jsObjects) {
        Timber.w(getLogMessage(jsObjects));
    }

    public void error(Object... jsObjects) {
        Timber.e(getLogMessage(jsObjects));
    }

}
