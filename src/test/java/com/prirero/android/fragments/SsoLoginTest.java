package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Single sign-on from the login screen: the page's button opens the identity provider in a browser
 * tab, and the provider's redirect (an activation link) opens the event.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest extends StandInAppTest {

    private PrireRoActivity activity;

    @Test
    public void identityProvidersRedirectOpensTheEvent() throws Exception {
        activity = SampleEvent.start();
        View page = LoginScreenTest.swipeTo(activity, ActivationPageFragmentSso.class);
        page.findViewById(R.id.button).performClick();
        // Robolectric only records the started browser activity, so its intent is read here.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The provider's URL carries the app's branding.
        assertEquals("tta", browser.getData().getQueryParameter("branding"));

        // The browser's part: the provider signs the user in and redirects to the app.
        HttpURLConnection provider = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // The redirect's target is an app link, so it is read from the Location header instead of
        // being followed.
        provider.setInstanceFollowRedirects(false);
        assertEquals(302, provider.getResponseCode());
        // Handed to the running activity as the browser would hand it back.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse(provider.getHeaderField("Location"))));

        assertTrue(SampleEvent.waitForHome(activity));
    }
}
