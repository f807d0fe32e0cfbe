/*
 * Collects lifecycle script names from the app script sources and runs them when the app loads,
 * unloads, shows or hides. The constructor walks the nested source map once and sorts each value
 * by the marker its key contains. Each execute method then runs the collected scripts, using the
 * marker as the JS function name. Show and hide share static timestamps and time labels, so each
 * event reports how long the app spent in the opposite state.
 */
package com.prirero.android.appscripts.core;

import android.support.annotation.WorkerThread;

import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsGlobalEventHandlers {

    private final String TAG = AsGlobalEventHandlers.class.getSimpleName();

    /**
     * Script names for each lifecycle event; only the constructor's scan fills these lists.
     */
    private List<String> onLoadScripts;
    private List<String> onUnloadScripts;
    private List<String> onShowScripts;
    private List<String> onHideScripts;

    /**
     * Each marker both classifies source entries and names the JS function to call.
     */
    private final static String ON_LOAD_JS = "_on_load";
    private final static String ON_UNLOAD_JS = "_on_unload";
    private final static String ON_SHOW_JS = "_on_show";
    private final static String ON_HIDE_JS = "_on_hide";

    // seconds since epoch of the last move to background / foreground
    private static long inBackgroundSince;
    /**
     * Both are static, so they are shared across instances; inBackgroundSince stays 0 until the
     * first hide, and inForegroundSince until the first show.
     */
    private static long inForegroundSince;

    public AsGlobalEventHandlers() {
        onLoadScripts = new ArrayList<>();
        onUnloadScripts = new ArrayList<>();
        onShowScripts = new ArrayList<>();
        onHideScripts = new ArrayList<>();

        findGlobalEventsScripts(AppScripts.INSTANCE.getSources());

    }

    public void executeOnLoadScripts() {
        for (String onLoadScript : onLoadScripts) {
            // Scripts are started without waiting, and a failure only logs a warning, so one bad
            // script does not stop the others.
            AsExecutorHelper.getInstance().runScript(onLoadScript, null, ON_LOAD_JS, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object resultObj) {

                }

                @Override
                public void onErrorResult(Throwable t) {
                    PrireRoLog.w(AsGlobalEventHandlers.this.TAG, "Unable to execute " + ON_LOAD_JS + " script.", t);
                }
            });
        }
    }

    @WorkerThread
    public void executeOnUnloadScripts() {
        // Each unload script runs synchronously on the worker thread, so all of them finish before
        // the change-tracker and beacon listeners are cleared below.
        AsExecutor executor = AsExecutorHelper.getInstance();
        for (String onUnloadScript : onUnloadScripts) {
            // A failing script is caught and logged so the remaining scripts and the listener
            // cleanup still run.
            try {
                executor.runScriptSynchronously(onUnloadScript, null, ON_UNLOAD_JS);
            } catch (Throwable t) {
                PrireRoLog.w(TAG, "Unable to execute " + ON_UNLOAD_JS + " script.", t);
            }
        }

        // unregister all listeners on unload
        JsChangeTracker jsDocChangeTracker = JsChangeTracker.getInstance();
        jsDocChangeTracker.removeAllListenersOnUnload();

        AsBeaconsManager.clearListeners();
    }

    public void executeOnShowScripts() {
        inForegroundSince = TimeHelper.getSystemTimeInMillis() / 1000;
        // This label is removed by the next executeOnHideScripts, which turns it into
        // secondsInForeground.
        TimeHelper.saveTimeLabel(ON_SHOW_JS);
        final Object secondsInBackground = TimeHelper.removeTimeLabel(ON_HIDE_JS) / 1000;

        for (String onShowScript : onShowScripts) {

            // add two parameters inBackgroundSince and secondsInBackground
            Map<String, Object> params = new HashMap<>();
            // The time of the last hide, or 0 if the app has not been hidden since the class
            // loaded.
            params.put("inBackgroundSince", inBackgroundSince);
            // The label is removed once before the loop, so every show script sees the same
            // elapsed time.
            params.put("secondsInBackground", secondsInBackground);
            AsExecutorHelper.getInstance().runScript(onShowScript, params, ON_SHOW_JS, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object resultObj) {

                }

                @Override
                public void onErrorResult(Throwable t) {
                    PrireRoLog.w(AsGlobalEventHandlers.this.TAG, "Unable to execute " + ON_SHOW_JS + " script.", t);

                }
            });
        }
    }

    public void executeOnHideScripts() {
        inBackgroundSince = TimeHelper.getSystemTimeInMillis() / 1000;
        // Saved so the next executeOnShowScripts can measure the time spent in the background.
        TimeHelper.saveTimeLabel(ON_HIDE_JS);
        final Object secondsInForeground = TimeHelper.removeTimeLabel(ON_SHOW_JS) / 1000;

        for (String onHideScript : onHideScripts) {
            //add two parameters inForegroundSince and secondsInForeground
            Map<String, Object> params = new HashMap<>();
            params.put("inForegroundSince", inForegroundSince);
            // Same once-per-event label removal as in executeOnShowScripts, on the other label.
            params.put("secondsInForeground", secondsInForeground);

            AsExecutorHelper.getInstance().runScript(onHideScript, params, ON_HIDE_JS, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object resultObj) {

                }

                @Override
                public void onErrorResult(Throwable t) {
                    PrireRoLog.w(AsGlobalEventHandlers.this.TAG, "Unable to execute " + ON_HIDE_JS + " script.", t);
                }
            });
        }
    }

    /**
     * Recursive scan: nested maps are searched at any depth, and each non-map value whose key
     * contains a marker is added as a script name, so a value found under two matching keys is run
     * twice.
     */
    private void findGlobalEventsScripts(Map<String, Object> values) {
        // A null map, including null sources, yields no scripts.
        if (values == null) {
            //nothing to find
            return;
        }
        for (Map.Entry<String, Object> item : values.entrySet()) {
            if (item.getValue() instanceof Map) {
                //another map. find there
                findGlobalEventsScripts((Map<String, Object>) item.getValue());
            } else {
                // Checks stop at the first match, so a key that contains two markers lands only in
                // the first matching list. "_on_unload" does not contain "_on_load", so unload
                // keys still reach their own branch. Keys with no marker are ignored.
                if (item.getKey().contains(ON_LOAD_JS)) {
                    this.onLoadScripts.add(CouchTyper.toString(item.getValue()));
                } else if (item.getKey().contains(ON_UNLOAD_JS)) {
                    this.onUnloadScripts.add(CouchTyper.toString(item.getValue()));
                } else if (item.getKey().contains(ON_SHOW_JS)) {
                    this.onShowScripts.add(CouchTyper.toString(item.getValue()));
                } else if (item.getKey().contains(ON_HIDE_JS)) {
                    this.onHideScripts.add(CouchTyper.toString(item.getValue()));
                }
            }
        }
    }

}
