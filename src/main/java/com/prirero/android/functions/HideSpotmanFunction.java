/*
 * Sends a local broadcast with the action "PrireRo#CloseNavDrawer" through the application's
 * LocalBroadcastManager, so in-process receivers registered for that action react; the fragment
 * may be null.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;

class HideSpotmanFunction extends PrireRoFunction {

    protected static final String TAG = HideSpotmanFunction.class.getSimpleName();

    @Override
    public void execute(@Nullable Fragment notUsed) {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("PrireRo#CloseNavDrawer"));
    }
}
