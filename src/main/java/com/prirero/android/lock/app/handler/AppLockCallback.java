/*
 * Declares the activity lifecycle and activity-result events that drive when the app lock is
 * checked.
 */
package com.prirero.android.lock.app.handler;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

public interface AppLockCallback {

    void onActivityStarted(@NonNull FragmentManager fragmentManager);

    void onActivityStopped();

    void onMultiWindowModeChanged(@NonNull FragmentManager fragmentManager);

    void onActivityResult(int requestCode, int resultCode);

}
