/*
 * Vibrates the device for one second through the application's vibrator service; the given
 * fragment is not used.
 */
package com.prirero.android.functions;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

class VibrateFunction extends PrireRoFunction
{
    protected static final String TAG = VibrateFunction.class.getSimpleName();

    @Override public void execute(Fragment frg) {
        // Any exception here, including a NullPointerException if the service lookup returns null,
        // is logged and not rethrown.
        try {
            Vibrator v = (Vibrator) PrireRoApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to perform action!", e);
        }
    }
}
