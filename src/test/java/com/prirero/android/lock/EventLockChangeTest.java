/*
 * Sets an event lock through the lock/set script, changes its code in the settings dialog, and
 * checks after a stop and restart that only the new code opens the lock. Each phase waits on the
 * main looper before the next starts, because the lock screens, settings fragment and dialog all
 * appear asynchronously. The stored password is read back from the cached MeDoc for the active
 * event. This checks the change in the stored data as well as on the lock screen.
 */
package com.prirero.android.lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.SettingsFragment;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.lock.event.edit.EditLockCodeDialog;
import com.prirero.android.lock.event.edit.EditLockCodePreference;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.show.ShowLockFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppLockOffTest;
import com.prirero.android.testing.SampleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.prirero.android.lock.AppLockTest.enter;
import static com.prirero.android.lock.AppLockTest.start;
import static com.prirero.android.lock.AppLockTest.waitUntil;
import static org.junit.Assert.assertTrue;

/**
 * The event lock's code changed in the app settings (the lock event, code LOCK2026): afterwards
 * the lock opens with the new code and no longer with the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockChangeTest extends AppLockOffTest {


    @Test
    public void changedCodeOpensTheLockAndTheOldOneNoLonger() throws Exception {
        // start returns the controller rather than just the activity, so the test can drive the
        // lifecycle later.
        ActivityController<PrireRoActivity> app = start("tta://act?LOCK2026");
        PrireRoActivity activity = app.get();
        // Goes on only once the cached me document holds the lockevent entry for p0001 and the
        // home fragment exists, so the lock script runs against an activated event.
        assertTrue(SampleEvent.waitUntil(activity, () -> MeDoc.getCachedMeDocument() != null
                && MeDoc.getCachedMeDocument().getEvent("lockevent", "p0001") != null
                && activity.getSupportFragmentManager().findFragmentByTag("home") != null));
        // Runs the lock/set script the way the app's function targets are run, through a local
        // broadcast. This opens the screen for setting a lock.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(
                new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION")
                        .putExtra("target", "prirero://runscript?{\"path\":\"lock/set\"}"));
        Fragment set = EventLockTest.waitForLock(activity);
        // Both fields get the same code. The wait below passes only once the lock manager reports
        // a lock and the set screen has been removed.
        AppLockTest.<EditText>view(set, R.id.password).setText("2468");
        enter(set, R.id.password_confirm, "2468");
        assertTrue(waitUntil(() -> EventLockManager.getInstance().isLockSet() && !set.isAdded()));

        // Settings, then a tap on the event lock's entry opens its dialog.
        NavEventsUtils.runAction("prirero://openappsettings");
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("app_settings") != null));
        // The settings fragment is fetched by its tag to reach the edit_lock_code preference,
        // whose click opens the dialog.
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("app_settings");
        ((EditLockCodePreference) settings.findPreference("edit_lock_code")).performClick();
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("edit_lock_code_dialog") != null));
        EditLockCodeDialog edit = (EditLockCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("edit_lock_code_dialog");
        // The dialog's fields live in the AlertDialog itself, so they are looked up there and not
        // in the fragment's view.
        AlertDialog dialog = (AlertDialog) edit.getDialog();
        ((EditText) dialog.findViewById(R.id.oldPasswordTextInputEditText)).setText("2468");
        ((EditText) dialog.findViewById(R.id.newPasswordTextInputEditText)).setText("1357");
        ((EditText) dialog.findViewById(R.id.newPasswordConfirmTextInputEditText)).setText("1357");
        // Submits the old code, the new code and its confirmation. The wait that follows passes
        // only when the active event's cached lock data holds 1357.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> "1357".equals(MeDoc.getCachedMeDocument()
                .getLockData(PrireRoApplication.getInstance().getActiveEvent()).getLockPassword())));

        // Stopping and then restarting the activity brings up the show-lock screen, so the stored
        // code is exercised as it would be on a return to the app.
        app.pause().stop();
        app.restart().resume();
        Fragment show = EventLockTest.waitForLock(activity);
        assertTrue(show instanceof ShowLockFragment);
        // The old code must leave the show screen attached.
        enter(show, R.id.password, "2468");
        assertTrue(show.isAdded());
        // The new code must close it; the wait allows for the removal to happen asynchronously.
        enter(show, R.id.password, "1357");
        assertTrue(waitUntil(() -> !show.isAdded()));
    }
}
