/*
 * Plays the device's default notification sound, then stops it about two seconds later through a
 * delayed `Handler` message. Any exception during setup or playback is logged at verbose level,
 * and the sound is skipped.
 */
package com.prirero.android.functions;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

class PlaySoundFunction extends PrireRoFunction {
    protected Uri mNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    protected Handler mHandler;
    protected Ringtone mRingtone;

    @Override
    public void execute(Fragment frg) {
        try {
            // The no-argument `Handler` constructor binds to the calling thread's `Looper`, so
            // `execute` must run on a thread that has one.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Stops only if still playing, so a sound that already ended is left alone.
                    if (mRingtone != null && mRingtone.isPlaying()) {
                        mRingtone.stop();
                    }
                }
            };

            mRingtone = RingtoneManager.getRingtone(PrireRoApplication.getInstance(), mNotification);
            mRingtone.play();
            // The delay of 2000 ms sets the longest the sound is allowed to play.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } catch (Exception e) {
            PrireRoLog.v(PlaySoundFunction.class.getSimpleName(), "Unable to play sound notification!");
        }
    }
}
