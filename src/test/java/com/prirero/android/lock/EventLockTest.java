/*
 * Drives an event's lock under Robolectric, using helpers from AppLockTest to start the activity,
 * poll with waitUntil and type into views. The first test activates through a deep link and waits
 * for the cached me document and the home screen. It then broadcasts a runscript target so the
 * event's script opens the set-lock screen. After a code is set, a stop and restart must bring
 * back the show-lock screen, which stays until the right code is entered. The second test checks
 * that a dialog left on a stopped, state-saved screen is removed when a lock-shown broadcast
 * arrives.
 */
package com.prirero.android.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.dialogs.BaseDialogFragment;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.set.SetLockFragment;
import com.prirero.android.lock.event.show.ShowLockFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppLockOffTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.prirero.android.lock.AppLockTest.enter;
import static com.prirero.android.lock.AppLockTest.start;
import static com.prirero.android.lock.AppLockTest.view;
import static com.prirero.android.lock.AppLockTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The event lock of the second sample event (lockevent, code LOCK2026), whose settings turn it on:
 * the event's script asks for a code, and the lock shows again when the app comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockTest extends AppLockOffTest {

    /**
     * Tag under which both the set-lock and the show-lock screens are found, so waitForLock serves
     * both checks and the instanceof asserts tell them apart.
     */
    private static final String TAG = "event_lock_fragment";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEventsScriptSetsALockThatOpensOnlyWithItsCode() throws Exception {
        // The wait needs all three: the cached me document, its lockevent entry for person p0001,
        // and the home fragment, whose look the lock's blurred background is checked against
        // below.
        ActivityController<PrireRoActivity> app = start("tta://act?LOCK2026");
        assertTrue(waitUntil(() -> MeDoc.getCachedMeDocument() != null
                && MeDoc.getCachedMeDocument().getEvent("lockevent", "p0001") != null
                && app.get().getSupportFragmentManager().findFragmentByTag("home") != null));

        // The same local broadcast a nav or notification target goes through; the lock/set script
        // is what opens the set-lock screen.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(
                new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION")
                        .putExtra("target", "prirero://runscript?{\"path\":\"lock/set\"}"));
        Fragment set = waitForLock(app.get());
        assertTrue(set instanceof SetLockFragment);
        // It stands on a frosted copy of home: opaque, the dark toolbar on top of the lighter page.
        Bitmap behind = ((BitmapDrawable) AppLockTest.view(set, R.id.blurred_view).getBackground()).getBitmap();
        // The middle pixel stands for the page and the pixel at row 0 of the same column for the
        // toolbar; native graphics mode is what gives the bitmap drawn pixels to compare.
        int page = behind.getPixel(behind.getWidth() / 2, behind.getHeight() / 2);
        assertEquals(255, Color.alpha(page));
        assertTrue(Color.luminance(behind.getPixel(behind.getWidth() / 2, 0)) < Color.luminance(page));
        // The first field is filled directly and the confirmation through enter; the lock counts
        // as set only once the manager reports it and the set screen is removed.
        AppLockTest.<EditText>view(set, R.id.password).setText("2468");
        enter(set, R.id.password_confirm, "2468");
        assertTrue(waitUntil(() -> EventLockManager.getInstance().isLockSet() && !set.isAdded()));

        // Pausing, stopping, restarting and resuming the same activity is the return to the app
        // that must show the lock again.
        app.pause().stop();
        app.restart().resume();
        Fragment show = waitForLock(app.get());
        assertTrue(show instanceof ShowLockFragment);
        // A wrong code leaves the show screen added; only 2468, the code set above, removes it.
        enter(show, R.id.password, "0000");
        assertTrue(show.isAdded());
        enter(show, R.id.password, "2468");
        assertTrue(waitUntil(() -> !show.isAdded()));
    }

    @Test
    public void aDialogOfAStoppedScreenClosesWhenALockShows() throws Exception {
        ActivityController<PrireRoActivity> app = AppLockTest.startActivated();
        // The dialog is shown and the looper idled so it is really added before the activity is
        // paused.
        new PlainDialog().show(app.get().getSupportFragmentManager(), "dialog");
        AppLockTest.idle();
        // The app goes to the background, its screen's state saved, and a lock shows meanwhile.
        app.pause().saveInstanceState(new Bundle()).stop();
        // The broadcast arrives while the activity is stopped with its state saved, yet the dialog
        // tagged dialog must still be removed.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("LOCK_SHOWN"));
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().findFragmentByTag("dialog") == null));
    }

    /**
     * Adds nothing to BaseDialogFragment, so the test sees only the base class's reaction to a
     * lock.
     */
    public static class PlainDialog extends BaseDialogFragment {
    }

    /**
     * Polls until a fragment tagged TAG exists and has a view, then looks it up again; waitUntil's
     * result is not checked here, so after a timeout the callers' instanceof asserts are what
     * fail.
     */
    static Fragment waitForLock(PrireRoActivity activity) throws Exception {
        waitUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }
}
