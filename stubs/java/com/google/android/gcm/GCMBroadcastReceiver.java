// Stand-in for the GCM client's GCMBroadcastReceiver (push service, not served): called members
// only. It passes each GCM Intent on to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
        // A plain startService here; the GCM client takes a wake lock first.
        context.startService(serviceIntent);
        if (isOrderedBroadcast()) {
            setResult(android.app.Activity.RESULT_OK, null, null);
        }
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
