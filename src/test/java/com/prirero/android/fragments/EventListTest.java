/*
 * Walks a signed-in account from the events list to an installed event and back to removing it.
 * All events are cleared from the me document first, so the list offers the sample event as an
 * invitation. The sample account then signs in through the login screen's account page, and the
 * test waits for a row whose download mark is shown. Tapping that row leads to the policy dialog,
 * which is accepted with every checkbox ticked. The list is then reopened with the openeventslist
 * nav action, and a long tap on its header removes the event. The signIn and checkAll helpers are
 * package-level so other tests can use them.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The events list of a signed-in account: its invitation installs the sample event; the list
 * opened again from the event heads it with the installed event, and a long tap there removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void invitationInstallsAndLongTapRemovesTheEvent() throws Exception {
        // The device store outlives a test; an event installed earlier would head the list instead
        // of appearing as an invitation.
        MeDoc.get().blockingGet().getEvents().clear();
        PrireRoActivity activity = SampleEvent.start();
        signIn(activity, (LoginFragment) SampleEvent.waitForFragment(activity, "login"));

        RecyclerView invitations = list(activity);
        // Null if no invitation row appeared within waitUntil's limit.
        View invitation = waitForInvitation(activity, invitations);
        assertNotNull(invitation);
        // A long tap on the row is taken by the row, so its release does not also install.
        assertTrue("the row left its long tap to the tap", invitation.performLongClick());
        // The plain tap is what starts the install.
        invitation.performClick();
        // The event's policies are accepted, every box ticked, as the installing user does.
        View policies = SampleEvent.waitForFragment(activity, "event_policy_dialog").getView();
        checkAll(policies);
        policies.findViewById(R.id.ok_button).performClick();
        // Installation is done once the home screen shows.
        assertTrue(SampleEvent.waitForHome(activity));

        // Opens the list the way a nav event's action URL would.
        NavEventsUtils.runAction("prirero://openeventslist");
        // The open event heads the list (its header image), not a row; a long tap there removes it.
        View header = SampleEvent.waitForFragment(activity, "events").getView().findViewById(R.id.header_image);
        // The long click is retried until it returns true, that is, until the header is shown and
        // takes it.
        assertTrue(SampleEvent.waitUntil(activity, header::performLongClick));
        DialogFragment remove = (DialogFragment) SampleEvent.waitForFragment(activity, "remove_installed_event_dialog");
        ((AlertDialog) remove.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Removal is seen in the cached me document: the test waits until its events list is
        // empty, and then no active event may remain.
        assertTrue(SampleEvent.waitUntil(activity, () -> MeDoc.getCachedMeDocument().getEvents().isEmpty()));
        assertNull(PrireRoApplication.getInstance().getActiveEvent());
    }

    /** Signs in with the sample account on the login screen's account page. */
    static void signIn(PrireRoActivity activity, LoginFragment login) throws Exception {
        // accountPage gives null until the account page's fragment has a view, so the test waits
        // for it.
        assertTrue(SampleEvent.waitUntil(activity, () -> accountPage(login) != null));
        View page = accountPage(login).getView();
        EditText email = ((TextInputLayout) page.findViewById(R.id.login)).getEditText();
        email.setText("demo@example.org");
        // Submitting the e-mail with IME_ACTION_NEXT makes the password field appear only later,
        // hence the visibility wait.
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TextInputLayout password = page.findViewById(R.id.password);
        assertTrue(SampleEvent.waitUntil(activity, () -> password.getVisibility() == View.VISIBLE));
        password.getEditText().setText("demo-password");
        // IME_ACTION_SEND submits the sign-in; the caller waits for whatever screen follows.
        password.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static Fragment accountPage(LoginFragment login) {
        for (Fragment child : login.getChildFragmentManager().getFragments()) {
            // A fragment without a view can't be filled in yet, so it is skipped.
            if (child instanceof ActivationPageFragmentAccountLogin && child.getView() != null) {
                return child;
            }
        }
        return null;
    }

    private static RecyclerView list(PrireRoActivity activity) throws Exception {
        Fragment events = SampleEvent.waitForFragment(activity, "events");
        assertTrue(events instanceof EventListFragment);
        return events.getView().findViewById(R.id.recycler_view);
    }

    /** The first row shown for an invitation (its download mark shown). */
    private static View waitForInvitation(PrireRoActivity activity, RecyclerView list) throws Exception {
        // A one-element array lets the lambda hand the found row out.
        View[] row = new View[1];
        SampleEvent.waitUntil(activity, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                // Only EventViewHolder rows carry a download image; any other holder counts as not
                // an invitation.
                View download = holder instanceof EventAdapter.EventViewHolder ? ((EventAdapter.EventViewHolder) holder).downloadImage : null;
                if (download != null && download.getVisibility() == View.VISIBLE) {
                    row[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        // Null when no row showed its mark before waitUntil gave up; the caller asserts it is not
        // null.
        return row[0];
    }

    /**
     * Depth-first: a CheckBox is ticked, a ViewGroup's children are visited, and any other view is
     * left alone.
     */
    static void checkAll(View view) {
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
