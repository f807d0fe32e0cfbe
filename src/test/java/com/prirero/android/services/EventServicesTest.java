/*
 * Each test starts an activated app and then either sends a runscript target through the local
 * broadcast in run, or builds a screen directly. The analytics test rewrites the package's
 * endpoint metadata to the test server before starting, then polls that server's track log. The
 * policy tests build an EventPolicyDialog with one inline-text requirement in showPolicy and look
 * it up by tag through policy each time, because recreation replaces the instance. The websocket
 * tests wait for WebSocketManager to report an open socket, then read the result either from a
 * script via seat or from a listener.
 */
package com.prirero.android.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.dialogs.PolicyTextDialog;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.websockets.WebSocketManager;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppLockOffTest;
import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static com.prirero.android.lock.AppLockTest.get;
import static com.prirero.android.lock.AppLockTest.startActivated;
import static com.prirero.android.lock.AppLockTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs that the sample event's app scripts start (prirero://runscript targets, as navs and
 * notifications run them): analytics, an event's legal requirements and websocket signals.
 */
@RunWith(RobolectricTestRunner.class)
public class EventServicesTest extends AppLockOffTest {

    /**
     * Scheme, host and port of the test server with no path, used both to rewrite the analytics
     * endpoints and to read back what they received.
     */
    private static String server;

    @BeforeClass
    public static void findServer() throws Exception {
        URL ds = new URL(StandInServer.dsUrl());
        server = "http://" + ds.getHost() + ":" + ds.getPort();
    }

    @Test
    public void anEventTrackedByAScriptReachesTheAnalyticsServer() throws Exception {
        // The manifest's analytics endpoint (this machine), at this run's port.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Edits the installed package's metadata in place through the Robolectric shadow; it
        // happens before startActivated so the app starts with the rewritten values.
        Bundle settings = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
        // For each of the three endpoint keys only the localhost:5984 prefix is swapped for this
        // run's server, so the paths stay as the manifest gives them.
        for (String kind : new String[]{"Events", "People", "Decide"}) {
            String url = settings.getString("com.mixpanel.android.MPConfig." + kind + "Endpoint");
            settings.putString("com.mixpanel.android.MPConfig." + kind + "Endpoint",
                    url.replace("http://localhost:5984", server));
        }
        // A short flush interval sends queued events out soon enough for the polling wait below.
        settings.putInt("com.mixpanel.android.MPConfig.FlushInterval", 1000);
        startActivated();

        run("prirero://runscript?{\"path\":\"locks/track\"}");

        // The get helper reads what the server recorded under this path; the test passes once the
        // script's seat_booked event appears there.
        assertTrue(waitUntil(() -> get(server + "/mixpanel/track").contains("seat_booked")));
    }

    @Test
    public void anotherCodeOfTheEventAsksToAcceptItsLegalRequirementsFirst() throws Exception {
        ActivityController<PrireRoActivity> app = startActivated();

        // The dialog is expected before the event's second person, p0002, shows up in the me
        // document.
        run("prirero://runscript?{\"path\":\"locks/join\"}");
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().findFragmentByTag("event_policy_dialog") != null));
        Fragment policy = app.get().getSupportFragmentManager().findFragmentByTag("event_policy_dialog");
        // The dialog's view exists only after the fragment transaction runs, so the wait comes
        // before any findViewById.
        assertTrue(waitUntil(() -> policy.getView() != null));
        ((CheckBox) policy.getView().findViewById(R.id.spp_checkbox)).setChecked(true);
        // OK is pressed only after the checkbox is ticked, as a user would do it.
        policy.getView().findViewById(R.id.ok_button).performClick();

        assertTrue(waitUntil(() -> MeDoc.getCachedMeDocument().getEvent("demoevent", "p0002") != null));
        // The activation ends when the event's home replaces the sync screen; until then it still switches what the next start uses.
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().findFragmentByTag("sync") == null
                && app.get().getSupportFragmentManager().findFragmentByTag("home") != null));
    }

    @Test
    public void thePolicyIsStillAcceptedAfterTheScreenIsRecreated() throws Exception {
        ActivityController<PrireRoActivity> app = startActivated();
        // The listener given to newInstance must still be reached after recreation, when the
        // dialog on screen is a new instance restored by the fragment manager.
        AtomicBoolean accepted = new AtomicBoolean();
        showPolicy(app.get().getSupportFragmentManager(), () -> accepted.set(true));

        // A change the activity doesn't take itself (language, font size, window size) recreates it.
        app.recreate();
        // The dialog is looked up again after recreate, as a reference kept from before would
        // point at the destroyed instance.
        assertTrue(waitUntil(() -> policy(app.get().getSupportFragmentManager()).getView() != null));
        View row = policy(app.get().getSupportFragmentManager()).getView();
        ((CheckBox) row.findViewById(R.id.spp_checkbox)).setChecked(true);
        row.findViewById(R.id.ok_button).performClick();

        assertTrue(accepted.get());
    }

    @Test
    public void aRequirementsTextWithoutAddressOpensOverThePolicyAndBackClosesItFirst() throws Exception {
        ActivityController<PrireRoActivity> app = startActivated();
        FragmentManager fragments = app.get().getSupportFragmentManager();
        showPolicy(fragments, () -> { });

        // The label is taken as the second child of the checkbox's parent, so this depends on the
        // row's layout order; its first ClickableSpan is clicked, as a tap on the linked words
        // would do.
        View checkBox = policy(fragments).getView().findViewById(R.id.spp_checkbox);
        TextView label = (TextView) ((ViewGroup) checkBox.getParent()).getChildAt(1);
        Spanned labelText = (Spanned) label.getText();
        labelText.getSpans(0, labelText.length(), ClickableSpan.class)[0].onClick(label);
        // The text page is a PolicyTextDialog found by type through textPage, and it must show the
        // requirement's text exactly.
        assertTrue(waitUntil(() -> textPage(fragments) != null && textPage(fragments).getView() != null));
        assertEquals("The event keeps your name and e-mail until it ends.",
                ((TextView) textPage(fragments).getView().findViewById(R.id.policy_text)).getText().toString());

        // Back goes to the window on top: the text's own, above the policy's.
        assertTrue(textPage(fragments).getDialog() != null && textPage(fragments).getDialog().isShowing());
        // Back is sent to the text dialog's own window; afterwards the text page must be gone
        // while the policy dialog still shows.
        textPage(fragments).getDialog().onBackPressed();

        assertTrue(waitUntil(() -> textPage(fragments) == null));
        assertTrue(policy(fragments).getDialog().isShowing());
    }

    /** The policy dialog as the app's callers show it, with the sample event's requirement (inline text, no address). */
    private static void showPolicy(FragmentManager fragments, EventPolicyDialog.PolicyDialogListener listener) throws Exception {
        // Fills the requirement's public fields directly; text is the string the text-page test
        // above expects to see.
        LegalRequirement requirement = new LegalRequirement();
        requirement.label = "I accept the {{link}} of the Demo Event";
        requirement.linkLabel = "privacy policy";
        requirement.text = "The event keeps your name and e-mail until it ends.";
        Bundle arguments = new Bundle();
        // The requirements go in as a serializable ArrayList under LEGAL_REQUIREMENTS_ARG and the
        // listener through newInstance; arguments are set before show so they are in place when
        // the dialog is created.
        arguments.putSerializable(EventPolicyDialog.LEGAL_REQUIREMENTS_ARG, new ArrayList<>(Collections.singletonList(requirement)));
        EventPolicyDialog dialog = EventPolicyDialog.newInstance(listener);
        dialog.setArguments(arguments);
        dialog.show(fragments, "event_policy_dialog");
        assertTrue(waitUntil(() -> policy(fragments) != null && policy(fragments).getView() != null));
    }

    private static DialogFragment policy(FragmentManager fragments) {
        return (DialogFragment) fragments.findFragmentByTag("event_policy_dialog");
    }

    /**
     * Scans every fragment of the manager and returns the first PolicyTextDialog, or null when
     * none is added.
     */
    private static PolicyTextDialog textPage(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof PolicyTextDialog) {
                return (PolicyTextDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void aSignalSentByAScriptComesBackOverTheWebSocket() throws Exception {
        startActivated();
        // The socket must be open first so the script's signal goes over a live connection.
        assertTrue(waitUntil(() -> WebSocketManager.getInstance().isWebSocketOpened()));

        // The locks/signal script sends a seat signal; the listener script stores its seat, which
        // seat then reads back.
        run("prirero://runscript?{\"path\":\"locks/signal\"}");

        // The listener's script keeps the signal's seat in the event's cache.
        assertTrue(waitUntil(() -> "4A".equals(seat())));
    }

    @Test
    public void aListenerAddedWhileNoSocketIsOpenGetsSignalsOnceOneOpens() throws Exception {
        startActivated();
        WebSocketManager sockets = WebSocketManager.getInstance();
        assertTrue(waitUntil(sockets::isWebSocketOpened));
        // Closes with the normal-closure code 1000 so the listener below is added while no socket
        // is open.
        sockets.closeWebSocket(1000, "closed");
        AtomicReference<Object> seat = new AtomicReference<>();
        // Its onSignalReceived keeps the signal's seat value so the wait below can compare it.
        sockets.addAppWebSocketListener(new WebSocketManager.AppWebSocketListener("seat_freed/test", "seat_freed") {
            @Override
            protected void onSignalReceived(Map signal) {
                seat.set(signal.get("seat"));
            }
        });

        // Reopening must attach the listener that was added while the socket was closed.
        sockets.openIfEnabled();
        assertTrue(waitUntil(sockets::isWebSocketOpened));
        // The signal's type seat_freed matches the listener's, so the copy coming back from the
        // server reaches it.
        sockets.sendSignal(ImmutableMap.of("type", "seat_freed", "seat", "4A"));

        assertTrue(waitUntil(() -> "4A".equals(seat.get())));
    }

    /**
     * Runs the locks/seat script synchronously and returns its value; any Throwable, errors
     * included, is wrapped so callers inside waitUntil get a checked Exception.
     */
    private static Object seat() throws Exception {
        try {
            return AsExecutor.getInstance().runScriptSynchronously(
                    AppScripts.INSTANCE.getJsSourceCode("locks/seat"), null, "locks/seat", 10);
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /**
     * Sends a target through the app's local broadcast for EXECUTE_PRIRERO_FUNCTION, the same way
     * navs and notifications do.
     */
    private static void run(String target) {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(
                new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION").putExtra("target", target));
    }
}
