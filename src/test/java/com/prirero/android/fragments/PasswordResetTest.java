/*
 * Drives a full forgotten-password round trip through the UI under Robolectric. The account-login
 * page requests a reset, and the token is read from the server's database listing. The token comes
 * back to the activity as a view intent, the recovery screen sets a new password, and a direct
 * HTTP sign-in then proves it works. Every stage polls with SampleEvent.waitUntil because server
 * calls finish asynchronously. The helpers mailedToken and signIn talk to StandInServer directly,
 * not through the app.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.testing.StandInAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A forgotten password: asked for on the account page, then a new one set from the e-mail's link.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends StandInAppTest {

    /**
     * Assigned at the start of the test; the polling lambdas read the activity through this field.
     */
    private PrireRoActivity activity;

    @Test
    public void forgottenPasswordIsResetFromTheMailedLink() throws Exception {
        activity = SampleEvent.start();
        View page = LoginScreenTest.swipeTo(activity, ActivationPageFragmentAccountLogin.class);
        EditText email = ((TextInputLayout) page.findViewById(R.id.login)).getEditText();
        email.setText("reset@example.org");
        // Leaving the e-mail field with NEXT comes before the wait below, which checks that the
        // forgot-password view has become visible.
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        View forgot = page.findViewById(R.id.forgot_password);
        assertTrue(SampleEvent.waitUntil(activity, () -> forgot.getVisibility() == View.VISIBLE));
        // The click opens a dialog, and its positive button, taken from Robolectric's latest
        // dialog, has to be pressed before a reset token can appear.
        forgot.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One-element array so the lambda can store the token it finds, since a local String
        // cannot be assigned from inside a lambda.
        String[] token = new String[1];
        // Assigning and null-checking in one expression keeps the token from the same poll that
        // found it.
        assertTrue(SampleEvent.waitUntil(activity, () -> (token[0] = mailedToken()) != null));

        // Delivers the reset link as the e-mail would open it, with the token as the
        // resetPasswordToken query parameter.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("tta://password-reset?resetPasswordToken=" + token[0])));
        Fragment[] recovery = new Fragment[1];
        // Waits until sync_container holds the password-recovery fragment and keeps it for the
        // field lookups below.
        assertTrue(SampleEvent.waitUntil(activity, () -> (recovery[0] = activity.getSupportFragmentManager()
                .findFragmentById(R.id.sync_container)) instanceof ActivationFragmentAccountLoginPasswordRecovery));
        TextInputLayout password = recovery[0].getView().findViewById(R.id.password);
        password.getEditText().setText("New-pass-2026!");
        // The strength rating is read from a view tag; the wait needs it set and non-zero, so a
        // value of 0 keeps polling before the confirmation is typed.
        assertTrue(SampleEvent.waitUntil(activity, () -> password.getTag(R.id.password_strength) != null
                && !Integer.valueOf(0).equals(password.getTag(R.id.password_strength))));
        EditText confirm = ((TextInputLayout) recovery[0].getView().findViewById(R.id.password_confirm)).getEditText();
        confirm.setText("New-pass-2026!");
        // SEND on the confirmation field submits the change.
        confirm.onEditorAction(EditorInfo.IME_ACTION_SEND);

        // The start's login screen stays under the recovery screen until the change is answered.
        assertTrue(SampleEvent.waitUntil(activity, () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.sync_container) instanceof LoginFragment));
        // Signs in against the server directly with the new password; 200 is the HTTP status
        // expected for success.
        assertEquals(200, signIn("reset@example.org", "New-pass-2026!"));
    }

    /** The token of the reset e-mail the stand-in "sent" (its link's resetPasswordToken). */
    private static String mailedToken() {
        // Lists database ids in the key range that begins with password-reset: and takes the hex
        // part after the prefix from the first match, or null when none is written yet, which
        // keeps the caller polling.
        Matcher id = Pattern.compile("\"password-reset:([0-9a-f]+)\"").matcher(AccountSignUpTest.get(
                "/standin-ds/_all_docs?startkey=%22password-reset:%22&endkey=%22password-reset:%EF%BF%BF%22"));
        return id.find() ? id.group(1) : null;
    }

    private static int signIn(String email, String password) throws Exception {
        // Posts a form-encoded sign-in to account/signin and returns only the status; the body
        // must be written before getResponseCode sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.dsUrl() + "account/signin").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode returns 4xx codes instead of throwing, so a rejected password shows up
        // as a failed assertEquals in the caller.
        return connection.getResponseCode();
    }
}
