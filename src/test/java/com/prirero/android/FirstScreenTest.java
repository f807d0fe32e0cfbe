/*
 * Starts the main activity under Robolectric with different device states and checks which tagged
 * fragment appears. A fresh install gives login, a stored event gives the event list, and an
 * activation link gives sync or login carrying the code. waitForFragment runs the main looper
 * until the tag shows up. StandInServer is started once, before all tests.
 */
package com.prirero.android;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The first screen that the app shows when it starts, from what the device holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @BeforeClass
    public static void startDeviceStore() throws Exception {
        StandInServer.start();
    }

    @Test
    public void freshInstallShowsLogin() throws Exception {
        // The device store and the cached "me" document outlive a test: forget what others installed.
        try {
            // blockingGet waits for the document. Clearing its lists in place resets what later
            // activities read.
            MeDoc meDoc = MeDoc.get().blockingGet();
            meDoc.getEvents().clear();
            meDoc.getAccounts().clear();
        } catch (RuntimeException noStore) {
            // Without a device store there is nothing installed either.
        }

        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        assertTrue(waitForFragment(activity, "login") instanceof LoginFragment);
    }

    @Test
    public void installedEventShowsEventList() throws Exception {
        MeDoc meDoc = MeDoc.get().blockingGet();
        meDoc.getAccounts().clear();
        meDoc.getEvents().clear();
        // Stored after the lists are cleared, so this is the only event when the activity starts.
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("ev1");
        event.setPersonId("pax1");
        meDoc.putEvent(event);

        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        assertTrue(waitForFragment(activity, "events") instanceof EventListFragment);
    }

    @Test
    public void activationLinkStartsSync() throws Exception {
        // Gives the device an id, since Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The link's query holds the code, and the assertion below expects it upper-cased: abc123
        // becomes ABC123.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tta://act?abc123"));

        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class, link).setup().get();

        // The sync screen takes the link's code; without a directory service here it fails and
        // hands the code back to the login screen.
        Fragment screen = waitForFragment(activity, "sync");
        // Once it fails, the sync fragment may be gone or being removed, so the code is then read
        // from login.
        if (screen == null || screen.isRemoving()) {
            screen = waitForFragment(activity, "login");
        }
        assertEquals("ABC123", screen.getArguments().getString(SyncFragment.ACTCODE_ARG));
    }

    /**
     * Up to 100 rounds of idling the main looper plus a 50 ms sleep, about 5 s in all, returning
     * null if the tag never appears. The sleep gives work on other threads time to post to the
     * main looper.
     */
    private static Fragment waitForFragment(PrireRoActivity activity, String tag) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                return fragment;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
