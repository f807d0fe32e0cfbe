/*
 * Drives the standard-plus activation page end to end. The test swipes to that page, types the
 * event code and a last name, and taps the button. It then checks two things: that the home screen
 * appears, and that the server's database holds an activation record whose pax_value is the typed
 * name.
 */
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
 * The login screen's "standard plus" page: the code with a field of the person's record (here the
 * last name), sent together on activation.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardPlusActivationTest extends StandInAppTest {

    private PrireRoActivity activity;

    @Test
    public void codeAndLastNameOpenTheEvent() throws Exception {
        activity = SampleEvent.start();
        // swipeTo returns the page's own view, so both fields are looked up inside that page
        // rather than across the whole activity.
        View page = LoginScreenTest.swipeTo(activity, ActivationPageFragmentStandardPlus.class);
        ((EditText) page.findViewById(R.id.code)).setText(SampleEvent.CODE);
        ((EditText) page.findViewById(R.id.pax_field)).setText("Demo");
        page.findViewById(R.id.button).performClick();

        assertTrue(SampleEvent.waitForHome(activity));
        // Lists the database's docs from the key range starting at "activation:", with their
        // bodies (include_docs). The raw JSON must contain the typed name as pax_value, which
        // shows the field was sent together with the code.
        assertTrue(AccountSignUpTest.get("/standin-ds/_all_docs?include_docs=true&startkey=%22activation:%22&endkey=%22activation:%EF%BF%BF%22")
                .contains("\"pax_value\":\"Demo\""));
    }
}
