/*
 * Posts each callback to a Handler on the main looper, so adaptee callbacks run later on the UI
 * thread rather than on the caller's thread.
 */
package com.prirero.android.appscripts.core;

import android.os.Handler;
import android.os.Looper;

public class UiThreader implements JsDoneToJavaCallBack.Threader {

    private static final UiThreader instance = new UiThreader();

    private Handler uiHandler;


    private UiThreader() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public static UiThreader getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable callBack) {
        uiHandler.post(callBack);
    }
}
