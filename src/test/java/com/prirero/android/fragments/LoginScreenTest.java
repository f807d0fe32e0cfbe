/*
 * Exercises the login screen of a fresh install against the pages the server serves. Before each
 * test, the me document's events and accounts are cleared, the activity is started, and the login
 * fragment is awaited. The tests then drive the code page and the account page. The
 * legal-requirement test writes a requirement document to the directory service with an HTTP PUT,
 * restarts the app so the code page reads it, and deletes the document in a finally block using
 * the revision the PUT returned. A private waitUntil runs the main looper in 20 ms steps; swipeTo
 * is shared with other tests.
 */
package com.prirero.android.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The login screen of a fresh install, with the pages the app service serves: the code page
 * refusing an empty code or, in words, a wrong one, and the account page signing in or refusing
 * a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private PrireRoActivity activity;
    private LoginFragment login;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void startFresh() throws Exception {
        // The device store outlives a test: forget the accounts another test signed in.
        MeDoc meDoc = MeDoc.get().blockingGet();
        meDoc.getEvents().clear();
        meDoc.getAccounts().clear();
        activity = SampleEvent.start();
        login = (LoginFragment) SampleEvent.waitForFragment(activity, "login");
        assertNotNull(login);
    }

    @Test
    public void loginScreenShowsTheServedPages() throws Exception {
        assertTrue(waitUntil(() -> login.getLoginViewPager().getAdapter() != null));
        // The served page set gives six pages.
        assertEquals(6, login.getLoginViewPager().getAdapter().getCount());
        assertTrue(waitUntil(() -> page(0) instanceof ActivationPageFragmentStandard));
    }

    @Test
    public void emptyCodeIsRefused() throws Exception {
        SampleEvent.enterCode(activity, "");

        // An empty code is refused on the field itself: the code field has an error set.
        assertNotNull(((EditText) page(0).getView().findViewById(R.id.code)).getError());
        // No sync fragment means no activation was started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sync"));
    }

    @Test
    public void wrongCodeIsRefusedInWords() throws Exception {
        SampleEvent.enterCode(activity, "DEM0000");

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal arrives as a dialog's text, not as a field error.
        assertEquals("This activation code is not valid (Error 1150).", message.getText().toString());
    }

    @Test
    public void accountSignInShowsTheEventList() throws Exception {
        signIn("demo@example.org", "demo-password");

        assertTrue(SampleEvent.waitForFragment(activity, "events") instanceof EventListFragment);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signIn("demo@example.org", "not-the-password");

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // A refused password shows no events list and leaves no account stored.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("events"));
        assertTrue(MeDoc.get().blockingGet().getAccounts().isEmpty());
    }

    @Test
    public void legalRequirementRowLiesBetweenTheCodeAndTheButtonAndItsTickActivates() throws Exception {
        // A requirement of the app's brand, added on the directory service; the code page reads it as it opens.
        String doc = StandInServer.dsUrl().replace("/api/v1/", "/standin-ds/legal:tta");
        // The revision returned here is needed to delete the document in the finally block.
        String rev = send("PUT", doc, "{\"requirements\":{\"requirements\":[{\"label\":\"I accept the {{link}}\","
                + "\"link_label\":\"privacy policy\",\"text\":\"The event keeps your name.\"}]}}");
        try {
            // The app is closed and started again so the code page reads the requirement as it
            // opens.
            SampleEvent.closeApp();
            activity = SampleEvent.start();
            login = (LoginFragment) SampleEvent.waitForFragment(activity, "login");
            assertTrue(waitUntil(() -> page(0) != null && ((ActivationPageFragment) page(0)).hasPrireRoPolicies()));
            // The code is entered once before the box is ticked; the layout checked next is the
            // page after that entry.
            SampleEvent.enterCode(activity, SampleEvent.CODE);

            View page = page(0).getView();
            // Measured exactly 1080 wide with an unspecified height, so the page takes its full
            // natural height. It is then laid out at that height, and the three views' positions
            // can be compared.
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            page.layout(0, 0, 1080, page.getMeasuredHeight());
            View code = page.findViewById(R.id.code);
            View row = page.findViewById(R.id.spp_main_layout);
            // The requirement row must start at or below the bottom of the code field, and the
            // button at or below the bottom of the row.
            assertTrue(SampleEvent.top(row) >= SampleEvent.top(code) + code.getHeight()
                    && SampleEvent.top(page.findViewById(R.id.button)) >= SampleEvent.top(row) + row.getHeight());

            // The account page has its own copy of the requirements by now; the code page's tick still counts.
            assertTrue(waitUntil(() -> page(1) != null && ((ActivationPageFragment) page(1)).hasPrireRoPolicies()));
            ((CheckBox) page.findViewById(R.id.spp_checkbox)).setChecked(true);
            // Entered again with the box ticked; the sync fragment shows that activation started.
            SampleEvent.enterCode(activity, SampleEvent.CODE);
            assertNotNull(SampleEvent.waitForFragment(activity, "sync"));
            // The activation ends here, so it can't install the event after the next test has cleared the store.
            assertTrue(SampleEvent.waitForHome(activity));
        } finally {
            // The document is deleted even if an assertion fails, so later tests don't find the
            // requirement.
            send("DELETE", doc + "?rev=" + rev, null);
        }
    }

    /** Sends the request to the stand-in server; gives the revision it answers with. */
    private static String send(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // A body is written only when one is given, as for the PUT; the DELETE sends none.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            // (?s) lets .* cross line breaks, so the whole response is replaced by the captured
            // "rev" value. A response without a "rev" field comes back unchanged as full text.
            return new String(in.readAllBytes(), "UTF-8").replaceAll("(?s).*\"rev\":\"([^\"]+)\".*", "$1");
        }
    }

    /** On the account page: the e-mail, then (once the app knows the account) the password. */
    private void signIn(String email, String password) throws Exception {
        // The account page is the pager page with index 1.
        assertTrue(waitUntil(() -> page(1) instanceof ActivationPageFragmentAccountLogin));
        View page = page(1).getView();
        EditText emailField = ((TextInputLayout) page.findViewById(R.id.login)).getEditText();
        emailField.setText(email);
        emailField.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TextInputLayout passwordLayout = page.findViewById(R.id.password);
        // The password field shows only after the e-mail is accepted.
        assertTrue(waitUntil(() -> passwordLayout.getVisibility() == View.VISIBLE));
        passwordLayout.getEditText().setText(password);
        passwordLayout.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private Fragment page(int index) {
        for (Fragment child : login.getChildFragmentManager().getFragments()) {
            // Pages are found by the index in their arguments, not by pager position. Only pages
            // that already have a view count.
            if (child instanceof ActivationPageFragment && child.getView() != null
                    && child.getArguments().getInt(ActivationPageFragment.INDEX_ARG) == index) {
                return child;
            }
        }
        return null;
    }

    /** Swipes the login screen's pages until the page of that type is shown; returns its view. */
    static View swipeTo(PrireRoActivity activity, Class<? extends Fragment> type) throws Exception {
        LoginFragment login = (LoginFragment) SampleEvent.waitForFragment(activity, "login");
        // The adapter is set asynchronously; its count bounds the swipe loop below.
        assertTrue(SampleEvent.waitUntil(activity, () -> login.getLoginViewPager().getAdapter() != null));
        View[] page = new View[1];
        for (int i = 0; page[0] == null && i < login.getLoginViewPager().getAdapter().getCount(); i++) {
            // Each position is shown without animation.
            login.getLoginViewPager().setCurrentItem(i, false);
            // The check always returns true, so each position gets a single pass, which records a
            // view for any matching page. The outer loop stops at the first position that produced
            // one.
            SampleEvent.waitUntil(activity, () -> {
                for (Fragment child : login.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child) && child.getView() != null) {
                        page[0] = child.getView();
                    }
                }
                return true;
            });
        }
        assertNotNull(page[0]);
        return page[0];
    }

    private interface Check {
        boolean ok();
    }

    /**
     * Up to 500 rounds. Each round advances the main looper 20 ms, checks, then sleeps 20 ms of
     * real time, so the test gives up after about 10 seconds.
     */
    private static boolean waitUntil(Check check) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (check.ok()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
