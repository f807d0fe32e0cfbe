package com.prirero.android.fragments;

import android.view.View;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The login screen's public login page: its button opens the served form, whose fields are posted
 * to the page's endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicLoginTest extends StandInAppTest {

    private PrireRoActivity activity;

    @Test
    public void publicLoginFormIsPostedToItsEndpoint() throws Exception {
        activity = SampleEvent.start();
        View page = LoginScreenTest.swipeTo(activity, ActivationPageFragmentPublicLogin.class);
        page.findViewById(R.id.button).performClick();
        // The form is served rather than laid out in resources, so its fields are reached by tag
        // instead of by id.
        View form = SampleEvent.waitForFragment(activity, "public_login").getView();
        ((EditText) form.findViewWithTag("name")).setText("Pat Public");
        ((EditText) form.findViewWithTag("email")).setText("pat@example.org");
        form.findViewById(R.id.send_button).performClick();

        // %22 is a quote and %EF%BF%BF is U+FFFF in UTF-8, so the startkey/endkey range takes in
        // every id that starts with "public-login:".
        assertTrue(SampleEvent.waitUntil(activity, () -> AccountSignUpTest.get(
                "/standin-ds/_all_docs?include_docs=true&startkey=%22public-login:%22&endkey=%22public-login:%EF%BF%BF%22")
                .contains("pat@example.org")));
    }
}
