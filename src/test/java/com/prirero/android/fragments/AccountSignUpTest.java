package com.prirero.android.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.testing.StandInAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new account signed up on the login screen's account page: an unknown e-mail, then a strong
 * password twice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignUpTest extends StandInAppTest {

    private PrireRoActivity activity;

    @Test
    public void unknownEmailSignsUpWithAStrongPassword() throws Exception {
        activity = SampleEvent.start();
        // The account page is reached by swiping, not assumed to be the page shown first.
        View page = LoginScreenTest.swipeTo(activity, ActivationPageFragmentAccountLogin.class);
        // The app's bundled translations (assets/i18n.json), not the raw key.
        assertEquals("Next", ((TextView) page.findViewById(R.id.nextButton)).getText().toString());
        EditText email = ((TextInputLayout) page.findViewById(R.id.login)).getEditText();
        email.setText("new.user@example.org");
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TextInputLayout password = page.findViewById(R.id.password);
        TextInputLayout confirm = page.findViewById(R.id.passwordConfirm);
        // The confirmation field only turns visible after the e-mail is handled, so typing waits
        // for it.
        assertTrue(SampleEvent.waitUntil(activity, () -> confirm.getVisibility() == View.VISIBLE));
        password.getEditText().setText("Long-pass-2026!");
        // The strength comes from the service, a moment after typing stops.
        assertTrue(SampleEvent.waitUntil(activity, () -> password.getTag(R.id.password_strength) != null
                && !Integer.valueOf(0).equals(password.getTag(R.id.password_strength))));
        confirm.getEditText().setText("Long-pass-2026!");
        confirm.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);

        // The sign-up is judged by what the server now knows, not by the screen.
        assertTrue(SampleEvent.waitUntil(activity, () -> get("/api/v1/account/exists?email=new.user@example.org").contains("true")));
    }

    /** What the stand-in server answers at that path ("" if it can't be read). */
    static String get(String path) {
        try (Scanner in = new Scanner(new URL(StandInServer.dsUrl().replace("/api/v1/", "") + path).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body one token; an empty body gives "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        } catch (Exception e) {
            // Any failure reads as "", so a caller's waitUntil just keeps polling.
            return "";
        }
    }
}
