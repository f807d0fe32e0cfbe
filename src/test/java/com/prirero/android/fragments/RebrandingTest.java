package com.prirero.android.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;
import com.prirero.android.testing.StandInAppTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rebranding from the login screen of a universal app, the branding service being the stand-in
 * server (system property branding.service): a confirmed brand applies (its splash image and login
 * pages); one the service doesn't know is refused and the dialog asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class RebrandingTest extends StandInAppTest {

    private PrireRoActivity activity;

    @BeforeClass
    public static void pointTheBrandingServiceAtTheStandIn() throws Exception {
        // Set in @BeforeClass, so every app start in this class already finds the property; the
        // branding path is appended to dsUrl().
        System.setProperty(BrandingManagerImpl.BRANDING_SERVICE_PROPERTY, StandInServer.dsUrl() + "appservice/branding/");
    }

    @Test
    public void unconfirmedBrandIsRefused() throws Exception {
        activity = SampleEvent.start();
        // Captured before tapping OK, so the final assert can show that the refusal changed
        // nothing.
        String before = BrandingManagerImpl.getInstance().getRebranding();
        Fragment dialog = rebrand("otherbrand");

        EditText brand = dialog.getView().findViewById(R.id.brandingTextInputEditText);
        View ok = dialog.getView().findViewById(R.id.ok);
        // The wait covers the round trip to the service: OK is enabled again and the name field is
        // shown again.
        assertTrue(SampleEvent.waitUntil(activity, () -> ok.isEnabled() && brand.getVisibility() == View.VISIBLE));
        // Still added means the dialog was not dismissed after the refusal.
        assertTrue(dialog.isAdded());
        assertEquals(before, BrandingManagerImpl.getInstance().getRebranding());
    }

    @Test
    public void confirmedBrandApplies() throws Exception {
        activity = SampleEvent.start();
        Fragment dialog = rebrand("northbrand");

        // Dismissal of the dialog is what marks the brand as accepted here.
        assertTrue(SampleEvent.waitUntil(activity, () -> !dialog.isAdded()));
        assertEquals("northbrand", BrandingManagerImpl.getInstance().getRebranding());
        // The brand's phone splash (3 x 5 pixels) and its own login pages replace the app's.
        ImageView splash = activity.findViewById(R.id.splash);
        // The height is waited on because the bitmap may be swapped after the dialog closes;
        // together with the width of 3 below, it identifies the brand's 3 x 5 splash.
        assertTrue(SampleEvent.waitUntil(activity, () -> splash.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) splash.getDrawable()).getBitmap().getHeight() == 5));
        // Read after the wait, so the width is checked on the same brand bitmap.
        assertEquals(3, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
        ViewPager pages = activity.findViewById(R.id.activation_pager);
        // One page holding the brand's text shows that the brand's pages replaced the app's own.
        assertTrue(SampleEvent.waitUntil(activity, () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1
                && SampleEvent.findText(pages, "Join a North event") != null));
    }

    /** Taps the login screen's rebrand label and confirms that brand in the dialog it opens. */
    private Fragment rebrand(String name) throws Exception {
        // Waiting for the login fragment first ensures the label and the child fragment manager
        // below belong to a shown login screen.
        LoginFragment login = (LoginFragment) SampleEvent.waitForFragment(activity, "login");
        View label = activity.findViewById(R.id.rebrand_label);
        // The label may show a moment after the login screen does, so its visibility is polled
        // before the click.
        assertTrue(SampleEvent.waitUntil(activity, () -> label.getVisibility() == View.VISIBLE));

        label.performClick();
        Fragment[] dialog = new Fragment[1];
        // The dialog is a child of LoginFragment, so it is looked up in that fragment's child
        // manager; the array carries it out of the lambda, and a non-null view is required before
        // findViewById.
        assertTrue(SampleEvent.waitUntil(activity, () -> (dialog[0] = login.getChildFragmentManager()
                .findFragmentByTag("set_branding_dialog")) != null && dialog[0].getView() != null));
        EditText brand = dialog[0].getView().findViewById(R.id.brandingTextInputEditText);
        brand.setText(name);
        dialog[0].getView().findViewById(R.id.ok).performClick();
        // Returned right after OK is tapped, before the service answers, so callers wait for the
        // outcome themselves.
        return dialog[0];
    }
}
