package com.prirero.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The accounts screen from the events list's menu: the signed-in account is listed, and its
 * remove button forgets it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void signedInAccountIsListedAndRemoved() throws Exception {
        // blockingGet waits for the stored me document, so its events are cleared before the
        // activity starts.
        MeDoc.get().blockingGet().getEvents().clear();
        PrireRoActivity activity = SampleEvent.start();
        EventListTest.signIn(activity, (LoginFragment) SampleEvent.waitForFragment(activity, "login"));
        Toolbar toolbar = SampleEvent.waitForFragment(activity, "events").getView().findViewById(R.id.events_toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.menu_accounts, 0);
        // A one-element array lets the lambda below hand out the fragment it finds, since a lambda
        // can't assign a local variable.
        AccountsFragment[] accounts = new AccountsFragment[1];
        assertTrue(SampleEvent.waitUntil(activity, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The view must exist as well, since findViewById is called on it right after the
                // wait.
                if (f instanceof AccountsFragment && f.getView() != null) {
                    accounts[0] = (AccountsFragment) f;
                }
            }
            return accounts[0] != null;
        }));
        ListView list = accounts[0].getView().findViewById(R.id.accounts_list);
        // The adapter may fill after the screen shows, so the test waits for exactly one row.
        assertTrue(SampleEvent.waitUntil(activity, () -> list.getAdapter().getCount() == 1));
        // With a null convertView the adapter builds a new row view, which the test reads and
        // clicks without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("demo@example.org", ((TextView) row.findViewById(R.id.account_name)).getText().toString());

        row.findViewById(R.id.remove_account).performClick();

        // Removal must reach both the shown list and the cached me document, so the wait holds out
        // for both.
        assertTrue(SampleEvent.waitUntil(activity, () -> list.getAdapter().getCount() == 0
                && MeDoc.getCachedMeDocument().getAccounts().isEmpty()));
    }
}
